/*
 * Runs the email-and-password login screen. A tap on the login button checks the network,
 * validates the trimmed fields and then starts a LoginTask. On the background thread, the task
 * sends the login request, parses the response into a Logininfo and, on code "0", sends a
 * user-info save request. Back on the main thread, a success stores the user ID and name, clears
 * the Sina flag and routes by the "fromwhere" extra: the camera flow goes to the protocol or
 * camera list screen, and any other caller goes to the account screen. Other rows open password
 * recovery and registration.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.MujizheAsyncTask;
import com.zenmenix.caixinimage.api.MujizheParse;
import com.zenmenix.caixinimage.api.MujizheRequest;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.zenmenix.caixinimage.storage.info.Logininfo;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @class SettingLogin
 */
public class SettingLogin extends Activity implements View.OnClickListener {

	protected static final String TAG = "SettingAccountView";
	public EditText userNameEdit;
	private EditText passwordEdit;
	// 登录
	private ImageView setting_login;
	private RelativeLayout layout_back;
	// 注册
	private RelativeLayout button_register;
	private RelativeLayout button_findpwd;

	private Context mContext;
	/**
	 * user and password are written by sendLoginRequest before the task starts, and the task reads
	 * them in doInBackground.
	 */
	private String user;
	private String password;
	private SharedPreferencesUtil util;
	// 来自相机
	private boolean fromwhere = false;
	CXIApplication appContext;

	// 取消进度
	DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Defaults to false when the extra is absent; true means the login was started from the
		// camera flow.
		fromwhere = this.getIntent().getBooleanExtra("fromwhere", false);
		appContext = (CXIApplication) getApplication();
		// 初始化view
		initView(this);
	}

	public void initView(Context context) {
		mContext = context;
		util = SharedPreferencesUtil.getInstance(context);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		userNameEdit = (EditText) findViewById(R.id.login_user_name_edit);
		passwordEdit = (EditText) findViewById(R.id.login_password_edit);
		setting_login = (ImageView) findViewById(R.id.setting_login);
		button_findpwd = (RelativeLayout) findViewById(R.id.button_findpwd);
		button_register = (RelativeLayout) findViewById(R.id.button_register);
		setting_login.setOnClickListener(this);
		button_findpwd.setOnClickListener(this);
		button_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.setting_login: // 登录后进入我的账户：如果是首次登录，成功后进入同意协议界面
			// The network is checked before any field validation, so an offline tap shows only the
			// network toast.
			if (!appContext.isNetworkConnected()) {
				Toast.makeText(this, "对不起，无法连接到网络，请检查您的网络", Toast.LENGTH_LONG).show();
				return;
			}
			sendLoginRequest();
			break;
		case R.id.button_findpwd:
			// 密码找回
			Intent i = new Intent();
			i.setClass(this, SettingFindPwd.class);
			startActivity(i);
			break;
		case R.id.button_register:
			// 注册
			Intent ii = new Intent();
			ii.setClass(this, SettingRegisterView.class);
			startActivity(ii);

			break;
		default:
			break;
		}
	}

	private void sendLoginRequest() {

		String userName = userNameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			Toast toast = Toast.makeText(mContext, "请输入注册邮箱", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (TextUtils.isEmpty(password)) {
			Toast toast = Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (userName.length() < 6 || !userName.contains("@")) {
			Toast toast = Toast.makeText(mContext, "邮箱格式不正确", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (password.length() < 6 || password.length() > 16) {
			Toast toast = Toast.makeText(mContext, "密码输入不符合要求", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			user = userName;
			// A new task is built for each attempt, because an AsyncTask instance can be executed
			// only once.
			new LoginTask(this, true).execute(true);
		}

	}

	class LoginTask extends MujizheAsyncTask<Boolean, Integer, Logininfo> {
		/**
		 * Holds the message of any exception thrown in doInBackground. onPostExecute shows it in
		 * preference to the server's msg.
		 */
		private String exception = null;

		public LoginTask(Activity activity, boolean isShow) {
			super(activity, dialogCancel, true, true, isShow, "正在登录...");
		}

		@Override
		protected Logininfo doInBackground(Boolean... params) {
			// Pre-initialised so that a failure before parsing returns an empty Logininfo instead
			// of null.
			Logininfo rel = new Logininfo();
			MujizheRequest mujizheRequest = new MujizheRequest();
			MujizheParse mujizheParse = new MujizheParse();
			try {
				String json = mujizheRequest.loginRequest(user, password);
				rel = mujizheParse.parseLogininfo(json);
				// Code "0" means success. The username is URL-encoded before the save request; an
				// exception there is caught by the same catch, but rel keeps its code "0".
				if (rel.code.equals("0")) {
					// 保存用户信息
					mujizheRequest.saveUserInfoRequest(rel.uid, "1", changeToUrl(rel.username), "");
				}
			} catch (final Exception e) {
				exception = e.getMessage();
				e.printStackTrace();
			}
			return rel;
		}

		@Override
		protected void onPostExecute(Logininfo result) {
			super.onPostExecute(result);
			// The constant is compared first, so a null code falls to the error branch instead of
			// throwing.
			if ("0".equals(result.code)) {
				// This stored ID is what SettingList and SettingLoginList check to treat the user
				// as logged in.
				util.saveUID(result.uid);
				// save username
				util.saveUsername(result.username);
				// Marks the session as a Zenmenix login, not a Sina one.
				util.putIfSinaLogin(false);
				if (fromwhere == true) {
					// 来自相机的登录
					// 如果是第一次登录则到同意协议界面
					if (util.getFirstSubmit()) {
						Intent intent = new Intent(SettingLogin.this, ProtocolActivity.class);
						intent.putExtra("caixinlogin", true);
						startActivity(intent);
						// Finishing removes the login form from the back stack, so Back does not
						// return to it after a success.
						finish();
					} else {
						Intent intent = new Intent(SettingLogin.this, CameraListActivity.class);
						intent.putExtra("caixinlogin", true);
						startActivity(intent);
						finish();
					}
				} else {
					// 来自独立的登录页
					Intent intent = new Intent(SettingLogin.this, SettingAccount.class);
					startActivity(intent);
					finish();
				}
			} else {
				// Shows the exception message if one was caught, otherwise the server's msg.
				Toast toast = Toast.makeText(mContext, exception != null ? exception : result.msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

	}

	/**
	 * Encodes with UTF-8 form encoding, so "a b@c" becomes "a+b%40c". It returns an empty string
	 * if the encoding is rejected.
	 */
	public String changeToUrl(String str) {
		String rel = "";
		try {
			rel = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rel;
	}

	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
	 * values to the nearest pixel; for example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs analytics start and stop with the visible lifetime, as in SettingList.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
