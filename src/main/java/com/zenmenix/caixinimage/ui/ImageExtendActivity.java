/*
 * Shows a list of extended articles for one image group and opens a tapped article in
 * ExtendWebviewActivity. onCreate reads the groupid extra, and init sets up the list and starts
 * ExtendsTask. The task loads the articles with ImageExtendResource.genExtendData in the
 * background and hands them to the adapter in onPostExecute. The click handler reads from
 * listExtend, which the task fills with the same list it gives the adapter.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.adapter.ExtendArticleAdapter;
import com.zenmenix.caixinimage.api.MujizheAsyncTask;
import com.zenmenix.caixinimage.common.ImageExtendResource;
import com.zenmenix.caixinimage.common.ImageExtendWrapper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class ImageExtendActivity extends Activity {
    CXIApplication appContext;
    private ListView listview_extend;
    private RelativeLayout extend_layout;
    private ExtendArticleAdapter extendArticleAdapter;
    private Context mContext;
    /**
     * Starts empty and is replaced only when a load returns rows, so taps index the same order the
     * adapter shows.
     */
    private List<ImageExtendWrapper> listExtend = new ArrayList<ImageExtendWrapper>();
    private long groupid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_extend);
        // Defaults to 0 when the extra is missing.
        groupid = getIntent().getLongExtra("groupid", 0);
        appContext = (CXIApplication) getApplication();
        init(this);
    }

    @Override
    protected void onPause() {
        // Broadcasts ACTION_USESENSOR each time this screen pauses, before the superclass pause
        // runs.
        Intent intent = new Intent("ACTION_USESENSOR");
        sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init(Context context) {
        mContext = context;
        extend_layout = (RelativeLayout) findViewById(R.id.extend_layout);
        // An alpha of 200 out of 255 leaves the background about 78% opaque.
        extend_layout.getBackground().setAlpha(200);   //0~255透明度值
        listview_extend = (ListView) findViewById(R.id.listview_extend);
        extendArticleAdapter = new ExtendArticleAdapter(ImageExtendActivity.this);
        listview_extend.setAdapter(extendArticleAdapter);
        listview_extend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Without a network, a tap shows a toast and closes this screen instead of opening
                // the article.
                if (!appContext.isNetworkConnected()) {
                    Toast.makeText(ImageExtendActivity.this, "对不起，无法连接到网络，请检查您的网络", Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    Intent intent = new Intent(ImageExtendActivity.this, ExtendWebviewActivity.class);
                    // The position indexes listExtend directly, which matches the adapter because
                    // both hold the same list.
                    intent.putExtra("url", listExtend.get(position).url);
                    intent.putExtra("title", listExtend.get(position).title);
                    intent.putExtra("summary", listExtend.get(position).summary);
                    startActivity(intent);
                }
            }
        });

        // doInBackground does not read the Boolean passed to execute.
        new ExtendsTask(this, true).execute(true);
    }

    /**
     * Passed to every ExtendsTask; cancelling its dialog runs no code here.
     */
    DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };
    class ExtendsTask extends MujizheAsyncTask<Boolean, Integer, List<ImageExtendWrapper>> {
        private String exception = null;
        public ExtendsTask(Activity activity, boolean isRepeatAllow) {
            super(activity, dialogCancel, true, true, isRepeatAllow, null);
        }

        @Override
        protected List<ImageExtendWrapper> doInBackground(Boolean... arg0) {
            // groupid is read here, after onCreate has set it from the intent.
            return ImageExtendResource.genExtendData(ImageExtendActivity.this, groupid);
        }



        @Override
        protected void onPostExecute(List<ImageExtendWrapper> result) {
            super.onPostExecute(result);
            // A null or empty result shows a centred toast and leaves both the list and listExtend
            // unchanged.
            if(result != null && result.size() > 0){
                extendArticleAdapter.setList(result);
                listExtend = result;
            }
            else {
                Toast toast=Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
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
