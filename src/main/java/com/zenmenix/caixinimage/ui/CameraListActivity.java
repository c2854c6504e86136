/*
 * Collects up to eight photos into a grid of slots from the camera or the gallery, re-saves each
 * one smaller into the app image folder with its EXIF date and GPS tags copied over, and uploads
 * them with a caption and the current location. imagepath holds one path per slot, with "" for an
 * empty slot. currentPic tells onActivityResult which slot a result fills. A delete broadcast
 * empties a slot, and clearImage then moves the remaining photos to the front. A location listener
 * updates the shared location strings and coordinates, and handler messages refresh the labels on
 * the UI thread. loginFlag chooses between the app account and the Weibo account, both for the
 * name shown and for the identity sent with the upload.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenmenix.caixinimage.AppConfig;
import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.ImageUtils;
import com.zenmenix.caixinimage.api.MujizheAsyncTask;
import com.zenmenix.caixinimage.api.MujizheRequest;
import com.zenmenix.caixinimage.api.Utils;
import com.zenmenix.caixinimage.service.UploadService;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONObject;

public class CameraListActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so the value is shared by every instance. The location listener sets it to city plus
	 * district plus street, and handler message 0 shows it in text_location; the default text
	 * stays until the first fix arrives.
	 */
	public static String mylocation = "未知位置";
	/**
	 * The full address string from the last location fix. UploadTask sends it, URL-encoded, as the
	 * city field.
	 */
	public static String alllocation = "未知位置";
	CXIApplication appContext;
	private RelativeLayout layout_back;
	private RelativeLayout sharelayout;
	private ImageView image0,image1,image2,image3,image4,image5,image6,image7;
	private LinearLayout layout_add;
	private EditText edit_des;
	private ToggleButton sharebutton;
	private ImageView upload;
	/**
	 * Invariant: "" marks an empty slot. doPhoto fills a slot, the delete receiver empties one,
	 * UploadTask reads all eight, and showPicDialog passes the whole array to CameraCheckActivity.
	 */
	private String[] imagepath={"","","","","","","",""};//一共8张图片
	/**
	 * showPicDialog sets this for an empty slot and startCamera sets it again, so the later
	 * onActivityResult knows which thumbnail and path to fill.
	 */
	private int currentPic=0;//当前图片下标
	private Dialog picDialog;
	private Context mContext;
	/**
	 * Holds a bare file name inside AppConfig.IMAGE_PATH. For the camera it is chosen before
	 * launch; for the gallery it is the source file's own name, so the re-saved copy keeps that
	 * name.
	 */
	private String localTempImageFileName = "";
	private final String IMAGE_TYPE = "image/*";
	private Bitmap mBitmap;
	/**
	 * onCreate overwrites this with the screen width in pixels before initView uses it to size the
	 * slots.
	 */
	private int width=320;
	/**
	 * Mirrors sharebutton and starts true like the button. The Weibo token is sent with an upload
	 * only while this is true.
	 */
	private boolean checkflag=true;
	private boolean loginFlag=false;//true:拍客是否登陆  false:新浪微博是否登陆 两个只可选其一
	private SharedPreferencesUtil util;
	private TextView user_name;
	private Platform weibo;
	private String username;
	private TextView text_location;
	/**
	 * Last coordinates from the location listener; they stay 0 until the first callback. doPhoto
	 * declares local String variables with the same names, which hide these fields there.
	 */
	private double latitude=0,longitude=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: util and loginFlag must be set before initView reads them, and the
		// receiver and location client must exist before onDestroy unregisters and stops them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameralist);
		util=SharedPreferencesUtil.getInstance(this);
		DisplayMetrics metric = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		// Pixel width of the default display; slot sizes in initView are derived from it.
		width = metric.widthPixels;
		
		appContext=(CXIApplication)getApplication();
		ShareSDK.initSDK(this);  
		weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		// Defaults to false, meaning the Weibo identity, when the starting intent has no
		// "caixinlogin" extra.
		loginFlag=getIntent().getBooleanExtra("caixinlogin", false);
		registerBroadcastReceiver();
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类实例并配置定位参数
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setProdName("com.zenmenix.caixinimage");
		// Address type "all" makes the fix carry the city, district, street and full address that
		// MyLocationListener reads.
		option.setAddrType("all");
		option.setCoorType("bd09ll");// 返回百度地图经纬度坐标系：bd09ll 
		// Asks for a fix every 5000 ms; each fix calls onReceiveLocation, so the location label
		// keeps refreshing while the screen is open.
		option.setScanSpan(5000);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		
		// initView runs only after the location client has started.
		mLocationClient.start();
		
		initView(this);
	}
	public void initView(Context context){
		mContext=context;
		// The guide opens only on a first bind when the user did not come in through the app
		// account.
		if(util.getIfFirstBind()&&!loginFlag){
			appContext.openGuide(this,weibo);
		}
		// Sets the "select login" flag in shared preferences to true every time the screen is
		// built.
		util.putIfSelectLogin(true);
		layout_back=(RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		upload=(ImageView)findViewById(R.id.upload);
		text_location=(TextView)findViewById(R.id.text_location);
		upload.setOnClickListener(this);
		sharelayout=(RelativeLayout)findViewById(R.id.sharelayout);	
		// The share-to-Weibo row is shown only on the Weibo path; an app-account upload never
		// offers the toggle.
		if(loginFlag){
			sharelayout.setVisibility(View.GONE);
		}else{
			sharelayout.setVisibility(View.VISIBLE);
		}
		
		user_name=(TextView)findViewById(R.id.user_name);
		if(util.getIfSinaLogin()){
			// When logged in to Weibo but no name is stored yet, the name is fetched from ShareSDK
			// using the stored user id. Otherwise the stored name is shown at once.
			if(util.getSinaName().equals("")){
				Platform weibo=ShareSDK.getPlatform(this,SinaWeibo.NAME);
				String sinaid=weibo.getDb().getUserId();
				if(!sinaid.equals("")&&sinaid!=null){
					weibo.showUser(sinaid);
					weibo.setPlatformActionListener(new PlatformActionListener() {
						
						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
						}
						
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
							// Takes the "name" entry from the profile map, saves it, and sends
							// message 2 so the label is set on the UI thread from preferences.
							String sinaname=userInfo.get("name").toString();
							util.saveSinaName(sinaname);
							handler.sendEmptyMessage(2);
						}
						
						@Override
						public void onCancel(Platform platform, int action) {
						}
					});
			}
			}else{
				user_name.setText(util.getSinaName());
			}
			
		}else{
			user_name.setText(util.getUsername());			
		}
		edit_des=(EditText)findViewById(R.id.edit_des);
		image0=(ImageView)findViewById(R.id.image0);	
		image1=(ImageView)findViewById(R.id.image1);
		image2=(ImageView)findViewById(R.id.image2);
		image3=(ImageView)findViewById(R.id.image3);
		image4=(ImageView)findViewById(R.id.image4);
		image5=(ImageView)findViewById(R.id.image5);
		image6=(ImageView)findViewById(R.id.image6);
		image7=(ImageView)findViewById(R.id.image7);
		image0.setOnClickListener(this);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);		
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);		
		image5.setOnClickListener(this);
		image6.setOnClickListener(this);
		image7.setOnClickListener(this);
		// Four slots per row, each 20 dp narrower than a quarter of the screen, with 10 dp margins
		// on both sides so that a row fills the width. Example: if 20 dp is 40 px on a 720 px
		// screen, width1 = 180 - 40 = 140, and 4 × (140 + 20 + 20) = 720.
		int width1=width/4-Utils.dip2px(context,20);
		int width2=Utils.dip2px(context,10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width1, width1);
		params.setMargins(width2, 0, width2, 0);
		image0.setLayoutParams(params);
		image1.setLayoutParams(params);
		image2.setLayoutParams(params);
		image3.setLayoutParams(params);
		image4.setLayoutParams(params);
		image5.setLayoutParams(params);
		image6.setLayoutParams(params);
		image7.setLayoutParams(params);
		layout_add=(LinearLayout)findViewById(R.id.layout_add);
		// At the start only slot 0 shows. Slots 1 to 3 are INVISIBLE, so they keep their space,
		// and the second row is GONE until slot 3 is filled.
		layout_add.setVisibility(View.GONE);
		image1.setVisibility(View.INVISIBLE);
		image2.setVisibility(View.INVISIBLE);
		image3.setVisibility(View.INVISIBLE);
		sharebutton=(ToggleButton)findViewById(R.id.sharebutton);
		sharebutton.setChecked(true);
		sharebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkflag=isChecked;
			}
		});
		// Sends the user's identity to the server and fills in the name label.
		new SaveUserInfoTask(this,true).execute(true);
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for the screen views and for the dialog buttons; showPicDialog wires the
		// dialog buttons to this listener.
		switch(v.getId()){
		case R.id.layout_back:
			finish();
			break;
		case R.id.upload:
			// Checking slot 0 is enough because photos are packed from the front, so an empty slot
			// 0 means there are no photos.
			if(imagepath[0].equals("")||imagepath[0]==null){
				Toast toast= Toast.makeText(mContext, "请添加图片，然后再上传。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				new UploadTask(this,true).execute(true);
			}
			
			break;
		case R.id.image0:
			showPicDialog(0);
			break;
		case R.id.image1:
			showPicDialog(1);
			break;
		case R.id.image2:
			showPicDialog(2);
			break;
		case R.id.image3:
			showPicDialog(3);
			break;
		case R.id.image4:
			showPicDialog(4);
			break;
		case R.id.image5:
			showPicDialog(5);
			break;
		case R.id.image6:
			showPicDialog(6);
			break;
		case R.id.image7:
			showPicDialog(7);
			break;
		case R.id.btn_take_photo:
			// Uses the slot that showPicDialog stored before it opened the dialog.
			startCamera(currentPic);
			break;
		case R.id.btn_pick_photo:
			pickPhoto();
			break;
		case R.id.btn_cancel:
			picDialog.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * 显示 popmenu
	 */
	public void showPicDialog(int idx){
		// An empty slot opens the take-or-pick dialog. A filled slot opens CameraCheckActivity
		// with the full path array and the tapped index.
		if(imagepath[idx].equals("")){
			currentPic=idx;
			LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.popmenu_camera, null, false);				
			view.findViewById(R.id.btn_take_photo)
					.setOnClickListener(this);
			view.findViewById(R.id.btn_pick_photo)
					.setOnClickListener(this);
			view.findViewById(R.id.btn_cancel).setOnClickListener(this);
			picDialog = new Dialog(this, R.style.MyDialogStyleMiddle);
			picDialog.setContentView(view);
			picDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
			picDialog.setCancelable(true);
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = picDialog.getWindow()						
					.getAttributes();
			// The dialog is the screen width less 120 px (for example 600 px on a 720 px screen)
			// and 181 dp tall, centred.
			lp.width = display.getWidth() - 120;
			lp.height = Utils.dip2px(this, 181);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			lp.alpha = 1.0f;
			picDialog.getWindow().setAttributes(lp);
			picDialog.show();
		}else{
			Bundle b=new Bundle();
			// The array is passed whole, so the check screen knows every photo, not only the
			// tapped one.
			b.putStringArray("imagepath", imagepath);
			b.putInt("index", idx);
			Intent intent =new Intent(this, CameraCheckActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
	// 开启相册
	private void pickPhoto() {
		// Request code 1 routes the result to the gallery branch of doPhoto.
		Intent getAlbum = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		getAlbum.setType(IMAGE_TYPE);
		startActivityForResult(getAlbum, 1);
		picDialog.dismiss();
	}

	// 开启拍照
	private void startCamera(int index) {
		// The dialog closes first, so it also goes away when there is no storage card and only the
		// toast appears.
		picDialog.dismiss();
		if (Utils.checkSDCard()) {
			currentPic=index;
			File cacheDir = new File(AppConfig.IMAGE_PATH);
			if (!cacheDir.exists()) {
				Utils.makeRootDirectory(AppConfig.IMAGE_PATH);
			}
			// The first uid+n name, from the slot's number on, that no chosen photo uses: after a
			// delete re-packs the slots, a slot's number may name the file of another slot.
			int n=index;
			while(Arrays.asList(imagepath).contains(AppConfig.IMAGE_PATH+util.getUID()+n+".jpg"))
				n++;
			// Example: with uid "u7" and slot 2 free of any clash, the file is IMAGE_PATH/u72.jpg.
			String t=util.getUID()+""+n;
			localTempImageFileName = t+".jpg";
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File(AppConfig.IMAGE_PATH, localTempImageFileName);
			Uri u = Uri.fromFile(f);
			i.putExtra("orientation", 0);
			// The camera writes the full-size photo into this file, so doPhoto reads the file and
			// ignores the returned intent. Request code 0 selects the camera branch.
			i.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(i, 0);
		} else {
			Toast.makeText(this, "请插入扩展卡", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; if the user cancels, the slot and its path stay as they were.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 拍摄/获取图片后的保存压缩
	 * 
	 * @param requestCode
	 * @param data
	 */
	private void doPhoto(int requestCode, Intent data) {
		// The EXIF tags and the rotation are read from the camera's file before createImageFile
		// overwrites it under the same name. The tags are then written back into the new file
		// through the same ExifInterface.
		if (requestCode == 0) {// 拍照
			// Only the last full-size bitmap is kept, so the previous one is recycled before
			// decoding the next.
			if(mBitmap!=null){
				mBitmap.recycle();
				mBitmap=null;
			}
			File f = new File(AppConfig.IMAGE_PATH, localTempImageFileName);
			ExifInterface exif = null;
			String dateTime="";
			String latitude="";
			String longitude="";
			try { 
				exif =new ExifInterface(AppConfig.IMAGE_PATH+localTempImageFileName);
				dateTime=exif.getAttribute(ExifInterface.TAG_DATETIME);
				latitude=exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				longitude=exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			} catch (IOException e) { 
				e.printStackTrace(); 
			}
		    try {
		    	// 1500*1500 is a budget of 2,250,000 pixels for the decode; reSize then bounds the
		    	// result to 1500 by 1500, and the bitmap is rotated by the EXIF degree.
		    	mBitmap=ImageUtils.decodeImage(f.getAbsolutePath(),1500*1500);
		    	mBitmap = ImageUtils.reSize(mBitmap,1500,1500);//压缩大图片
		        int degree = ImageUtils.readPictureDegree(f.getAbsolutePath());
		        mBitmap=ImageUtils.rotateBitmap(degree, mBitmap);
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    }		    
			if(mBitmap!=null)
				Utils.createImageFile(mBitmap, AppConfig.IMAGE_PATH, localTempImageFileName, 50);
			// extractThumbnail gives null for a null bitmap, so a failed decode takes the else
			// branch, which clears the slot's path.
			Bitmap rBitmap = ThumbnailUtils.extractThumbnail(mBitmap, 50, 50);		
			if(rBitmap!=null){				
				// Filling slot k shows slot k+1 as the next add target. Filling slot 3 opens the
				// second row with slot 4 visible and slots 5 to 7 hidden, and filling slot 7
				// reveals nothing more.
				if(currentPic==0){
					image0.setImageBitmap(rBitmap);
					image1.setVisibility(View.VISIBLE);			
				}else if(currentPic==1){
					image1.setImageBitmap(rBitmap);					
					image2.setVisibility(View.VISIBLE);
				}if(currentPic==2){
					image2.setImageBitmap(rBitmap);					
					image3.setVisibility(View.VISIBLE);
				}if(currentPic==3){
					image3.setImageBitmap(rBitmap);
					layout_add.setVisibility(View.VISIBLE);
					image4.setVisibility(View.VISIBLE);
					image5.setVisibility(View.INVISIBLE);
					image6.setVisibility(View.INVISIBLE);
					image7.setVisibility(View.INVISIBLE);
				}else if(currentPic==4){
					image4.setImageBitmap(rBitmap);
					layout_add.setVisibility(View.VISIBLE);
					image4.setVisibility(View.VISIBLE);
					image5.setVisibility(View.VISIBLE);
					image6.setVisibility(View.INVISIBLE);
					image7.setVisibility(View.INVISIBLE);
				}else if(currentPic==5){
					image5.setImageBitmap(rBitmap);
					layout_add.setVisibility(View.VISIBLE);
					image4.setVisibility(View.VISIBLE);
					image5.setVisibility(View.VISIBLE);
					image6.setVisibility(View.VISIBLE);
					image7.setVisibility(View.INVISIBLE);
				}else if(currentPic==6){
					image6.setImageBitmap(rBitmap);
					layout_add.setVisibility(View.VISIBLE);
					image4.setVisibility(View.VISIBLE);
					image5.setVisibility(View.VISIBLE);
					image6.setVisibility(View.VISIBLE);
					image7.setVisibility(View.VISIBLE);
				}else if(currentPic==7){
					image7.setImageBitmap(rBitmap);
				}
				// The path is recorded only after a thumbnail was made, so imagepath lists only
				// images that decoded.
				imagepath[currentPic]= AppConfig.IMAGE_PATH+localTempImageFileName;
				// saveAttributes runs only when at least one tag value is non-null, so a file with
				// no source tags is not rewritten again.
				boolean flag=false;
				try {
					if(dateTime!=null){
						exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
						flag=true;
					}
					if(latitude!=null){
						exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
						flag=true;
					}
					if(longitude!=null){
						exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
						flag=true;
					}
					if(flag){
						exif.saveAttributes();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				imagepath[currentPic]="";
			}
		} else if (requestCode == 1) {// 相册
			if(data == null){
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			}else{
				if(mBitmap!=null){
					mBitmap.recycle();
					mBitmap=null;
				}	
				String dateTime="";
				String latitude="";
				String longitude="";				
				Uri uri = data.getData();
				// A URI with an authority is a content URI, so the MediaStore DATA column gives
				// the file path. A URI without one is read directly as a file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {		
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, 
							null, null, null);					
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						// Returns with the slot unchanged when the query gives no cursor.
						return;
					}
					cursor.moveToFirst();
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					try { 
						ExifInterface exif =new ExifInterface(path);
						dateTime=exif.getAttribute(ExifInterface.TAG_DATETIME);
						latitude=exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
						longitude=exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
					} catch (IOException e) { 
						e.printStackTrace(); 
					}
					// The copy in IMAGE_PATH takes the source's file name, for example
					// .../DCIM/abc.jpg becomes IMAGE_PATH/abc.jpg.
					localTempImageFileName=path.substring(path.lastIndexOf("/")+1);
					cursor.close();
					try {
						// 2250000 is the same 1500 × 1500 pixel budget used for the camera path.
						mBitmap=ImageUtils.decodeImage(path,2250000);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					try {
						ExifInterface exif =new ExifInterface(uri.getPath());
						dateTime=exif.getAttribute(ExifInterface.TAG_DATETIME);
						latitude=exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
						longitude=exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
						mBitmap=ImageUtils.decodeImage(uri.getPath(),2250000);
						localTempImageFileName=uri.getPath().substring(uri.getPath().lastIndexOf("/")+1);
						} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) { 
						e.printStackTrace(); 
					}
				}
				// The gallery original is never overwritten. Only the resized copy is written, and
				// the EXIF values read from the original are stored into that copy.
				if(mBitmap!=null){
					mBitmap = ImageUtils.reSize(mBitmap,1500,1500);//压缩大图片
					Utils.createImageFile(mBitmap, AppConfig.IMAGE_PATH, localTempImageFileName, 50);
					Bitmap rBitmap = ThumbnailUtils.extractThumbnail(mBitmap, 50, 50);
					if(rBitmap!=null){						
						if(currentPic==0){
							image0.setImageBitmap(rBitmap);
							image1.setVisibility(View.VISIBLE);			
						}else if(currentPic==1){
							image1.setImageBitmap(rBitmap);					
							image2.setVisibility(View.VISIBLE);
						}if(currentPic==2){
							image2.setImageBitmap(rBitmap);					
							image3.setVisibility(View.VISIBLE);
						}if(currentPic==3){
							image3.setImageBitmap(rBitmap);
							layout_add.setVisibility(View.VISIBLE);
							image4.setVisibility(View.VISIBLE);
							image5.setVisibility(View.INVISIBLE);
							image6.setVisibility(View.INVISIBLE);
							image7.setVisibility(View.INVISIBLE);
						}else if(currentPic==4){
							image4.setImageBitmap(rBitmap);
							layout_add.setVisibility(View.VISIBLE);
							image4.setVisibility(View.VISIBLE);
							image5.setVisibility(View.VISIBLE);
							image6.setVisibility(View.INVISIBLE);
							image7.setVisibility(View.INVISIBLE);
						}else if(currentPic==5){
							image5.setImageBitmap(rBitmap);
							layout_add.setVisibility(View.VISIBLE);
							image4.setVisibility(View.VISIBLE);
							image5.setVisibility(View.VISIBLE);
							image6.setVisibility(View.VISIBLE);
							image7.setVisibility(View.INVISIBLE);
						}else if(currentPic==6){
							image6.setImageBitmap(rBitmap);
							layout_add.setVisibility(View.VISIBLE);
							image4.setVisibility(View.VISIBLE);
							image5.setVisibility(View.VISIBLE);
							image6.setVisibility(View.VISIBLE);
							image7.setVisibility(View.VISIBLE);
						}else if(currentPic==7){
							image7.setImageBitmap(rBitmap);
						}
						imagepath[currentPic]= AppConfig.IMAGE_PATH+localTempImageFileName;
						boolean flag=false;
						try {
							ExifInterface exif = new ExifInterface(AppConfig.IMAGE_PATH+localTempImageFileName);
							if(dateTime!=null){
								exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
								flag=true;
							}
							if(latitude!=null){
								exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
								flag=true;
							}
							if(latitude!=null){
								exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
								flag=true;
							}
							if(flag){
								exif.saveAttributes();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						imagepath[currentPic]="";
					}
				}
				}
			}
		}

	/**
	 * Keeps the non-empty paths in order, moves them to the front, redraws their thumbnails and
	 * resets the rest to the add icon. Example: [a,"",c,"",…] becomes [a,c,"",…] with size 2, so
	 * slot 2 shows the add icon and slots 3 to 7 are hidden.
	 */
	private void clearImage(int index){
		ArrayList<String> imgList=new ArrayList<String>();
		for (int i = 0; i < imagepath.length; i++) {
			if(!imagepath[i].equals("")){
				imgList.add(imagepath[i]);
			}
		}
		for (int i = 0; i < imagepath.length; i++) {
			if(i<imgList.size()){
				imagepath[i]=imgList.get(i);
				addImage(i,imagepath[i]);
			}else{
				imagepath[i]="";
				addDefaultImage(i,imgList.size());
			}
		}
	}
	/**
	 * The thumbnail is rebuilt from the saved file. If the file is gone, the slot's view is left
	 * as it was.
	 */
	private void addImage(int idx,String path){
		File mfile=new File(path);
    	if(mfile.exists()){
    		Bitmap rBitmap=null;
    		Bitmap mBitmap;
			try {
				mBitmap = ImageUtils.decodeImage(mfile.getAbsolutePath(),2250000);
				rBitmap = ThumbnailUtils.extractThumbnail(mBitmap, 50, 50);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}		    
    		switch(idx){
			case 0:
				image0.setImageBitmap(rBitmap);
				break;
			case 1:
				image1.setImageBitmap(rBitmap);
				break;
			case 2:
				image2.setImageBitmap(rBitmap);
				break;
			case 3:
				image3.setImageBitmap(rBitmap);
				break;
			case 4:
				image4.setImageBitmap(rBitmap);
				break;
			case 5:
				image5.setImageBitmap(rBitmap);
				break;
			case 6:
				image6.setImageBitmap(rBitmap);
				break;
			case 7:
				image7.setImageBitmap(rBitmap);
				break;
			}
    	}
	}
	/**
	 * This is called only for idx >= size, so only the slot with idx == size stays visible as the
	 * next add target. Slot 4 also decides the second row: it is GONE when size < 4. Example: size
	 * 3 hides the row, size 4 shows it.
	 */
	private void addDefaultImage(int idx,int size){
		switch(idx){
		case 0:
			image0.setImageResource(R.drawable.image_add);
			if(idx>size){
				image0.setVisibility(View.INVISIBLE);
			}else{
				image0.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			image1.setImageResource(R.drawable.image_add);
			if(idx>size){
				image1.setVisibility(View.INVISIBLE);
			}else{
				image1.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			image2.setImageResource(R.drawable.image_add);
			if(idx>size){
				image2.setVisibility(View.INVISIBLE);
			}else{
				image2.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			image3.setImageResource(R.drawable.image_add);
			if(idx>size){
				image3.setVisibility(View.INVISIBLE);
			}else{
				image3.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			image4.setImageResource(R.drawable.image_add);
			// The loop in clearImage reaches slot 4 before slots 5 to 7, and their hidden branches
			// leave layout_add alone, so this decision stands.
			if(idx>size){
				image4.setVisibility(View.INVISIBLE);
				layout_add.setVisibility(View.GONE);
			}else{
				image4.setVisibility(View.VISIBLE);
				layout_add.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
			image5.setImageResource(R.drawable.image_add);
			if(idx>size){
				image5.setVisibility(View.INVISIBLE);
			}else{
				image5.setVisibility(View.VISIBLE);
				layout_add.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			image6.setImageResource(R.drawable.image_add);
			if(idx>size){
				image6.setVisibility(View.INVISIBLE);
			}else{
				image6.setVisibility(View.VISIBLE);
				layout_add.setVisibility(View.VISIBLE);
			}
			break;
		case 7:
			image7.setImageResource(R.drawable.image_add);
			if(idx>size){
				image7.setVisibility(View.INVISIBLE);
			}else{
				image7.setVisibility(View.VISIBLE);
				layout_add.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	/**
	 * Encodes the text as UTF-8 URL form, for example "a b" becomes "a+b". If the encoding is not
	 * supported it returns "".
	 */
	public String changeToUrl(String value){
		String rel="";
		try {
			rel=URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rel;
	}
	/**
	 * Builds one multipart post from the filled slots and reports success only when the JSON reply
	 * has "success" set to true. Any exception, including an unparsable reply, leaves the result
	 * false.
	 */
	class UploadTask extends MujizheAsyncTask<Boolean, Integer, Boolean> {
		private String exception = null;

		public UploadTask(Activity activity,  boolean b) {
			super(activity, dialogCancel, true, true, b, "正在上传...");
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			Boolean rel=false;
			try {
				String urlString = "http://photos.example/image/android/upload_images.php";
				String userid="";
				String from="";
				// from is "2" for the app account with its uid, and "1" for Weibo with the stored
				// Weibo id.
				if(loginFlag){
					userid=util.getUID();
					from="2";
				}else{
					userid=util.getSinaID();
					from="1";
				}
				String title=edit_des.getText().toString();
				String token="";
				// Example: a fix of 39.9, 116.4 gives "39.9,116.4"; before any fix it gives
				// "0.0,0.0".
				String location=latitude+","+longitude;
				String city=alllocation;
				List<File> mfilePath=new ArrayList<File>();
				List<String> mfileTime=new ArrayList<String>();
				List<String> mfileLocation=new ArrayList<String>();
				// Each existing file adds one path and, when its EXIF opens, a time and a
				// "lat,long" entry, with "" when a tag is missing.
				for (int i = 0; i < imagepath.length; i++) {
					if(imagepath[i]!=null&&!imagepath[i].equals("")){
						File mfile=new File(imagepath[i]);	
						if(mfile.exists()){
							mfilePath.add(mfile);
					    	ExifInterface exif;
							try { 
								exif = new ExifInterface(imagepath[i]);		
								String mtime = exif.getAttribute(ExifInterface.TAG_DATETIME);
								String mlatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
								String mlongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
								if(mtime!=null){
									mfileTime.add(mtime);
								}else{
									mfileTime.add("");
								}
								if(mlatitude!=null){
									mfileLocation.add(mlatitude+","+mlongitude);
								}else{
									mfileLocation.add("");
								}
							} catch (IOException e) {
								e.printStackTrace();
							}	
						}
					}														
				}
				Platform weibo=ShareSDK.getPlatform(CameraListActivity.this,SinaWeibo.NAME);
				String sina_token=weibo.getDb().getToken();
				// The Weibo token goes with the upload only when the share toggle is on and a
				// token is stored.
				if(checkflag&&!sina_token.equals("")){
					token=sina_token;
				}
				String mString=UploadService.sendDataByHttpClientPost(urlString,userid, from,changeToUrl(title), token,location,changeToUrl(city),mfilePath,mfileTime,mfileLocation);
				JSONObject object = new JSONObject(mString);
				if (object.has("success")) {
					rel=object.getBoolean("success");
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
			if(result){
				Toast toast= Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// The screen closes only after a successful upload; after a failure it stays open
				// so the user can retry.
				finish();
			}else{
				Toast toast= Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	/**
	 * Registers the current identity with the server: the app account if a uid is stored,
	 * otherwise the Weibo account fetched through ShareSDK. The result is true only on the
	 * app-account branch, because the Weibo branch finishes later in a callback.
	 */
	class SaveUserInfoTask extends MujizheAsyncTask<Boolean, Integer, Boolean> {
		private String exception = null;

		public SaveUserInfoTask(Activity activity,  boolean b) {
			super(activity, dialogCancel, true, true, b, null);
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			Boolean rel=false;
			try {
				final MujizheRequest mujizheRequest = new MujizheRequest();
				final SharedPreferencesUtil util=SharedPreferencesUtil.getInstance(mContext);
				if(util.getUID()!=null&&!util.getUID().equals("")){
					// Message 2 ignores obj; the handler reads the name again from preferences
					// according to loginFlag.
					Message msg=new Message();
					msg.what=2;
					msg.obj=util.getUsername();
					handler.sendMessage(msg);
					mujizheRequest.saveUserInfoRequest(util.getUID(),"2",changeToUrl(util.getUsername()),"");
					rel=true;
				}else{
					Platform weibo=ShareSDK.getPlatform(CameraListActivity.this,SinaWeibo.NAME);
					String token=weibo.getDb().getToken();
					if(token!=null&&!token.equals("")){
						weibo.setPlatformActionListener(new PlatformActionListener() {
						
						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
						}
						
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
							// Expects the profile map to hold "id" as a Long and "name" as a
							// String. Both are saved before the label refresh and the server call.
							Long uid=(Long)userInfo.get("id");
							final String name=(String)userInfo.get("name");
							util.saveSinaID(String.valueOf(uid));
							util.saveSinaName(name);
							Message msg=new Message();
							msg.what=2;
							msg.obj=util.getSinaName();
							handler.sendMessage(msg);
							try {
								mujizheRequest.saveUserInfoRequest(uid.toString(),"1",changeToUrl(name),"");
							} catch (HttpException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onCancel(Platform platform, int action) {
						}
					});
					
					// The profile arrives in the listener registered just above, so the listener
					// must be set before this call.
					weibo.showUser(null);
					
				}}
			} catch (Exception e) {
				exception = e.getMessage();
				e.printStackTrace();
			}
			return rel;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs after the background work, but the Weibo callback may finish later, and its own
			// message 2 then updates the label again.
			if(loginFlag){
				user_name.setText(util.getUsername());
			}else{
				user_name.setText(util.getSinaName());	
			}		
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "index" extra defaults to 99 when missing; any value outside 0 to 7 is ignored.
			if(intent.getAction().equals("ACTION_DELETE_PIC")){
				int ret = intent.getIntExtra("index", 99);
				if(ret!=99&&ret>=0&&ret<imagepath.length){
					imagepath[ret]="";
					clearImage(ret);
				}
			}
		}
		
	};

	/**
	 * An empty cancel listener handed to both tasks' progress dialogs.
	 */
	DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};
		
	/**
	 * 描述：注册广播接收者
	 */
	public void registerBroadcastReceiver(){
		// Listens only for the "ACTION_DELETE_PIC" action; onDestroy must unregister this same
		// receiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACTION_DELETE_PIC");
		//注册广播  
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
		
		/**
		 * 描述：解注册广播接收者
		 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销广播 
		unregisterReceiver(mBroadcastReceiver);	
		// Stops the periodic fixes started in onCreate, so no callbacks keep running after the
		// screen is gone.
		mLocationClient.stop();
	}
	
	///////////////////////百度地图//////////////
	
	public LocationClient mLocationClient = null;
	/**
	 * Created when the field is initialised, and registered with the client in onCreate.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	public void onStart() {
		super.onStart();
		// Starts the EasyTracker screen session, paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this); 
	}

	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	}

	/**
	 * 实现实位回调监听
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		// 接收位置信息
		public void onReceiveLocation(BDLocation location) {
			// The address strings change only for GPS or network fixes. The coordinates are copied
			// from any non-null result, whatever its type.
			if (location == null)
				return;
			if (location.getLocType() == BDLocation.TypeGpsLocation) {//GPS定位时的经纬度，单位：度。
				mylocation=location.getCity()+location.getDistrict()+location.getStreet();
				alllocation=location.getAddrStr();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {//网络定位时的经纬度，单位：度
				mylocation=location.getCity()+location.getDistrict()+location.getStreet();
				alllocation=location.getAddrStr();
			}
			latitude=location.getLatitude();
			longitude=location.getLongitude();
			// Posts message 0 so the location label is updated on the handler's main thread rather
			// than in the location callback.
			handler.sendEmptyMessageDelayed(0, 0);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 更新位置和用户名显示
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Case 0 shows the location text, case 1 shows the string carried in obj, and case 2
			// reads the name again from preferences according to loginFlag.
			switch(msg.what){
			case 0:
				text_location.setText(mylocation);
				break;
			case 1:
				String msname=(String)msg.obj;
				user_name.setText(msname);
				break;
			case 2:
				if(loginFlag){
					user_name.setText(util.getUsername());	
				}else{
					user_name.setText(util.getSinaName());
				}			
				break;				
			}
		}			
	};

}
