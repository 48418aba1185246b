/*
 * Shows the last page of the FirstEnter sequence. Like the other pages, it inflates its layout,
 * binds views by xUtils injection, shows first_enter3.png and sets the typeface. It also has an
 * enter button that leaves the sequence. The button opens LoginSelectActivity, saves the
 * IS_FIRST_STARTUP preference as false, and finishes the hosting activity.
 */
package com.renbevia.studyspace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.LoginSelectActivity;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.PrefUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * FirstEnter页3
 */
public class FirstEnterPage3Fragment extends Fragment {

    @ViewInject(R.id.img)
    private ImageView mImgIv;
    @ViewInject(R.id.msg)
    private TextView mMsgTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_first_enter_page3, container, false);
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageUtil.displaySquare(mImgIv, "/image/first_enter3.png");
        CommUtil.setTypeface(mMsgTv);
    }


    @Event(R.id.enter)
    private void onClick(View v) {
        if (v.getId() == R.id.enter) {
            startActivity(new Intent(getActivity(), LoginSelectActivity.class));
            // The preference is written after the new activity is requested and before the host is
            // finished.
            PrefUtil.savePref("com.studyspace.pref.IS_FIRST_STARTUP", false);
            getActivity().finish();
        }
    }
}
