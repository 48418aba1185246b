/*
 * Lets the user pick the clothes color of their study avatar and save it. There are five "c"
 * options, which are saved directly, and fifteen "v" options, which are saved only once owned and
 * otherwise bought with points. On start, initData runs one pool thread. It fetches the current
 * clothes record, the points price and the list of owned "v" colors, and posts each view update to
 * the main thread. Every swatch tap goes through setClothesCheck, which stores a key such as "c2"
 * or "v7" in mClothes, recolors the avatar and moves the check mark. A successful save or exchange
 * hands the key back to the caller through ret.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.StudyImageController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.dlg.NotifyMsgDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.ClothesVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.PointsColorView;
import com.renbevia.studyspace.zconst.Enums;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_study_shape_set)
public class StudyShapeSetActivity extends AbsBaseActivity {

    // UI
    @ViewInject(R.id.title)
    private TextView mTitleTv;
    /**
     * Avatar image that StudyImageController recolors each time a selection is made, using mIsMale
     * to choose the figure.
     */
    @ViewInject(R.id.person)
    private ImageView mPersonIv;
    /**
     * The five "c" swatches mark the selection by holding the yes_mini image, and
     * setAllClothesUnchecked clears them with a null drawable.
     */
    @ViewInject(R.id.color_c0)
    private ImageView mColorC0Iv;
    @ViewInject(R.id.color_c1)
    private ImageView mColorC1Iv;
    @ViewInject(R.id.color_c2)
    private ImageView mColorC2Iv;
    @ViewInject(R.id.color_c3)
    private ImageView mColorC3Iv;
    @ViewInject(R.id.color_c4)
    private ImageView mColorC4Iv;
    /**
     * Each "v" swatch's field index matches its key, so mColorV3View stands for "v3". The code
     * sets its points price, its owned mark and its checked state.
     */
    @ViewInject(R.id.color_v0)
    private PointsColorView mColorV0View;
    @ViewInject(R.id.color_v1)
    private PointsColorView mColorV1View;
    @ViewInject(R.id.color_v2)
    private PointsColorView mColorV2View;
    @ViewInject(R.id.color_v3)
    private PointsColorView mColorV3View;
    @ViewInject(R.id.color_v4)
    private PointsColorView mColorV4View;
    @ViewInject(R.id.color_v5)
    private PointsColorView mColorV5View;
    @ViewInject(R.id.color_v6)
    private PointsColorView mColorV6View;
    @ViewInject(R.id.color_v7)
    private PointsColorView mColorV7View;
    @ViewInject(R.id.color_v8)
    private PointsColorView mColorV8View;
    @ViewInject(R.id.color_v9)
    private PointsColorView mColorV9View;
    @ViewInject(R.id.color_v10)
    private PointsColorView mColorV10View;
    @ViewInject(R.id.color_v11)
    private PointsColorView mColorV11View;
    @ViewInject(R.id.color_v12)
    private PointsColorView mColorV12View;
    @ViewInject(R.id.color_v13)
    private PointsColorView mColorV13View;
    @ViewInject(R.id.color_v14)
    private PointsColorView mColorV14View;
    /**
     * Underlined in initUI; a tap opens PointsLogicActivity.
     */
    @ViewInject(R.id.coin_rule)
    private TextView mCoinRuleTv;

    // data
    private boolean mIsMale;
    /**
     * Price parsed from the "desk_clothes_points" constant in initVClothesNeedPoints. It is the
     * amount that exchange deducts.
     */
    private int mConsumePoints;
    /**
     * Selected key; null until the first selection. Save refuses to run while it is null.
     */
    private String mClothes;
    /**
     * Keys of the "v" colors already owned, parsed from the server record. Stays null when the
     * record or its vClothes field is missing.
     */
    private List<String> mVClothesList;

    /**
     * Injection must come before initUI and initData, because both of them read injected views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initUI();
        initData();
    }

    /**
     * The loading dialog is shown and made non-cancelable before the pool task starts. The task
     * dismisses it after all three steps.
     */
    private void initData() {
        LoadingDlg loadingDlg = new LoadingDlg(this, null);
        loadingDlg.show();
        loadingDlg.setCancelable(false);
        // The three steps run in order on one pool thread, so mConsumePoints and mVClothesList are
        // set before the selection is posted.
        ThreadPool.execute(() -> {
            // get already selected clothes color
            ClothesVo clothesVo = HttpManager.get().getDeskClothes(CacheTask.getMyUID());
            // init v clothes color need points
            initVClothesNeedPoints();
            // init already exchanged view
            initAlreadyExchangedView(clothesVo);

            // A null record or a null clothes key leaves nothing selected, because setClothesCheck
            // returns at once on null.
            MainThreadHandler.post(() -> setClothesCheck(clothesVo == null ? null : clothesVo.getClothes()));

            loadingDlg.dismiss();
        });
    }

    /**
     * One handler serves every tap. Each swatch id maps to its key, e.g. color_v10 to "v10".
     */
    @Event(value = {
            R.id.back, R.id.save, R.id.coin_rule,
            R.id.color_c0, R.id.color_c1, R.id.color_c2, R.id.color_c3, R.id.color_c4,
            R.id.color_v0, R.id.color_v1, R.id.color_v2, R.id.color_v3, R.id.color_v4,
            R.id.color_v5, R.id.color_v6, R.id.color_v7, R.id.color_v8, R.id.color_v9,
            R.id.color_v10, R.id.color_v11, R.id.color_v12, R.id.color_v13, R.id.color_v14,
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // Save depends on the key prefix. A "c" key is written at once; a "v" key is
                // written only if it is already owned.
                if (mClothes == null) {
                    ToastUtil.makeMyToast("你还没有选择颜色哦~");
                } else {
                    LoadingDlg dlg = new LoadingDlg(this, null);
                    dlg.show();
                    // The server calls run off the main thread and use whichever key the latest
                    // tap stored.
                    ThreadPool.execute(() -> {
                        // color original
                        if(mClothes.startsWith("c")){
                            HttpManager.get().updateDeskClothes(mClothes);
                            dlg.dismiss();

                            ToastUtil.makeMyToast("保存成功√");
                            ret();
                        }else if(mClothes.startsWith("v")){
                            // A null owned list, an empty list, or a list without the key all lead
                            // to exchange, so an unowned "v" color is never written by this
                            // branch.
                            if (mVClothesList != null && mVClothesList.size() > 0) {
                                if (mVClothesList.contains(mClothes)) {// have
                                    HttpManager.get().updateDeskClothes(mClothes);
                                    dlg.dismiss();

                                    ToastUtil.makeMyToast("保存成功√");
                                    ret();
                                } else { // exchange
                                    // The loading dialog is closed first because exchange opens
                                    // its own confirmation dialog and loading dialog.
                                    dlg.dismiss();
                                    exchange();
                                }
                            } else {// exchange
                                dlg.dismiss();
                                exchange();
                            }
                        }
                    });//end thread

                }
                break;
            case R.id.coin_rule:
                Intent intent = new Intent(this, PointsLogicActivity.class);
                startActivity(intent);
                break;

            // A swatch tap only changes the selection and the preview; nothing reaches the server
            // until save.
            case R.id.color_c0:
                setClothesCheck("c0");
                break;
            case R.id.color_c1:
                setClothesCheck("c1");
                break;
            case R.id.color_c2:
                setClothesCheck("c2");
                break;
            case R.id.color_c3:
                setClothesCheck("c3");
                break;
            case R.id.color_c4:
                setClothesCheck("c4");
                break;
            case R.id.color_v0:
                setClothesCheck("v0");
                break;
            case R.id.color_v1:
                setClothesCheck("v1");
                break;
            case R.id.color_v2:
                setClothesCheck("v2");
                break;
            case R.id.color_v3:
                setClothesCheck("v3");
                break;
            case R.id.color_v4:
                setClothesCheck("v4");
                break;
            case R.id.color_v5:
                setClothesCheck("v5");
                break;
            case R.id.color_v6:
                setClothesCheck("v6");
                break;
            case R.id.color_v7:
                setClothesCheck("v7");
                break;
            case R.id.color_v8:
                setClothesCheck("v8");
                break;
            case R.id.color_v9:
                setClothesCheck("v9");
                break;
            case R.id.color_v10:
                setClothesCheck("v10");
                break;
            case R.id.color_v11:
                setClothesCheck("v11");
                break;
            case R.id.color_v12:
                setClothesCheck("v12");
                break;
            case R.id.color_v13:
                setClothesCheck("v13");
                break;
            case R.id.color_v14:
                setClothesCheck("v14");
                break;
        }
    }

    // exchange v clothes
    private void exchange() {
        // Fetches the current balance and two constants, the exchange length in days and the
        // price, on a pool thread. It then posts a confirmation dialog that shows all three.
        ThreadPool.execute(() -> {
            int pointsNum = HttpManager.get().getPointsNum();
            // Both constants arrive as strings and are turned into numbers with Integer.valueOf.
            int expire = Integer.valueOf(HttpManager.get().getConstValue("desk_clothes_expire"));
            int needPoints = Integer.valueOf(HttpManager.get().getConstValue("desk_clothes_points"));

            MainThreadHandler.post(() -> {
                new NotifyMsgDlg(mContext,
                        "用自习币兑换[自习着装]" + expire + "天\n你还有【" + pointsNum + "】自习币，本次消耗" + needPoints + "自习币",
                        false, (data) -> {
                    // The callback given to NotifyMsgDlg performs the exchange on another pool
                    // thread, using the values captured above.
                    LoadingDlg dlg = new LoadingDlg(mContext, null);
                    dlg.show();
                    ThreadPool.execute(() -> {
                        // With a balance of 30 and a price of 50, 30 < 50, so only two toasts
                        // appear and the dialog closes. With a balance of 50 the check fails and
                        // the exchange goes ahead.
                        if (pointsNum < needPoints) {
                            ToastUtil.makeMyToast("你的自习币不够哦~");
                            ToastUtil.makeMyToast("提示：可通过连续签到、完善资料等方式获取到足够自习币！");
                            dlg.dismiss();
                        } else {
                            // The exchange request is sent before the points are deducted. The
                            // deduction uses mConsumePoints and the EXCHANGE_DESK_CLOTHES reason
                            // name.
                            HttpManager.get().exchangeDeskClothes(mClothes, mClothes);
                            HttpManager.get().usePoints(mConsumePoints, Enums.PointsReasonType.EXCHANGE_DESK_CLOTHES.name());

                            dlg.dismiss();

                            ToastUtil.makeMyToast("兑换成功√");
                            ret();
                        }
                    }); // end thread
                }).show();
            });
        });
    }

    // init v clothes color need points
    private void initVClothesNeedPoints() {
        // Reads the price on the calling pool thread, then posts one main-thread update that
        // writes the same price onto all fifteen "v" swatches.
        mConsumePoints = Integer.valueOf(HttpManager.get().getConstValue("desk_clothes_points"));
        MainThreadHandler.post(() -> {
            mColorV0View.setPointsNum(mConsumePoints);
            mColorV1View.setPointsNum(mConsumePoints);
            mColorV2View.setPointsNum(mConsumePoints);
            mColorV3View.setPointsNum(mConsumePoints);
            mColorV4View.setPointsNum(mConsumePoints);
            mColorV5View.setPointsNum(mConsumePoints);
            mColorV6View.setPointsNum(mConsumePoints);
            mColorV7View.setPointsNum(mConsumePoints);
            mColorV8View.setPointsNum(mConsumePoints);
            mColorV9View.setPointsNum(mConsumePoints);
            mColorV10View.setPointsNum(mConsumePoints);
            mColorV11View.setPointsNum(mConsumePoints);
            mColorV12View.setPointsNum(mConsumePoints);
            mColorV13View.setPointsNum(mConsumePoints);
            mColorV14View.setPointsNum(mConsumePoints);
        });
    }

    // init already exchanged v clothes color view
    private void initAlreadyExchangedView(ClothesVo clothesVo) {
        // vClothes holds JSON text that json2List parses into a list of string keys. mVClothesList
        // keeps its old value when the record or the field is null.
        if (clothesVo != null && clothesVo.getvClothes() != null) {
            mVClothesList = JacksonUtil.json2List(clothesVo.getvClothes(), new TypeReference<List<String>>() {
            });
            // A null or empty parse result skips the post, so no swatch is marked as owned.
            if (mVClothesList != null && mVClothesList.size() != 0) {
                MainThreadHandler.post(() -> {
                    // Each swatch is checked on its own, so a list of ["v0","v3"] marks exactly
                    // those two, and keys outside v0–v14 are ignored.
                    if (mVClothesList.contains("v0")) mColorV0View.showHaveExchanged();
                    if (mVClothesList.contains("v1")) mColorV1View.showHaveExchanged();
                    if (mVClothesList.contains("v2")) mColorV2View.showHaveExchanged();
                    if (mVClothesList.contains("v3")) mColorV3View.showHaveExchanged();
                    if (mVClothesList.contains("v4")) mColorV4View.showHaveExchanged();
                    if (mVClothesList.contains("v5")) mColorV5View.showHaveExchanged();
                    if (mVClothesList.contains("v6")) mColorV6View.showHaveExchanged();
                    if (mVClothesList.contains("v7")) mColorV7View.showHaveExchanged();
                    if (mVClothesList.contains("v8")) mColorV8View.showHaveExchanged();
                    if (mVClothesList.contains("v9")) mColorV9View.showHaveExchanged();
                    if (mVClothesList.contains("v10")) mColorV10View.showHaveExchanged();
                    if (mVClothesList.contains("v11")) mColorV11View.showHaveExchanged();
                    if (mVClothesList.contains("v12")) mColorV12View.showHaveExchanged();
                    if (mVClothesList.contains("v13")) mColorV13View.showHaveExchanged();
                    if (mVClothesList.contains("v14")) mColorV14View.showHaveExchanged();
                });
            }
        }
    }


    /**
     * Changes views, so it must run on the main thread. It is called from tap handlers and from
     * the post in initData.
     */
    private void setClothesCheck(String color) {
        if (color == null) return;

        // The key is stored before any UI change, so save sees it even when the switch below does
        // not list it. An unknown key still clears every mark.
        mClothes = color;
        // ui change
        StudyImageController.get().setClothesColor(mPersonIv, mIsMale, color);

        // Clearing all twenty marks first keeps at most one swatch checked after the switch.
        setAllClothesUnchecked();

        // select
        switch (color) {
            case "c0":
                mColorC0Iv.setImageResource(R.mipmap.yes_mini);
                break;
            case "c1":
                mColorC1Iv.setImageResource(R.mipmap.yes_mini);
                break;
            case "c2":
                mColorC2Iv.setImageResource(R.mipmap.yes_mini);
                break;
            case "c3":
                mColorC3Iv.setImageResource(R.mipmap.yes_mini);
                break;
            case "c4":
                mColorC4Iv.setImageResource(R.mipmap.yes_mini);
                break;

            case "v0":
                mColorV0View.setChecked();
                break;
            case "v1":
                mColorV1View.setChecked();
                break;
            case "v2":
                mColorV2View.setChecked();
                break;
            case "v3":
                mColorV3View.setChecked();
                break;
            case "v4":
                mColorV4View.setChecked();
                break;
            case "v5":
                mColorV5View.setChecked();
                break;
            case "v6":
                mColorV6View.setChecked();
                break;
            case "v7":
                mColorV7View.setChecked();
                break;
            case "v8":
                mColorV8View.setChecked();
                break;
            case "v9":
                mColorV9View.setChecked();
                break;
            case "v10":
                mColorV10View.setChecked();
                break;
            case "v11":
                mColorV11View.setChecked();
                break;
            case "v12":
                mColorV12View.setChecked();
                break;
            case "v13":
                mColorV13View.setChecked();
                break;
            case "v14":
                mColorV14View.setChecked();
                break;
        }
    }

    private void setAllClothesUnchecked() {
        mColorC0Iv.setImageDrawable(null);
        mColorC1Iv.setImageDrawable(null);
        mColorC2Iv.setImageDrawable(null);
        mColorC3Iv.setImageDrawable(null);
        mColorC4Iv.setImageDrawable(null);
        mColorV0View.setUnchecked();
        mColorV1View.setUnchecked();
        mColorV2View.setUnchecked();
        mColorV3View.setUnchecked();
        mColorV4View.setUnchecked();
        mColorV5View.setUnchecked();
        mColorV6View.setUnchecked();
        mColorV7View.setUnchecked();
        mColorV8View.setUnchecked();
        mColorV9View.setUnchecked();
        mColorV10View.setUnchecked();
        mColorV11View.setUnchecked();
        mColorV12View.setUnchecked();
        mColorV13View.setUnchecked();
        mColorV14View.setUnchecked();
    }

    private void initUI() {
        CommUtil.setTypeface(mTitleTv, "我的自习形象");

        // Any gender other than "M", including null, counts as not male, because the literal is
        // the receiver of equals.
        mIsMale = "M".equals(CacheTask.getMyUser().getGender());
        if (mIsMale) {
            mPersonIv.setImageResource(R.mipmap.seat_boy_def);
        } else {
            mPersonIv.setImageResource(R.mipmap.seat_girl_def);
        }

        mCoinRuleTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Called from pool threads after a successful save or exchange. It puts the key in the result
     * under the STRING extra, sets RESULT_OK and finishes 500 ms later through
     * DefaultThreadHandler.
     */
    private void ret() {
        Intent data = new Intent();
        data.putExtra("com.studyspace.extra.STRING", mClothes == null ? -1 : mClothes);
        setResult(RESULT_OK, data);

        DefaultThreadHandler.postDelayed(() -> finish(), 500);
    }
}
