/*
 * Form for reporting a user, made of a user ID, a description and an optional image. Validation
 * runs on the UI thread. The upload, the success toast and the dialog dismissal run on ThreadPool,
 * and the activity finishes about 1000 ms later. An image picked through ImagePickerController
 * comes back in onActivityResult, where it is previewed and compressed. The compressed file is
 * kept in a field that the submit task reads later, so the image must be picked before submitting
 * to be included.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.ImagePickerController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.LubanUtil;
import com.renbevia.studyspace.util.ToastUtil;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_complaints)
public class ComplaintsActivity extends AbsBaseActivity {

	@ViewInject(R.id.title_bar_title)
	private TextView mTitleTv;

	@ViewInject(R.id.user_id)
	private EditText mUserIdEt;

	@ViewInject(R.id.detail)
	private EditText mDetailEt;

	@ViewInject(R.id.img)
	private ImageView mImgIv;

	/**
	 * Null until an image is picked; submitting without one passes null to the upload.
	 */
	private File mCompressedImgFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);

		mTitleTv.setText("投诉举报");
	}

	@Event(value = {R.id.title_bar_back, R.id.submit, R.id.img})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back:
				finish();
				break;
			case R.id.submit:
				String userId = mUserIdEt.getText().toString();
				String detail = mDetailEt.getText().toString();
				// The checks run in order, and the first one that fails shows its toast and stops.
				// An ID such as "1234" fails the prefix check even though it is not empty.
				if (TextUtils.isEmpty(userId)) {
					ToastUtil.makeMyToast("请填写你要投诉/举报的‘用户ID’哦~");
					return;
				}
				if (!userId.startsWith("1919")) {
					ToastUtil.makeMyToast("你填写的‘用户ID’有误!\n应该是以‘1919’开头的一段数字！");
					return;
				}
				if (TextUtils.isEmpty(detail)) {
					ToastUtil.makeMyToast("请填写你要投诉/举报的具体内容哦~");
					return;
				}
				LoadingDlg loadingDlg = new LoadingDlg(this, "提交中...");
				loadingDlg.show();
				ThreadPool.execute(()-> {
					// The toast and the dismissal follow whenever this call returns, and its
					// return value is not read.
					HttpManager.get().complaints(userId, detail, mCompressedImgFile);
					ToastUtil.makeMyToast("你的投诉/举报提交成功，我们会尽快审核！");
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
			// Only the first path is used, since the picker was started for a single image.
			List<String> pathList = data.getStringArrayListExtra("select_result");
			if (pathList.size() == 0) {
				return;
			}
			String imgPath = pathList.get(0);
			ImageUtil.displayLocalRoundRect(mImgIv, new File(imgPath));
			// The preview uses the original file, but the compressed copy is what the submit step
			// uploads.
			mCompressedImgFile = LubanUtil.compress(imgPath);
		}
	}

}
