/*
 * Checks the settings screens: the info button path into settings and its sub-screens; the system
 * screen's push service, play-rate label, cache size and clearing, and Weibo binding; and the
 * speed and voice screens, which mark one row and store a value in default shared preferences.
 * Each screen reads the stored values when it starts, so reopened screens are checked against what
 * earlier clicks wrote.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenmenix.caixinimage.AppTest;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.Tool;
import com.zenmenix.caixinimage.service.PushService;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private String opened() {
		return nextStarted().getComponent().getClassName();
	}

	private static int marked(Activity activity, int id) {
		// The resource id the row's drawable was created from tells which radio or rate image is
		// shown.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Exactly the chosen row shows the on image and every other row the off image; the message
	 * names the failing row.
	 */
	private static void assertMarked(Activity activity, int[] images, int chosen, int on, int off) {
		for (int i = 0; i < images.length; i++) {
			assertEquals("row " + i, i == chosen ? on : off, marked(activity, images[i]));
		}
	}

	@Test
	public void infoButtonOpensSettingsWithVersionAndRoutes() throws Exception {
		ImagePagerActivity viewer = openViewer(1, "");

		click(viewer.findViewById(R.id.layout_info));
		Intent settings = nextStarted();
		assertEquals(SettingList.class.getName(), settings.getComponent().getClassName());
		SettingList list = start(SettingList.class, settings);
		assertEquals("2.0", text(list.findViewById(R.id.version)));
		click(list.findViewById(R.id.system_setting));
		assertEquals(SettingSystem.class.getName(), opened());
		click(list.findViewById(R.id.account_setting));
		assertEquals(SettingLoginList.class.getName(), opened());
	}

	@Test
	public void systemSettingsPushCacheRateAndWeiboBinding() throws Exception {
		File cache = StorageUtils.getCacheDirectory(app);
		try (FileOutputStream out = new FileOutputStream(new File(cache, "cached.jpg"))) {
			// 2048 bytes in the cache directory are expected to show as "2.00KB".
			out.write(new byte[2048]);
		}
		SettingSystem screen = start(SettingSystem.class);
		// Push is on by default, so opening the screen starts PushService.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("6秒", text(screen.findViewById(R.id.text_playrate)));
		assertEquals("2.00KB", text(screen.findViewById(R.id.usedspace)));

		click(screen.findViewById(R.id.clearcache));
		// The main looper clock is moved one second before checking that the directory is empty
		// and the label reads "0B".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, Tool.getDirSize(cache));
		assertEquals("0B", text(screen.findViewById(R.id.usedspace)));

		Button bind = screen.findViewById(R.id.bindsina);
		assertEquals("绑定", bind.getText().toString());
		click(bind);
		// The bind attempt runs on ShareSDK Platform inner-class threads; once none are left, the
		// label is still the bind label.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("cn.sharesdk.framework.Platform$")));
		idle();
		assertEquals("绑定", bind.getText().toString());

		// Turning push off is stored as false under "push".
		screen.findViewById(R.id.pushbutton).performClick();
		idle();
		assertFalse(prefs().getBoolean("push", true));
		prefs().edit().putInt("playrate", 15).commit();
		// PushService is reported as running, so the reopened screen, with push off, stops it and
		// starts no service.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PushService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		// A stored Weibo id makes the reopened button show the unbind label; clicking it clears
		// the id to "".
		ShareSDK.getPlatform(app, SinaWeibo.NAME).getDb().putUserId("42");

		SettingSystem again = start(SettingSystem.class);
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("15秒", text(again.findViewById(R.id.text_playrate)));
		bind = again.findViewById(R.id.bindsina);
		assertEquals("解除绑定", bind.getText().toString());
		click(bind);
		assertEquals("绑定", bind.getText().toString());
		assertEquals("", ShareSDK.getPlatform(app, SinaWeibo.NAME).getDb().getUserId());
	}

	@Test
	public void playSpeedRowsMarkThemselvesAndStoreTheRate() {
		int[] rows = { R.id.layout_speed_1, R.id.layout_speed_2, R.id.layout_speed_3, R.id.layout_speed_4, R.id.layout_speed_5 };
		int[] images = { R.id.image_speed_1, R.id.image_speed_2, R.id.image_speed_3, R.id.image_speed_4, R.id.image_speed_5 };
		int[] rates = { 3, 6, 9, 15, 30 };
		PlaySpeedSettingActivity screen = start(PlaySpeedSettingActivity.class);
		// With nothing stored, row 1 (rate 6) is marked, matching the default "6秒" label on the
		// system screen.
		assertMarked(screen, images, 1, R.drawable.radio_on, R.drawable.radio_off);
		for (int i = 0; i < rows.length; i++) {
			click(screen.findViewById(rows[i]));
			// The stored value is the rate in seconds, not the row index: row 3 stores 15.
			assertEquals(rates[i], prefs().getInt("playrate", 0));
			assertMarked(screen, images, i, R.drawable.radio_on, R.drawable.radio_off);
		}
		click(screen.findViewById(R.id.layout_speed_4));
		// The new screen reads the stored 15 and marks row 3.
		assertMarked(start(PlaySpeedSettingActivity.class), images, 3, R.drawable.radio_on, R.drawable.radio_off);
	}

	@Test
	public void voiceAndRateRowsMarkThemselvesAndStoreTheirNumber() {
		int[] voices = { R.id.layout_woman_pt, R.id.layout_man_pt, R.id.layout_woman_yue, R.id.layout_woman_tai };
		int[] voiceImages = { R.id.image_woman_pt, R.id.image_man_pt, R.id.image_woman_yue, R.id.image_woman_tai };
		int[] rates = { R.id.btn_slow, R.id.btn_normal, R.id.btn_fast };
		int[] rateImages = { R.id.image_slow, R.id.image_normal, R.id.image_fast };
		SoundSettingActivity screen = start(SoundSettingActivity.class);
		// Both groups default to row 1; unlike the speed screen, each row stores its own index.
		assertMarked(screen, voiceImages, 1, R.drawable.radio_on, R.drawable.radio_off);
		assertMarked(screen, rateImages, 1, R.drawable.rate_on, R.drawable.rate_off);
		for (int i = 0; i < voices.length; i++) {
			click(screen.findViewById(voices[i]));
			assertEquals(i, prefs().getInt("soundtype", -1));
			assertMarked(screen, voiceImages, i, R.drawable.radio_on, R.drawable.radio_off);
		}
		for (int i = 0; i < rates.length; i++) {
			click(screen.findViewById(rates[i]));
			assertEquals(i, prefs().getInt("soundrate", -1));
			assertMarked(screen, rateImages, i, R.drawable.rate_on, R.drawable.rate_off);
		}
		// The loops ended on voice row 3 and rate row 2, and a new screen marks exactly those.
		SoundSettingActivity reopened = start(SoundSettingActivity.class);
		assertMarked(reopened, voiceImages, 3, R.drawable.radio_on, R.drawable.radio_off);
		assertMarked(reopened, rateImages, 2, R.drawable.rate_on, R.drawable.rate_off);
	}
}
