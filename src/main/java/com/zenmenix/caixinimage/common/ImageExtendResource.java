/*
 * Loads the extend_article rows of one image group from ImageDb, ordered by sort ascending. Title,
 * author, summary and content pass through ToDBC, while time, source and url are stored as read.
 * Each call also resets curindex to 0 and empties grouplist and hashmap.
 */
package com.zenmenix.caixinimage.common;

import android.app.Activity;
import android.database.Cursor;

import com.zenmenix.caixinimage.storage.ImageDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageExtendResource {
	private final static int limited = 300;
	private final static int page_items_maxcnt = 100;
	public  static int curindex = 0;
	public  static ArrayList<ImageDetailGroupWrapper> grouplist = new ArrayList<ImageDetailGroupWrapper>();
	public  static HashMap<Long,Integer> hashmap = new HashMap<Long,Integer>();
	
	
	/**
	 * Same conversion as ImageDetailResource.ToDBC: codes 65281 to 65374 drop by 65248, 12288
	 * becomes a space, and a null input throws.
	 */
	public static String ToDBC(String input) {  
        char[] c = input.toCharArray();  
        for (int i = 0; i< c.length; i++) {  
            if (c[i] == 12288) {  
                c[i] = (char) 32;   
                continue;  
            }if (c[i]> 65280&& c[i]< 65375)  
                c[i] = (char) (c[i] - 65248);  
        }  
        return new String(c);  
    }
	
	
	public static List<ImageExtendWrapper> genExtendData(Activity activity, long groupid) {
		List<ImageExtendWrapper> data = new ArrayList<ImageExtendWrapper>();
		ImageDb imagedb = ImageDb.getInstance(activity);
		curindex = 0;
		// A group id of 0 or below skips the query and returns an empty list.
		if(groupid > 0){
			Cursor cursor = imagedb.query("select article_id,group_id,title,author,summary,content,created,sort,time,source,url from extend_article where group_id="+groupid+" order by sort asc");
			cursor.getCount();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){					
				ImageExtendWrapper  iw = new ImageExtendWrapper();
				 
				iw.article_id = cursor.getLong(0);
				iw.group_id = cursor.getLong(1);
				iw.title = ToDBC(cursor.getString(2));
				iw.author = ToDBC(cursor.getString(3));
				iw.summary = ToDBC(cursor.getString(4));
				iw.content = ToDBC(cursor.getString(5));
				iw.created = cursor.getInt(6);
				iw.sort = cursor.getInt(7);
				iw.time = cursor.getString(8);
				iw.source = cursor.getString(9);
				iw.url = cursor.getString(10);
				data.add(iw);
				cursor.moveToNext();
			}
			cursor.close();

		}
		hashmap.clear();
		grouplist.clear();
		return data;		
    }
	
}
