/*
 * Feedback form that sends a description, an optional compressed image and, if the checkbox is
 * ticked, the latest log file. Validation and log lookup happen on the UI thread at submit. The
 * upload, toast and dismissal run on ThreadPool, and the activity finishes about 1000 ms later.
 * The image comes back from ImagePickerController in onActivityResult and is kept compressed in a
 * field until submit reads it.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.ImagePickerController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.FileUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.LubanUtil;
import com.renbevia.studyspace.util.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends AbsBaseActivity {

	@ViewInject(R.id.title_bar_title)
	private TextView mTitleTv;

	@ViewInject(R.id.content)
	private EditText mContentEt;

	@ViewInject(R.id.img)
	private ImageView mImgIv;

	@ViewInject(R.id.cb)
	private CheckBox mCb;

	/**
	 * Null until an image is picked, so feedback without one sends null.
	 */
	private File mCompressedImgFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);

		CommUtil.setTypeface(mTitleTv, "意见反馈");
	}

	@Event(value = {R.id.title_bar_back, R.id.submit, R.id.img})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back:
				finish();
				break;
			case R.id.submit:
				String content = mContentEt.getText().toString();
				// An empty description blocks submission; the image and log are optional.
				if (TextUtils.isEmpty(content)) {
					ToastUtil.makeMyToast("至少要简短描述问题/建议哦~");
					return;
				}
				// 勾选时附带最新的日志文件
				File logFile = null;
				if (mCb.isChecked()) {
					Map<Long, File> logFileMap = FileUtil.getLatestLogFile();
					// Keeps the last value visited. An empty map leaves logFile null, so no log is
					// sent.
					for (File file : logFileMap.values()) {
						logFile = file;
					}
				}
				LoadingDlg loadingDlg = new LoadingDlg(this, "提交中...");
				loadingDlg.show();
				// The lambda can capture only an effectively final local, and logFile is
				// reassigned in the loop, so this copy is passed instead.
				File finalLogFile = logFile;
				ThreadPool.execute(()-> {
					HttpManager.get().feedback(content, mCompressedImgFile, finalLogFile);
					ToastUtil.makeMyToast("你的问题/建议提交成功，谢谢！");
					loadingDlg.dismiss();
					DefaultThreadHandler.postDelayed(()-> finish(), 1000);
				});
				break;
			case R.id.img:
				ImagePickerController.get().pickSingle(this);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// 135：图片选择器的请求码
		if (requestCode == ImagePickerController.PICK_IMAGE_REQ_CODE) {
			if (data == null) {
				return;
			}
			// Only the first path is used because the picker was started for a single image.
			List<String> pathList = data.getStringArrayListExtra("select_result");
			if (pathList.size() == 0) {
				return;
			}
			String imgPath = pathList.get(0);
			ImageUtil.displayLocalRoundRect(mImgIv, new File(imgPath));
			// The preview shows the original file, while the compressed copy is what submit
			// uploads.
			mCompressedImgFile = LubanUtil.compress(imgPath);
		}
	}

}
