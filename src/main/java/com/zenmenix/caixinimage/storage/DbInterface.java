/*
 * Loads image galleries from a server into the local SQLite tables image_group, image_detail and
 * extend_article through the shared ImageDb. initData downloads a zip archive, sends its
 * groups.json entry to initGroups and other entries whose names contain .json to initDetails, all
 * inside one transaction that commits only after the whole archive is read. insertData fetches a
 * JSON document over HTTP and hands the response to insertDb, which replaces each listed group
 * with its images and articles in its own transaction. insertNewData and insertOldData build that
 * request from the newest last_updated or oldest created group already stored. Progress codes 1, 2
 * and 3 go to AppStart.processHandler when it is set.
 */
package com.zenmenix.caixinimage.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenmenix.caixinimage.AppStart;
import com.zenmenix.caixinimage.CXIApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DbInterface {

	private Context mContext;
	private CXIApplication appContext;
	/**
	 * Process-wide singleton from ImageDb.getInstance; every statement and transaction in this
	 * class runs on it.
	 */
	private ImageDb db = null;
	
	public DbInterface(Context context){
		mContext = context;
		// The cast requires the application object to be a CXIApplication, which supplies
		// isNetworkConnected and the initdata property.
		appContext = (CXIApplication)mContext.getApplicationContext();
	    db = ImageDb.getInstance(mContext);
	}
	
	/**
	 * Inserts or replaces one image_group row per array element and, for a group whose articles
	 * array is non-empty, writes each article to extend_article. Returns the number of groups, not
	 * articles: 3 groups carrying 5 articles give 3. Bind indexes follow the column order of the
	 * SQL compiled in initData, so both must change together.
	 */
	private int initGroups(SQLiteStatement insert, SQLiteStatement extend, String json) {
		int ret = 0;
		try {
			JSONArray groupsObject = JSON.parseArray(json);
			for(int i=0;i<groupsObject.size();i++){
				JSONObject groupObject = groupsObject.getJSONObject(i);

				insert.bindLong(1, groupObject.getLong("group_id"));
				insert.bindString(2, groupObject.getString("group_title"));
				insert.bindString(3, groupObject.getString("group_detail"));
				insert.bindString(4, groupObject.getString("thumb_url"));
				insert.bindLong(5, groupObject.getLong("thumb_width"));
				insert.bindLong(6, groupObject.getLong("thumb_height"));
				insert.bindLong(7, groupObject.getLong("item_count"));
				insert.bindString(8, groupObject.getString("share_url"));
				insert.bindLong(9, groupObject.getLong("created"));
				insert.bindLong(10, groupObject.getLong("last_updated"));
				insert.bindLong(11, groupObject.getLong("group_status"));
				insert.bindString(12, groupObject.getString("share_image_url"));
				insert.bindLong(13, groupObject.getLong("top_flag"));
				// extend_flag is 1 only when articles exists and has at least one element; a
				// missing or empty array gives 0.
				int extend_flag=0;
				JSONArray arrayArticle = groupObject.getJSONArray("articles");
				if(arrayArticle!=null&&arrayArticle.size()>0){
					extend_flag = 1;
				}
				insert.bindLong(14, extend_flag);
				
				insert.execute();
				insert.clearBindings();
				
				if(arrayArticle!=null&&arrayArticle.size()>0){
					for(int j=0;j<arrayArticle.size();j++){
						JSONObject articleObject = arrayArticle.getJSONObject(j);
						
						extend.bindLong(1, articleObject.getLong("article_id"));
						extend.bindLong(2, articleObject.getLong("group_id"));
						extend.bindString(3,  articleObject.getString("title"));
						extend.bindString(4,  articleObject.getString("author"));
						extend.bindString(5,  articleObject.getString("summary"));
						extend.bindString(6,  articleObject.getString("content"));
						extend.bindLong(7, articleObject.getLong("created"));
						extend.bindLong(8, articleObject.getLong("sort"));
						extend.bindString(9,  articleObject.getString("time"));
						extend.bindString(10,  articleObject.getString("source"));
						extend.bindString(11,  articleObject.getString("url"));
						
						extend.execute();
						extend.clearBindings();
						
					}
				}
				groupObject.clear();
				ret++;
			}
		
		} catch (Exception e) {
			String msg = e.getMessage();
			Log.e("bulkInsert:", msg == null ? "bulkInsert failed" : msg);
			// initData then rolls the whole archive back and reports 0.
			throw new IllegalStateException(e);
		}
		return ret;
	}
	
	/**
	 * Inserts or replaces one image_detail row per array element and returns how many were
	 * written. On any failure it logs, sets the initdata application property to "0" and rethrows,
	 * so initData commits nothing from the archive.
	 */
	private int initDetails(SQLiteStatement insert, String json) {
		try {
			int ret = 0;
			JSONArray detailsObject = JSON.parseArray(json);
			for(int i=0;i<detailsObject.size();i++){
				JSONObject detailObject = detailsObject.getJSONObject(i);
				
				insert.bindLong(1, detailObject.getLong("image_id"));
				insert.bindLong(2, detailObject.getLong("group_id"));
				insert.bindString(3, detailObject.getString("image_title"));
				insert.bindString(4, detailObject.getString("image_detail"));
				insert.bindLong(5, detailObject.getLong("image_index"));
				insert.bindString(6, detailObject.getString("image_url"));
				insert.bindLong(7, detailObject.getLong("image_width"));
				insert.bindLong(8, detailObject.getLong("image_height"));
				insert.bindLong(9, detailObject.getLong("created"));
				insert.bindLong(10, detailObject.getLong("last_updated"));
				insert.bindLong(11, detailObject.getLong("group_status"));
				insert.bindLong(12, detailObject.getLong("top_flag"));
				insert.bindLong(13, detailObject.getLong("extend_flag"));
				insert.bindString(14, detailObject.getString("share_image_url"));

				insert.execute();
				insert.clearBindings();
				detailObject.clear();
				ret++;
			}
			return ret;
		} catch (Exception e) {
			String msg = e.getMessage();
			Log.e("bulkInsert:", msg == null ? "bulkInsert failed" : msg);
			e.printStackTrace();
			appContext.setProperty("initdata", "0");
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Posts the progress code to AppStart.processHandler; with no handler registered the update is
	 * dropped.
	 */
	private void showLoadStatus(int what){
		if(AppStart.processHandler!=null){
			Message msg = Message.obtain(AppStart.processHandler, what);
			AppStart.processHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns groups plus detail rows loaded from the archive: groups.json with 4 groups and one
	 * other .json file with 20 images give 24. Returns 0 when there is no network, and 0 on any
	 * failure, in which case nothing from the archive is committed.
	 */
	public int initData(String url) throws IOException{
		int ret = 0;
		InputStream in = null;
		boolean dataReaded=false;
		try {
			final int BUFFER_SIZE = 8192;
			if(appContext.isNetworkConnected()){
				showLoadStatus(1);
				//read zip data
				byte[] buf = new byte[BUFFER_SIZE]; 
				// Holds one whole entry at a time, because the JSON parsers need the complete text
				// of a file.
				ByteArrayOutputStream fos = new ByteArrayOutputStream(65536);

				URL u = new URL(url);  
	            HttpURLConnection c = (HttpURLConnection) u.openConnection();  
	            // Only connecting is bounded, at 10 seconds; no read timeout is set here.
	            c.setConnectTimeout(10000);
	            c.setRequestMethod("GET");
	            c.connect();
	            in = c.getInputStream();
	            showLoadStatus(2);
				
				ZipInputStream zis = new ZipInputStream(in);
				SQLiteStatement insertgroup = db.compileStatement("INSERT OR REPLACE INTO image_group " +
						"(group_id,group_title,group_detail,thumb_url,thumb_width,thumb_height,item_count,share_url," +
						"created,last_updated,group_status,share_image_url,top_flag, extend_flag) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO image_detail " +
						"(image_id,group_id,image_title,image_detail,image_index,image_url,image_width,image_height," +
						"created,last_updated,group_status,top_flag, extend_flag, share_image_url) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				SQLiteStatement extend = db.compileStatement("INSERT OR REPLACE INTO extend_article " +
						"(article_id,group_id,title,author,summary,content,created,sort,time,source,url) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?)");
				// One transaction spans every entry, so a failure in any file also rolls back rows
				// written from earlier files.
				db.beginTransaction();
				while (true){
					ZipEntry ze = zis.getNextEntry();
					if(ze==null)
						break;
					String name = ze.getName();
					// Empty names and directory entries are skipped, but still closed below.
					if (name.length()>0&&(!ze.isDirectory())){
						// Reset per entry so the previous file's bytes do not prefix the next one.
						fos.reset();
						while(true){
							int read = zis.read(buf, 0, BUFFER_SIZE);
							if(read==-1)
								break;
							fos.write(buf, 0, read);
		           		}
						// Any name containing groups.json, in any folder, goes to initGroups; this
						// test comes first because such names also contain .json. Remaining names
						// without .json are ignored.
						if(name.lastIndexOf("groups.json")>=0){
							// toString decodes the bytes with the platform's default charset.
							ret += initGroups(insertgroup,extend,fos.toString());
						}else if(name.lastIndexOf(".json")>=0){
							ret += initDetails(insert,fos.toString());
						}
					}
					zis.closeEntry();
				}
	            fos.close();
	            in.close();
	            zis.close();
	            // Set only after the last entry, so the finally block commits solely on a complete
	            // read.
	            dataReaded=true;
	            showLoadStatus(3);
			}
		}catch(Throwable e){
			// Parse errors rethrown by initGroups or initDetails end up here as well, and the
			// partial count is dropped.
			ret = 0;
			e.printStackTrace();
		}finally{
            // ImageDb.endTransaction does nothing when no transaction is open, which covers the
            // offline path and failures before beginTransaction.
            if(db!=null){
            	if(dataReaded)
            		db.setTransactionSuccessful();
    			db.endTransaction();
            }
		}
		return ret;
	}

	/**
	 * Always returns 0; rows are written later by insertDb from the response callback, and only
	 * onSuccess is handled, so a failed request leaves the tables as they were.
	 */
	public int insertData(String url) throws IOException{
			showLoadStatus(1);
			
			// A background task waits here until the rows are stored; the main thread does not block.
			AsyncHttpClient client = Looper.myLooper() == Looper.getMainLooper() ? new AsyncHttpClient() : new SyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
			   @Override
			   public void onSuccess(String response) {
				   insertDb(db, response);
			   }
			});
			return 0;
	}

	/**
	 * For each entry in the response's groups field, inserts or replaces the image_group row,
	 * deletes that group's image_detail and extend_article rows, then writes its images and
	 * articles again. Returns images plus groups: 2 groups with 5 and 3 images give 10.
	 */
	private int insertDb(ImageDb db, String json) {
		int ret = 0;
		try {
			showLoadStatus(2);
			JSONObject grpObject = JSON.parseObject(json);
			JSONArray groupsObject = JSON.parseArray(grpObject.getString("groups"));
			// An exception inside skips setTransactionSuccessful, so the finally block rolls back
			// every group from this response.
			db.beginTransaction();
			try {
				SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO image_group " +
						"(group_id,group_title,group_detail,thumb_url,thumb_width,thumb_height,item_count,share_url," +
						"created,last_updated,group_status,share_image_url,top_flag,extend_flag) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				SQLiteStatement deleteDetail = db.compileStatement("delete from image_detail where group_id =?");
				SQLiteStatement insertDetail = db.compileStatement("INSERT OR REPLACE INTO image_detail " +
						"(image_id,group_id,image_title,image_detail,image_index,image_url,image_width,image_height," +
						"created,last_updated,group_status,top_flag,extend_flag,share_image_url) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				SQLiteStatement deleteExtend = db.compileStatement("delete from extend_article where group_id =?");
				SQLiteStatement insertExtend = db.compileStatement("INSERT OR REPLACE INTO extend_article " +
						"(article_id,group_id,title,author,summary,content,created,sort,time,source,url) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?)");

				for(int i=0;i<groupsObject.size();i++){
					JSONObject groupObject = groupsObject.getJSONObject(i);
					insert.bindLong(1, groupObject.getLong("group_id"));
					insert.bindString(2, groupObject.getString("group_title"));
					insert.bindString(3, groupObject.getString("group_detail"));
					insert.bindString(4, groupObject.getString("thumb_url"));
					insert.bindLong(5, groupObject.getLong("thumb_width"));
					insert.bindLong(6, groupObject.getLong("thumb_height"));
					insert.bindLong(7, groupObject.getLong("item_count"));
					insert.bindString(8, groupObject.getString("share_url"));
					insert.bindLong(9, groupObject.getLong("created"));
					insert.bindLong(10, groupObject.getLong("last_updated"));
					insert.bindLong(11, groupObject.getLong("group_status"));
					insert.bindString(12, groupObject.getString("share_image_url"));
					insert.bindLong(13, groupObject.getLong("top_flag"));
					// Articles are parsed from the field's string into a separate array, which
					// stays usable after groupObject is cleared below.
					JSONArray arrayArticle = JSON.parseArray(groupObject.getString("articles"));
					if(arrayArticle!=null&&arrayArticle.size()>0)
						insert.bindLong(14, 1);
					else
						insert.bindLong(14, 0);
					insert.execute();
					insert.clearBindings();
					
					// Deleting by group_id removes images and articles the server no longer lists;
					// INSERT OR REPLACE alone would keep them.
					deleteDetail.bindLong(1, groupObject.getLong("group_id"));
					deleteDetail.execute();
					deleteDetail.clearBindings();
					deleteExtend.bindLong(1, groupObject.getLong("group_id"));
					deleteExtend.execute();
					deleteExtend.clearBindings();
					
					JSONArray detailsObject = JSON.parseArray(groupObject.getString("images"));
					for(int j=0;j<detailsObject.size();j++){
						JSONObject detailObject = detailsObject.getJSONObject(j);
						insertDetail.bindLong(1, detailObject.getLong("image_id"));
						// This group_id comes from the image object itself, not from the group
						// being replaced.
						insertDetail.bindLong(2, detailObject.getLong("group_id"));
						insertDetail.bindString(3, detailObject.getString("image_title"));
						insertDetail.bindString(4, detailObject.getString("image_detail"));
						insertDetail.bindLong(5, detailObject.getLong("image_index"));
						insertDetail.bindString(6, detailObject.getString("image_url"));
						insertDetail.bindLong(7, detailObject.getLong("image_width"));
						insertDetail.bindLong(8, detailObject.getLong("image_height"));
						insertDetail.bindLong(9, detailObject.getLong("created"));
						insertDetail.bindLong(10, detailObject.getLong("last_updated"));
						insertDetail.bindLong(11, detailObject.getLong("group_status"));
						insertDetail.bindLong(12, detailObject.getLong("top_flag"));
						insertDetail.bindLong(13, detailObject.getLong("extend_flag"));
						insertDetail.bindString(14, detailObject.getString("share_image_url"));
						insertDetail.execute();
						insertDetail.clearBindings();
						
						detailObject.clear();
						ret++;
					}
					
					groupObject.clear();
					if(arrayArticle!=null&&arrayArticle.size()>0){
						for(int k=0;k<arrayArticle.size();k++){
							JSONObject articleObject = arrayArticle.getJSONObject(k);
							insertExtend.bindLong(1, articleObject.getLong("article_id"));
							insertExtend.bindLong(2, articleObject.getLong("group_id"));
							insertExtend.bindString(3,  articleObject.getString("title"));
							insertExtend.bindString(4,  articleObject.getString("author"));
							insertExtend.bindString(5,  articleObject.getString("summary"));
							insertExtend.bindString(6,  articleObject.getString("content"));
							insertExtend.bindLong(7, articleObject.getLong("created"));
							insertExtend.bindLong(8, articleObject.getLong("sort"));
							insertExtend.bindString(9,  articleObject.getString("time"));
							insertExtend.bindString(10,  articleObject.getString("source"));
							insertExtend.bindString(11,  articleObject.getString("url"));
							
							insertExtend.execute();
							insertExtend.clearBindings();
							articleObject.clear();
						}
					}
					ret++;
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				String msg = e.getMessage(); 
				Log.e("bulkInsert:", msg==null?"bulkInsert failed":msg);
			} finally {
				db.endTransaction();
			}
			// Sent after the transaction ends, whether it committed or rolled back.
			showLoadStatus(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Requests groups updated after the newest stored last_updated; with an empty image_group
	 * table the query has no row and the parameter stays Integer.MAX_VALUE.
	 */
	public int insertNewData() throws IOException{
		long groupnewest = Integer.MAX_VALUE;
		Cursor cursor = db.query("select last_updated  from image_group order by last_updated desc limit 1");
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			groupnewest = cursor.getLong(0);
		}
		cursor.close();
		String url = "http://gallery.example/image/android/latest_list.php?v=2.0&channel=main&last_updated="+groupnewest;
        return insertData(url);
	}

	/**
	 * Requests up to 50 groups older than the oldest stored created value, from offset 0; if the
	 * cursor has no row the value stays 0.
	 */
	public int insertOldData() throws IOException{
		int limited = 50;
		long groupoldest = 0;
		Cursor cursor = db.query("select min(created) from image_group");
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			groupoldest = cursor.getLong(0);
		}
		cursor.close();
		String url = "http://gallery.example/image/android/next_list.php?v=2.0&channel=main&created="+groupoldest+"&start=0&count="+limited;  
        return insertData(url);
	}
	
	/**
	 * Runs the three deletes one by one with no transaction, so an exception stops at the failing
	 * delete and leaves later tables untouched.
	 */
	public void deleteAllData() {
		try {
			SQLiteStatement deleteDetail = db.compileStatement("delete from image_detail");
			deleteDetail.execute();
			deleteDetail.clearBindings();
			SQLiteStatement deleteGroup = db.compileStatement("delete from image_group");
			deleteGroup.execute();
			deleteGroup.clearBindings();
			SQLiteStatement deleteExtend = db.compileStatement("delete from extend_article");
			deleteExtend.execute();
			deleteExtend.clearBindings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the extend_flag and share_image_url columns that the inserts in this class bind. The
	 * ALTERs run in order, and an exception, such as one for a column that already exists, skips
	 * those after it.
	 */
	public void updateTo2() {
		try {
			SQLiteStatement alterDetail = db.compileStatement("alter table image_detail add extend_flag INTEGER");
			alterDetail.execute();
			alterDetail.clearBindings();
			SQLiteStatement alterShare = db.compileStatement("alter table image_detail add share_image_url VARCHAR(200)");
			alterShare.execute();
			alterShare.clearBindings();
			SQLiteStatement alterGroup = db.compileStatement("alter table image_group add extend_flag INTEGER");
			alterGroup.execute();
			alterGroup.clearBindings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
