/*
 * Registration screen that collects an email, a user name and two password entries, checks them on
 * the device, then sends them on a background task and acts on the server's reply. onCreate binds
 * the views through initView. A tap on the register image first checks the network;
 * sendRegisterRequest then validates the input and copies the cleaned values into the email, user
 * and password fields, which RegisterTask reads in doInBackground, so they must be set before
 * execute. A reply with code "0" opens an activation dialog that can lead to SettingSendMail. Any
 * other reply shows the server's message.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.MujizheAsyncTask;
import com.zenmenix.caixinimage.api.MujizheParse;
import com.zenmenix.caixinimage.api.MujizheRequest;
import com.zenmenix.caixinimage.storage.info.Logininfo;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 注册页面
 */
public class SettingRegisterView extends Activity implements OnClickListener {

    protected static final String TAG = "SettingRegisterView";
    private Context mContext;
    CXIApplication appContext;

    private RelativeLayout layout_back;
    private ImageView setting_register;

    private EditText inputEmail;
    private EditText inputUserName;
    private EditText inputPassword;
    private EditText inputAgainPassword;
    private EditText checkCode;
    private TextView zenmenixServerInfoText;
    private TextView statementText;

    private CheckBox agreeCheckBox;
    private Button registerGoButton;

    /**
     * Written on the UI thread by sendRegisterRequest and read on the background thread by
     * RegisterTask.doInBackground. They hold the email and name with spaces removed and the
     * trimmed password.
     */
    private String email;
    private String user;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        appContext = (CXIApplication) this.getApplication();
        initView(this);
    }

    /**
     * Passed to RegisterTask's superclass constructor. Its onCancel body is empty, so cancelling
     * the progress dialog triggers no handling in this class.
     */
    DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    };

    /**
     * Finds the views in the register layout and sends clicks on the back area, the register image
     * and the two link texts to onClick. Paint.setFlags replaces all paint flags, so the link
     * texts end up with only the underline flag.
     */
    public void initView(Context context) {
        mContext = context;
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        setting_register = (ImageView) findViewById(R.id.setting_register);
        setting_register.setOnClickListener(this);

        inputEmail = (EditText) findViewById(R.id.inputEmail);
        inputUserName = (EditText) findViewById(R.id.inputUserName);
        inputPassword = (EditText) findViewById(R.id.inputPassword);
        inputAgainPassword = (EditText) findViewById(R.id.inputAgainPassword);
        zenmenixServerInfoText = (TextView) findViewById(R.id.input_server_info);
        statementText = (TextView) findViewById(R.id.input_statement);
        zenmenixServerInfoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        statementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        zenmenixServerInfoText.setOnClickListener(this);
        statementText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // 返回
                finish();
                break;

            case R.id.setting_register:
                // The connectivity check comes before validation, so with no network only the
                // network toast appears and no field is checked.
                if (!appContext.isNetworkConnected()) {
                    Toast.makeText(this, "对不起，无法连接到网络，请检查您的网络", Toast.LENGTH_LONG).show();
                } else {
                    sendRegisterRequest();
                }
                break;

            case R.id.input_server_info:
                // Both links open the URL in whatever app handles ACTION_VIEW, started through
                // mContext, which is this activity.
                String service_url = "http://corp.example/item/";
                Uri uri1 = Uri.parse(service_url);
                Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
                mContext.startActivity(it1);
                break;

            case R.id.input_statement:
                String statement_url = "http://corp.example/priv/";
                Uri uri2 = Uri.parse(statement_url);
                Intent it2 = new Intent(Intent.ACTION_VIEW, uri2);
                mContext.startActivity(it2);
                break;
        }
    }

    /**
     * Validation runs in a fixed order. Empty fields are checked first, then email format, user
     * name length, password length, and finally the password match. Only the first failure is
     * shown. Spaces are removed from the email and user name before any check, so "a b" counts as
     * the two characters "ab"; the passwords are only trimmed, as the login screen does.
     */
    private void sendRegisterRequest() {

        // 检查注册信息
        email = inputEmail.getText().toString().replace(" ", "");
        String userName = inputUserName.getText().toString().replace(" ", "");
        password = inputPassword.getText().toString().trim();
        String passwordAgain = inputAgainPassword.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            Toast toast = Toast.makeText(mContext, "请输入注册邮箱", Toast.LENGTH_SHORT);
            // Only this toast is raised 300 pixels above center; every other toast here is
            // centered exactly.
            toast.setGravity(Gravity.CENTER, 0, -300);
            toast.show();
        } else if (TextUtils.isEmpty(userName)) {
            Toast toast = Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (TextUtils.isEmpty(password)) {
            Toast toast = Toast.makeText(mContext, "密码有误，请重新输入", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (email.length() >= 6 && email.contains("@")) {
            // Length counts UTF-16 chars, so a 3-character Chinese name passes and a 17-character
            // name fails.
            if (userName.length() >= 3 && userName.length() <= 16) {
                // A password that is too short or too long gets the same message as an empty one.
                // Both "12345" and a 17-char password show this toast.
                if (password.length() >= 6 && password.length() <= 16) {
                    // Only the first password is length-checked. The repeat must match it exactly
                    // after trimming, so an extra inner space makes them differ.
                    if (!password.equals(passwordAgain)) {
                        Toast toast = Toast.makeText(mContext, "两次密码不一致", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {

                        // RegisterTask posts the name, email and password as checked above;
                        // the request form-encodes them.
                        user = userName;
                        new RegisterTask(this, true).execute(true);
                    }
                } else {
                    Toast toast = Toast.makeText(mContext, "密码有误，请重新输入", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(mContext, "用户名不合法，请输入3-16位汉字，字母，数字", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(mContext, "注册邮箱格式不正确", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Stores the URL-encoded name in the user field as well as returning it, so a call changes
     * what a later RegisterTask sends; "a b" becomes "a+b". If encoding throws, user keeps its
     * earlier value, and that value is returned.
     */
    public String changeToUrl(String name) {
        try {
            user = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return user;
    }

    class RegisterTask extends MujizheAsyncTask<Boolean, Integer, Logininfo> {

        /**
         * Holds the message of the exception caught in doInBackground. onPostExecute shows a fixed
         * text instead of this message.
         */
        private String exception = null;

        public RegisterTask(Activity activity, boolean isShow) {
            super(activity, dialogCancel, true, true, isShow, "正在注册");
        }

        @Override
        protected Logininfo doInBackground(Boolean... params) {
            // If the request or the parse throws, null is returned, which shows the network failure
            // toast.
            Logininfo rel = new Logininfo();

            MujizheRequest mujizheRequest = new MujizheRequest();
            MujizheParse mujizheParse = new MujizheParse();

            try {
                // Uses the shared user, email and password fields that sendRegisterRequest set
                // just before execute.
                String json = mujizheRequest.registerRequest(user, email, password);

                rel = mujizheParse.parseLogininfo(json);

            } catch (Exception e) {
                exception = e.getMessage();
                e.printStackTrace();
                rel = null;
            }

            return rel;
        }

        @Override
        protected void onPostExecute(Logininfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only the exact string "0" counts as success. Any other code shows result.msg as
                // the server sent it.
                if (result.code.equals("0")) {
                    // 注册成功,弹出提示框
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle("注册邮箱激活");
                    dialog.setMessage("您还差一步就完成注册,点击邮箱中确认信的激活连接来完成注册");
                    // Both buttons finish this activity. The negative button, 立即激活, also starts
                    // SettingSendMail.
                    dialog.setPositiveButton("下次提醒", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    });
                    dialog.setNegativeButton("立即激活", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                            Intent intent = new Intent();
                            // Sends the raw text of the email box, not the cleaned email field, so
                            // a typed space reaches SettingSendMail unchanged.
                            intent.putExtra("email", inputEmail.getText().toString());
                            intent.setClass(mContext, SettingSendMail.class);
                            mContext.startActivity(intent);
                        }
                    });
                    dialog.show();

                } else {
                    // 注册失败,弹出提示框
                    Toast toast = Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // 注册失败,弹出提示框
                Toast toast = Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop, so each visible period of
        // the screen is reported.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
