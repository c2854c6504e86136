package com.zenmenix.caixinimage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmenix.caixinimage.storage.ImageDb;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.zenmenix.caixinimage.ui.ImagePagerActivity;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric with the content server stand-in on port 80 and a fresh database per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final File DB = new File("/data/data/com.zenmenix.caixinimage/databases/cximage.rdb");
	protected Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		ContentServer.start(80);
	}

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		DB.getParentFile().getParentFile().mkdirs();
		DB.delete();
		setStatic(SharedPreferencesUtil.class, "saveInfo", null);
		setStatic(SharedPreferencesUtil.class, "saveEditor", null);
		ContentServer.clearLog();
	}

	@After
	public void closeDb() throws Exception {
		ImageDb.getInstance(app).close();
		DB.delete();
		ImageLoader.getInstance().destroy();
		setStatic(AppStart.class, "processHandler", null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** Runs what the main looper has queued. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background threads work while the main looper runs on, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			LockSupport.parkNanos(10_000_000L); // a real pause: Robolectric's clock does not move here
		}
		throw new AssertionError("timed out");
	}

	/** Hands the view one touch event, as the screen would. */
	protected static void touch(View view, long down, long at, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	protected static void click(View view) {
		assertTrue(view.performClick());
		idle();
	}

	/** The activity the app started next, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Rows in a table of the app's database. */
	protected long count(String table) {
		Cursor cursor = ImageDb.getInstance(app).query("select count(*) from " + table);
		cursor.moveToFirst();
		long n = cursor.getLong(0);
		cursor.close();
		return n;
	}

	/** The requests the content server received for a file name (the path's last part). */
	protected static List<ContentServer.Request> asked(String name) {
		List<ContentServer.Request> found = new ArrayList<>();
		for (ContentServer.Request r : ContentServer.requests()) {
			if (r.path.endsWith("/" + name)) {
				found.add(r);
			}
		}
		return found;
	}

	/** Fills the database the way the first launch does, from the server's init archive. */
	protected void loadArchive() throws Exception {
		new com.zenmenix.caixinimage.storage.DbInterface(app).initData(Constants.DataInitUrl);
	}

	/** The content server's groups, newest first; a test may change one and put it back. */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> serverGroups() throws Exception {
		Field groups = ContentServer.class.getDeclaredField("groups");
		groups.setAccessible(true);
		return (List<Map<String, Object>>) groups.get(ContentServer.start(80));
	}

	/** The text a TextView shows. */
	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Opens the viewer on the init archive (guided 1: a later launch, 0: the first run, with its
	 * guide), and lets its start-up refresh (group 1007, newer than the archive) land before the
	 * test goes on.
	 */
	protected ImagePagerActivity openViewer(int guided, String umengFlag) throws Exception {
		ImagePagerActivity.lastPosition = 0;
		loadArchive();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("guided", guided).commit();
		ImagePagerActivity viewer = start(ImagePagerActivity.class,
				new Intent(app, ImagePagerActivity.class).putExtra("umengFlag", umengFlag));
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> !asked("latest_list.php").isEmpty() && tasks.getActiveCount() == 0);
		idle();
		return viewer;
	}
}
