/*
 * Activation helper screen that shows the email passed in the "email" extra and offers a link to
 * the web mail site for that address's domain. initView works out the domain once, and onClick
 * uses it when the link is tapped. If no domain could be found, a toast asks the user to open the
 * mailbox by hand.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * 激活邮箱
 */
public class SettingSendMail extends Activity implements OnClickListener {

    protected static final String TAG = "SettingSendMail";
    private RelativeLayout layout_back;
    private TextView reSendMailButton;
    private TextView showMailText;

    private SharedPreferencesUtil util;
    private Context mContext;
    private String email;
    private String emailFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmail);

        // Null when the activity is started without the extra. In that case initView sets neither
        // the text nor emailFormat.
        email = getIntent().getStringExtra("email");
        initView(this);
    }

    public void initView(Context context) {
        mContext = context;
        util = SharedPreferencesUtil.getInstance(mContext);

        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        showMailText = (TextView) findViewById(R.id.showMailText);

        reSendMailButton = (TextView) findViewById(R.id.reSendMailButton);
        reSendMailButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        reSendMailButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(email)) {
            int start = email.indexOf("@");
            if (start != -1) {
                // mail domain without the "@"
                emailFormat = email.substring(start + 1);
            }
            showMailText.setText(email);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // 返回
                finish();
                break;

            case R.id.reSendMailButton:
                // 跳转到邮箱
                if (TextUtils.isEmpty(emailFormat)) {
                    Toast toast = Toast
                            .makeText(mContext, "跳转失败,请手动访问邮箱", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mail."
                            + emailFormat));
                    mContext.startActivity(intent);
                }
                break;

            default:
                break;
        }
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
