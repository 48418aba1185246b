/*
 * Shows the first page of the FirstEnter sequence. onCreateView inflates frag_first_enter_page1,
 * and xUtils injection binds the image and message views from that root. onViewCreated then loads
 * first_enter1.png as a square image and applies the shared typeface to the message text.
 * Injection has to happen before onViewCreated, which runs afterwards, or both fields are still
 * null there.
 */
package com.renbevia.studyspace.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ImageUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * FirstEnter页1
 */
public class FirstEnterPage1Fragment extends Fragment {

    @ViewInject(R.id.img)
    private ImageView mImgIv;
    @ViewInject(R.id.msg)
    private TextView mMsgTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_first_enter_page1, container, false);
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageUtil.displaySquare(mImgIv, "/image/first_enter1.png");
        CommUtil.setTypeface(mMsgTv);
    }

}
