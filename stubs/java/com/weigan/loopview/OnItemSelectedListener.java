// Stand-in for LoopView's OnItemSelectedListener: told the index the user turned the wheel to.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
