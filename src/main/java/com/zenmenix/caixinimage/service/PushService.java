/*
 * Background service that polls a push endpoint once a minute on its own thread, sending the last
 * handled push id, and raises a system notification when the JSON reply reports a new item.
 * onCreate loads the default preferences and starts the loop. Each pass checks the "push"
 * preference and calls getPushMsg, which fetches and parses the reply and stores the received ids
 * so the next request carries them. It then calls sendNotify, which reads the fields the parse
 * just set. The loop ends only after onDestroy clears isRun and the thread next reaches its loop
 * check.
 */
package com.zenmenix.caixinimage.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenmenix.caixinimage.PushStart;
import com.zenmenix.caixinimage.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PushService extends Service {
    private static final String TAG = "PushService";
    SharedPreferences mPreferences;
    /**
     * Pause between polls in milliseconds: 60 * 1000 = 60 s.
     */
    long PUSH_TIME = 60 * 1000;
    String pushUrl = "http://app.example/image/android//push.php?v=1.0";
    /**
     * These fields are written by getPushMsg and read by sendNotify on the polling thread, so the
     * notification always shows the item parsed in the same pass.
     */
    private String push_text;
    private int push_id;
    private long group_id = 0;
    private int  image_index = 0;
    private int new_push = 0;
    /**
     * Loop flag for the polling thread, cleared only by onDestroy.
     */
    boolean isRun = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // Polling starts once per service instance here, so repeated start requests through
        // onStartCommand do not spawn extra threads.
        startPush();
    }

    private void startPush() {
        new Thread(new Runnable() {

            public void run() {

                while (isRun) {

                    Log.d(TAG, "PushService running");
                    // Read on every pass, so turning the setting off takes effect at the next
                    // cycle; a missing setting counts as enabled. When it is off, the thread still
                    // sleeps and keeps looping.
                    boolean openPush = mPreferences.getBoolean("push", true);
                    if (openPush) {
                        // Reset before each fetch so a failed request leaves no count from the
                        // previous pass.
                        new_push = 0;
                        getPushMsg();
                    }

                    try {
                        Log.d(TAG, "PushService sleeeeep");
                        // isRun is checked only after this sleep, so after onDestroy the thread
                        // can run for up to one more interval plus a request; an interrupted sleep
                        // is logged and the loop goes on.
                        Thread.sleep(PUSH_TIME);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }).start();
    }

    protected void getPushMsg() {
        String reqStr;
        URL url;
        HttpURLConnection conn;
        // Last stored push id, 0 when none has been handled; it is sent as push_id, so 0 gives
        // "...?v=1.0&push_id=0".
        int oldID = mPreferences.getInt("pushid", 0);
        String resStr = null;
        try {
            reqStr = pushUrl + "&push_id=" + oldID;
            url = new URL(reqStr);
            Log.d(TAG, "getPushMsg url" + reqStr);
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 20 s, which ends this pass through the
            // IOException path.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setInstanceFollowRedirects(true);
            InputStream inStream = conn.getInputStream();
            resStr = getHttpInputStream(inStream);
            // A null body means reading or closing the stream failed, and this pass is then
            // skipped.
            if (resStr == null) {
                return;
            }
            Log.d(TAG, "getPushMsg result:" + resStr);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Any parse failure, or a missing "push" object while new_push is positive, throws and
            // is swallowed below, so no preference is written and no notification is shown.
            JSONObject pushObject = JSON.parseObject(resStr);
            new_push = pushObject.getIntValue("new_push");
            if (new_push > 0) {
                JSONObject itemObject = pushObject.getJSONObject("push");
                push_id = itemObject.getIntValue("push_id");
                push_text = itemObject.getString("push_text");
                group_id = itemObject.getLongValue("group_id");
                image_index = itemObject.getIntValue("image_index");
                Log.d(TAG, "JSON parsed ok, push_id="+push_id+",push_text="+push_text+",group_id="+group_id+",image_index="+image_index);
                // Only a positive id is stored. Saving it as pushid makes the next poll send it.
                // commit writes synchronously before the notification is raised.
                if (push_id > 0) {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putInt("ispush", push_id);
                    editor.putInt("pushid", push_id);
                    editor.putLong("group_id", group_id);
                    editor.putInt("image_index", image_index);

                    editor.commit();
                    sendNotify();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void sendNotify() {
        // 构建一个通知栏管理器
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.push_icon,
                "目击者新消息", System.currentTimeMillis()); // 创建一个通知,必须包含图标、摘要、时间等信息
        // Both ispush and pushid carry the same id, and group_id travels as selectgrpid. NEW_TASK
        // is needed because a service is not an activity context.
        Intent intent = new Intent(this.getApplicationContext(), PushStart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ispush", push_id);
        intent.putExtra("pushid", push_id);
        intent.putExtra("selectgrpid", group_id);
        intent.putExtra("image_index", image_index);
        // 设定FLAG_UPDATE_CURRENT标识,这样,通知的Intent将被重用

        PendingIntent contentIntent = PendingIntent.getActivity(
                this.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT); // 获得一个描述这个Intent对象的pendingIntent
        notification.contentIntent = contentIntent; // 把pending Intent交给通知
        notification.setLatestEventInfo(this, "新闻目击者", push_text,
                notification.contentIntent); // 设定notication的标题、摘要等信息

        // 点击后自动清除通知
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The pattern alternates off and on durations in ms: wait 150, buzz 150, three times over.
        long[] vibrate = { 150, 150, 150, 150, 150, 150, };
        notification.vibrate = vibrate; // 设置振动

        // Only the default sound is used; vibration comes from the explicit pattern above.
        notification.defaults = Notification.DEFAULT_SOUND;
        // The fixed id 0 makes each new notification replace the earlier one instead of stacking.
        manager.notify(0, notification); // 通知管理器把这个加入了Intent对象的通知发送出去
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and starts a fresh polling thread.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop at its next check; the thread itself is not interrupted.
        isRun = false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * 将InputStream读取为字符串
     * 
     * @param is
     *            InputStream
     * @return String
     */
    private static String getHttpInputStream(InputStream is) {
        // Each line gets a trailing newline, the last included, so a body of "a" and "b" lines
        // yields "a\nb\n". A read failure returns null.
        BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();
        String strLine;
        try {
            while ((strLine = br.readLine()) != null) {
                sb.append(strLine + "\n");
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                // The stream is closed on both paths; a close failure also returns null, which
                // overrides even a successful read.
                is.close();
            } catch (IOException e) {
                return null;
            }
        }
        return sb.toString();
    }

}
