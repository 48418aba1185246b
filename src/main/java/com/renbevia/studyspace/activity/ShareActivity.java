/*
 * Builds a shareable card from intent extras and the cached user, renders the card view into a
 * bitmap and sends it to the chosen target. Study time text and rank arrive as extras, and a rank
 * of -1, the default when the extra is missing, hides the rank row. Each share click captures
 * mShareImageView as it looks at that moment. The two WX targets receive the bitmap and finish at
 * once. The QQ and QZone targets first write the bitmap to a file and finish 600 ms later.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.BitmapUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.ShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_share)
public class ShareActivity extends AbsBaseActivity {

    @ViewInject(R.id.share_img_bg)
    private ImageView mShareImgBgIv;
    @ViewInject(R.id.qrcode)
    private ImageView mQrcodeIv;
    @ViewInject(R.id.avatar)
    private ImageView mAvatarIv;
    @ViewInject(R.id.nick)
    private TextView mNickTv;
    @ViewInject(R.id.date)
    private TextView mDateTv;
    @ViewInject(R.id.study_time)
    private TextView mStudyTimeTv;
    @ViewInject(R.id.rank_layout)
    private View mRankView;
    @ViewInject(R.id.rank)
    private TextView mRankTv;

    /**
     * Container that is rendered into the shared bitmap; whatever it shows at click time ends up
     * in the image.
     */
    @ViewInject(R.id.share_image_view)
    private RelativeLayout mShareImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        hideStatusBar();

        String studyTime = getIntent().getStringExtra("com.studyspace.extra.STRING");
        // -1 is the "no rank" value and hides the rank row below.
        int rank = getIntent().getIntExtra("com.studyspace.extra.INT", -1);

        mStudyTimeTv.setText(studyTime);
        if (rank == -1) {
            mRankView.setVisibility(View.GONE);
        } else {
            mRankView.setVisibility(View.VISIBLE);
            // Converted to a String so setText treats the number as text, not as a resource ID.
            mRankTv.setText(rank+"");
        }
        // Relative image paths are resolved by ImageUtil.
        ImageUtil.displaySquare(mShareImgBgIv, "/image/share_img_bg.jpg");
        ImageUtil.displaySquare(mQrcodeIv, "/image/app_qrcode.jpg");
        ImageUtil.displayCircular(mAvatarIv, CacheTask.getMyUser().getIcon());
        mNickTv.setText(CacheTask.getMyUser().getNick());
        mDateTv.setText(DateUtil.getTodayDatePart());
    }

    @Event(value = {R.id.cancel, R.id.share_wx, R.id.share_wx_moments, R.id.share_qq, R.id.share_qzone})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.share_wx:
                // The session scene sends the image to a chat, while the timeline scene below
                // posts it to the feed.
                ShareUtil.shareToWXImage(BitmapUtil.view2Bitmap(mShareImageView), SendMessageToWX.Req.WXSceneSession);
                finish();
                break;
            case R.id.share_wx_moments:
                ShareUtil.shareToWXImage(BitmapUtil.view2Bitmap(mShareImageView), SendMessageToWX.Req.WXSceneTimeline);
                finish();
                break;
            case R.id.share_qq:
                // The QQ share takes a file, so the rendered bitmap is written out first.
                File file = BitmapUtil.bitmap2File(BitmapUtil.view2Bitmap(mShareImageView));
                ShareUtil.shareToQQImage(this, file);
                // Unlike the WX paths, the activity stays open for 600 ms after handing off before
                // it finishes.
                DefaultThreadHandler.postDelayed(()-> finish(), 600L);
                break;
            case R.id.share_qzone:
                File qzFile = BitmapUtil.bitmap2File(BitmapUtil.view2Bitmap(mShareImageView));
                ArrayList<String> files = new ArrayList<>();
                // QZone takes a list of absolute paths; here it holds just the one image.
                files.add(qzFile.getAbsolutePath());
                ShareUtil.publishToQZoneImage(this, files);
                DefaultThreadHandler.postDelayed(()-> finish(), 600L);
                break;
        }
    }

}
