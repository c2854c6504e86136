/*
 * Takes the tool code and item extras from ShareToolsPopupWindow and lets the user share either
 * the single picture or its whole group. onClick builds the share text and image address, then
 * downloads the image on a worker thread. The worker posts to a main-thread Handler. Message 2
 * follows a decoded Bitmap and sends a Weixin request; message 3 follows a saved file and opens
 * Weibo's activity directly. The fields content, urlstr, picstring, bmp and weiboPicfile carry
 * state from onClick through the thread to the Handler.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.storage.ImageDb;
import com.google.analytics.tracking.android.EasyTracker;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ShowTypePopupWindow extends Activity implements View.OnClickListener {   
	/**
	 * Share text: built in onClick, trimmed for Weibo, and read by the Handler.
	 */
	private String content="";
	/**
	 * Webpage address for Weixin, set only by the group choice. While it is empty, the Handler
	 * sends an image object instead.
	 */
	private String urlstr="";

    private Button btn_the_pic,btn_the_group, btn_cancel;
    private LinearLayout layout;
	private Bitmap bmp;
	IWXAPI api;
	private String picstring;
	private String weiboPicfile="";
	private Handler handler;
	/**
	 * Edge in pixels of the square thumbnail in Weixin messages. The source is scaled to it
	 * regardless of aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	
    @Override   
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.type_dialog);   
        
	    btn_the_pic = (Button) this.findViewById(R.id.btn_the_pic);  
	    btn_the_group = (Button) this.findViewById(R.id.btn_the_group);  
	    btn_cancel = (Button) this.findViewById(R.id.btn_cancel);  

	    layout=(LinearLayout)findViewById(R.id.pop_layout);        
        Bundle bundle = this.getIntent().getExtras();
        String tool=bundle.getString("tool");
        // Weibo is offered only the single-picture choice.
        if(tool.equals("weibo")) 
        	btn_the_group.setVisibility(View.GONE);

	    layout.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Toast.makeText(ShowTypePopupWindow.this.getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}	    
		});
	   
	    btn_cancel.setOnClickListener(this);
	    btn_the_pic.setOnClickListener(this);
	    btn_the_group.setOnClickListener(this);
	    api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
	    // Runs on the main thread so it can start activities and finish; the worker threads only
	    // post a what code.
	    handler = new Handler() {
    		public void handleMessage(android.os.Message msg) {
        		Bundle bundle = ShowTypePopupWindow.this.getIntent().getExtras();
        		String tool=bundle.getString("tool");
  
            	switch (msg.what) {
            	case 2: // bitmap downloaded, share to Weixin
                	if(api.isWXAppInstalled()) {
                		WXMediaMessage wxmsg = new WXMediaMessage();
    	    			try{
    	    				// The full bitmap is recycled right after scaling, and the thumbnail
    	    				// is recycled inside bmpToByteArray, so neither may be used after this
    	    				// point.
    	    				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
    	    				bmp.recycle();
    	    				wxmsg.thumbData = bmpToByteArray(thumbBmp,true);

        	    			wxmsg.title=content;
        	    			
        	    			// A group share (non-empty urlstr) sends a link page, while a single
        	    			// picture sends the image by its share_ address.
        	    			if(!urlstr.equals("")) {
        	    				WXWebpageObject web=new WXWebpageObject();
                    			web.webpageUrl=urlstr;
                    			wxmsg.mediaObject=web;
        	    			}
        	    			else {
        	    				WXImageObject img=new WXImageObject();
        	    				img.imageUrl=picstring;
        	    				wxmsg.mediaObject = img;
        	    			}

    	    			    SendMessageToWX.Req req = new SendMessageToWX.Req();
    	    			    req.transaction = buildTransaction("img");
    	    			    req.message = wxmsg;
    	    			    // weixin1 posts to the timeline scene; any other code posts to a chat
    	    			    // session.
    	    			    if(tool.equals("weixin1"))
    	    			    	req.scene =SendMessageToWX.Req.WXSceneTimeline;
    	    			    else
    	    			    	req.scene =SendMessageToWX.Req.WXSceneSession;
    	    			    boolean flag=api.sendReq(req);
        					if(flag)
        						Log.d("ShowTypePopupWindow", "api sendReq return true");
        					else
        						Log.d("ShowTypePopupWindow", "api sendReq return false");
    	    			}catch(Exception e) {
    	    				e.printStackTrace();
    	    			}
                	}
            		break;
            	case 3: // picture file saved, share to Weibo
            		Intent intent = new Intent(Intent.ACTION_SEND);
            		// Targets the exact Weibo activity recorded by the previous window, with the
            		// downloaded file as the stream and the trimmed text alongside.
            		intent.setComponent(new ComponentName(bundle.getString("pkgname"), bundle.getString("launchername")));   
            		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(weiboPicfile));
            		intent.putExtra(Intent.EXTRA_TEXT, content);
            	    intent.setType("image/*");
            	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	    startActivity(intent);       
            		break;
            	default:
            		break;
            	}
            	// Closes after every message, including unknown codes. If a download throws, no
            	// message is posted and the window stays open.
            	ShowTypePopupWindow.this.finish();
        	}
    	};
    }   
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
    
    @Override
	public void onClick(View v) {
    	int vid=v.getId();
    	switch(vid) {
    	case R.id.btn_cancel:
    		finish();
    		break;
    	case R.id.btn_the_pic:
    	case R.id.btn_the_group:
            Bundle bundle = this.getIntent().getExtras();
            String tool=bundle.getString("tool");
            String groupid=bundle.getString("groupid");
            
            picstring = bundle.getString("url");
            int pos=picstring.lastIndexOf("/");
            // Inserts share_ before the file name: dir/p.jpg becomes dir/share_p.jpg. With no
            // slash, pos is -1 and the prefix lands at the start.
            picstring=picstring.substring(0, pos+1)+"share_"+picstring.substring(pos+1);
            
    		if(vid==R.id.btn_the_pic) {
                if(tool.equals("weibo")) 
                	content=("【"+bundle.getString("title")+"】")+bundle.getString("detail");
                else
                	content=bundle.getString("detail");
    		}
    		else {
    			ImageDb db = ImageDb.getInstance(this);
    			// The group id is escaped with sqlEscapeString before concatenation, and only the
    			// first row is read. With no row, picstring keeps its share_ form and content is
    			// left unchanged.
    			Cursor cursor=db.query("select share_image_url,group_title,group_detail from image_group where group_id="+DatabaseUtils.sqlEscapeString(groupid)+" limit 1");
    			if(cursor.getCount()>0) {
    				cursor.moveToFirst();
    				if(tool.equals("weibo")) {
    					picstring=cursor.getString(0);
    					pos=picstring.lastIndexOf("/");
    					// Weibo uses the group's share image with a wb_ prefix, so dir/g.jpg
    					// becomes dir/wb_g.jpg.
    					picstring=picstring.substring(0, pos+1)+"wb_"+picstring.substring(pos+1);
    				}
    				else {
    					// Weixin links to a page instead: dir/g.jpg becomes dir/wx_g.jpg and then
    					// dir/wx_g.html, replacing everything from the last dot.
    					pos=cursor.getString(0).lastIndexOf("/");
    					urlstr=cursor.getString(0).substring(0, pos+1)+"wx_"+cursor.getString(0).substring(pos+1);
    					pos=urlstr.lastIndexOf(".");
    					urlstr=urlstr.substring(0, pos)+".html";
    				}
    				if(tool.equals("weibo"))
	    				content="["+cursor.getString(1)+"]"+cursor.getString(2);
    				else
	    				content=cursor.getString(2);
    			}
    			cursor.close();
    		}
    		if(tool.equals("weibo")) {
    			// The mention suffix is appended before counting, so it counts toward the limit.
    			content+=" (@示例用户)";
    			int wordcount=0;
    			int chineseCount=0;
    			int englishCount=0;
    			int lastindex;
    			char[] ch = content.toCharArray();
    			// non-ASCII chars count as one, ASCII chars as half
    	        for(int x=0;x<ch.length;x++){
    	            byte b = (byte)ch[x];
    	            if((char)b!=ch[x])
    	            	chineseCount++;
    	            else
    	            	englishCount++;
    	        }
    	        // Example: 100 non-ASCII and 30 ASCII chars give 100 + 15 = 115, under the limit,
    	        // so nothing is trimmed.
    	        wordcount=chineseCount+englishCount/2;
    	        lastindex=ch.length-1;
    	        // Above 140, chars are dropped from the end until the count is 130 or less. A
    	        // non-ASCII char lowers the count by 1, while ASCII chars lower it by 1 per pair,
    	        // with cnt holding the odd one. Example: 145 non-ASCII chars lose the last 15,
    	        // keeping 130.
    	        if(wordcount>140) {
    	        	int cnt=0;
    	        	while(wordcount>130) {
        	            byte b = (byte)ch[lastindex];
        	            if((char)b!=ch[lastindex])
        	            	wordcount--;
        	            else {
        	            	if(++cnt==2) {
        	            		wordcount--;
        	            		cnt=0;
        	            	}
        	            }
    	            lastindex--;
    	        	}
    	        	// lastindex ends just before the last removed char, so lastindex+1 chars are
    	        	// kept.
    	        	content=new String(ch,0,lastindex+1);
    	        	content+="...... (@示例用户)";
    	        }
    		}
            if(tool.equals("weibo")) {
            	new Thread() {   
                    public void run() {   
                          try { //获取文件名
  						File f = new File(Environment.getExternalStorageDirectory(),"zenmenix.jpg");  
                        	BufferedInputStream bis = new BufferedInputStream((new URL(picstring)).openStream(), 4096);                        
                            OutputStream os = new FileOutputStream(f);
                            byte[] buffer=new byte[1024];
                            int len;                      
                            while ((len = bis.read(buffer)) > 0)//逐次写入文件                  
                            	os.write(buffer, 0, len);                       
                            os.close();                       
                            bis.close();
                            weiboPicfile="file://"+f.getAbsolutePath();
                            
                    		Message msg = new Message();    					
                			msg.what=3;
          					handler.sendMessage(msg);
                   		}
                        catch (Exception e) {                        
                          e.printStackTrace();                      
                      }   
                    }
            	}.start();
            }
            else {
        		new Thread() {   
                    public void run() {   
                          try {
                        	// bmp is assigned before message 2 is posted, because the Handler
                        	// scales it.
                        	bmp=BitmapFactory.decodeStream((new URL(picstring)).openStream());

                     		Message msg = new Message();    					
                 			msg.what=2;
           					handler.sendMessage(msg);
                    		}
                         catch (Exception e) {                        
                           e.printStackTrace();                      
                       }   
                     }
        		}.start();           	                    		
            }
    		break;
    	}
    }
    
  	//bmp---字节数组的转换
  	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
  		// Compresses to JPEG at quality 80. When needRecycle is true the input bitmap is recycled,
  		// so callers must not use it afterwards.
  		ByteArrayOutputStream output = new ByteArrayOutputStream();
  		bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
  		if (needRecycle) {
  			bmp.recycle();
  		}
  		
  		byte[] result = output.toByteArray();
  		try {
  			output.close();
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  		
  		return result;
  	}

	private String buildTransaction(final String type) {
		// Appends the millisecond clock to type so each request gets a distinct transaction id; a
		// null type yields the bare number.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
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
