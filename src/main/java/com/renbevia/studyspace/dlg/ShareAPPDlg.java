/*
 * A share dialog for the app with four targets. Each button queues a task on ThreadPool. The task
 * fetches the share website from HttpManager's constant values, passes the fixed app title, slogan
 * and logo URL to ShareUtil, and dismisses the dialog from inside that same task. The QQ and QZone
 * calls also receive the host Activity held in mContext, while both WeChat calls differ only in
 * their scene constant.
 */
package com.renbevia.studyspace.dlg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.BitmapUtil;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ShareUtil;
import com.renbevia.studyspace.zconst.Const;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;

public class ShareAPPDlg extends AppCompatDialog implements View.OnClickListener {

    /**
     * Typed as Activity rather than Context because the QQ and QZone share helpers are handed this
     * reference.
     */
    private Activity mContext;

    public ShareAPPDlg(Activity context) {
        super(context, R.style.MyDialog_Style);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four ids registered below must be in this layout, since each findViewById result is
        // used directly for setOnClickListener.
        setContentView(R.layout.view_share_dlg);

        // title
        TextView titleTv = findViewById(R.id.title);
        CommUtil.setTypeface(titleTv, "分享『自习空间』APP");

        // btn
        findViewById(R.id.share_wx).setOnClickListener(this);
        findViewById(R.id.share_wx_moments).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four share ids do anything; any other view id falls to default and is ignored.
        switch (v.getId()) {

            case R.id.share_qq: {
                // The website lookup runs inside the task, so each click reads the value afresh
                // instead of caching it on the dialog.
                ThreadPool.execute(() -> {
                    String website = HttpManager.get().getConstValue("app_share_website");
                    ShareUtil.shareToQQ(mContext, "自习空间", "创造有氛围的学习环境！", Const.URL_APP_LOGO, website);
                    dismiss();
                });
            } break;

            case R.id.share_qzone: {
               ThreadPool.execute(() -> {
                   String website = HttpManager.get().getConstValue("app_share_website");
                   // QZone sharing takes a list of image URLs; here the list holds only the logo
                   // URL.
                   ArrayList<String> imgList = new ArrayList<>();
                   imgList.add(Const.URL_APP_LOGO);
                   ShareUtil.shareToQZone(mContext, "自习空间", "创造有氛围的学习环境！", website, imgList);
                   dismiss();
               });
            } break;

            case R.id.share_wx: {
                ThreadPool.execute(() -> {
                    // The logo is downloaded into a Bitmap inside the task; WXSceneSession sends
                    // the web page to a single chat.
                    ShareUtil.shareToWXWeb("自习空间", "创造有氛围的学习环境！",
                            BitmapUtil.getBitmapFromUrl(Const.URL_APP_LOGO),
                            HttpManager.get().getConstValue("app_share_website"), SendMessageToWX.Req.WXSceneSession);
                    dismiss();
                });
            } break;

            case R.id.share_wx_moments: {
                ThreadPool.execute(() -> {
                    // Same call as the chat case, but WXSceneTimeline posts to the moments feed
                    // instead.
                    ShareUtil.shareToWXWeb("自习空间", "创造有氛围的学习环境！",
                            BitmapUtil.getBitmapFromUrl(Const.URL_APP_LOGO),
                            HttpManager.get().getConstValue("app_share_website"), SendMessageToWX.Req.WXSceneTimeline);

                    dismiss();
                });
            } break;

            default:
                break;

        }
    }

}
