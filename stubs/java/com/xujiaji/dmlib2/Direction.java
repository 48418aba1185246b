// Stand-in for the dmlib2 bullet-comment library (not served): the way bullets move across the view.
package com.xujiaji.dmlib2;

public enum Direction {
    LEFT_RIGHT
}
