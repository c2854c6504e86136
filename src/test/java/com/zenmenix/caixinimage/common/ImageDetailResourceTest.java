/*
 * Tests ImageDetailResource.genGroupsData, which builds the viewer's flat image list from
 * image_detail rows. It leaves its results in statics: the starting position in curindex, one run
 * per group in grouplist, and a map from group id to run number in hashmap. Rows are inserted
 * directly into the database so that the ordering, the status filter and the page cut can be set
 * up exactly.
 */
package com.zenmenix.caixinimage.common;

import android.app.Activity;
import android.database.sqlite.SQLiteStatement;

import com.zenmenix.caixinimage.AppTest;
import com.zenmenix.caixinimage.storage.ImageDb;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImageDetailResourceTest extends AppTest {
	private Activity activity;

	@Before
	public void openActivity() {
		activity = Robolectric.buildActivity(Activity.class).get();
	}

	/** Stores a group's images, the last first, as the server may send them. */
	private void group(long id, int images, int top, int status) {
		SQLiteStatement insert = ImageDb.getInstance(app).compileStatement("INSERT INTO image_detail "
				+ "(image_id,group_id,image_title,image_detail,image_index,image_url,image_width,image_height,"
				+ "created,last_updated,group_status,top_flag,extend_flag,share_image_url) "
				+ "VALUES (?,?,'t','d',?,'u',0,0,0,0,?,?,0,'s')");
		for (int n = images; n >= 1; n--) {
			// Image ids are id*1000+n, so image 3 of group 20 gets 20003, which keeps ids unique
			// across groups.
			insert.bindLong(1, id * 1000 + n);
			insert.bindLong(2, id);
			insert.bindLong(3, n);
			insert.bindLong(4, status);
			insert.bindLong(5, top);
			insert.executeInsert();
		}
	}

	private static String images(List<ImageDetailWrapper> data) {
		StringBuilder s = new StringBuilder();
		for (ImageDetailWrapper image : data) {
			s.append(image.groupid).append('/').append(image.index).append(' ');
		}
		return s.toString().trim();
	}

	private static String runs() {
		StringBuilder s = new StringBuilder();
		for (ImageDetailGroupWrapper run : ImageDetailResource.grouplist) {
			s.append(run.groupid).append('@').append(run.index).append('x').append(run.count)
					.append('=').append(ImageDetailResource.hashmap.get(run.groupid)).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void toppedGroupComesFirstAndEachRunIsIndexed() {
		// Group 10 is topped and leads. The others follow in descending group id, and group 35,
		// whose status is 1 rather than 2, is left out.
		group(10, 2, 1, 2);
		group(20, 3, 0, 2);
		group(30, 1, 0, 2);
		group(35, 2, 0, 1);
		group(40, 2, 0, 2);
		String all = "10/1 10/2 40/1 40/2 30/1 20/1 20/2 20/3";
		// Each run reads group@start x count = map slot, so 40@2x2=1 means group 40 starts at
		// position 2, holds 2 images and is run 1.
		String indexed = "10@0x2=0 40@2x2=1 30@4x1=2 20@5x3=3";

		assertEquals(all, images(ImageDetailResource.genGroupsData(activity, 0)));
		assertEquals(0, ImageDetailResource.curindex);
		assertEquals(indexed, runs());

		// Choosing group 30 places curindex at its first image, position 4 (2 images from group 10
		// plus 2 from group 40), and leaves the list and runs unchanged.
		assertEquals(all, images(ImageDetailResource.genGroupsData(activity, 30)));
		assertEquals(4, ImageDetailResource.curindex);
		assertEquals(indexed, runs());

		// A group id of -1 yields an empty list and clears both grouplist and hashmap.
		assertTrue(ImageDetailResource.genGroupsData(activity, -1).isEmpty());
		assertTrue(ImageDetailResource.grouplist.isEmpty());
		assertTrue(ImageDetailResource.hashmap.isEmpty());
	}

	@Test
	public void fullPagesDropTheirCutOffGroup() {
		ImageDb.getInstance(app).beginTransaction();
		group(100, 5, 0, 2);
		group(200, 360, 0, 2);
		group(300, 50, 0, 2);
		ImageDb.getInstance(app).setTransactionSuccessful();
		ImageDb.getInstance(app).endTransaction();

		// With no group chosen, the list stops after group 300's 50 images. Group 200's 360 images
		// are dropped whole rather than cut, and group 100 after it does not appear.
		assertEquals(50, ImageDetailResource.genGroupsData(activity, 0).size());
		assertEquals("300@0x50=0", runs());
		assertFalse(ImageDetailResource.hashmap.containsKey(200L));

		// Choosing group 100 builds a page around it instead: group 200's 360 images, then group
		// 100's 5, 365 in all, with group 100 starting at 360 and curindex pointing there.
		List<ImageDetailWrapper> around = ImageDetailResource.genGroupsData(activity, 100);
		assertEquals(365, around.size());
		assertEquals("200@0x360=0 100@360x5=1", runs());
		assertEquals(360, ImageDetailResource.curindex);
		assertEquals("200/1", images(around.subList(0, 1)));
		assertEquals("100/1", images(around.subList(360, 361)));
	}

	@Test
	public void wrapperUrlsKeepTheSlashAndTheExtensionDot() {
		ImageDetailWrapper image = new ImageDetailWrapper();
		image.imageurl = "http://imageapp.example/pics/1003/1.jpg";
		assertEquals("http://imageapp.example/pics/1003/n1.jpg", image.imageUrl());
		assertEquals("http://imageapp.example/pics/1003/1_130_87.jpg", image.thumbUrl());
		assertEquals("http://imageapp.example/pics/1003/share_1.jpg", image.shareUrl());
		assertEquals("http://imageapp.example/pics/1004/2_130_87.jpg", image.thumbUrl("http://imageapp.example/pics/1004/2.jpg"));
		ImageGroupWrapper group = new ImageGroupWrapper();
		group.share_image_url = "http://imageapp.example/pics/1003/share_1003.jpg";
		assertEquals("http://imageapp.example/pics/1003/wx_share_1003.jpg", group.weixinShareUrl());
		assertEquals("http://imageapp.example/pics/1003/wb_share_1003.jpg", group.weiboShareUrl());
	}
}
