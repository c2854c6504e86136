/*
 * Shows images in a full-screen pager. ImageDetailResource builds the list of images, grouped, and
 * a pull-to-refresh wrapper around the pager reloads it through DbInterface and keeps the same
 * image in view. Vertical flings and phone shakes jump between groups. A Timer-driven slideshow
 * animates the play button one frame at a time and turns the page once any spoken text has
 * finished; all UI work goes back through handlers to the main thread. The static fields
 * lastPosition and groupid carry the position across init calls and other screens. newgroupID and
 * oldgroupID bracket every showText call, so an analytics event fires only when the group changes.
 */
package com.zenmenix.caixinimage.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenmenix.caixinimage.AppManager;
import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.StatusAsyncPlayer;
import com.zenmenix.caixinimage.api.UIHelper;
import com.zenmenix.caixinimage.api.Utils;
import com.zenmenix.caixinimage.common.AppInfoBuilder;
import com.zenmenix.caixinimage.common.AppInfoWrapper;
import com.zenmenix.caixinimage.common.ImageDetailResource;
import com.zenmenix.caixinimage.common.ImageDetailWrapper;
import com.zenmenix.caixinimage.service.PushService;
import com.zenmenix.caixinimage.storage.DbInterface;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the pull-to-refresh listener and the accelerometer listener. It registers itself
 * with the SensorManager in onCreate and onResume, and unregisters in onPause and onStop.
 */
public class ImagePagerActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ViewPager>, SensorEventListener {
	/**
	 * WeChat API handle created in onCreate; it is registered only when the WeChat app is
	 * installed.
	 */
	IWXAPI api;

	/**
	 * Message code for mHandler meaning "advance one page". It sits far above the pause-frame
	 * indices 0 to 6, so updatePage can tell the two kinds of message apart by their what value.
	 */
	private static final int UPDATE_PAGE = 999;
	/**
	 * Minimum gap in milliseconds between two shake checks in onSensorChanged.
	 */
	private static final int UPDATE_INTERVAL_TIME = 200;
	/**
	 * Compared with the length of the accelerometer change vector. Deltas of 9, 9 and 9 give
	 * sqrt(243), about 15.6, which is at least 15 and so triggers a random group jump.
	 */
	private static final int SPEED_THRESHOLD = 15;// 触发操作的阈值
	private static final String STATE_AUDIO = "STATE_AUDIO";
	private static final String STATE_GROUPID = "STATE_GROUPID";
	private static final String STATE_NOPIC_LAYER = "STATE_NOPIC_LAYER";
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String STATE_TIMER = "STATE_TIMER";
	
	/**
	 * Static, so it is shared by every instance. onCreate resets it to 0; it is saved before
	 * leaving for the groups or share screens and on rotation; init reads it back.
	 */
	public static int lastPosition = 0;	// 上次显示位置
	/**
	 * Group to open. onCreate resets it to 0, updatePageWithBundle overwrites it from the
	 * "selectgrpid" extra, and initDetailList passes it to genGroupsData.
	 */
	public static long groupid = 0;
	/**
	 * Static timer, created lazily by startTimer. stopTimer cancels it and nulls it, because a
	 * cancelled java.util.Timer cannot take new tasks.
	 */
	private static Timer mTimer = null;
	/**
	 * Milliseconds before each MyTimerTask starts. The same value is the polling interval while
	 * speech is still playing.
	 */
	private static int delay = 1000;
	/**
	 * Per-frame sleep of the play animation. MyTimerTask recomputes it from the "playrate"
	 * preference on every run.
	 */
	private static int period = 1000;
	/**
	 * Frames of the play-button animation. A frame index is sent as a message's what value, and
	 * pausePos keeps the last one so init can redraw it after rotation.
	 */
	private static int[] pause = new int[] {R.drawable.icon_pause0,R.drawable.icon_pause1,R.drawable.icon_pause2,R.drawable.icon_pause3,R.drawable.icon_pause4,R.drawable.icon_pause5,R.drawable.icon_pause6};
	private static StatusAsyncPlayer player = new StatusAsyncPlayer("PageTextPLayer");
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Share mode, set to 1 or 2 by the two buttons of the select dialog. It decides how
	 * showShareDialog builds URLs and is reused when the dialog is rebuilt on rotation.
	 */
	private static int type =1;//分享类型

	/**
	 * Message code for m_Handler that cancels the current toast.
	 */
	private final int AIRPLAY_MESSAGE_HIDE_TOAST = 1;
	/**
	 * Milliseconds after which showToast cancels its toast.
	 */
	private final int AIRPLAY_TOAST_DISPLAY_TIME = 900;
	
	ImagePagerAdapter adapter;
	ViewPager pager;
	/**
	 * Backing list of the pager. The adapter holds this same reference, so updates are done by
	 * clear, addAll and notifyDataSetChanged rather than by replacing the list.
	 */
	List<ImageDetailWrapper> listimages;
	SharedPreferences mPreferences;
	PullToRefreshViewPager mPullToRefreshViewPager;
	
	// 图像即刻分享的选择项
	public List<AppInfoWrapper> shareAppInfos; // 系统列表

	private TextView viewcount;
	private TextView viewtitle;
	private TextView viewdetail;
	private RelativeLayout layout_camera;
	private RelativeLayout layout_menu;
	private RelativeLayout layout_info;
	private RelativeLayout layout_play;
	private RelativeLayout layout_share;
	private RelativeLayout layout_audio;
	private RelativeLayout layout_extend;
    private RelativeLayout bannerContainer;
	
	private ImageView btncamera;
	private ImageView btnmenu;
	private ImageView btnplay;
	private ImageView btnshare;
	private ImageView btnaudio;
	private FrameLayout no_pic_layer;
	private ViewPager guide;
	private ProgressDialog pd;//进度条
	
	/**
	 * oldgroupID is updated after every showText and newgroupID just before it, so showText can
	 * tell whether the new item starts another group.
	 */
	long oldgroupID = 0;
	long newgroupID = 0;
	/**
	 * Start position, taken from ImageDetailResource.curindex by initDetailList; a saved
	 * lastPosition can override it in init.
	 */
	private int pagerPosition = 0;
	
	/**
	 * Starts from the launching intent, then every showText overwrites it with the shown item's
	 * flag.
	 */
	public int extend_flag = 0;  //延展区域标志，0没有，其它有
	private GestureDetector gestureDetector;
	private Toast mCurrentToast;

	private Dialog shareDialog; // 图像即刻分享框
	private Dialog selectDialog;//多宫格选择框
	private Dialog picDialog;
	private SharedPreferencesUtil util;

	DisplayImageOptions options;
	
	/**
	 * True while no slideshow runs. The timer thread checks it between frames and while waiting
	 * for speech, so setting it ends a running task early.
	 */
	private boolean isStop = true;
	private boolean isPlaySound = false;
	/**
	 * Whether the overlay no_pic_layer is visible. A single tap flips it, and a double tap opens
	 * the large picture only while it is hidden.
	 */
	private boolean isShowLayer = true;
	/**
	 * Minimum vertical fling distance, in pixels, for a group jump.
	 */
	private int flaggingWidth = 100;
	/**
	 * Selects the offset GetDataTask uses to restore the position. At 0 it lands on the same
	 * 1-based image within the group.
	 */
	private int RefreshPos = 0;
	/**
	 * Image URL whose sound clip was last started, so showText does not restart the same clip when
	 * the page settles again.
	 */
	private String oldPlayUrl="";
	/**
	 * -1 means no animation frame is shown.
	 */
	private int pausePos = -1;
	
	//摇摇换图标志
	 private Boolean UseSensor = false;
	 
