/*
 * Reads image groups with group_status 2 from ImageDb, up to 1000 per call, and fits each
 * thumbnail to the cell width held by GroupsActivity. genNewData lists top-flagged groups first,
 * then the rest newest first. genOldData lists untopped groups created before a given time, newest
 * first. The activity passed in must be a GroupsActivity, or the cast throws ClassCastException.
 */
package com.zenmenix.caixinimage.common;

import android.app.Activity;
import android.database.Cursor;

import com.zenmenix.caixinimage.storage.ImageDb;
import com.zenmenix.caixinimage.ui.GroupsActivity;

import java.util.ArrayList;
import java.util.List;

public class ImgGroupResource {
	
	final static int limited = 1000;

	public static List<ImageGroupWrapper> genNewData(Activity activity, int created) {
		GroupsActivity groupsActivity = (GroupsActivity) activity;
		List<ImageGroupWrapper> data = new ArrayList<ImageGroupWrapper>();
		Cursor cursor = ImageDb.getInstance(activity).query("select group_index,group_id,group_title,group_detail,thumb_url,thumb_width,thumb_height,item_count,share_url,created,last_updated,group_status,share_image_url,top_flag,extend_flag from image_group where group_status=2 order by top_flag desc,created desc limit "+(limited));
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){					
			ImageGroupWrapper  iw = new ImageGroupWrapper();
			 
			iw.group_index = cursor.getLong(0);
			iw.group_id = cursor.getLong(1);
			iw.group_title = cursor.getString(2);
			iw.group_detail = cursor.getString(3);
			iw.thumb_url = cursor.getString(4);
			iw.thumb_width = cursor.getInt(5);
			iw.thumb_height = cursor.getInt(6);
			// scale the thumbnail to the grid item width
			float offset = (float)groupsActivity.itemwidth / iw.thumb_width;
			// Example: an itemwidth of 360 and a stored 720x480 thumbnail give offset 0.5, height
			// floor(240.0) = 240 and width 360. A stored width of 0 makes offset infinite, so a
			// positive height is cast to Integer.MAX_VALUE.
			iw.thumb_height = (int)(Math.floor(iw.thumb_height *offset));
			iw.thumb_width = groupsActivity.itemwidth;
			iw.item_count = cursor.getInt(7);
			iw.share_url = cursor.getString(8);
			iw.created = cursor.getInt(9);
			iw.last_updated = cursor.getInt(10);
			iw.group_status = cursor.getInt(11);
			iw.share_image_url = cursor.getString(12);	
			iw.top_flag = cursor.getInt(13);
			iw.extend_flag = cursor.getInt(14);
			
			data.add(iw);
			cursor.moveToNext();
		}
		cursor.close();
		return data;
    }
	
	/**
	 * created is an exclusive upper bound on the created column. Top-flagged groups are left out,
	 * since genNewData already lists them at the head of its result.
	 */
	public static List<ImageGroupWrapper> genOldData(Activity activity, int created) {
		GroupsActivity groupsActivity = (GroupsActivity) activity;
		List<ImageGroupWrapper> data = new ArrayList<ImageGroupWrapper>();
		ImageDb imagedb = ImageDb.getInstance(activity);
		Cursor cursor = imagedb.query("select group_index,group_id,group_title,group_detail,thumb_url,thumb_width,thumb_height,item_count,share_url,created,last_updated,group_status,share_image_url,top_flag,extend_flag from image_group where group_status=2 and top_flag=0 and created < "+created+" order by created desc"+" limit "+(limited));
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){					
			ImageGroupWrapper  iw = new ImageGroupWrapper();
			 
			iw.group_index = cursor.getLong(0);
			iw.group_id = cursor.getLong(1);
			iw.group_title = cursor.getString(2);
			iw.group_detail = cursor.getString(3);
			iw.thumb_url = cursor.getString(4);
			iw.thumb_width = cursor.getInt(5);
			iw.thumb_height = cursor.getInt(6);
			// Same width fitting as in genNewData.
			float offset = (float)groupsActivity.itemwidth / iw.thumb_width;
			iw.thumb_height = (int)(Math.floor(iw.thumb_height *offset));
			iw.thumb_width = groupsActivity.itemwidth;
			iw.item_count = cursor.getInt(7);
			iw.share_url = cursor.getString(8);
			iw.created = cursor.getInt(9);
			iw.last_updated = cursor.getInt(10);
			iw.group_status = cursor.getInt(11);
			iw.share_image_url = cursor.getString(12);
			iw.top_flag = cursor.getInt(13);			
			iw.extend_flag = cursor.getInt(14);
			data.add(iw);
			cursor.moveToNext();
		}
		cursor.close();
		return data;
    }
	
	
}
