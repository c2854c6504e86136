/*
 * Lets the user edit a text and share it to Sina Weibo, with a preview image shown above the
 * editor. onCreate reads the text, image URL, token and a type code from the launching Intent,
 * then initView fills the editor, holds it to 120 characters and loads the preview image. When the
 * share button is tapped, type 3 posts the text directly through ShareSDK and reports the outcome
 * through the handler. Every other type runs ShareTask, which sends the text, image URL and token
 * through MujizheRequest and shows its own result. After a ShareTask share the activity closes
 * whatever the result, but after a direct ShareSDK share it closes only on success.
 */
package com.zenmenix.caixinimage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.MujizheAsyncTask;
import com.zenmenix.caixinimage.api.MujizheRequest;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class SinaShareActivity extends Activity implements OnClickListener{
	protected static final String TAG = "SinaShareActivity";
	private EditText share_edit;
	private RelativeLayout layout_back;
	private TextView num_limit;
	private ImageView share_image;
	private ImageView setting_share;
	private ScrollView share_scroll;
	/**
	 * Image URL: loaded into the preview and, for non-text shares, sent along with the text.
	 */
	private String share_url;
	private String share_content;
	/**
	 * Content up to and including the first 】; it stands in for an empty editor when it is longer
	 * than one character.
	 */
	private String share_title = "";
	/**
	 * Passed only to sinaShareRequest in ShareTask.
	 */
	private String share_token;
	private SharedPreferencesUtil util;
	private Context mContext;
	/**
	 * Picks the preview layout in initView and the share path in onClick; only 3 takes the direct
	 * path, while any value other than 1 or 2 hides the preview.
	 */
	private int type = 1;//1竖图 2横图 3文字新闻
	CXIApplication appContext;
	/**
	 * Limit for the editor and its counter, and the cut length for incoming content.
	 */
	private int maxNum = 120;
	
	/**
	 * Static, so every instance of this activity uses the same loader.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_share_view);
		Intent intent = getIntent();
		share_content = intent.getStringExtra("share_content");
		// indexOf gives -1 when there is no 】, so substring(0, 0) leaves the title empty; for
		// "【A】b" the index is 2 and the title becomes "【A】".
		int index = share_content.indexOf("】");
		share_title = share_content.substring(0, index+1);
		share_url = intent.getStringExtra("share_url");
		share_token = intent.getStringExtra("share_token");
		// Defaults to 1, the portrait layout, when the extra is absent.
		type = intent.getIntExtra("type", 1);
		
		appContext = (CXIApplication) getApplication();
		// The SDK is set up before initView, which may ask it for the Weibo platform.
		ShareSDK.initSDK(this);
		
		initView(this);
	}
	
	public void initView(Context context){
		mContext = context;
		util = SharedPreferencesUtil.getInstance(context);

		// On the first bind, the application's guide is opened for the Weibo platform.
		if(util.getIfFirstBind()){
			Platform weibo = ShareSDK.getPlatform(SinaShareActivity.this, SinaWeibo.NAME);
			appContext.openGuide(this,weibo);
		}
		num_limit = (TextView) findViewById(R.id.num_limit);
		share_edit = (EditText) findViewById(R.id.share_edit);
		// Content of up to 120 characters is shown whole, and the counter reads 120 minus its
		// length (a 100-character text shows 20). Anything longer is cut to its first 120
		// characters, and the counter reads 0.
		if(share_content.length() <= maxNum){
			int count = maxNum - share_content.length();
			share_edit.setText(share_content);
			num_limit.setText("还可以输入"+count+"个字");
		}else {
			share_edit.setText(share_content.substring(0, maxNum));
			num_limit.setText("还可以输入0个字");
		}
		
		share_edit.addTextChangedListener(new TextWatcher() {   
            // Full text from the latest onTextChanged; afterTextChanged tests its length against
            // the limit.
            private CharSequence temp;
            private int selectionStart ;   
            private int selectionEnd ;  
            
            @Override   
            public void onTextChanged(CharSequence s, int start, int before, int count) {   
                temp = s;   
            }   
               
            @Override   
            public void beforeTextChanged(CharSequence s, int start, int count,   
                        int after) {   

            }   
               
            @Override   
            public void afterTextChanged(Editable s) {   
                // The counter follows the current length, trims included, because each delete
                // below passes back through this method.
                int number = maxNum - s.length();  
                num_limit.setText("还可以输入"+number+"个字");
                selectionStart = share_edit.getSelectionStart();   
                selectionEnd = share_edit.getSelectionEnd();   
                // Past the limit, the character just before the cursor and any selected text are
                // removed (again, through this watcher, while still past the limit). The cursor is
                // then put back where those deletes left it.
                if (temp.length() > maxNum) {   
                    s.delete(selectionStart - 1, selectionEnd);   
                    int tempSelection = share_edit.getSelectionStart();   
                    share_edit.setText(s);   
                    share_edit.setSelection(tempSelection);   
                }   
            }   
        });
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		share_scroll = (ScrollView) findViewById(R.id.share_scroll);
		setting_share = (ImageView) findViewById(R.id.setting_share);
		share_image = (ImageView) findViewById(R.id.share_image);
		setting_share.setOnClickListener(this);
				
		// Missing or failed images show ic_empty, the old bitmap is cleared first, and images are
		// cached on disk, decoded as RGB_565 and faded in over 300 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		// Type 1 fits the whole image inside the view, type 2 stretches it to fill, and any other
		// type hides the preview area.
		if(type == 1){
			share_image.setScaleType(ScaleType.FIT_CENTER);
			share_scroll.setVisibility(View.VISIBLE);
		}else if(type == 2){
			share_image.setScaleType(ScaleType.FIT_XY);	
			share_scroll.setVisibility(View.VISIBLE);
		}else{
			share_scroll.setVisibility(View.GONE);
		}
		
		// The image loads even when its area is hidden; only a failure gives feedback, as a
		// centered toast.
		imageLoader.displayImage(share_url, share_image, options, 
				new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				String message = "图片加载失败";
				Toast toast = Toast.makeText(SinaShareActivity.this, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();	
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {

			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.layout_back:
			finish();
			break;			
		case R.id.setting_share:
			// Text shares go straight to the Weibo platform through ShareSDK, with no call to the
			// app's own API.
			if(type == 3){//分享文字新闻内容
				Platform weibo = ShareSDK.getPlatform(SinaShareActivity.this, SinaWeibo.NAME);
				Platform.ShareParams sp = new SinaWeibo.ShareParams();
				String content = share_edit.getText().toString();
				// An empty editor falls back to the title taken in onCreate.
				if((content.equals("") || content == null) && share_title != null && share_title.length()>1)
					content = share_title;
                // The suffix is added after the 120-character limit is applied, so the posted text
                // can be longer than the editor allows.
                sp.text = content + "（@示例应用 点击http://download.example/upload/sample.apk 下载)";
                // Each outcome is passed to the handler as a code: 1 for success, 2 for error, 3
                // for cancel.
                weibo.setPlatformActionListener(new PlatformActionListener() {
        			public void onError(Platform platform, int action, Throwable t) {
        				// 操作失败的处理代码
        				Message msg = new Message();
        				msg.what = 2;                            
        				handler.sendMessage(msg);
        			}

        			public void onComplete(Platform platform, int action,
        					HashMap<String, Object> res) {
        				// 操作成功的处理代码
        				Message msg = new Message();
        				msg.what = 1;                            
        				handler.sendMessage(msg);
        				
        				// Only success closes the activity; after an error or a cancel the user
        				// can edit and try again.
        				finish();
        			}
        			public void onCancel(Platform platform, int action) {
        				// 操作取消的处理代码
        				Message msg = new Message();
        				msg.what = 3;                            
        				handler.sendMessage(msg);
        			}
        		});
                weibo.share(sp);
			}else{
				// Image shares go through the app's API in the background.
				new ShareTask(SinaShareActivity.this, true).execute(true);
			}
			
			break;
		}
	}
	
	/**
	 * Handles messages on the thread that created it, the main thread where activity fields are
	 * set up. Codes 1, 2 and 3 show toasts for success, failure and cancel, and any other code is
	 * ignored.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	if (msg.what == 1){
        		Toast toast = Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
        	}else if(msg.what == 2){
        		Toast toast = Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
        	}else if(msg.what == 3){
        		Toast toast = Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
        	}
        }

    };
    
	/**
	 * Sends the edited text, image URL and token through MujizheRequest off the main thread, then
	 * reports the result and closes the activity.
	 */
	class ShareTask extends MujizheAsyncTask<Boolean, Integer, Boolean> {
		private String exception = null;
		
		public ShareTask(Activity activity, boolean isShow) {
			// Passes dialogCancel, whose onCancel does nothing, and the progress text to the base
			// task.
			super(activity, dialogCancel, true, true, isShow, "正在分享...");
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Stays false unless the response contains "created_at", so any exception, a null
			// response included, is reported as failure.
			Boolean rel = false;
			MujizheRequest mujizheRequest = new MujizheRequest();

			try {
				String share_new_content = share_edit.getText().toString();
				if((share_new_content.equals("") || share_new_content == null) && share_title != null && share_title.length()>1)
					share_new_content = share_title;
				
				// Only the text is URL-encoded; the image URL and token are passed as they are.
				String tmp = mujizheRequest.sinaShareRequest(changeToUrl(share_new_content), share_url, share_token);
				if (tmp.contains("created_at")) {
					rel = true;
				}
			} catch (Exception e) {
				exception = e.getMessage();
				e.printStackTrace();
			}
			return rel;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			/*
			 * 设置返回状态
			 */
			if (result) {
				String message = "分享成功";
				Toast toast = Toast.makeText(SinaShareActivity.this, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
			} else {
				String message = "分享失败";
				Toast toast = Toast.makeText(SinaShareActivity.this, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
			}
		}
	}
	
	/**
	 * Form-encodes the text as UTF-8, so "a b" becomes "a+b"; returns "" if the charset is
	 * unsupported.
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
	 * Converts dp to pixels, rounded to the nearest pixel: 10 dp at density 1.5 gives 10 × 1.5 +
	 * 0.5 = 15.5, cast to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Cancelling the progress dialog does nothing of its own.
	 */
	DialogInterface.OnCancelListener dialogCancel = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {

		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees when the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
