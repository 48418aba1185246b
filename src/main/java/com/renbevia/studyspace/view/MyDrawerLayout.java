/*
 * Wraps a drawer layout whose drawer sits on the start edge. The layout stays GONE while closed
 * and becomes VISIBLE once a drawer starts settling. Its own open flag is set by open, cleared by
 * close, and also cleared in onDrawerClosed. AbsDrawerListener gives other code an empty
 * DrawerListener to extend.
 */
package com.renbevia.studyspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

public class MyDrawerLayout extends DrawerLayout implements DrawerLayout.DrawerListener {
    private boolean mIsOpened = false;

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDrawerListener(this);
        // A GONE view takes no touches and no space, so the content beneath stays usable until a
        // drawer is moved.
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
        // Showing the layout when settling begins lets the animation started by open be seen.
        if (newState == DrawerLayout.STATE_SETTLING) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * isOpen also makes the layout VISIBLE as a side effect. It returns the flag rather than
     * querying DrawerLayout, so a drawer opened without open() reads as closed.
     */
    public boolean isOpen() {
        setVisibility(VISIBLE);
        return mIsOpened;
    }

    /**
     * The flag changes before the animation runs, so isOpen reflects the request at once; a drawer
     * closed by gesture is cleared in onDrawerClosed.
     */
    public void close() {
        mIsOpened = false;
        closeDrawer(Gravity.START);
    }

    public void open() {
        mIsOpened = true;
        openDrawer(Gravity.START);
    }

    /**
     * Implements every DrawerListener callback as a no-op, so a subclass overrides only the
     * callbacks it needs.
     */
    public static class AbsDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }
}
