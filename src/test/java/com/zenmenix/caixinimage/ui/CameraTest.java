/*
 * Exercises the photo-upload flow: protocol consent, camera-list slots filled by capture or
 * gallery pick, the check screen's paging and delete, and the multipart upload seen by the content
 * server. A provider registered under the media authority records the path the framework asks it
 * to scan, and takePhoto uses that path as the capture target. Photos are real JPEG files written
 * with ImageIO. The helpers build on each other: choose opens a slot's dialog and returns the
 * pending request, takePhoto and pickPhoto feed a result back and idle the looper, and chosen
 * reads the paths the list hands to the check screen.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmenix.caixinimage.AppConfig;
import com.zenmenix.caixinimage.AppTest;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;

import contentserver.ContentServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraTest extends AppTest {

	/** Stand-in for the media scanner that the framework asks to turn a file:// capture target into a
	 *  content Uri (apps targeting SDK < 30); it keeps the path it was asked about. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static so the test can read it after the framework has created the provider instance;
		 * mountStorage clears it before each test.
		 */
		static String scanned;
		/**
		 * Only the recorded path is used by the tests; the reply is a fixed media Uri with id 1
		 * under EXTRA_STREAM.
		 */
		@Override public Bundle call(String method, String path, Bundle extras) {
			scanned = path;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void mountStorage() {
		// Runs before each test. Clearing scanned means a path left from an earlier test cannot
		// satisfy takePhoto.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MediaScanner.scanned = null;
	}

	private static File jpeg(File file, int width, int height) throws Exception {
		// The pictures or image directory may not exist yet, so the parents are created first.
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// ImageIO.write returns false when no writer handles the format, so the assertion
		// guarantees a readable file exists, all black, of the given size.
		assertTrue(ImageIO.write(image, "jpg", file));
		return file;
	}

	private static void waitForTasks() {
		// A marker run on AsyncTask.SERIAL_EXECUTOR completes only after every task queued before
		// it on that serial executor; idle then delivers the results those tasks posted to the
		// main looper.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		idle();
	}

	private CameraListActivity openCameraList() {
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(app);
		// Saved before the start, so the list shows "tester" and the upload carries uid 10001.
		util.saveUID("10001");
		util.saveUsername("tester");
		CameraListActivity list = start(CameraListActivity.class,
				new Intent(app, CameraListActivity.class).putExtra("caixinlogin", true));
		waitForTasks();
		return list;
	}

	private IntentForResult choose(Activity list, int slot, int button) {
		click(list.findViewById(slot));
		// Clicking the slot shows a dialog; its button picks camera or gallery, and the request it
		// starts for a result is returned.
		click(ShadowDialog.getLatestDialog().findViewById(button));
		return shadowOf(list).getNextStartedActivityForResult();
	}

	/** Takes a photo into the file name the capture asks for; without a name the camera writes nothing. */
	private void takePhoto(CameraListActivity list, int slot, String name) throws Exception {
		IntentForResult capture = choose(list, slot, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(0, capture.requestCode);
		// The path the framework asked the scanner about is the file the activity expects the
		// camera to write.
		File target = new File(MediaScanner.scanned);
		// Deleted first, so with a null name nothing is left there, as if the camera wrote
		// nothing.
		target.delete();
		if (name != null) {
			// The tests expect uid 10001 followed by a counter digit, e.g. 100010.jpg for the
			// first capture.
			assertEquals(AppConfig.IMAGE_PATH + name, MediaScanner.scanned);
			jpeg(target, 640, 480);
		}
		// The camera result carries no data; the activity has to read the file it named itself.
		shadowOf(list).receiveResult(capture.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** Picks a gallery photo of that name; a missing one is not written first. */
	private void pickPhoto(CameraListActivity list, int slot, String name) throws Exception {
		IntentForResult pick = choose(list, slot, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		// Names starting with "missing" are never written, so the returned Uri points at a file
		// that does not exist.
		if (!name.startsWith("missing"))
			jpeg(picked, 480, 640);
		shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
	}

	/** The chosen photos' paths, as a tap on a chosen photo hands them to the check screen. */
	private String[] chosen(CameraListActivity list) {
		// Slot 0 holds a photo in every caller, so tapping it opens the check screen with the full
		// path array.
		click(list.findViewById(R.id.image0));
		return nextStarted().getStringArrayExtra("imagepath");
	}

	/** The slot shows a 50x50 thumbnail rather than the "add" picture. */
	private static boolean hasPhoto(Activity activity, int id) {
		Drawable shown = ((ImageView) activity.findViewById(id)).getDrawable();
		// The add picture is also a BitmapDrawable, so the resource id check is what separates it
		// from a loaded thumbnail; a thumbnail is also expected to be 50 pixels wide.
		return shown instanceof BitmapDrawable && shadowOf(shown).getCreatedFromResId() != R.drawable.image_add
				&& ((BitmapDrawable) shown).getBitmap().getWidth() == 50;
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void agreeingToTheProtocolOpensTheCameraList() {
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(app);
		ProtocolActivity protocol = start(ProtocolActivity.class,
				new Intent(app, ProtocolActivity.class).putExtra("caixinlogin", true));
		click(protocol.findViewById(R.id.agree));
		// Agreeing the first time clears the first-submit flag, forwards caixinlogin to the camera
		// list and closes the protocol screen.
		assertFalse(util.getFirstSubmit());
		Intent next = nextStarted();
		assertEquals(CameraListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("caixinlogin", false));
		assertTrue(protocol.isFinishing());

		// Second pass: first-submit set again and offline, so agreeing toasts, finishes, starts
		// nothing and leaves the flag set.
		util.saveFirstSubmit(true);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ProtocolActivity offline = start(ProtocolActivity.class);
		click(offline.findViewById(R.id.agree));
		assertEquals("对不起，无法连接到网络，请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());
		assertNull(nextStarted());
		assertTrue(util.getFirstSubmit());
	}

	@Test
	public void photosTakenAndPickedAreUploaded() throws Exception {
		CameraListActivity list = openCameraList();
		assertFalse(hasPhoto(list, R.id.image0));
		assertEquals("tester", ((TextView) list.findViewById(R.id.user_name)).getText().toString());
		// Uploading with every slot empty only toasts; the list stays open.
		click(list.findViewById(R.id.upload));
		assertEquals("请添加图片，然后再上传。", ShadowToast.getTextOfLatestToast());

		takePhoto(list, R.id.image0, "100010.jpg");
		assertTrue(hasPhoto(list, R.id.image0));
		// Filling a slot reveals the next one.
		assertEquals(View.VISIBLE, visibility(list, R.id.image1));
		pickPhoto(list, R.id.image1, "picked.jpg");
		assertTrue(hasPhoto(list, R.id.image1));
		assertEquals(View.VISIBLE, visibility(list, R.id.image2));

		((TextView) list.findViewById(R.id.edit_des)).setText("street view");
		// Cleared so that requests().get(0) is the upload itself.
		ContentServer.clearLog();
		click(list.findViewById(R.id.upload));
		waitFor(list::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		ContentServer.Request upload = ContentServer.requests().get(0);
		assertTrue(upload.path.endsWith("/upload_images.php"));
		assertEquals("10001", upload.params.get("uid"));
		assertEquals("2", upload.params.get("type"));
		// The text is form-encoded, so the space arrives as '+'.
		assertEquals("street+view", upload.params.get("text"));
		// Each filled slot becomes a file part named by its index: file0, file1.
		assertTrue(upload.files.containsKey("file0"));
		assertTrue(upload.files.containsKey("file1"));
	}

	@Test
	public void checkingAPhotoPagesAndDeletingRepacksTheList() throws Exception {
		CameraListActivity list = openCameraList();
		takePhoto(list, R.id.image0, "100010.jpg");
		pickPhoto(list, R.id.image1, "picked.jpg");
		// The array always has eight entries, with "" for empty slots; the picked photo is
		// reported under IMAGE_PATH, not at its gallery location.
		String[] paths = { AppConfig.IMAGE_PATH + "100010.jpg", AppConfig.IMAGE_PATH + "picked.jpg", "", "", "", "", "", "" };

		click(list.findViewById(R.id.image1));
		Intent check = nextStarted();
		assertEquals(CameraCheckActivity.class.getName(), check.getComponent().getClassName());
		assertArrayEquals(paths, check.getStringArrayExtra("imagepath"));
		// index is the slot that was tapped.
		assertEquals(1, check.getIntExtra("index", -1));
		CameraCheckActivity checker = start(CameraCheckActivity.class, check);
		TextView counter = checker.findViewById(R.id.text_picture);
		// The counter is the 1-based page over the number of non-empty paths: index 1 of 2 photos
		// shows "2/2".
		assertEquals("2/2", counter.getText().toString());
		((ViewPager) checker.findViewById(R.id.mViewPager)).setCurrentItem(0);
		assertEquals("1/2", counter.getText().toString());

		click(checker.findViewById(R.id.button_delete));
		// Confirming the delete broadcasts ACTION_DELETE_PIC with the current page, 0, and the
		// counter drops to "1/1".
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
		Intent deleted = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("ACTION_DELETE_PIC", deleted.getAction());
		assertEquals(0, deleted.getIntExtra("index", -1));
		assertEquals("1/1", counter.getText().toString());

		// The list repacks on the broadcast: the remaining photo moves into slot 0, slot 1 shows
		// the add picture and slot 2 turns invisible.
		assertTrue(hasPhoto(list, R.id.image0));
		assertEquals(R.drawable.image_add, shadowOf(((ImageView) list.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, visibility(list, R.id.image2));
		click(list.findViewById(R.id.image0));
		assertEquals(AppConfig.IMAGE_PATH + "picked.jpg", nextStarted().getStringArrayExtra("imagepath")[0]);
	}

	@Test
	public void aNewPhotoAfterADeleteTakesANameNoOtherSlotUses() throws Exception {
		CameraListActivity list = openCameraList();
		takePhoto(list, R.id.image0, "100010.jpg");
		takePhoto(list, R.id.image1, "100011.jpg");
		takePhoto(list, R.id.image2, "100012.jpg");
		// The broadcast is sent directly, leaving 100011 and 100012 in slots 0 and 1 with slot 2
		// free.
		app.sendBroadcast(new Intent("ACTION_DELETE_PIC").putExtra("index", 0));
		idle();
		// 100012 is still held by a slot, so the new capture gets 100013.
		takePhoto(list, R.id.image2, "100013.jpg");
		String p = AppConfig.IMAGE_PATH;
		assertArrayEquals(new String[] { p + "100011.jpg", p + "100012.jpg", p + "100013.jpg", "", "", "", "", "" }, chosen(list));
	}

	@Test
	public void aPhotoThatCannotBeReadLeavesItsSlotEmpty() throws Exception {
		CameraListActivity list = openCameraList();
		takePhoto(list, R.id.image0, "100010.jpg");
		// An unreadable pick leaves slot 1 empty, so the next capture goes into slot 1 again.
		pickPhoto(list, R.id.image1, "missing.jpg");
		assertFalse(hasPhoto(list, R.id.image1));
		takePhoto(list, R.id.image1, "100011.jpg");
		// A capture that wrote no file leaves slot 2 without a thumbnail and its path "".
		takePhoto(list, R.id.image2, null);
		assertFalse(hasPhoto(list, R.id.image2));
		assertTrue(hasPhoto(list, R.id.image1));
		assertEquals("", chosen(list)[2]);
	}
}
