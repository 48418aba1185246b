/*
 * Keeps a drawer layout for a drawer on the end edge GONE while closed and shows it as soon as a
 * drawer begins settling. An open flag is set by open, cleared by close, and also cleared when
 * onDrawerClosed fires.
 */
package com.renbevia.studyspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

public class MyRightDrawerLayout extends DrawerLayout implements DrawerLayout.DrawerListener {
    private boolean mIsOpened = false;

    public MyRightDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDrawerListener(this);
        // Starting GONE keeps the closed layout from taking touches or space.
        setVisibility(GONE);
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        setVisibility(GONE);
        mIsOpened = false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (newState == DrawerLayout.STATE_SETTLING) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Besides returning the flag, isOpen makes the layout VISIBLE each time it is called.
     */
    public boolean isOpen() {
        setVisibility(VISIBLE);
        return mIsOpened;
    }

    public void close() {
        mIsOpened = false;
        closeDrawer(Gravity.END);
    }

    public void open() {
        mIsOpened = true;
        // Gravity.END is the right edge in left-to-right layouts and the left edge in
        // right-to-left ones.
        openDrawer(Gravity.END);
    }
}