	 /**
	  * Force-update flag from the launching intent. Any value other than null, empty or "0" makes
	  * the update dialog exit the app.
	  */
	 private String umeng_Flag = ""; 

	// 摇一摇换图变量
	private SensorManager mSensorManager;
    /**
     * Time of the last sensor reading that passed the interval check.
     */
    private long lastUpdateTime;
	// 传感器X轴数值
	private float lastX;
	// 传感器Y轴数值
	private float lastY;
	// 传感器Z轴数值
	private float lastZ;

	
	/**
	 * At most one task is pending. Every scheduler cancels the old task before scheduling a new
	 * one.
	 */
	private TimerTask mTimerTask = null;
	/**
	 * Created in init on the main thread. It receives frame indices and UPDATE_PAGE from the timer
	 * thread.
	 */
	private Handler mHandler = null;

	// 微博授权
	private Platform weibo;
	/**
	 * Used for the network checks before camera login and before the extended view.
	 */
	CXIApplication appContext;

	// 分享微博变量
	private  String share_content;//分享内容
	private  String share_url;//分享地址
	private  String share_token;//用户TOKEN地址

	/**
	 * Registered in onCreate and unregistered in onDestroy. It turns shaking back on and shows the
	 * overlay again, undoing what the extended-view button turned off.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			 String action = intent.getAction();  
             if (action.equals("ACTION_USESENSOR")) {  
                 UseSensor = true;
                 isShowLayer = true;
                 refreshShow();
             }
		}
	};

	/**
	 * Called when the user pulls the pager. Loading runs off the main thread, and onPostExecute
	 * ends the refresh animation.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
		new GetDataTask().execute();
	}

	/**
	 * Inflates the layout and binds every view. onCreate calls it with true to build the list and
	 * start a reload. onConfigurationChanged calls it with false to re-inflate while keeping
	 * listimages, so all view fields are replaced on each call.
	 */
	private void init(boolean initdata) {
		ShareSDK.initSDK(this);
		setContentView(R.layout.ac_image_pager);
		bannerContainer = (RelativeLayout) this.findViewById(R.id.bannercontainer);		
		util = SharedPreferencesUtil.getInstance(this);
		viewtitle = (TextView) findViewById(R.id.text_title);
		viewdetail = (TextView) findViewById(R.id.text_comment);
		viewcount = (TextView) findViewById(R.id.text_count);
		layout_info = (RelativeLayout) findViewById(R.id.layout_info);
		layout_extend = (RelativeLayout) findViewById(R.id.layout_extend);
		layout_info.setOnClickListener(ClickListener);
		layout_extend.setOnClickListener(ClickListener);
		layout_extend.setVisibility(View.GONE);
		
		layout_camera = (RelativeLayout) findViewById(R.id.layout_camera);
		layout_menu = (RelativeLayout) findViewById(R.id.layout_menu);
		layout_play = (RelativeLayout) findViewById(R.id.layout_play);
		layout_share = (RelativeLayout) findViewById(R.id.layout_share);
		layout_audio = (RelativeLayout) findViewById(R.id.layout_audio);

		btncamera = (ImageView) findViewById(R.id.camera);
		btnmenu = (ImageView) findViewById(R.id.menu);
		btnplay = (ImageView) findViewById(R.id.play);
		
		// Redraws the last animation frame after the layout is re-inflated on rotation.
		if (pausePos!=-1)
			btnplay.setImageDrawable(getResources()
				.getDrawable(pause[pausePos]));

		btnshare = (ImageView) findViewById(R.id.share);
		btnaudio = (ImageView) findViewById(R.id.audio);
		no_pic_layer = (FrameLayout) findViewById(R.id.no_pic_layer);

		layout_camera.setOnClickListener(ClickListener);
		layout_menu.setOnClickListener(ClickListener);
		layout_play.setOnClickListener(ClickListener);
		layout_share.setOnClickListener(ClickListener);
		layout_audio.setOnClickListener(ClickListener);
		// A long press on the audio button opens the sound settings instead of toggling sound.
		layout_audio.setOnLongClickListener(LongClickListener);

		// Shared by every page the adapter creates. Failed or empty URLs show ic_empty, and
		// RGB_565 halves the bitmap memory of ARGB_8888.
		this.options = new DisplayImageOptions.Builder()
			// 地址为空的图片显示
			.showImageForEmptyUri(R.drawable.ic_empty)
			// 下载失败的显示图片
			.showImageOnFail(R.drawable.ic_empty).resetViewBeforeLoading(true)
			// 磁盘缓存
			.cacheOnDisk(true)
			// 设置图片放大方式
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300))
			// 图片加载好后渐入的动画时间
			.build();
		// Runs on the main thread, so the timer thread can drive page turns and button frames
		// safely through sendMessage.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updatePage(msg.what);
			}
		};
		// Must run before the adapter is set, because it assigns pager from the pull-to-refresh
		// view.
		StartTouch();
		
		// On creation the list is built synchronously for groupid, and a background reload is
		// started at once; its result repositions the pager later.
		if (initdata){
			// 延时更新
			listimages = new ArrayList<ImageDetailWrapper>();
			initDetailList();
			new GetDataTask().execute();			
		}
		
		// With no images, no adapter is set and no text is shown. The click listener then answers
		// every button with a "no image" toast.
		if (listimages != null && listimages.size() > 0) {
			adapter = new ImagePagerAdapter(listimages);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(pageChangeListener);
			adapter.notifyDataSetChanged();
			// A saved lastPosition overrides the position from ImageDetailResource.curindex; 0
			// keeps the latter, except when the layout is re-inflated (rotation), which always
			// restores the saved position.
			if (ImagePagerActivity.lastPosition != 0 || !initdata)
				pagerPosition = ImagePagerActivity.lastPosition;
			
			pager.setCurrentItem(pagerPosition);
			
			// pagerPosition must lie inside the list. The pager clamps setCurrentItem, but
			// listimages.get does not.
			ImageDetailWrapper item = listimages.get(pagerPosition);
			newgroupID = item.groupid;
			showText(item);			
			
			oldgroupID = item.groupid;
		}
		
	}
	
	/**
	 * Scans up to 60 running services and returns true as soon as one has the PushService class
	 * name.
	 */
	public boolean ServiceisWorked(){//判断service是否在运行中
		List<RunningServiceInfo> runningService = 
		((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE))
		.getRunningServices(60);
		for(int i=0;i<runningService.size();i++){
			if(runningService.get(i).service.getClassName().equals("com.zenmenix.caixinimage.service.PushService")){
				return true;
			}
		}
		return false;
	}
	
	// 初始化传感器
	private void initSensor() {
		// 获得传感器管理器
		mSensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
	}

	// 注册传感器
	private void registerSensor() {
		// 注册加速度传感器
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	// 反注册传感器
	private void unRegisterSensor() {
		// 销毁注册
		mSensorManager.unregisterListener(this);
	}

	/**
	 * The order matters: statics are reset, the service and sensors are started, the SDKs are set
	 * up, and then init(true) builds the pager before a push intent can move it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Clears positions left over from an earlier instance, since the statics outlive
		// activities.
		ImagePagerActivity.lastPosition = 0;
		ImagePagerActivity.groupid = 0;
		
		// The "push" preference defaults to true. The service is started only when it is enabled
		// and not already running.
		boolean pushed = mPreferences.getBoolean("push", true);
		
		
		if(!ServiceisWorked()&&pushed){
			 Intent serviceIntent =new Intent(this,PushService.class);
			 startService(serviceIntent);
			
		}
		initSensor();

		 registerSensor();
		 
		 registerBroadcastReceiver();
		 
		 ShareSDK.initSDK(this);
			appContext = (CXIApplication) getApplication();
			weibo = ShareSDK.getPlatform(ImagePagerActivity.this, SinaWeibo.NAME);//社交分享平台
			api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID", false);
			if (api.isWXAppInstalled()) 
				api.registerApp("YOUR_WX_APP_ID");

		// guided == 0 marks the first run. The screen is locked to portrait until the guide
		// closes, and the update check waits for the guide's start button (message 6).
		int guided = mPreferences.getInt("guided", 0);
		if (guided == 0){
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		//点击通知消息传递
		Intent intent = getIntent();
		 // Both extras come from the notification intent. A missing umengFlag leaves the field
		 // null, which the update check treats as "not forced".
		 extend_flag = intent.getIntExtra("extend_flag", 0);
		 umeng_Flag = intent.getStringExtra("umengFlag");

		 // Must come before updatePageWithPushed, which returns at once when listimages is empty.
		 init(true);		
		 
		 updatePageWithPushed();
		
		// The flag is stored before the guide opens, so the guide shows once even if the app is
		// closed during it.
		if (guided == 0) {
			Editor editor  = mPreferences.edit();//将设置写入本地	
			editor.putInt("guided", 1);
			editor.commit();
			openGuide();
		} else {
			UseSensor = true;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			umeng_update_check();
		}
	}
	
    /**
     * Acts on a push only once. ispush must equal pushid, and pushid must differ from the stored
     * "oldpushid", which is written before the page moves. With pushid 7, ispush 7 and stored 5, 7
     * is saved and the page moves; the same extras again return early. Missing extras give 0, 0
     * and 0 and return.
     */
    private void updatePageWithPushed() {
        if ((listimages == null) || listimages.size() == 0) return;
    	Intent info = getIntent();
    	if (info == null) return;
    	Bundle bundle = info.getExtras();
    	if (bundle == null) return;

    	int ispush = bundle.getInt("ispush",0);
        int pushid = bundle.getInt("pushid",0);
    	int oldpushid = mPreferences.getInt("oldpushid", 0);
    	if (pushid != oldpushid && ispush == pushid){
    		Editor editor  = mPreferences.edit();//将设置写入本地	
			editor.putInt("oldpushid", pushid);
			editor.commit();
    	}else{
    		return;
    	}

    	updatePageWithBundle(bundle);
    }
    
    /**
     * Shared by the push path and onNewIntent. It uses the adapter and listimages, so init must
     * already have built them.
     */
    private void updatePageWithBundle(Bundle bundle) {
    	if (bundle == null) return;
    	
        // Any image_index of 0 or more first reloads new data. Only a value above 0 moves within
        // the group: group start 10 with image_index 2 (the group's second image) gives position 11.
        int image_index = bundle.getInt("image_index",-1);
        if (image_index >= 0){
            DbInterface DbInit = new DbInterface(this);
            try {
				DbInit.insertNewData();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
		// A missing extra gives 0, and then nothing below runs apart from the optional reload
		// above.
		ImagePagerActivity.groupid = bundle.getLong("selectgrpid", 0);
		if ((ImagePagerActivity.groupid > 0)){
			int index = 0;
			// The group is already loaded, so only its start index in listimages is needed.
			if (ImageDetailResource.hashmap.containsKey(ImagePagerActivity.groupid)) {
				int i = ImageDetailResource.hashmap.get(ImagePagerActivity.groupid);
				index = ImageDetailResource.grouplist.get(i).index;			
			}else{
			 // Otherwise the list is rebuilt around the group. If the rebuild returns nothing, or
			 // the group is still absent, index stays 0 and the first image is shown.
			 List<ImageDetailWrapper> images = ImageDetailResource.genGroupsData(this, ImagePagerActivity.groupid);
			 if (images.size() > 0) {
				listimages.clear();
				listimages.addAll(images);
				adapter.setData(listimages);
				adapter.notifyDataSetChanged();
				if (ImageDetailResource.hashmap.containsKey(ImagePagerActivity.groupid)) {
					int i = ImageDetailResource.hashmap.get(ImagePagerActivity.groupid);
					index = ImageDetailResource.grouplist.get(i).index;					
				}
			 }
			}
			if (image_index > 0){
				index = index + image_index - 1;
			}
			// false jumps without the scroll animation across many pages.
			pager.setCurrentItem(index,false);
		
			ImageDetailWrapper item = listimages.get(index);
			newgroupID = item.groupid;
			showText(item);
			
			oldgroupID = item.groupid;
			// Stops an older saved position from overriding this jump the next time init runs.
			lastPosition = 0;
		}
    }
    
	/**
	 * Runs on the main thread from mHandler. UPDATE_PAGE turns one page and, while playing,
	 * schedules the next MyTimerTask, so a slideshow is a chain of one-page tasks. Any other value
	 * is a frame index from 0 to 6.
	 */
	private void updatePage(int what) {
		switch (what) {
		case UPDATE_PAGE:
			int position = pager.getCurrentItem();
			// With 10 images and the pager on position 9 there is no next page, so the slideshow
			// stops instead.
			if (position < listimages.size() - 1) {
				position++;
				pager.setCurrentItem(position);
				ImageDetailWrapper item = listimages.get(position);
				newgroupID = item.groupid;
				showText(item);
				
				oldgroupID = item.groupid;
				if (mTimer != null && !isStop) {
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					mTimerTask = new MyTimerTask();
					mTimer.schedule(mTimerTask, ImagePagerActivity.delay);
				}
			} else {
				this.stopAction();
			}
			break;
		default:
			// A frame message can arrive just after stopping; this branch then shows the play icon
			// instead of a pause frame.
			if (isStop){
				btnplay.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
				pausePos = -1;
			}else{
				btnplay.setImageDrawable(getResources().getDrawable(pause[what]));
			}
			break;
		}
	}

	/**
	 * Requires isStop to be false before the call; otherwise it only makes sure the Timer exists.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (!isStop) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, ImagePagerActivity.delay);
		}
	}

	/**
	 * Also sets isStop, so a task already sleeping on the timer thread returns at its next check
	 * instead of posting more frames.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
		isStop = true;
	}

	/**
	 * Called from the timer thread. The null check covers the time before init has created
	 * mHandler.
	 */
	private void sendMessage(int id) {
		if (mHandler != null) {
			Message message = Message.obtain(mHandler, id);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * setIntent makes later getIntent calls see the new extras when this existing instance is
	 * brought to the front.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Bundle bundle = intent.getExtras();
		updatePageWithBundle(bundle);
		// Restores the play icon, since the bundle may have moved the page while no slideshow
		// runs.
		if (isStop) {
			btnplay.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_play));
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// A new ad view replaces the old one on every resume.
		showBannerAD();
		// Closes the share progress dialog if the user comes back from WeChat without a result
		// callback.
		if (pd != null) pd.dismiss();	
		MobclickAgent.onResume(this);
		registerSensor();
	}

	/**
	 * Builds the list for the static groupid, which is 0 on a fresh start. When nothing comes
	 * back, the list and pagerPosition stay unchanged.
	 */
	private void initDetailList() {
		List<ImageDetailWrapper> images = ImageDetailResource
				.genGroupsData(this, groupid);
		if (images.size() > 0) {
			listimages.clear();
			listimages.addAll(images);
			pagerPosition = ImageDetailResource.curindex;
		}
	}
	private void refreshShow(){
		
        if (isShowLayer) {
			no_pic_layer.setVisibility(View.VISIBLE);
		} else {
			no_pic_layer.setVisibility(View.GONE);
		}
		
	}

	private void exchangeShow(){
		isShowLayer = !isShowLayer;
		refreshShow();		
	}
	/**
	 * Applies isShowLayer to the overlay in the same way as refreshShow.
	 */
	private void extendShow(){
		if (isShowLayer) {
			no_pic_layer.setVisibility(View.VISIBLE);
		} else {
			no_pic_layer.setVisibility(View.GONE);
		}
	}
	/**
	 * Full stop of slideshow, speech and toast. Pause, stop, destroy and the buttons that leave
	 * this screen all call it, so nothing keeps playing in the background.
	 */
	private void stopAction(){
        stopTimer();
        player.stop();
        isStop = true;
        pausePos = -1;
        btnplay.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_play));
        if (mCurrentToast != null) {
			mCurrentToast.cancel();
		}
	}
	@Override
	protected void onDestroy() {
		// 取消播放文字语音
		stopAction();
		// Pairs with registerBroadcastReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver); 
		super.onDestroy();
		
	}


	@Override
	public void onStart() {
		super.onStart();
		ShareSDK.initSDK(this);
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * onPause has already unregistered and stopped; the repeat is harmless because the calls
	 * tolerate a second run.
	 */
	@Override
	public void onStop() {
		unRegisterSensor();
		stopAction();
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();	
		
	}

	@Override
	public void onPause() {
		unRegisterSensor();
		stopAction();
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/**
	 * Back runs UIHelper.Exit and reports the key as handled; every other key keeps the default
	 * behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    boolean flag = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	      UIHelper.Exit(this);
	    else {
	      flag = super.onKeyDown(keyCode, event);
	    }
	    return flag;
	  }
	/**
	 * When rotation reaches this method, the activity is not recreated. The position is saved
	 * first, because init(false) replaces the pager and reads lastPosition back; open dialogs are
	 * then rebuilt to fit the new window.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
		
		lastPosition = pager.getCurrentItem();
		init(false);
		// Re-applies the overlay state to the newly inflated overlay view.
		refreshShow();
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			// 横屏
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			showBannerAD();
		}
		
		if (selectDialog!=null && selectDialog.isShowing()){
			selectDialog.dismiss();
			showSelectDialog();
		}
		if (shareDialog!=null && shareDialog.isShowing()){
			shareDialog.dismiss();
			// Reuses the static type, so the rebuilt dialog keeps the mode the user picked.
			showShareDialog(type);
		}

		if (picDialog!=null && picDialog.isShowing()){
			picDialog.dismiss();
			showlogindialog();
		}
	

	}

	/**
	 * Codes: 1 hides the toast, 2 reports share success, 3 reports an error whose text is in obj,
	 * 4 reports a cancel, 5 means Weibo authorisation finished with the share type in obj, and 6
	 * runs the update check. Toasts and dialogs are therefore handled on the main thread.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int cmd = msg.what;
			switch (cmd) {
			case AIRPLAY_MESSAGE_HIDE_TOAST:
				if (mCurrentToast != null) {
					mCurrentToast.cancel();
				}
				break;
			// Codes 2 to 4 dismiss pd, which the WeChat buttons create before sharing; a Weibo sign-in
			// error (3) or cancel (4) comes without one.
			case 2:
				Toast.makeText(ImagePagerActivity.this, "分享成功", Toast.LENGTH_LONG).show();
				if (shareDialog.isShowing())
					shareDialog.dismiss();
				pd.dismiss();
				break;
			case 3:
                if (pd != null) pd.dismiss();
                String str = (String) msg.obj;
                Toast.makeText(ImagePagerActivity.this,"分享失败:"+str,Toast.LENGTH_LONG).show();
                break;
			case 4:
				if (pd != null) pd.dismiss();
				Toast.makeText(ImagePagerActivity.this, "分享取消", Toast.LENGTH_LONG).show();
				break;
			case 5:
				// The local type shadows the static field and carries the mode captured when the
				// Weibo button was pressed.
				int type = (Integer)msg.obj;
				Platform weibo=ShareSDK.getPlatform(ImagePagerActivity.this, SinaWeibo.NAME);
				String token=weibo.getDb().getToken();
				// An empty token after authorisation does nothing, and no toast is shown.
				if(token!=null&&!token.equals("")){
					share_token=token;
					Intent intent=new Intent();
					intent.setClass(ImagePagerActivity.this, SinaShareActivity.class);
					intent.putExtra("share_content",share_content);
					intent.putExtra("share_url",share_url);
					intent.putExtra("share_token",share_token);
					intent.putExtra("type",type);
					startActivity(intent);
					shareDialog.dismiss();
				
				}
				break;
			case 6:
				umeng_update_check();
				break;
			}
		}
	};

	// 分享按钮弹框
	public void showShareDialog(int type) {
		UseSensor = false;
		int position = pager.getCurrentItem();
		ImageDetailWrapper item = listimages.get(position);
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popmenu_share, null, false);
		//查看微信是否安装
		boolean weixinState=AppInfoBuilder.getWeixinState(this);
		Button btn_friend = (Button) view.findViewById(R.id.btn_friend);
		Button btn_weixin = (Button) view.findViewById(R.id.btn_weixin);
		if(!weixinState){
			btn_friend.setVisibility(View.GONE);
			btn_weixin.setVisibility(View.GONE);
		}
		// Shares with a stored Weibo token directly through SinaShareActivity. Without a token it
		// starts authorisation, and m_Handler case 5 continues with the same share_content and
		// share_url.
		view.findViewById(R.id.btn_sina).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Platform weibo = ShareSDK.getPlatform(ImagePagerActivity.this, SinaWeibo.NAME);
						String token=weibo.getDb().getToken();
						share_content="【" + item.title + "】" + item.detail;
						// Mode 1 adds "share_" before the file name, so ".../a/b.jpg" becomes
						// ".../a/share_b.jpg". Mode 2 replaces "share_" with "wb_share_" in the
						// item's share_image_url.
						if (type == 1) {
							int index = item.imageurl.lastIndexOf("/");
					        	share_url=item.imageurl.substring(0, index)
					        		+ "/share_"
					        		+ item.imageurl.substring(index + 1);
					        } else if (type == 2) {					
					        	share_url=item.share_image_url.replace("share_", "wb_share_");						  
					 }
						if(token!=null&&!token.equals("")){
							share_token=token;
							Intent intent=new Intent();
							intent.setClass(ImagePagerActivity.this, SinaShareActivity.class);
							intent.putExtra("share_content",share_content);
							intent.putExtra("share_url",share_url);
							intent.putExtra("share_token",share_token);
							intent.putExtra("type",type);
							startActivity(intent);
							shareDialog.dismiss();
							
						}else{
						weibo.authorize();
						weibo.setPlatformActionListener(new PlatformActionListener() {

			                @Override
			                public void onError(Platform arg0, int arg1, Throwable arg2) {
			                	Message msg = new Message();
			                	msg.what = 3;
			                	msg.obj = arg2.getMessage();
			                	m_Handler.sendMessage(msg);
			                }

			                @Override
			                public void onComplete(Platform arg0, int arg1,
			                        HashMap<String, Object> arg2) {
			                	Message msg = new Message();
			                	msg.what = 5;
			                	msg.obj = type;
			                	m_Handler.sendMessage(msg);
			                }

			                @Override
			                public void onCancel(Platform arg0, int arg1) {
			                	m_Handler.sendEmptyMessage(4);
			                }
			            });
						// The dialog closes while authorising; case 5 dismisses it again, which
						// has no further effect.
						shareDialog.dismiss();
				       	}

		
					}
				});
		view.findViewById(R.id.btn_friend).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each WeChat share makes a new progress dialog. Codes 2 to 4 close it,
						// and so does onResume.
						pd = new ProgressDialog(ImagePagerActivity.this);
						pd.setMessage("正在分享中...");
						pd.setCancelable(true);
						pd.show();

						// 分享到微信朋友圈
						WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
						sp.title = item.title;
						sp.text = "【" + item.title + "】" + item.detail;
						sp.shareType=Platform.SHARE_WEBPAGE;//分享类型
						// The thumbnail is always the "share_" copy of the image. The link is the
						// image itself in mode 1. In mode 2 it is derived from share_image_url, so
						// ".../share_12.jpg" becomes ".../wx_share_12.html".
						int index = item.imageurl.lastIndexOf("/");
						share_url=item.imageurl.substring(0, index)
					        		+ "/share_"
					        		+ item.imageurl.substring(index + 1);
						sp.imageUrl = share_url;
						if (type == 1) {
				        	sp.url =item.imageurl;
				        } else if (type == 2) {
				        	sp.url =item.share_image_url.replace("share_", "wx_share_").replace(".jpg", ".html");						  
				        }

						Platform friend = ShareSDK.getPlatform(
								ImagePagerActivity.this, WechatMoments.NAME);
						friend.share(sp);
						friend.setPlatformActionListener(new PlatformActionListener() {
			                @Override
			                public void onError(Platform arg0, int arg1, Throwable arg2) {
			                	Message msg = new Message();
			                	msg.what = 3;
			                	msg.obj = arg2.getMessage();
			                	m_Handler.sendMessage(msg);
			                }

			                @Override
			                public void onComplete(Platform arg0, int arg1,
			                        HashMap<String, Object> arg2) {
			                	m_Handler.sendEmptyMessage(2);
			                }

			                @Override
			                public void onCancel(Platform arg0, int arg1) {
			                	m_Handler.sendEmptyMessage(4);
			                }
			            });
					}

				});
		view.findViewById(R.id.btn_weixin).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						pd = new ProgressDialog(ImagePagerActivity.this);
						pd.setMessage("正在分享中...");
						pd.setCancelable(true);
						pd.show();

						// 分享到微信好友
						Wechat.ShareParams sp = new Wechat.ShareParams();
						sp.title = item.title;						
						sp.text = "【" + item.title + "】" + item.detail;
						int index = item.imageurl.lastIndexOf("/");
						share_url=item.imageurl.substring(0, index)
					        		+ "/share_"
					        		+ item.imageurl.substring(index + 1);
						sp.imageUrl = share_url;
						sp.shareType = Platform.SHARE_WEBPAGE;
						if (type == 1) {
				        	sp.url =item.imageurl;
				        } else if (type == 2) {
				        	sp.url =item.share_image_url.replace("share_", "wx_share_").replace(".jpg", ".html");						  
				        }						

						Platform weixin = ShareSDK.getPlatform(
								ImagePagerActivity.this, Wechat.NAME);
						weixin.share(sp);
						weixin.setPlatformActionListener(new PlatformActionListener() {
			                @Override
			                public void onError(Platform arg0, int arg1, Throwable arg2) {
			                	Message msg = new Message();
			                	msg.what = 3;
			                	msg.obj = arg2.getMessage();
			                	m_Handler.sendMessage(msg);
			                }

			                @Override
			                public void onComplete(Platform arg0, int arg1,
			                        HashMap<String, Object> arg2) {
			                	m_Handler.sendEmptyMessage(2);
			                }

			                @Override
			                public void onCancel(Platform arg0, int arg1) {
			                	m_Handler.sendEmptyMessage(4);
			                }
			            });
					}

				});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}

				});

		// The window size is set below in density-independent units, so it looks the same on
		// screens of any density.
		shareDialog = new Dialog(this, R.style.MyDialogStyleMiddle);
		shareDialog.setContentView(view);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setCancelable(true);

		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = shareDialog.getWindow()
				.getAttributes();

		// 260dp at density 2.0 gives 520 px.
		lp.width = ImagePagerActivity.dip2px(this, 260);// 宽度
		lp.height = ImagePagerActivity.dip2px(this, 313);// 高度
		// Without WeChat both WeChat buttons are gone, so the dialog is shorter.
		if(!weixinState){
			lp.height = ImagePagerActivity.dip2px(this, 193);// 高度
		}
		lp.gravity = Gravity.CENTER;

		lp.alpha = 1.0f; // 设置本身透明度
		// 将属性设置给窗体
		shareDialog.getWindow().setAttributes(lp);

		shareDialog.show();
		// Shaking stays off the whole time the dialog is open, whichever way it closes.
		shareDialog.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface arg0) {
				UseSensor = true;	
			}});

	}
	// 多宫格选择
	public void showSelectDialog() {
		UseSensor = false;
		ShareSDK.initSDK(this);
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popmenu_select, null, false);
		view.findViewById(R.id.btn_signal).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						selectDialog.dismiss();
						type=1;
						showShareDialog(type);
					}
		});
		view.findViewById(R.id.btn_group).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						selectDialog.dismiss();
						type=2;
						showShareDialog(type);
					}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectDialog.dismiss();
					}
		});
		selectDialog = new Dialog(this, R.style.MyDialogStyleMiddle);
		selectDialog.setContentView(view);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.setCancelable(true);

		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = selectDialog.getWindow()
				.getAttributes();

		lp.width = ImagePagerActivity.dip2px(this, 260);// 宽度
		lp.height = ImagePagerActivity.dip2px(this, 252);// 高度
		
		lp.gravity = Gravity.CENTER;

		lp.alpha = 1.0f; // 设置本身透明度
		// 将属性设置给窗体
		selectDialog.getWindow().setAttributes(lp);

		selectDialog.show();
		selectDialog.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface arg0) {
				UseSensor = true;		
			}});

	}
	//dip转换px
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * URL-encodes in UTF-8 and returns "" if the encoding is rejected.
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
	 * Login chooser. The Weibo button records a Weibo login and opens the protocol screen while
	 * getFirstSubmit is true, and the camera list after that. The other button opens SettingLogin
	 * with "fromwhere" set.
	 */
	public void showlogindialog(){
		UseSensor = false;//关闭摇一摇
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popmenu_login_select, null, false);
		view.findViewById(R.id.btn_sina).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						util.putIfSinaLogin(true);
						if(util.getFirstSubmit()){
							Intent intent = new Intent(ImagePagerActivity.this,ProtocolActivity.class);
							ImagePagerActivity.this.startActivity(intent);
							picDialog.dismiss();
						
						}else {
							Intent intent = new Intent(ImagePagerActivity.this,CameraListActivity.class);
							ImagePagerActivity.this.startActivity(intent);
							picDialog.dismiss();
						}
					}

				});

	
		view.findViewById(R.id.btn_zenmenix).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(ImagePagerActivity.this, SettingLogin.class);
						i.putExtra("fromwhere", true);
						ImagePagerActivity.this.startActivity(i);
						picDialog.dismiss();
					}
				});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						picDialog.dismiss();
					}

				});

		picDialog = new Dialog(this, R.style.MyDialogStyleMiddle);
		picDialog.setContentView(view);
		picDialog.setCanceledOnTouchOutside(true);
		picDialog.setCancelable(true);

		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = picDialog.getWindow()
				.getAttributes();

		// Only the width is set; the height follows the layout.
		lp.width = Utils.dip2px(this, 260);// 宽度 260
		lp.gravity = Gravity.CENTER;

		lp.alpha = 1.0f; // 设置本身透明度
		// 将属性设置给窗体
		picDialog.getWindow().setAttributes(lp);

		picDialog.show();
		picDialog.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				UseSensor = true;
			}

		});
	}
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("ACTION_USESENSOR");    //监听开启摇一摇
        //注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter); 
	}

    /**
     * Routes by login state. With neither a stored UID nor a Weibo user id it opens the login
     * list. With only Weibo it opens the camera list or the chooser, depending on
     * getIfSelectLogin. With a UID it opens the protocol screen or the camera list, both marked
     * "caixinlogin".
     */
    public void showLogin() {
		Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		// 判断是否登录
		if (util.getUID().equals("")&&
				weibo.getDb().getUserId().equals("")) {
			Intent intent1 = new Intent(ImagePagerActivity.this, SettingLoginList.class);
			intent1.putExtra("fromwhere", true);
			ImagePagerActivity.this.startActivity(intent1);
		} else if (util.getUID().equals("")&&
				!weibo.getDb().getUserId().equals("")) {
			//--新浪-调选择框-否，跳主题/直接到主题界面
			if (util.getIfSelectLogin()) {
				//调主题界面
				Intent intentC = new Intent(this, CameraListActivity.class);
				startActivity(intentC);
			}else {
				showlogindialog();
			}
		} else {
			//--已登录并且没同意协议
			if (util.getFirstSubmit()) {
				//调协议界面
				Intent intent2 = new Intent(this, ProtocolActivity.class);
				intent2.putExtra("caixinlogin", true);
				startActivity(intent2);	
			}else {
			//--已登录并且同意协议 
				//调主题界面
				Intent intent3 = new Intent(this, CameraListActivity.class);
				intent3.putExtra("caixinlogin", true);
				startActivity(intent3);
			}
		}
	}
    
	private View.OnLongClickListener LongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
            Intent intent = new Intent(ImagePagerActivity.this,SoundSettingActivity.class);
            startActivity(intent);			
			return true;
		}
	};
	/**
	 * One listener for every bottom button. With an empty list, every button only shows a toast,
	 * so the branches below can index listimages safely.
	 */
	private View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			if (listimages.size() <= 0) {
				showToast("没有图片信息，请检查网络状态");
				return;
			}
			switch (arg0.getId()) {
			case R.id.layout_menu:
			{
				// Saved so that init restores this image if the layout is re-inflated.
				ImagePagerActivity.lastPosition = pager.getCurrentItem();
				stopAction();
				Intent intent = new Intent(ImagePagerActivity.this,GroupsActivity.class);
				 // Brings an existing groups screen forward instead of stacking a new one.
				 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				ImagePagerActivity.this.startActivity(intent);
			}
				break;
			case R.id.layout_camera:
				if(!appContext.isNetworkConnected()){
					Toast.makeText(ImagePagerActivity.this, "对不起，无法连接到网络，请检查您的网络", Toast.LENGTH_LONG)
							.show();
					return;
				}
				showLogin();
				break;
			case R.id.layout_play:
				// The play button flips isStop before the timer calls, because startTimer only
				// schedules while isStop is false.
				isStop = !isStop;
				if (!isStop) {
					startTimer();
				} else {
					stopTimer();
				}
				if (isStop){
					btnplay.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
					pausePos = -1;
				}else{
					// Shows the first frame until the timer's first message arrives about one
					// delay later.
					btnplay.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause0));
				}
				break;
			case R.id.layout_share:
			{
				stopAction();
				ImagePagerActivity.lastPosition = pager.getCurrentItem();
				showSelectDialog();
			}
				break;
			case R.id.layout_audio:
				isPlaySound = !isPlaySound;
				if (isPlaySound) {
					btnaudio.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_audio_open));
					int position = pager.getCurrentItem();
					ImageDetailWrapper item = listimages.get(position);
					// Starts the clip for the current image at once; showText then skips it
					// because oldPlayUrl already matches.
					String url = renameFile(item.imageurl);
					playTextSound(url);
					oldPlayUrl = item.imageurl;
				} else {
					btnaudio.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_audio_close));
					player.stop();
				}
				break;
			case R.id.layout_info:
			{
				Intent intent = new Intent(ImagePagerActivity.this,SettingList.class);
				ImagePagerActivity.this.startActivity(intent);
			}
				break;
			case R.id.layout_extend:
			{
				if(!appContext.isNetworkConnected()){					
					Toast.makeText(ImagePagerActivity.this, "对不起，无法连接到网络，请检查您的网络", Toast.LENGTH_LONG)
							.show();
					return;
				}
				 // The overlay and shaking stay off while the extended view is open; the
				 // "ACTION_USESENSOR" broadcast turns them back on.
				 UseSensor = false;
				 isShowLayer = false;
					refreshShow();
				Intent intent = new Intent(ImagePagerActivity.this,ImageExtendActivity.class);
				int position = pager.getCurrentItem();
				intent.putExtra("groupid", listimages.get(position).groupid);
				ImagePagerActivity.this.startActivity(intent);
			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Builds the sound URL from the image URL and two preferences. soundtype must be 0 to 3 and
	 * soundrate 0 to 2. With both at their default 1, ".../a.jpg" becomes ".../a_vixf_fast.mp3".
	 */
	private String renameFile(String url){
		String[] soundtype = {"vixq","vixf","vixm","vixl"};
		String[] soundrate = {"medium","fast","x-fast"};
		int index = mPreferences.getInt("soundtype",1);
		String soundfile = "_" + soundtype[index];
		index = mPreferences.getInt("soundrate",1);
		soundfile = soundfile + "_" +  soundrate[index];
		soundfile = soundfile + ".mp3";
		return url.replace(".jpg", soundfile);
	}
	
	/**
	 * Refreshes the text, counter, extend button, overlay and sound for an item. The caller must
	 * set newgroupID before the call and oldgroupID after it, because the analytics event depends
	 * on their difference.
	 */
	private void showText(ImageDetailWrapper item){	
		if (newgroupID != oldgroupID) {
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder.createEvent("ui_action", "content_enter",
					item.title,
					null).build());
		}		
		extend_flag = item.extend_flag;
		if (item.extend_flag == 0) {
			layout_extend.setVisibility(View.GONE);
		} else {
			layout_extend.setVisibility(View.VISIBLE);
		}		
		viewtitle.setText(item.title);
		viewdetail.setText(item.detail);
		// The item's group must be in ImageDetailResource.hashmap; unboxing a missing entry
		// throws. The third image of a 12-image group shows "3/12".
		int k = ImageDetailResource.hashmap.get(item.groupid);
		int count = ImageDetailResource.grouplist.get(k).count;
		viewcount.setText(item.index + "/" + count);
		if (isShowLayer) {
			no_pic_layer.setVisibility(View.VISIBLE);
		} else {
			no_pic_layer.setVisibility(View.GONE);
		}
		if (isPlaySound) {
			btnaudio.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_audio_open));
			String url = renameFile(item.imageurl);
			// A page that settles again on the same image does not restart its clip.
			if (!item.imageurl.equals(oldPlayUrl)){
				playTextSound(url);
				oldPlayUrl = item.imageurl;
			}
		} else {
			btnaudio.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_audio_close));
		}

	}

	/**
	 * One toast is reused, so rapid calls replace the text instead of queueing toasts. A delayed
	 * code 1 cancels it after 900 ms, before LENGTH_SHORT would end it.
	 */
	private void showToast(String ToastText) {
		if (mCurrentToast == null) {
			mCurrentToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mCurrentToast.setGravity(Gravity.CENTER, 0, 0);
		mCurrentToast.setText(ToastText);
		mCurrentToast.setDuration(Toast.LENGTH_SHORT);
		mCurrentToast.show();
		Message delayMsg = m_Handler.obtainMessage(AIRPLAY_MESSAGE_HIDE_TOAST);
		m_Handler.sendMessageDelayed(delayMsg, AIRPLAY_TOAST_DISPLAY_TIME);
	}
	/**
	 * Stops any clip first. Errors from bad URLs or from rapid toggling are only printed, so the
	 * UI carries on silently.
	 */
	private void playTextSound(String url) {
		try {
			player.stop();
			Uri uri = Uri.parse(url);
			player.play(this, uri, false, AudioManager.STREAM_MUSIC);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			// 停止音频播放时间内,开关频繁操作
			e.printStackTrace();
		}
	}
	
	/**
	 * Works only strictly between the first and last page. It goes to the start of the previous
	 * group in grouplist while that group's slot is above 0. Otherwise it regenerates the list
	 * around the current item and goes to the group before it, or to slot 0. For example, group
	 * slot 3 moves to grouplist.get(2).index.
	 */
	private boolean movePrev(){
		int position = pager.getCurrentItem();
		if ((listimages.size()-1 > position) && position > 0){
			ImageDetailWrapper item = listimages.get(position);
			List<ImageDetailWrapper> images;
			long oldgroupid = item.groupid;
			int i = ImageDetailResource.hashmap.get(oldgroupid);
			if (--i > 0){
				position = ImageDetailResource.grouplist.get(i).index;
			}else{
				// If the regeneration returns nothing, position is still the current page, so the
				// pager stays where it was.
				images = ImageDetailResource.genData(this,
						item);
				if (images.size() > 0) {
					listimages.clear();
					listimages.addAll(images);
					adapter.setData(listimages);
					adapter.notifyDataSetChanged();
					i = ImageDetailResource.hashmap.get(oldgroupid);
					if (i > 0 ) {
						i--;
					}else {
						i = 0;
					}
					position = ImageDetailResource.grouplist.get(i).index;
				}
			}
			pager.setCurrentItem(position,false);
			item = listimages.get(position);
			newgroupID = item.groupid;
			
			showText(item);

			oldgroupID = item.groupid;
			return true;
		}
		return false;
	}
	
	/**
	 * Works only while the current item is not in the list's last group. It moves to the start of
	 * the next group when one is loaded. Otherwise it regenerates the list and takes the next
	 * slot, clamped to the last one.
	 */
	private boolean moveNext(){
		int position = pager.getCurrentItem();
		ImageDetailWrapper item = listimages.get(position);
		int maxcnt = listimages.size();
		ImageDetailWrapper maxitem = listimages.get(maxcnt-1);
		
		if (maxitem.groupid!=item.groupid){
			item = listimages.get(position);
			long oldgroupid = item.groupid;
			List<ImageDetailWrapper> images;		
			int i = ImageDetailResource.hashmap.get(oldgroupid);
			if (++i < ImageDetailResource.grouplist.size()){
				position = ImageDetailResource.grouplist.get(i).index;
			}else{
				images = ImageDetailResource.genData(this,
						item);
				if (images.size() > 0) {
					listimages.clear();
					listimages.addAll(images);
					adapter.setData(listimages);
					adapter.notifyDataSetChanged();
					// maxcnt now counts groups rather than images, for clamping the slot index.
					maxcnt = ImageDetailResource.grouplist.size();
					i = ImageDetailResource.hashmap.get(oldgroupid);
					if (i < maxcnt-1 ) {
						i++;
					}else {
						i = maxcnt-1;
					}
					position = ImageDetailResource.grouplist.get(i).index;
				}
			}
			pager.setCurrentItem(position, false);
			item = listimages.get(position);
			newgroupID = item.groupid;
			
			showText(item);

			oldgroupID = item.groupid;
			return true;
		}
		return false;
	}
	
	/**
	 * Picks a slot from 0 to groupCount - 1, each equally likely, so with 5 groups any of 0 to 4.
	 * nextInt needs at least one group; onSensorChanged only calls this with a non-empty list.
	 */
	private boolean moveRand(){// 随机跳到某一组
		int maxcnt = ImageDetailResource.grouplist.size();
		Random r = new Random();
        int i = r.nextInt(maxcnt);
		if(i < ImageDetailResource.grouplist.size()) {
			int index = ImageDetailResource.grouplist.get(i).index;
			pager.setCurrentItem(index, false);
			
			ImageDetailWrapper item = listimages.get(index);
			newgroupID = item.groupid;			
			showText(item);

			oldgroupID = item.groupid;
			
			return true;
		}
		return false;
		
	}
	
	/**
	 * Builds the gesture detector and finds the pager inside the pull-to-refresh view. The
	 * detector sees each touch first, and a consumed gesture never reaches the pager.
	 */
	private void StartTouch() {
		gestureDetector = new GestureDetector(new GuideViewTouch());

		mPullToRefreshViewPager = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
		mPullToRefreshViewPager.setOnRefreshListener(this);
		pager = mPullToRefreshViewPager.getRefreshableView();
		
		pager.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true keeps the pager from handling the event, so a vertical fling or a
				// tap does not also scroll it.
				if (gestureDetector.onTouchEvent(event)) {
					event.setAction(MotionEvent.ACTION_CANCEL);
					return true;
				}
				return false;
			}
		});
	}
	
	
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// The double tap is consumed even while the overlay is visible; it just does nothing
			// then.
			if (!isShowLayer){
				int i = pager.getCurrentItem();
				Intent intent = new Intent (ImagePagerActivity.this,LargePictureActivity.class);
				intent.putExtra("imageurl", listimages.get(i).imageurl);
				ImagePagerActivity.this.startActivity(intent);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			exchangeShow();
			return true;
		}

		/**
		 * Returning false on down lets the down event reach the pager, which it needs for
		 * horizontal swipes.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Vertical when the vertical travel exceeds the horizontal and reaches flaggingWidth.
			// dy 150 with dx 40 counts; dy 80 does not. Horizontal flings return false and are
			// left to the pager.
			if(Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())
				&& Math.abs(e1.getY() - e2.getY()) >= flaggingWidth){//上下滑动
				if (e1.getY() > e2.getY()){//上滑
					if (moveNext()){
						showToast("上一组图片");
					}
				}else{//下滑
					if (movePrev()){
						showToast("下一组图片");
					}else{
						showToast("请向右拉动加载新图片...");
					}
				}
				return true;
			}
			
			return false;
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	/**
	 * The last x, y and z are updated on every reading before the time check, so the delta is
	 * always against the previous raw reading. The interval gate only limits how often the speed
	 * is evaluated, and lastUpdateTime moves only when a reading is evaluated.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 传感器信息改变时执行该方法
		int sensorType = event.sensor.getType();
		// 获得x,y,z坐标
		float currentX = event.values[0];
		float currentY = event.values[1];
		float currentZ = event.values[2];
		float deltaX = currentX - lastX;
		float deltaY = currentY - lastY;
		float deltaZ = currentZ - lastZ;
		lastX = currentX;
		lastY = currentY;
		lastZ = currentZ;
		long currentUpdateTime = System.currentTimeMillis();
		// 两次更新的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 判断是否达到了检测时间间隔
		if (timeInterval < UPDATE_INTERVAL_TIME)
			return;
		// moveRand and the list lookups need at least one image.
		if((listimages == null) || listimages.size() == 0) return;
		// 现在才更新时间
		lastUpdateTime = currentUpdateTime;
		// 获得x,y,z的变化值
		double speed = Math
				.sqrt((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ));
		// 达到速度阀值，发出提示
		if (UseSensor){
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				if (speed >= SPEED_THRESHOLD) {
					showToast("摇摇换图");
					moveRand();					
				}				
			}			
		}
}
	
	/**
	 * Reloads off the main thread. On the first page it asks DbInterface for new data, elsewhere
	 * for old data; then the list is rebuilt on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			DbInterface DbInit = new DbInterface(ImagePagerActivity.this);
			try {
				if ((pager.getCurrentItem() == 0))
					DbInit.insertNewData();
				else
					DbInit.insertOldData();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With nothing shown yet (nothing stored) there is no image to keep in view.
			if (listimages.isEmpty()) {
				mPullToRefreshViewPager.onRefreshComplete();
				return;
			}
			// The current group and the item's 1-based index within it locate the same image after
			// the rebuild.
			ImageDetailWrapper item = listimages.get(pager.getCurrentItem());
			long oldgroupid = item.groupid; 
			int oldid = (int)item.index;
			List<ImageDetailWrapper> images = ImageDetailResource
			.genData(ImagePagerActivity.this,
					item);
			if (images.size() > 0) {
				listimages.clear();
				listimages.addAll(images);
				int i = ImageDetailResource.hashmap.get(oldgroupid);
				int index = ImageDetailResource.grouplist.get(i).index;
				adapter.setData(listimages);
				adapter.notifyDataSetChanged();
				if (RefreshPos == 0){
					// If the group now starts at 20 and the item was its third image, position 22
					// shows the same image again.
					pager.setCurrentItem(index + oldid - 1);
					ImageDetailResource.curindex = index + oldid - 1;
				}else{
					pager.setCurrentItem(index + oldid);
					ImageDetailResource.curindex = index + oldid;
				}
				// curindex was just set to the restored position, so it doubles as the lookup
				// index here.
				item = listimages.get(ImageDetailResource.curindex);
				newgroupID = item.groupid;							
				showText(item);
				oldgroupID = item.groupid;
			}
			mPullToRefreshViewPager.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shares listimages by reference; setData only swaps the reference, and callers still have to
	 * notify.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		List<ImageDetailWrapper> data;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<ImageDetailWrapper> data) {
			this.data = data;
			inflater = getLayoutInflater();
		}

		public void setData(List<ImageDetailWrapper> data) {
			this.data = data;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);

			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			imageView.setTag(position);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setAdjustViewBounds(true);

			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			ImageDetailWrapper item = data.get(position);
	
			imageLoader.displayImage(item.imageurl, imageView,
					options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = "图片加载失败";
							showToast(message);
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity identifies the page.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager does not restore adapter state; init rebuilds
			// everything itself.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Runs on the Timer thread for one page. It steps through every pause frame, sleeping period
	 * between them, and restarts the count when the user changes page. It then waits for the
	 * spoken text and finally posts UPDATE_PAGE, whose handler schedules the next task.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			int oldpos = pager.getCurrentItem();
			int rate = mPreferences.getInt("playrate", 6);
			// Frame time is the play rate spread over the pause frames, in integer milliseconds.
			// With the default rate 6 and 7 frames, 6 * 1000 / 7 = 857 ms per frame, so one pass
			// takes 5999 ms.
			period = rate * 1000 / pause.length;
			// 逐帧刷新播放按钮动画，翻页后重新计数
			for (int i = 0; i < pause.length; i++) {
				try {
					// Checked before every frame, so stopping takes effect within one frame time.
					if (isStop) {
						return;
					}
					if (oldpos != pager.getCurrentItem()) {
						i = 0;
						oldpos = pager.getCurrentItem();
					}
					pausePos = i;
					sendMessage(i);
					Thread.sleep(period);
				} catch (InterruptedException e) {
				}
			}
			// 等待语音播放结束后再翻页
			if (player != null) {
				// After the animation, the page waits until the spoken text finishes, polling once
				// per delay (1000 ms). A completed clip ends the wait at once.
				while (player.isPlaying()) {
					int status = player.getStatus();
					if (status == StatusAsyncPlayer.STATUS_COMPLETED) {
						break;
					}
					try {
						if (!isStop && player != null) {
							Thread.sleep(delay);
							continue;
						}
						return;
					} catch (InterruptedException e) {
					}
				}
			}
			// A slideshow stopped during the wait must not turn the page.
			if (!isStop) {
				sendMessage(UPDATE_PAGE);
			}
		}
	}

	/**
	 * Only the settled state matters; page changes made in code call showText themselves.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Text, count and speech update once the swipe has settled.
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				int position = pager.getCurrentItem();
				ImageDetailWrapper item = listimages.get(position);
				 newgroupID = item.groupid;			
				showText(item);
				
				oldgroupID = item.groupid;
			}
		}
	};
	
	/**
	 * Two-page guide in a full-screen dialog. Tapping the first page goes to the second, and the
	 * start button dismisses the dialog and posts code 6 for the update check. Dismissal unlocks
	 * rotation and turns shaking back on.
	 */
	private void openGuide() {
		UseSensor = false;
		// 初始化界面
		View guideView = View.inflate(this, R.layout.guide_list, null);
		final Dialog guideDialog = new Dialog(this,R.style.Dialog_Fullscreen);
		guideDialog.setContentView(guideView);
		
		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.guide1, null);
		View view2 = mLi.inflate(R.layout.guide2, null);
		// viewpager开始添加view
		RelativeLayout  layout_guide1 = (RelativeLayout) view1.findViewById(R.id.layout_guide1);
		RelativeLayout  layout = (RelativeLayout) view2.findViewById(R.id.layout_guide2);
		layout_guide1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				guide.setCurrentItem(1);
			}
		});
		Button start_button = (Button) view2.findViewById(R.id.start_button);
		start_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				guideDialog.dismiss();		
				m_Handler.sendEmptyMessage(6);
			}
		});
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		RelativeLayout layout_guidelist = (RelativeLayout)guideView.findViewById(R.id.layout_guidelist);
		// Drawable alpha runs from 0 to 255, so 100 makes the background about 39 percent opaque.
		layout_guidelist.getBackground().setAlpha(100);
		guide = (ViewPager) guideView.findViewById(R.id.mViewPager);
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// Fixed to the two guide pages in views.
				return 2;
			}

			// 添加当前界面
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);

			}

			// 删除当前界面
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

		};
		guide.setAdapter(mPagerAdapter);
		guideDialog.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface arg0) {
			 	ImagePagerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				UseSensor = true;
			}});
		guideDialog.show();
	}
	/**
	 * Starts an update check over any network. When the dialog is answered, both branches apply
	 * the same test: a non-empty, non-"0" value from the online parameter "version_force_update"
	 * or from the intent's umengFlag exits the app, whichever button was pressed.
	 */
	private void umeng_update_check(){
		Log.LOG =true;
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
		String umengFlag = MobclickAgent.getConfigParams(this, "version_force_update");
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				case 5:
					if ((umengFlag != null && !umengFlag.equals("") && !umengFlag.equals("0")) || (umeng_Flag != null && !umeng_Flag.equals("") && !umeng_Flag.equals("0"))){
						AppManager.getAppManager().AppExit(ImagePagerActivity.this);
					}
					break;
				default:
					if ((umengFlag != null && !umengFlag.equals("") && !umengFlag.equals("0")) || (umeng_Flag != null && !umeng_Flag.equals("") && !umeng_Flag.equals("0"))){
						AppManager.getAppManager().AppExit(ImagePagerActivity.this);
					}
					break;
				}
			}
		});
	}
	
	private AdView bannerAD;
	/**
	 * Builds a new banner each time and swaps it into the container, so rotation and resume never
	 * leave two ads stacked. The container is null when the current layout lacks one.
	 */
	private void showBannerAD(){
		if (bannerContainer != null){
			bannerAD = new AdView(this, AdSize.BANNER, "YOUR_AD_APP_ID",
					"YOUR_AD_POS_ID");
			if (bannerAD != null && bannerContainer != null)
			{
				bannerContainer.removeAllViews();
				bannerContainer.addView(bannerAD);
				bannerAD.fetchAd(new AdRequest());
			}
		}
	}
}
