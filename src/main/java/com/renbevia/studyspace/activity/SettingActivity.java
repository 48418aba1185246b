/*
 * Shows the cached current user's profile, today's sign-in state, total study time and the app
 * version, and routes the settings menu clicks. onCreate starts two background tasks. The first
 * fetches sign-in state, total time and the latest version number, then fills the views on the
 * main thread. The second reads two server flags that decide whether the friend-app block and the
 * banner ad appear. Profile fields come from CacheTask.getMyUser() on the main thread. A sign-in
 * click updates the same button and streak label that startup fills. The banner view is kept in a
 * field so onDestroy can release it.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.QQWXController;
import com.renbevia.studyspace.dlg.EncourageDlg;
import com.renbevia.studyspace.dlg.ExitDlg;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.dlg.PointsGotDlg;
import com.renbevia.studyspace.dlg.ShareAPPDlg;
import com.renbevia.studyspace.manager.ADManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.PointsVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.BirthUtil;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.util.UpdateUtil;
import com.renbevia.studyspace.view.ClickItemIconTxtView;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends AbsBaseActivity {

    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.avatar)
    private ImageView mAvatarIv;
    @ViewInject(R.id.nick)
    private TextView mNickTv;
    @ViewInject(R.id.gender)
    private ImageView mGenderIv;
    @ViewInject(R.id.age)
    private TextView mAgeTv;
    @ViewInject(R.id.constellation)
    private TextView mConstellationTv;
    @ViewInject(R.id.zodiac)
    private TextView mZodiacTv;
    @ViewInject(R.id.study_total)
    private TextView mStudyTotalTv;
    @ViewInject(R.id.continuous)
    private TextView mContinuousTv;
    @ViewInject(R.id.signin)
    private Button mSigninBtn;
    @ViewInject(R.id.check_update)
    private ClickItemIconTxtView mCheckUpdateView;
    @ViewInject(R.id.banner_ad)
    private FrameLayout mBannerContainer;
    @ViewInject(R.id.friend_app_ad_layout)
    private RelativeLayout mFriendAppAdLayout;

    /**
     * Set only when the show_ad flag is "T", otherwise it stays null; onDestroy checks for that.
     */
    private UnifiedBannerView mUnifiedBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        CommUtil.setTypeface(mTitleTv);

        ThreadPool.execute(() -> {
            // A non-null result means the user has already signed in today.
            PointsVo pointsVo = HttpManager.get().getTodaySignin();
            long total = HttpManager.get().getSeatTotalTime(null);
            String latestVersion = HttpManager.get().getConstValue("apk_latest_version");
            // Without the server's answer no newer version is known.
            int remoteVersion = latestVersion == null ? 0 : Integer.valueOf(latestVersion);
            MainThreadHandler.post(() -> {
                mNickTv.setText(CacheTask.getMyUser().getNick());
                ImageUtil.displayCircular(mAvatarIv, CacheTask.getMyUser().getIcon());
                // Any gender other than "M", null included, gets the female icon and the pink
                // background.
                if ("M".equals(CacheTask.getMyUser().getGender())) {
                    mGenderIv.setImageResource(R.mipmap.male_rb);
                    mAgeTv.setBackgroundResource(R.drawable.bg_rrect_blue);
                } else {
                    mGenderIv.setImageResource(R.mipmap.female_rb);
                    mAgeTv.setBackgroundResource(R.drawable.bg_rrect_pink);
                }
                // The int age is turned into a String so setText takes it as text rather than as a
                // resource ID.
                mAgeTv.setText(BirthUtil.getAgeByBirthday(CacheTask.getMyUser().getBirth())+"");
                // With no birth date, the zodiac and constellation views keep their layout
                // visibility and stay empty.
                if (!TextUtils.isEmpty(CacheTask.getMyUser().getBirth())) {
                    String[] strArr = BirthUtil.getZodiacConstellation(CacheTask.getMyUser().getBirth());
                    mZodiacTv.setVisibility(View.VISIBLE);
                    mConstellationTv.setVisibility(View.VISIBLE);
                    mZodiacTv.setText("属" + strArr[0]);
                    mConstellationTv.setText(strArr[1]);
                }
                CommUtil.setTypeface(mStudyTotalTv, DateUtil.getStudyReadableBriefTime(total));
                if (pointsVo != null) {
                    mSigninBtn.setText("已签到");
                    mSigninBtn.setEnabled(false);
                    // A streak of 0 shows a plain "signed in today" line instead of a day count.
                    if (pointsVo.getContinuous() == 0) {
                        mContinuousTv.setText("今日已签到");
                    } else {
                        mContinuousTv.setText("已连续签到" + pointsVo.getContinuous() + "天");
                    }
                } else {
                    mContinuousTv.setText("今天未签到哦~");
                }
                String currentVersion = CommUtil.getPkgInfo().versionName;
                // Compares the integer versionCode with the server value. For example, versionCode
                // 5 against remote 6 appends the new-version marker to the versionName label. A
                // missing server value gives 0, so no marker appears.
                if (CommUtil.getPkgInfo().versionCode < remoteVersion) {
                    currentVersion = currentVersion + "[有新版本]";
                }
                mCheckUpdateView.setTxt(currentVersion);
            });
        });

        // Runs as its own task so the ad flags do not wait on the profile requests.
        ThreadPool.execute(() -> {
            String showAD = HttpManager.get().getConstValue("show_ad");
            String showFriendAppAD = HttpManager.get().getConstValue("show_friend_app_ad");
            MainThreadHandler.post(() -> {
                // Only the exact value "T" turns a block on; null or any other value leaves it as
                // it is.
                if ("T".equals(showFriendAppAD)) {
                    mFriendAppAdLayout.setVisibility(View.VISIBLE);
                }
                if ("T".equals(showAD)) {
                    mUnifiedBannerView = ADManager.get().showBannerAD(this, mBannerContainer);
                }
            });
        });
    }

    @Event(value = {R.id.back, R.id.edit_profile, R.id.signin, R.id.points_center,
            R.id.bind, R.id.about_us, R.id.feedback, R.id.exit, R.id.share, R.id.encourage,
            R.id.check_update, R.id.kefu, R.id.close_friend_app_ad, R.id.friend_app_ad_layout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit_profile:
                startActivity(new Intent(this, ProfileSetActivity.class));
                break;
            case R.id.signin:
                LoadingDlg dlg = new LoadingDlg(this, null);
                dlg.show();
                ThreadPool.execute(() -> {
                    PointsVo pointsVo = HttpManager.get().signin();
                    MainThreadHandler.post(() -> {
                        // A null result is shown as a network error, and the button stays enabled
                        // so the user can retry.
                        if (pointsVo == null) {
                            dlg.dismiss();
                            ToastUtil.makeMyToast("网络不畅，请重试~_~");
                            return;
                        }
                        mSigninBtn.setText("已签到");
                        mSigninBtn.setEnabled(false);
                        if (pointsVo.getContinuous() == 0) {
                            mContinuousTv.setText("今日已签到");
                        } else {
                            mContinuousTv.setText("已连续签到" + pointsVo.getContinuous() + "天");
                        }
                        dlg.dismiss();
                        // The points dialog gets the points gained and the streak, and is shown
                        // after the loading dialog is gone.
                        new PointsGotDlg(mContext, pointsVo.getDelta(), pointsVo.getContinuous()).show();
                    });
                });
                break;
            case R.id.points_center:
                startActivity(new Intent(this, PointsCenterActivity.class));
                break;
            case R.id.bind:
                startActivity(new Intent(this, BindPhoneActivity.class));
                break;
            case R.id.about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.exit:
                new ExitDlg(this).show();
                break;
            case R.id.share:
                new ShareAPPDlg(this).show();
                break;
            case R.id.encourage:
                new EncourageDlg(this).show();
                break;
            case R.id.kefu:
                // The group key is fetched off the main thread, and the join call is made from
                // that same worker thread.
                ThreadPool.execute(() -> {
                    String qqGroupKey = HttpManager.get().getConstValue("qq_group_key");
                    CommUtil.joinQQGroup(qqGroupKey);
                });
                break;
            case R.id.check_update:
                ThreadPool.execute(() -> {
                    UpdateUtil.check(mContext, true, null);
                });
                break;
            case R.id.close_friend_app_ad:
                // Hides the block only for this screen instance; a later onCreate shows it again
                // while the flag is "T".
                mFriendAppAdLayout.setVisibility(View.GONE);
                break;
            case R.id.friend_app_ad_layout:
                CommUtil.justDownloadAndInstall(this, "http://203.0.113.10:8180/latest/friend.apk");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQWXController sees the activity result before the base class handles it.
        QQWXController.get().handleQQActivityResult(this, requestCode, resultCode, data, null);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A banner exists only if the ad was shown; destroy releases it along with the activity.
        if (mUnifiedBannerView != null) {
            mUnifiedBannerView.destroy();
        }
    }

}
