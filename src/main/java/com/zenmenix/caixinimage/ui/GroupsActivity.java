/*
 * Shows image groups in a two- or three-column pull-to-refresh grid, and sends taps to the image
 * pager, the login screens or the camera list. init builds the whole screen and runs again on a
 * configuration change. initGroupAdapter loads the newest groups from ImgGroupResource and sets
 * the newesttime and oldesttime cursors, which the refresh and load-more listeners then use. Both
 * listeners first ask DbInterface to store more rows. After 2000 ms they read them back through
 * ImgGroupResource and tell the list the operation has finished.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.UIHelper;
import com.zenmenix.caixinimage.api.Utils;
import com.zenmenix.caixinimage.common.GroupViewBuilder;
import com.zenmenix.caixinimage.common.ImageGroupWrapper;
import com.zenmenix.caixinimage.common.ImgGroupResource;
import com.zenmenix.caixinimage.common.MultiColumnListView;
import com.zenmenix.caixinimage.common.MultiColumnPullToRefreshListView;
import com.zenmenix.caixinimage.common.PLA_AdapterView;
import com.zenmenix.caixinimage.storage.DbInterface;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.lurencun.android.adapter.AbstractAdapter;
import com.lurencun.android.adapter.CommonAdapter;
import com.lurencun.android.system.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

public class GroupsActivity extends BaseActivity {
    CXIApplication appContext;
    private MultiColumnPullToRefreshListView mPulltoRefreshListView = null;
    private RelativeLayout layout_back = null;
    private RelativeLayout layout_camera = null;
    private RelativeLayout layout_top = null;
    protected AbstractAdapter< ImageGroupWrapper> mAdapter = null;
    /**
     * Creation time of the first group in the last non-empty load. It is 0 until then, so the
     * first genNewData call starts from 0.
     */
    private int newesttime = 0;
    /**
     * Creation time of the oldest group shown, passed to genOldData as the cursor for the next
     * load-more. It stays Integer.MAX_VALUE until a load returns rows.
     */
    private int oldesttime = Integer.MAX_VALUE;
    /**
     * winwidth, winheight, itemwidth and columns are recomputed from the current display on each
     * init call.
     */
    public int winwidth = 0;
    public int winheight = 0;
    public int itemwidth = 0;
    final static  int IMAGEPAD = 2;
    final static  int COLUMNPAD = 7;
    public int columns = 2;
    /**
     * The dialog buttons read this field at click time, so they close whichever dialog
     * showlogindialog created last.
     */
    private Dialog picDialog;
    private SharedPreferencesUtil util;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShareSDK is set up before init because the camera button handler later asks it for the
        // Weibo platform.
        ShareSDK.initSDK(this);
        // Kept for the network checks in the camera button handler.
        appContext = (CXIApplication) getApplication();
        init(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest one when this activity is
        // brought back to the front.
        setIntent(intent);
    }

    /**
     * First visible list position, saved across the rebuild in onConfigurationChanged.
     */
    private int saved_pos = 0;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The position is read before init replaces the content view, because the old list view is
        // discarded there.
        saved_pos= mPulltoRefreshListView.getFirstVisiblePosition();
        this.mPulltoRefreshListView  = null;
        init(this);

        // init has already loaded the list once and set newesttime. This second call asks for
        // groups from that time and leaves the adapter as it is when none come back.
        initGroupAdapter();
        // Scrolls the new list back to where the old one was, so position 12, for example, stays
        // in view after rotating.
        mPulltoRefreshListView.smoothScrollToPosition(saved_pos);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation== Configuration.ORIENTATION_PORTRAIT){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    /**
     * Rebuilds the screen from scratch: it clears fields and both cursors, inflates the layout,
     * sizes the grid, creates a fresh adapter, loads the newest groups and wires the list and
     * button listeners. It is called from onCreate and again from onConfigurationChanged.
     */
    private void init(final Context context) {
        util = SharedPreferencesUtil.getInstance(context);
        mPulltoRefreshListView  = null;
        mAdapter = null;
        layout_back = null;
        layout_camera= null;
        layout_top= null;
        newesttime = 0;
        oldesttime = Integer.MAX_VALUE;

        // Replacing the content view discards the old list and buttons, so every view reference
        // below is looked up again.
        setContentView(R.layout.act_pull_to_refresh_sample);
        mPulltoRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
        mPulltoRefreshListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                startImagePagerActivity(position);
            }
        });
    //Dealwith the screen orientation change
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        winwidth =  dm.widthPixels;
        winheight = dm.heightPixels;
        // Portrait uses two columns and landscape three; for example 1080×1920 gives 2 and
        // 1920×1080 gives 3.
        if ( winheight > winwidth){//Portrait
            columns = 2;
        } else {//Landscape
            columns = 3;
        }
        // Each column loses 18 px. On a 1080-px-wide portrait screen that gives (1080 - 2*18)/2 =
        // 522 px per item.
        itemwidth = (winwidth - (columns) * 18)/columns;
        mAdapter = new CommonAdapter< ImageGroupWrapper>(getLayoutInflater(),new GroupViewBuilder());
        mPulltoRefreshListView.setAdapter(mAdapter);

        // Must run after the adapter is created and set, because it fills mAdapter and sets both
        // cursors.
        initGroupAdapter();
        mPulltoRefreshListView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
            public void onLoadMore() {
                DbInterface DbInit = new DbInterface(GroupsActivity.this);
                try {
                    // Older rows are fetched now and read in the delayed Runnable below, once
                    // they are stored. If that throws, the list is still filled from what is
                    // already stored.
                    int inserted = DbInit.insertOldData();
                    Log.d("GroupsActivity","oldesttime="+oldesttime);
                    Log.d("GroupsActivity","inserted="+inserted);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Call onLoadMoreComplete when the LoadMore task has finished
                new Handler().postDelayed(new Runnable() {
                    // Runs on the thread that received the load-more callback, because the Handler
                    // is created there. It calls onLoadMoreComplete even when no older groups come
                    // back, so the list leaves its loading state.
                    public void run() {
                        // Asks for groups older than oldesttime. After an empty initial load, that
                        // value is still Integer.MAX_VALUE.
                        List<ImageGroupWrapper> listimages = ImgGroupResource.genOldData(GroupsActivity.this,oldesttime);

                        if ( listimages.size()>0 )  {
                            // The last element is taken as the oldest, so the next load-more
                            // continues from its creation time. newesttime is not changed here.
                            ImageGroupWrapper oldest  =listimages.get(listimages.size()-1);
                            oldesttime = oldest.created;
                            // add appends to the groups already shown; initGroupAdapter passes its
                            // whole result to update instead.
                            mAdapter.add(listimages);
                            ActivityUtil.show(GroupsActivity.this, "自动加载更多图片");
                        }
                        mPulltoRefreshListView.onLoadMoreComplete();
                    }
                }, 2000);
            }
        });
        mPulltoRefreshListView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                DbInterface DbInit = new DbInterface(GroupsActivity.this);
                try {
                    // Follows the same pattern as load-more: newer rows are stored first, and an
                    // IOException is only printed before the delayed reload.
                    int inserted = DbInit.insertNewData();
                    Log.d("GroupsActivity","newesttime="+newesttime);
                    Log.d("GroupsActivity","inserted="+inserted);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Do work to refresh the list here.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mPulltoRefreshListView.onRefreshComplete();
                        // Reloads the list and moves both markers, as at the start.
                        initGroupAdapter();
                    }
                }, 2000);
            }
        });

        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        // Opens the image pager and brings an existing instance to the front rather than stacking
        // a new one.
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupsActivity.this, ImagePagerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        layout_camera = (RelativeLayout) findViewById(R.id.layout_camera);
        layout_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the target from the network state and login state. With no network, a
                // toast is shown. With no stored UID and no Weibo user ID, the login choice opens.
                // With a Weibo user ID but no UID, the camera list or the login dialog opens,
                // depending on getIfSelectLogin. With a stored UID, the protocol screen opens
                // while getFirstSubmit is true, and the camera list opens otherwise.
                if (!appContext.isNetworkConnected()) {
                    Toast.makeText(GroupsActivity.this, "对不起，无法连接到网络，请检查您的网络", Toast.LENGTH_LONG).show();
                }
                else {
                    // Uses the context passed to init, which is this activity.
                    Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                    if (util.getUID().equals("") && weibo.getDb().getUserId().equals("")) {
                        //跳到登陆选择页面
                        Intent intent = new Intent(GroupsActivity.this, SettingLoginList.class);
                        intent.putExtra("fromwhere",true);
                        startActivity(intent);
                    } else if (util.getUID().equals("") && !weibo.getDb().getUserId().equals("")) {
                        if (util.getIfSelectLogin()) {//如果是选择过登陆类型之后的登陆，就直接跳到想要的登陆类型的页面
                            Intent intent = new Intent(GroupsActivity.this, CameraListActivity.class);
                            startActivity(intent);
                        } else {//如果是直接退出登陆后的登陆，展示登录选择
                            showlogindialog();
                        }
                    } else if (util.getFirstSubmit()) {
                        Intent intent = new Intent(GroupsActivity.this, ProtocolActivity.class);
                        intent.putExtra("caixinlogin",true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(GroupsActivity.this, CameraListActivity.class);
                        intent.putExtra("caixinlogin",true);
                        startActivity(intent);
                    }
                }
            }
        });

        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        layout_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the same adapter again; its items are not reloaded here.
                mPulltoRefreshListView.setAdapter(mAdapter);
            }
        });
    }

    /**
     * Loads groups newer than newesttime, expecting them newest first: the first element sets
     * newesttime and the last sets oldesttime. On an empty result, the adapter and both cursors
     * stay as they were, so a refresh with nothing new keeps the current grid.
     */
    private  void initGroupAdapter() {
        List<ImageGroupWrapper> listimages = ImgGroupResource.genNewData(this,newesttime);
        if ( listimages.size()>0 )  {
            ImageGroupWrapper img = listimages.get(listimages.size()-1);
            oldesttime = img.created;
            img = listimages.get(0);
            newesttime = img.created;
            mAdapter.update(listimages);
        }
    }

    private void startImagePagerActivity(int position) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        ImageGroupWrapper item = mAdapter.getItem(position-1); //因为由于头部操作，造成用户点击到的位置和getItem的位置不一致 --1
        // The pager receives the group id and its extend_flag, and is brought to the front if it
        // is already running.
        intent.putExtra("selectgrpid", item.group_id);
        intent.putExtra("extend_flag", item.extend_flag);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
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

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        // Back is consumed here and handed to UIHelper.Exit, and returning true skips the default
        // back handling. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UIHelper.Exit(this);

        }
        else{
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Builds and shows a new login-choice dialog on each call. The Weibo button records the choice
     * and opens the protocol or camera screen, the other login button opens SettingLogin, and each
     * of the three buttons closes the dialog.
     */
    public void showlogindialog(){

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =  factory.inflate(R.layout.popmenu_login_select, null, false);

        view.findViewById(R.id.btn_sina).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Weibo choice is stored through util before either screen is opened.
                util.putIfSinaLogin(true);
                if (util.getFirstSubmit()) {
                    Intent intent = new Intent(GroupsActivity.this, ProtocolActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GroupsActivity.this, CameraListActivity.class);
                    startActivity(intent);
                }
                picDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_zenmenix).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(GroupsActivity.this, SettingLogin.class);
                i.putExtra("fromwhere",true);
                startActivity(i);
                picDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });

        picDialog = new Dialog(GroupsActivity.this,R.style.MyDialogStyleMiddle);
        picDialog.setContentView(view);
        // Touching outside the dialog or pressing back closes it.
        picDialog.setCanceledOnTouchOutside(true);
        picDialog.setCancelable(true);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = picDialog.getWindow().getAttributes();
        // Width is the display width less 120 px, for example 1080 − 120 = 960 px. Height is 322
        // dp converted to pixels by Utils.dip2px.
        lp.width = display.getWidth()-120; //设置宽度
        lp.height = Utils.dip2px(this, 322.0F);
        lp.gravity = Gravity.CENTER;

        lp.alpha = 1.0f; //设置其本身透明度

        // The attributes are applied before show, so the dialog opens centred at this size.
        picDialog.getWindow().setAttributes(lp);
        picDialog.show();
    }
}
