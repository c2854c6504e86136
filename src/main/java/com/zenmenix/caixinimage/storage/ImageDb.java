/*
 * Keeps one process-wide SQLite connection to cximage.rdb, seeded on first use by copying the
 * bundled asset of the same name into the app's databases folder. getInstance builds and opens the
 * instance once, and the thin wrappers pass SQL, statements and transaction calls straight to the
 * open connection.
 */
package com.zenmenix.caixinimage.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDb {
	private static final String TAG = ImageDb.class.getSimpleName();

	static Context mContext;
	public static final int DB_VERSION = 3;
	private String mDBName = "cximage.rdb";
	private String mDBPath = "/data/data/";

	private SQLiteDatabase mSQLiteDB;

	public ImageDb(Context context) {
		mContext = context;
	}

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully opened instance to
	 * other threads.
	 */
	private static volatile ImageDb imagedb;

	public static ImageDb getInstance(Context context) {
		if (imagedb == null) {// Single Checked
			synchronized (ImageDb.class) {
				if (imagedb == null)// Double Checked
				{
					imagedb = new ImageDb(context).open();
				}
			}
		}
		return imagedb;
	}

	/**
	 * Returns null and only logs when the file cannot be opened.
	 */
	private static SQLiteDatabase openDB(String file) {
		SQLiteDatabase database = null;
		int flag = 0;

		flag |= SQLiteDatabase.CREATE_IF_NECESSARY;
		flag |= SQLiteDatabase.NO_LOCALIZED_COLLATORS;

		try {
			database = SQLiteDatabase.openDatabase(file, null, flag);
		} catch (Throwable t) {
			Log.e("tag", "openDatabase error:" + t.getMessage());
		}

		return database;
	}

	public ImageDb open() {
		// Appends to the stored path, giving /data/data/<package>/databases/.
		mDBPath = mDBPath + mContext.getPackageName() + "/databases/";
		if (!new File(mDBPath + mDBName).exists()) {
			File file = new File(mDBPath);
			if (!file.exists()) { // create database directory
				file.mkdir();
			}
			// copy database file to the directory
			try {
				InputStream is = mContext.getResources().getAssets()
						.open(mDBName);
				OutputStream os = new FileOutputStream(mDBPath + mDBName);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.flush();
				os.close();
				is.close();
			} catch (Exception e) {
				// A partial copy is removed, so the next open copies the database again.
				new File(mDBPath + mDBName).delete();
				throw new IllegalStateException("cannot copy " + mDBName, e);
			}
		}

		mSQLiteDB = openDB(mDBPath + mDBName);

		return this;
	}

	public void close() {
		mSQLiteDB.close();
		// Clearing the singleton makes the next getInstance open a new connection.
		imagedb=null;
	}

	public SQLiteStatement compileStatement(String sql) {
		return mSQLiteDB.compileStatement(sql);
	}

	public void beginTransaction() {
		mSQLiteDB.beginTransaction();
	}

	public void endTransaction() {
		// Guarded so callers can end a transaction they never began, as initData's finally block
		// does after an early failure.
		if (mSQLiteDB.inTransaction()) {
			mSQLiteDB.endTransaction();
		}
	}

	public void setTransactionSuccessful() {
		mSQLiteDB.setTransactionSuccessful();
	}

	public Cursor query(String sqlstr) {
		return mSQLiteDB.rawQuery(sqlstr, null);
	}

	public void execsql(String sqlstr) {
		mSQLiteDB.execSQL(sqlstr);
	}
}
