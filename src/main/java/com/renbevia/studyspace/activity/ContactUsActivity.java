/*
 * Contact page that fills in a fixed public account and email, then reacts to taps. Email opens
 * the system mail sender. Copy and the WeChat row put the account on the clipboard, and the WeChat
 * row also launches WeChat. The QQ group row first fetches the group key from the server on
 * ThreadPool before joining.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.QQWXController;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_contact_us)
public class ContactUsActivity extends AbsBaseActivity {

	@ViewInject(R.id.title_bar_title)
	private TextView mTitleTv;

	@ViewInject(R.id.wx_gongzhonghao_account)
	private TextView mWXGongZhongHaoAccTv;

	@ViewInject(R.id.email)
	private TextView mEmailTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);

		CommUtil.setTypeface(mTitleTv, "联系我们");

		mWXGongZhongHaoAccTv.setText("demo_account");
		mEmailTv.setText("support@mail.example");
	}

	@Event(value = {
			R.id.title_bar_back,
			R.id.contact_email_layout,
			R.id.copy,
			R.id.wx_gongzh_layout,
			R.id.qq_group_layout
	})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back:
				finish();
				break;
			case R.id.contact_email_layout:
				CommUtil.sendEmailSys("support@mail.example");
				break;
			case R.id.copy:
				CommUtil.copy("demo_account");
				ToastUtil.makeMyToast("已复制!打开微信搜索公众号,\n粘贴，并关注公众号^_^");
				break;
			// The toast is shown before WeChat opens, and the copy happens after, so the account
			// is ready to paste once WeChat is up.
			case R.id.wx_gongzh_layout:
				ToastUtil.makeMyToast("搜索->公众号->粘贴->关注");
				QQWXController.get().openWeChat();
				CommUtil.copy("demo_account");
				break;
			case R.id.qq_group_layout:
				ThreadPool.execute(()-> {
					// The network lookup must stay off the main thread, so the join call also runs
					// on the pool thread.
					CommUtil.joinQQGroup(HttpManager.get().getConstValue("qq_group_key"));
				});
				break;
		}
	}

}
