/*
 * Lists the places around my current location and hands the picked name back to the caller. The
 * geocode listener is registered before reverseGeoCode starts, so the result is not missed. The
 * result is posted to the main thread, where a new adapter is built. Its click handler sets
 * RESULT_OK with the name and finishes.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.LocationListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.listener.ReverseGeoCodeListener;
import com.renbevia.studyspace.manager.LocationManager;
import com.renbevia.studyspace.manager.MapManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The places near me; the chosen one goes back as com.studyspace.extra.STRING.
 */
@ContentView(R.layout.activity_location_select)
public class LocationSelectActivity extends AbsBaseActivity {
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        ReverseGeoCodeListener.get().setOnGetReverseGeoCodeListener(locations -> MainThreadHandler.post(() -> {
            LocationListAdapter adapter = new LocationListAdapter(this, locations);
            adapter.setOnItemClickListener(position -> {
                Intent intent = new Intent();
                // The position indexes the same locations list the adapter was built from, so it
                // maps straight to the tapped row's name.
                intent.putExtra("com.studyspace.extra.STRING", locations.get(position).name);
                setResult(RESULT_OK, intent);
                finish();
            });
            mRecyclerView.setAdapter(adapter);
        }));
        MapManager.get().reverseGeoCode(LocationManager.get().getMyLocation());
    }

    @Event(R.id.back)
    private void onClick(View v) {
        // Backing out sets no result, so the caller receives RESULT_CANCELED.
        finish();
    }
}
