/*
 * Configures RecyclerViews through one shared instance. It can set a vertical single-column list,
 * a divider between rows drawn from the app's item_divider image, or a vertical grid. Each method
 * sets only the layout manager or a decoration, never the content.
 */
package com.renbevia.studyspace.controller;

import android.app.Activity;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.R;

public class RecyclerViewController {
    private static RecyclerViewController sInstance;

    private RecyclerViewController() {
    }

    public static RecyclerViewController get() {
        if (sInstance == null) {
            sInstance = new RecyclerViewController();
        }
        return sInstance;
    }

    public void initLinearView(Activity activity, RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Each call appends a new decoration, so calling it twice on the same view draws two dividers
     * per row. The VERTICAL orientation places the divider between rows.
     */
    public void initLinearViewDivider(Activity activity, RecyclerView recyclerView) {
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(App.get().getResources().getDrawable(R.mipmap.item_divider, null));
        recyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * spanCount is the number of columns, and GridLayoutManager rejects values below 1. With
     * spanCount 3, items 0 to 2 fill the first row and item 3 starts the second.
     */
    public void initGridView(Activity activity, RecyclerView recyclerView, int spanCount) {
        GridLayoutManager layoutManager = new GridLayoutManager(activity,
                spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }
}
