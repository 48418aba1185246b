// Shim: the app's com.github.chrisbanes.photoview.PhotoView is the served PhotoView library
// (com.github.chrisbanes.photoview:library:1.2.4, package uk.co.senab.photoview) under its newer name.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
