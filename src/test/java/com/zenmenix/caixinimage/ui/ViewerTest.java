/*
 * Drives the image viewer and the screens it opens through synthetic touches, sensor events, timed
 * looper idling and reflection into static fields. As the tests show, horizontal drags turn images
 * within a group, vertical drags switch groups, and pulling past either end of the pager fetches
 * newer or older groups. The drag helper sends a down, four moves and an up, then draws frames so
 * the pager's scroll settles; tap followed by afterTapTimeout lets a single tap resolve apart from
 * a double tap. Static fields of AppManager and UmengUpdateAgent outlive an activity, so they are
 * reset before each test.
 */
package com.zenmenix.caixinimage.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenmenix.caixinimage.AppManager;
import com.zenmenix.caixinimage.AppTest;
import com.zenmenix.caixinimage.R;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewerTest extends AppTest {

	@Before
	public void resetStatics() throws Exception {
		// Statics live on across tests in the same JVM; nulling them gives each test an empty
		// activity stack and lets updateListener read null until an update check runs.
		setStatic(AppManager.class, "activityStack", null);
		setStatic(UmengUpdateAgent.class, "dialogListener", null);
	}

	private static String shown(ImagePagerActivity viewer) {
		return text(viewer.findViewById(R.id.text_count)) + " " + text(viewer.findViewById(R.id.text_title)) + " "
				+ text(viewer.findViewById(R.id.text_comment));
	}

	/**
	 * The move is split into four equal steps 10 ms apart with the up at 50 ms; for 300 to 40 the
	 * x values are 235, 170, 105, 40.
	 */
	private static void drag(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, t, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			touch(view, t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(view, t, t + 50, MotionEvent.ACTION_UP, x2, y2);
		frames(view.getRootView());
	}

	/** Draws frames for 750 ms as the screen would, so a settling page scroll completes. */
	private static void frames(View root) {
		// Bitmap.createBitmap throws on a zero width or height, so the root must already be laid
		// out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Fifteen 50 ms steps make 750 ms; drawing each frame calls computeScroll, which is where
		// a ViewPager advances its settling scroll.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(canvas);
		}
	}

	/**
	 * Taps at a fixed point, with the up 20 ms after the down.
	 */
	private static void tap(View view, long t) {
		touch(view, t, t, MotionEvent.ACTION_DOWN, 160, 200);
		touch(view, t, t + 20, MotionEvent.ACTION_UP, 160, 200);
	}

	private static void afterTapTimeout() {
		// 400 ms exceeds the default 300 ms double-tap timeout, so a pending single tap gets
		// delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static int icon(ImagePagerActivity viewer, int id) {
		// The shadow records which drawable resource built the image, so tests compare resource
		// ids.
		return shadowOf(((ImageView) viewer.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static ViewPager pager(ImagePagerActivity viewer) {
		// The pull-to-refresh wrapper holds the real ViewPager, which knows the adapter and
		// current item.
		return ((PullToRefreshViewPager) viewer.findViewById(R.id.pull_refresh_viewpager)).getRefreshableView();
	}

	private static UmengDialogButtonListener updateListener() throws Exception {
		Field field = UmengUpdateAgent.class.getDeclaredField("dialogListener");
		field.setAccessible(true);
		// The field is static, so it is read with a null receiver.
		return (UmengDialogButtonListener) field.get(null);
	}

	private static void back(android.app.Activity activity) {
		// Only a key-down is sent; the exit dialog appears from that alone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void browsesImagesAndGroupsByGesturesAndShake() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Adds an accelerometer so the viewer has a sensor to listen to for shakes.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ImagePagerActivity viewer = openViewer(1, "");
		View screen = viewer.findViewById(R.id.pull_refresh_viewpager);
		View layer = viewer.findViewById(R.id.no_pic_layer);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("1/3 雪峰 The summit at sunrise.", shown(viewer));

		// A right-to-left drag moves to the next image in the group.
		drag(screen, 300, 200, 40, 200);
		assertEquals("2/3 山谷 The valley below!", shown(viewer));
		// An upward drag moves to the next group, which starts again at image 1 of 3; a downward
		// drag comes back.
		drag(screen, 160, 400, 160, 100);
		assertEquals("1/3 夜市入口 Lanterns over the gate.", shown(viewer));
		drag(screen, 160, 100, 160, 400);
		assertEquals("1/3 雪峰 The summit at sunrise.", shown(viewer));
		// A downward drag on the first group only toasts and leaves the pager on item 0.
		drag(screen, 160, 100, 160, 400);
		assertEquals("请向右拉动加载新图片...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pager(viewer).getCurrentItem());

		// The first tap hides the overlay layer and the second shows it again.
		tap(screen, SystemClock.uptimeMillis());
		afterTapTimeout();
		assertEquals(View.GONE, layer.getVisibility());
		tap(screen, SystemClock.uptimeMillis());
		afterTapTimeout();
		assertEquals(View.VISIBLE, layer.getVisibility());

		drag(screen, 300, 200, 40, 200);
		// A reading of 20 on each axis counts as a shake; the viewer toasts and lands on the first
		// image of a group.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {20, 20, 20}).build());
		idle();
		assertEquals("摇摇换图", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(viewer), shown(viewer).startsWith("1/"));
	}

	@Test
	public void firstRunShowsTheGuideWhoseStartRunsTheUpdateCheck() throws Exception {
		// With "1" as the second argument the guide dialog shows, "guided" is stored as 1, the
		// screen is locked to portrait and no update check has run yet.
		ImagePagerActivity viewer = openViewer(0, "1");
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("guided", 0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
		assertNull(updateListener());

		// Tapping the first guide page moves the guide's pager to page 1.
		click(guide.findViewById(R.id.layout_guide1));
		assertEquals(1, ((ViewPager) guide.findViewById(R.id.mViewPager)).getCurrentItem());
		// The start button closes the guide, restores full-sensor orientation and runs the update
		// check that sets the dialog listener.
		click(guide.findViewById(R.id.start_button));
		assertFalse(guide.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, viewer.getRequestedOrientation());
		// In this run button 5 of the update dialog finishes the viewer; the next test shows that
		// after "0" neither 5 nor 6 does.
		updateListener().onClick(5);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void laterRunChecksForUpdatesAtOnceAndStaysWithoutTheForceFlag() throws Exception {
		ImagePagerActivity viewer = openViewer(1, "0");
		updateListener().onClick(5);
		updateListener().onClick(6);
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void pullOnTheFirstPageShowsTheGroupTheServerAddedSinceTheLastFetch() throws Exception {
		List<Map<String, Object>> groups = serverGroups();
		// serverGroups is shared with the server, so removing its first group hides that group
		// from the first fetch; the finally block puts it back for later tests.
		Map<String, Object> night = groups.remove(0);
		try {
			ImagePagerActivity viewer = openViewer(1, "");
			View screen = viewer.findViewById(R.id.pull_refresh_viewpager);
			// 11 pages before the pull; the restored group adds 3, giving the 14 waited for below.
			assertEquals(11, pager(viewer).getAdapter().getCount());
			groups.add(0, night);

			drag(screen, 20, 200, 200, 200);
			waitFor(() -> pager(viewer).getAdapter().getCount() == 14);
			assertEquals("1700440000", asked("latest_list.php").get(1).params.get("last_updated"));
			assertEquals("1/3 雪峰 The summit at sunrise.", shown(viewer));
			drag(screen, 160, 400, 160, 100);
			assertEquals("1/3 夜市入口 Lanterns over the gate.", shown(viewer));
		} finally {
			// The group was normally re-added already, so this check avoids a duplicate when the
			// test failed earlier.
			if (!groups.contains(night))
				groups.add(0, night);
		}
	}

	@Test
	public void withNothingStoredTheStartUpRefreshLeavesTheViewerEmpty() {
		// Started directly, with nothing stored, so the start-up refresh is the only source of
		// data.
		ImagePagerActivity viewer = start(ImagePagerActivity.class);
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until the request was made and no AsyncTask is running; idle then delivers any
		// result posted to the main thread.
		waitFor(() -> !asked("latest_list.php").isEmpty() && tasks.getActiveCount() == 0);
		idle();
		assertNull(pager(viewer).getAdapter());
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void pullPastTheLastPageAsksForOlderGroupsThatThenFollow() throws Exception {
		ImagePagerActivity viewer = openViewer(1, "");
		View screen = viewer.findViewById(R.id.pull_refresh_viewpager);
		// Jumps to the last page, item 13 of 14, without animation so the next drag pulls past the
		// end.
		pager(viewer).setCurrentItem(13, false);
		idle();

		drag(screen, 200, 200, 20, 200);
		// The older groups add 4 pages, taking the count from 14 to 18.
		waitFor(() -> pager(viewer).getAdapter().getCount() == 18);
		assertEquals("1700172800", asked("next_list.php").get(0).params.get("created"));
		assertEquals("2/2 河堤步道 Walkers on the embankment.", shown(viewer));
		// The older groups follow in the pager: after 2/2 of one comes 1/2 of the next.
		drag(screen, 300, 200, 40, 200);
		assertEquals("1/2 茶馆 An old tea house.", shown(viewer));
	}

	@Test
	public void playTurnsPagesAtTheRateTheSettingsShowUntilTappedAgain() throws Exception {
		ImagePagerActivity viewer = openViewer(1, "");
		View play = viewer.findViewById(R.id.layout_play);
		long start = System.nanoTime();
		click(play);
		assertEquals(R.drawable.icon_pause0, icon(viewer, R.id.play));
		// The pause icon steps through frames icon_pause0 to icon_pause6 before the page turns.
		waitFor(() -> icon(viewer, R.id.play) == R.drawable.icon_pause6);
		waitFor(() -> shown(viewer).equals("2/3 山谷 The valley below!"));
		// nothing stored: the 1 s start, then the settings' 6 s over seven frames
		assertTrue(System.nanoTime() - start >= 6_900_000_000L);

		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("playrate", 1).commit();
		click(play);
		assertEquals(R.drawable.icon_play, icon(viewer, R.id.play));
		int[] ticks = {0};
		waitFor(() -> ++ticks[0] == 300); // over 3 s, longer than a turn at 1 s would take
		// Tapping play again stopped the timer, so no page turned even after the shorter rate was
		// stored.
		assertEquals("2/3", text(viewer.findViewById(R.id.text_count)));
		assertEquals(R.drawable.icon_play, icon(viewer, R.id.play));
	}

	@Test
	public void audioPlaysTheSpokenTextUntilTappedAgainAndLongPressOpensItsSettings() throws Exception {
		String url = "http://imageapp.example/pics/1003/1_vixm_medium.mp3";
		// Registers the file with a 1000 ms duration and no preparation delay so the shadow player
		// can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A copy-on-write list lets the create listener add players while the polling lambda reads
		// them.
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// With these stored sound settings the viewer plays the _medium.mp3 file checked below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("soundtype", 2).putInt("soundrate", 0).commit();
		ImagePagerActivity viewer = openViewer(1, "");
		View audio = viewer.findViewById(R.id.layout_audio);

		click(audio);
		assertEquals(R.drawable.icon_audio_open, icon(viewer, R.id.audio));
		waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());

		click(audio);
		assertEquals(R.drawable.icon_audio_close, icon(viewer, R.id.audio));
		// Tapping again releases the player, which the shadow reports as the END state.
		waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);

		// A long press is consumed and opens the sound settings screen.
		assertTrue(audio.performLongClick());
		assertEquals(SoundSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void doubleTapWithTheOverlayHiddenOpensTheLargePictureThatATapCloses() throws Exception {
		ImagePagerActivity viewer = openViewer(1, "");
		View screen = viewer.findViewById(R.id.pull_refresh_viewpager);
		long t = SystemClock.uptimeMillis();
		// A double tap while the overlay is visible opens nothing and leaves the overlay shown.
		tap(screen, t);
		tap(screen, t + 100);
		afterTapTimeout();
		assertNull(nextStarted());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.no_pic_layer).getVisibility());

		// A single tap hides the overlay first; only then does a double tap open the large
		// picture.
		tap(screen, SystemClock.uptimeMillis());
		afterTapTimeout();
		t = SystemClock.uptimeMillis();
		tap(screen, t);
		tap(screen, t + 100);
		Intent large = nextStarted();
		assertEquals(LargePictureActivity.class.getName(), large.getComponent().getClassName());
		assertEquals("http://imageapp.example/pics/1003/1.jpg", large.getStringExtra("imageurl"));

		LargePictureActivity picture = start(LargePictureActivity.class, large);
		ImageView image = picture.findViewById(R.id.imag);
		waitFor(() -> picture.findViewById(R.id.loading).getVisibility() == View.GONE);
		// The served picture is 120 pixels wide; MATRIX scaling lets the screen zoom and pan it.
		assertEquals(120, image.getDrawable().getIntrinsicWidth());
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
		// A single tap on the large picture closes its screen.
		tap(image, SystemClock.uptimeMillis());
		afterTapTimeout();
		assertTrue(picture.isFinishing());
	}

	@Test
	public void backKeyAsksAndYesClosesEveryScreen() throws Exception {
		ImagePagerActivity viewer = openViewer(1, "");
		// Two screens are open so the test can see that one answer closes both.
		GroupsActivity groups = start(GroupsActivity.class);

		back(groups);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗？", shadowOf(dialog).getMessage().toString());
		// The negative button only dismisses the dialog; both screens stay.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(groups.isFinishing());
		assertFalse(viewer.isFinishing());

		back(viewer);
		// Yes on the viewer's dialog finishes every screen, the groups screen included.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(viewer.isFinishing());
		assertTrue(groups.isFinishing());
	}
}
