/*
 * Builds flat lists of detail images from the image_detail table of ImageDb, for groups with
 * group_status 2. genGroupsData assembles a list around a requested group, then indexes it into
 * the static grouplist and hashmap and sets curindex. Callers therefore read those fields after
 * the call, and the next call overwrites them. genData takes the group id from an item, and
 * genGroupsDataByPages reads fixed pages without touching that shared state.
 */
package com.zenmenix.caixinimage.common;

import android.app.Activity;
import android.database.Cursor;

import com.zenmenix.caixinimage.storage.ImageDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageDetailResource {
	private final static int limited = 300;
	private final static int page_items_maxcnt = 100;
	/**
	 * Set by genGroupsData. It is 0 when the group id is 0 or below; otherwise it is the list
	 * position where rows with group_id at or below the requested id begin.
	 */
	public  static int curindex = 0;
	/**
	 * One entry per consecutive run of equal groupid in the last list genGroupsData built. hashmap
	 * maps each group id to its position in grouplist.
	 */
	public  static ArrayList<ImageDetailGroupWrapper> grouplist = new ArrayList<ImageDetailGroupWrapper>();
	public  static HashMap<Long,Integer> hashmap = new HashMap<Long,Integer>();
	
	
	/**
	 * Subtracts 65248 from characters 65281 through 65374, so 65313 becomes 65 ('A'), and turns
	 * 12288 into a plain space (32). Every other character is kept. A null input throws
	 * NullPointerException, so a null text column fails the whole load.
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
	
	
	/**
	 * Reads pages of 1000 rows through limit and offset, so pageno 2 reads rows 2000 to 2999. A
	 * negative pageno returns an empty list without querying.
	 */
	public static List<ImageDetailWrapper> genGroupsDataByPages(Activity activity, long pageno) {
		List<ImageDetailWrapper> data = new ArrayList<ImageDetailWrapper>();
		ImageDb imagedb = ImageDb.getInstance(activity);
		long PAGELIMIT = 1*1000;
		
		if (pageno >= 0) {
			Cursor cursor = imagedb.query("select image_id,image_index,image_title,image_detail,image_width,image_height,created,last_updated,group_id,image_url,extend_flag,share_image_url from image_detail where group_status=2  order by top_flag desc,group_id desc,image_index asc limit "+PAGELIMIT + " offset " + (PAGELIMIT*pageno));
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){					
				ImageDetailWrapper  iw = new ImageDetailWrapper();
				 
				iw.imageid = cursor.getLong(0);
				iw.index = cursor.getLong(1);
				iw.title = ToDBC(cursor.getString(2));
				iw.detail = ToDBC(cursor.getString(3));
				iw.width = cursor.getInt(4);
				iw.height = cursor.getInt(5);
				iw.created = cursor.getInt(6);
				iw.updated = cursor.getInt(7);
				iw.groupid = cursor.getInt(8);
				iw.imageurl = cursor.getString(9);
				iw.extend_flag = cursor.getInt(10);
				iw.share_image_url=cursor.getString(11);

				data.add(iw);
				cursor.moveToNext();
			}
			cursor.close();
			return data;			
		}
		return data;
    }
	
	/**
	 * With a group id of 0 the list is the first 400 rows in display order. With a positive id it
	 * is the top-flagged rows, then up to 400 rows of groups above groupid, then up to 400 rows
	 * from groupid downward. A negative id gives an empty list.
	 */
	public static List<ImageDetailWrapper> genGroupsData(Activity activity, long groupid) {
		List<ImageDetailWrapper> data = new ArrayList<ImageDetailWrapper>();
		ImageDb imagedb = ImageDb.getInstance(activity);
		curindex = 0;
		if(groupid == 0){
			Cursor cursor = imagedb.query("select image_id,image_index,image_title,image_detail,image_width,image_height,created,last_updated,group_id,image_url,extend_flag,share_image_url from image_detail where group_status=2 and group_id >"+groupid+" order by top_flag desc,group_id desc,image_index asc limit "+(400));
			int getcnt = cursor.getCount();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){					
				ImageDetailWrapper  iw = new ImageDetailWrapper();
				 
				iw.imageid = cursor.getLong(0);
				iw.index = cursor.getLong(1);
				iw.title = ToDBC(cursor.getString(2));
				iw.detail = ToDBC(cursor.getString(3));
				iw.width = cursor.getInt(4);
				iw.height = cursor.getInt(5);
				iw.created = cursor.getInt(6);
				iw.updated = cursor.getInt(7);
				iw.groupid = cursor.getInt(8);
				iw.imageurl = cursor.getString(9);
				iw.extend_flag = cursor.getInt(10);
				iw.share_image_url=cursor.getString(11);
				data.add(iw);
				cursor.moveToNext();
			}
			cursor.close();
			// a full page may end in a cut-off group, so drop that last group
			if(getcnt == 400){
				long grpid = data.get(data.size() - 1).groupid;
				// The loop stops at i > 0, so the first row stays even when all 400 rows belong to
				// one group.
				for(int i = (data.size() - 1); i > 0 && grpid == data.get(i).groupid;i--){
					data.remove(i);
				}
			}
		}
		if(groupid > 0){
			// Querying in ascending order makes the limit keep the groups nearest above groupid.
			// Inserting each row at position 0 reverses them into group id descending, image index
			// ascending order.
			Cursor cursor = imagedb.query("select image_id,image_index,image_title,image_detail,image_width,image_height,created,last_updated,group_id,image_url,extend_flag,share_image_url from image_detail where top_flag=0 and group_status=2  and group_id >"+groupid+" order by group_id asc,image_index desc limit "+(400));
			curindex = cursor.getCount();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){					
				ImageDetailWrapper  iw = new ImageDetailWrapper();
				 
				iw.imageid = cursor.getLong(0);
				iw.index = cursor.getLong(1);
				iw.title = ToDBC(cursor.getString(2));
				iw.detail = ToDBC(cursor.getString(3));
				iw.width = cursor.getInt(4);
				iw.height = cursor.getInt(5);
				iw.created = cursor.getInt(6);
				iw.updated = cursor.getInt(7);
				iw.groupid = cursor.getInt(8);
				iw.imageurl = cursor.getString(9);
				iw.extend_flag = cursor.getInt(10);
				iw.share_image_url=cursor.getString(11);
				data.add(0,iw);
				cursor.moveToNext();
			}
			cursor.close();
			// A full read may have cut off the highest group, which now sits at the front. Up to
			// page_items_maxcnt (100) of its rows are removed, and curindex drops by one for each
			// removal.
			if(curindex == 400){
				long grpid = data.get(0).groupid;
				for(int i = 0; i < page_items_maxcnt && grpid == data.get(0).groupid;i++){
					data.remove(0);
					curindex--;
				}
			}
			// Top-flagged rows have no limit and are inserted in query order ahead of everything,
			// so curindex grows by their count.
			cursor = imagedb.query("select image_id,image_index,image_title,image_detail,image_width,image_height,created,last_updated,group_id,image_url,extend_flag,share_image_url from image_detail where top_flag>0 and group_status=2  order by top_flag desc,group_id desc,image_index asc ");
			curindex += cursor.getCount();
			int index = 0;
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){					
				ImageDetailWrapper  iw = new ImageDetailWrapper();
				 
				iw.imageid = cursor.getLong(0);
				iw.index = cursor.getLong(1);
				iw.title = ToDBC(cursor.getString(2));
				iw.detail = ToDBC(cursor.getString(3));
				iw.width = cursor.getInt(4);
				iw.height = cursor.getInt(5);
				iw.created = cursor.getInt(6);
				iw.updated = cursor.getInt(7);
				iw.groupid = cursor.getInt(8);
				iw.imageurl = cursor.getString(9);
				iw.extend_flag = cursor.getInt(10);
				iw.share_image_url=cursor.getString(11);
				data.add(index,iw);
				index++;
				cursor.moveToNext();
			}
			cursor.close();
			
			// This block starts with groupid itself when that group has untopped rows, so curindex
			// then points at the group's first row.
			cursor = imagedb.query("select image_id,image_index,image_title,image_detail,image_width,image_height,created,last_updated,group_id,image_url,extend_flag,share_image_url from image_detail where top_flag=0 and group_status =2 and group_id <="+groupid +" order by group_id desc,image_index asc limit "+(400));
			int getcnt = cursor.getCount();
			cursor.moveToFirst();		
			while(!cursor.isAfterLast()){					
				ImageDetailWrapper  iw = new ImageDetailWrapper();
				 
				iw.imageid = cursor.getLong(0);
				iw.index = cursor.getLong(1);
				iw.title = ToDBC(cursor.getString(2));
				iw.detail = ToDBC(cursor.getString(3));
				iw.width = cursor.getInt(4);
				iw.height = cursor.getInt(5);
				iw.created = cursor.getInt(6);
				iw.updated = cursor.getInt(7);
				iw.groupid = cursor.getLong(8);
				iw.imageurl = cursor.getString(9);
				iw.extend_flag = cursor.getInt(10);
				iw.share_image_url=cursor.getString(11);
				data.add(iw);
				cursor.moveToNext();
			}
			// Same trimming of a possibly cut-off last group as in the groupid 0 case.
			if(getcnt == 400){
				long grpid = data.get(data.size() - 1).groupid;
				for(int i = (data.size() - 1); i > 0 && grpid == data.get(i).groupid;i--){
					data.remove(i);
				}
			}
			cursor.close();
		}
		hashmap.clear();
		grouplist.clear();
		// index consecutive runs of the same group
		if(data.size() > 0){
			// Example: group ids [5,5,3,3,3] give grouplist entries (5, index 0, count 2) and (3,
			// index 2, count 3), and hashmap {5 -> 0, 3 -> 1}. A group id that appears in two
			// separate runs maps to its later run.
			long oldgroupid = data.get(0).groupid;
			int gindex = 0;
			int cnt = 1;
			for(int i = 1; i < data.size();i++){
				long newgroupid = data.get(i).groupid;
				if(oldgroupid == newgroupid){
					cnt++;
				}else{
					ImageDetailGroupWrapper item = new ImageDetailGroupWrapper();
					item.count = cnt;
					item.index = i - cnt;
					item.groupid = oldgroupid;
					grouplist.add(item);				
					
					hashmap.put(oldgroupid, gindex);
					gindex++;
					
					oldgroupid = newgroupid;
					cnt = 1;
				}
			}
			// The last run never meets a differing id inside the loop, so it is recorded here.
			ImageDetailGroupWrapper item = new ImageDetailGroupWrapper();
			item.count = cnt;
			item.index = data.size() - cnt;
			item.groupid = oldgroupid;
			grouplist.add(item);
			hashmap.put(oldgroupid, gindex);
			return data;
		}
		return data;
		
    }
	
	/**
	 * Only item.groupid is used; the rest of the item is ignored.
	 */
	public static List<ImageDetailWrapper> genData(Activity activity, ImageDetailWrapper item) {
		long groupid = item.groupid;
		return genGroupsData(activity,groupid);
		
    }
	
	
}
