package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.MujizheAsyncTask;
import com.zenmenix.caixinimage.api.MujizheParse;
import com.zenmenix.caixinimage.api.MujizheRequest;
import com.zenmenix.caixinimage.storage.info.Logininfo;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingFindPwd extends Activity implements View.OnClickListener {
	private RelativeLayout layout_back;
	private EditText findpwd_mail;
	private Dialog selectDialog;
	private ImageView setting_submit;
	SharedPreferences mPreferences;
	private Context mContext;
	/**
	 * Raw text from the field, shown in the sent-mail dialog; email holds the URL-encoded form
	 * that the task sends.
	 */
	private String userName;
	private String email;
	CXIApplication appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		appContext = (CXIApplication) getApplication();
		initView(this);
	}
	private void initView(Context context){
		mContext = context;
		layout_back = (RelativeLayout) this.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		setting_submit = (ImageView) this.findViewById(R.id.setting_submit);
		findpwd_mail = (EditText) this.findViewById(R.id.findpwd_mail);
		setting_submit.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			finish();
		}
		if (v.getId() == R.id.setting_submit) {
			if (!appContext.isNetworkConnected()) {
				Toast.makeText(this, "对不起，无法连接到网络，请检查您的网络", Toast.LENGTH_LONG).show();
				SettingFindPwd.this.finish();
			} else {
				sendFindPasswordRequest();
			}
		}
	}
	public String changeToUrl(String str) {
		try {
			str = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	private void sendFindPasswordRequest() {
		userName = findpwd_mail.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast toast = Toast.makeText(mContext, "注册邮箱不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			if (userName.length() < 6 || !userName.contains("@")) {
				Toast toast = Toast.makeText(mContext, "注册邮箱格式不正确", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// email must be set before execute, because doInBackground reads this field. The
				// Boolean passed to execute is not read by doInBackground.
				email = changeToUrl(userName);
				new FindPwdTask(this, true).execute(true);
			}
		}
	}
	/**
	 * Runs the request through MujizheAsyncTask; exception keeps the message of any failure so
	 * onPostExecute can show it.
	 */
	class FindPwdTask extends MujizheAsyncTask<Boolean, Integer, Logininfo> {
		private String exception = null;

		public FindPwdTask(Activity activity, boolean isShow) {
			// dialogCancel is an instance field initialized with the activity, so it is already
			// set when the task is built from a click.
			super(activity, dialogCancel, true, true, isShow, null);
		}

		@Override
		protected Logininfo doInBackground(Boolean... params) {
			// Any exception is caught and this default object, without a code, is returned, so
			// onPostExecute is never handed null; the exception's message is kept for the toast.
			Logininfo rel = new Logininfo();
			MujizheRequest mujizheRequest = new MujizheRequest();
			MujizheParse mujizheParse = new MujizheParse();
			try {
				String json = mujizheRequest.findpwdRequest(email);
				rel = mujizheParse.parseFindPwdInfo(json);
			} catch (Exception e) {
				exception = e.getMessage();
				e.printStackTrace();
			}

			return rel;
		}

		@Override
		protected void onPostExecute(Logininfo rel) {
			super.onPostExecute(rel);
			// Code "0" shows the sent-mail dialog. Any other code shows rel.msg as a toast, or the
			// request's error when there was no answer.
			if ("0".equals(rel.code)) {
				showFindDialog();
			} else {
				Toast toast = Toast.makeText(mContext, exception != null ? exception : rel.msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {

		}
	};
	/**
	 * Suppresses the warning for Display.getWidth used below.
	 */
	@SuppressWarnings("deprecation")
	public void showFindDialog() {
		ShareSDK.initSDK(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View group = inflater.inflate(R.layout.dialog, null, false);
		TextView text_content = (TextView) group.findViewById(R.id.text_content);
		text_content.setText("找回密码的邮件已经发送到您的邮箱" + userName);
		group.findViewById(R.id.text_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String emailUrl = findpwd_mail.getText().toString();
				int start = emailUrl.indexOf("@");
				if (start != -1) {
					// keep only the mail domain after '@'
					emailUrl = emailUrl.substring(start + 1);
				}
				// Empty when the text ends with '@' or the field was cleared. The user is then
				// told to open the mailbox by hand, and the screen stays open.
				if (TextUtils.isEmpty(emailUrl)) {
					Toast toast = Toast.makeText(mContext, "跳转失败,请手动访问邮箱", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					selectDialog.dismiss();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mail."
							+ emailUrl));
					mContext.startActivity(intent);
					selectDialog.dismiss();
					SettingFindPwd.this.finish();
				}
			}
		});
		group.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});
		// Created after the listeners above; they read selectDialog only when tapped, and by then
		// it is assigned.
		selectDialog = new Dialog(this, R.style.MyDialogStyleMiddle);
		selectDialog.setContentView(group);
		selectDialog.setCanceledOnTouchOutside(true);
		// Tapping outside or pressing back dismisses the dialog without opening mail.
		selectDialog.setCancelable(true);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectDialog.getWindow().getAttributes();
		// For example, a 720-pixel-wide display gives a dialog 640 pixels wide.
		lp.width = display.getWidth() - 80; // 设置宽度
		lp.gravity = Gravity.CENTER;
		lp.alpha = 1.0f;
		selectDialog.getWindow().setAttributes(lp);
		selectDialog.show();
	}
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
