/*
 * Debug screen that shows the build channel from manifest metadata, avatars of users with
 * sessions, and the latest crash log. Avatars come from two calls on ThreadPool: session uids,
 * then brief user info. The views are built on the main thread. The crash log is read
 * synchronously on the UI thread from the map FileUtil returns.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.UserInfoController;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.FileUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.PixUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_debug)
public class DebugActivity extends AbsBaseActivity {

	@ViewInject(R.id.title_bar_title)
	private TextView mTitleTv;

	@ViewInject(R.id.channel)
	private TextView mChannelTv;

	@ViewInject(R.id.session_container)
	private LinearLayout mSessionContainer;

	@ViewInject(R.id.crash)
	private TextView mCrashTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);

		CommUtil.setTypeface(mTitleTv, "Debug");
		mChannelTv.setText("渠道：" + CommUtil.getManifestMetaValue("UMENG_CHANNEL"));

		ThreadPool.execute(()-> {
			List<Integer> sessionUidList = HttpManager.get().getAllSessionUids();
			// With no sessions the second request is skipped and the container stays empty.
			if (sessionUidList.size() == 0) {
				return;
			}
			List<UserBriefVo> voList = HttpManager.get().getMultiBriefUsers(sessionUidList);
			MainThreadHandler.post(() -> {
				for (UserBriefVo vo : voList) {
					ImageView imgIv = new ImageView(mContext);
					// Each avatar is a 35dp square with 2dp padding on all sides, converted to
					// pixels for the device density.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PixUtil.dp2px(35), PixUtil.dp2px(35));
					imgIv.setLayoutParams(lp);
					int padding = PixUtil.dp2px(2);
					imgIv.setPadding(padding, padding, padding, padding);
					ImageUtil.displayCircular(imgIv, vo.getIcon());
					// Each listener captures its own vo, so a tap opens that user's info page.
					imgIv.setOnClickListener(v -> UserInfoController.get().jumpToInfoPage(mContext, vo.getUid()));
					mSessionContainer.addView(imgIv);
				}
			});
		});

		// The map keys are timestamps in milliseconds, and the values are log files.
		Map<Long, File> map = FileUtil.getLatestLogFile();
		long timeStamp = 0;
		File logFile = null;
		// The loop keeps the last entry it visits. An empty map leaves logFile null and timeStamp
		// 0.
		for (Map.Entry<Long, File> entry : map.entrySet()) {
			timeStamp = entry.getKey();
			logFile = entry.getValue();
		}
		if (logFile == null) {
			mCrashTv.setText("暂无崩溃信息！");
		} else {
			String crashLog = FileUtil.file2String(logFile);
			String time = DateUtil.formatCommonTimeInMills(timeStamp);
			// Output looks like a bracketed time on the first line, followed by the full log text.
			mCrashTv.setText("【" + time + "】\n" + crashLog);
		}

	}

	@Event(value = {R.id.title_bar_back})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back:
				finish();
				break;
		}
	}

}
