/*
 * A process-wide singleton over one private SharedPreferences store named "zenmenix" and one
 * shared Editor. It keeps login credentials, third-party account ids and names, app settings flags
 * and push-related values. getInstance must receive a non-null Context before any accessor runs,
 * because the eagerly built instance skips setup and the store is opened lazily there. Every write
 * method commits at once, and getters fall back to a per-key default when the key is absent.
 */
package com.zenmenix.caixinimage.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SharedPreferencesUtil {

	private static final String TAG = "CmccompSharedPreferences";

	private static Context mContext;
	/**
	 * Built during class initialisation while mContext is still null, so the constructor's branch
	 * is skipped and the store is actually opened by getInstance.
	 */
	private static SharedPreferencesUtil spUtil = new SharedPreferencesUtil();
	private static SharedPreferences saveInfo;
	private static SharedPreferences.Editor saveEditor;

	// 腾讯微博
	public static String TENCENT_OAUTH_TOKEN = "tencent_oauth_token";
	// 腾讯微博
	public static String TENCENT_OAUTH_TOKEN_SECRET = "tencent_oauth_token_secret";
	// 腾讯微博
	public static String TENCENT_ACCESS_TOKEN = "tencent_access_token";
	// 腾讯微博
	public static String TENCENT_OAUTH_NAME = "tencent_oauth_name";
	// 网易微博
	public static String WANGYI_OAUTH_TOKEN = "wangyi_oauth_token";
	// 网易微博
	public static String WANGYI_OAUTH_TOKEN_SECRET = "wangyi_oauth_token_secret";
	// 网易微博
	public static String WANGYI_ACCESS_TOKEN = "wangyi_access_token";
	// 网易微博
	public static String WANGYI_OAUTH_NAME = "wangyi_oauth_name";

	public static ArrayList<String> readlist = new ArrayList<String>();

	private final String VERSION = "version";

	private final String USER_NAME = "userName";

	private final String PASSWORD = "password";
	private final String IS_SAVE_PASSWORD = "isSavePassword";

	private final String START_STATION = "startStation";
	private final String FIRST_LOGIN = "first_login";
	private final String FONT_SIZE_TYPE = "font_size_type";

	private final String PICTURE_QUALITY = "picture_quality";

	private final String REQUEST_COUNT_DATE = "request_count_date";
	private final String AUTO_DOWNLOAD = "auto_download";
	private final String AUTO_UPDATE = "auto_update";
	private final String AUTO_PUSH_NEWS = "auto_push_news";
	private final String NEW_PUSH_NEWS = "push_news";
	private final String AUTO_PUSH_NEWS_ID = "auto_push_news_id";

	private final String REQUEST_ALL_LIST_DATE = "REQUEST_ALL_LIST_DATE";
	private final String ISFIRSTUSE = "isfirstuse";

	private final String SAVE_UID = "save_uid";
	private final String SAVE_USERNAME = "save_username";
	private final String SINA_UID = "sina_uid";
	private final String SINA_USERNAME = "sina_username";

	private final String PUSH_TIME = "PUSH_TIME";

	private final String SHARED_SINA_TOKEN = "shared_sina_token";
	private final String SHARED_RENREN_TOKEN = "shared_renren_token";

	private final String SHARED_KAIXIN_TOKEN = "shared_kaixin_token";

	/**
	 * Private so getInstance is the only way in; opens the store only if a Context was already
	 * recorded.
	 */
	private SharedPreferencesUtil() {

		if (mContext != null) {
			saveInfo = mContext.getSharedPreferences("zenmenix", Context.MODE_PRIVATE);
			saveEditor = saveInfo.edit();
		}
	}

	/**
	 * Each call replaces mContext, but the store and editor are created only on the first call
	 * with a non-null context and reused afterwards. If no non-null context ever arrives, saveInfo
	 * and saveEditor stay null and every accessor below fails on dereference.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {

		mContext = context;
		if (saveInfo == null && mContext != null) {
			saveInfo = mContext.getSharedPreferences("zenmenix", Context.MODE_PRIVATE);
			saveEditor = saveInfo.edit();
		}
		return spUtil;
	}

	/**
	 * Generic accessors for keys not covered by a named method; missing keys read as "".
	 */
	protected String getString(String key) {

		return saveInfo.getString(key, "");
	}

	protected void setString(String key, String value) {

		saveEditor.putString(key, value);
		saveEditor.commit();
	}

	/**
	 * 存储用户id
	 */
	public void saveUID(String uid) {

		saveEditor.putString(SAVE_UID, uid);
		saveEditor.commit();
	}

	/**
	 * 得到用户id
	 */
	public String getUID() {

		String uid = saveInfo.getString(SAVE_UID, "");
		return uid;

	}

	/**
	 * 存储新浪用户id
	 */
	public void saveSinaID(String sinaid) {

		saveEditor.putString(SINA_UID, sinaid);
		saveEditor.commit();
	}

	public String getSinaID() {

		String uid = saveInfo.getString(SINA_UID, "");
		return uid;

	}

	/**
	 * 存储用户名
	 */
	public void saveUsername(String username) {

		saveEditor.putString(USER_NAME, username);
		saveEditor.commit();
	}

	/**
	 * 得到用户名
	 */
	public String getUsername() {

		String name = saveInfo.getString(USER_NAME, "");
		return name;
	}

	/**
	 * 存储新浪用户名
	 */
	public void saveSinaName(String username) {

		saveEditor.putString(SINA_USERNAME, username);
		saveEditor.commit();
	}

	/**
	 * 得到新浪用户名
	 */
	public String getSinaName() {

		String name = saveInfo.getString(SINA_USERNAME, "");
		return name;
	}

	/**
	 * 存储用户名和密码
	 */
	public void savePassword(String userName, String password) {

		// Writes the same USER_NAME key as saveUsername and setSaveLoginInfo, so whichever call
		// commits last wins.
		saveEditor.putString(USER_NAME, userName);
		saveEditor.putString(PASSWORD, password);
		saveEditor.commit();
	}

	/**
	 * 得到用户名和密码
	 */
	public String[] getUserPassword() {

		String name = saveInfo.getString(USER_NAME, "");
		String password = saveInfo.getString(PASSWORD, "");
		// Index 0 holds the user name and index 1 the password, each "" when not stored.
		return new String[] { name, password };
	}

	/**
	 * 清除用户密码
	 */
	public void clearPassword() {

		// Only the password is dropped; the user name and the save-password flag keep their
		// values.
		saveEditor.remove(PASSWORD);
		saveEditor.commit();
	}

	/**
	 * 得到是否保存密码状态
	 */
	public boolean isSavePassword() {

		return saveInfo.getBoolean(IS_SAVE_PASSWORD, false);
	}

	/**
	 * 设置保存密码状态
	 */
	public void setSavePassword(boolean b) {

		saveEditor.putBoolean(IS_SAVE_PASSWORD, b);
		saveEditor.commit();
	}

	/**
	 * 存储登录信息到sharedPreferences中
	 */

	public void setSaveLoginInfo(boolean b, String userName, String password) {

		// All three changes go out in one commit. With b false the password key is removed, so
		// setSaveLoginInfo(false, "a", "x") leaves getPassword() returning "" and isSavePassword()
		// returning false.
		saveEditor.putBoolean(IS_SAVE_PASSWORD, b);
		saveEditor.putString(USER_NAME, userName);
		if (b) {
			saveEditor.putString(PASSWORD, password);
		} else {
			saveEditor.remove(PASSWORD);
		}
		saveEditor.commit();
	}

	/**
	 * 清空所有数据
	 */
	public void clearAllData() {

		// Wipes every key in the store, not just login data, so flags such as getIfFirstUse and
		// getAutoPushNews go back to their default of true.
		if (saveEditor != null) {
			saveEditor.clear().commit();
		}
	}

	public String getPassword() {

		return saveInfo.getString(PASSWORD, "");

	}

	/**
	 * 获取首次登录记录
	 */
	public String getFirstLogin() {

		return saveInfo.getString(FIRST_LOGIN, "");
	}

	/**
	 * 存储首次登录记录
	 */

	public void saveFirstLogin(String firstLogin) {

		saveEditor.putString(FIRST_LOGIN, firstLogin);
		saveEditor.commit();
	}

	/**
	 * 获得是否首次提交
	 */
	public boolean getFirstSubmit() {

		// Uses a literal key rather than a field constant; reads true until saveFirstSubmit stores
		// a value.
		return saveInfo.getBoolean("FIRST_SUBMIT", true);
	}

	/**
	 * 存储第一次提交
	 */
	public void saveFirstSubmit(boolean firstSubmit) {

		saveEditor.putBoolean("FIRST_SUBMIT", firstSubmit);
		saveEditor.commit();
	}

	/**
	 * 获取中文字体大小选项
	 */
	public String getFontSize() {

		// Defaults to the medium size label "中" when nothing has been chosen.
		return saveInfo.getString(FONT_SIZE_TYPE, "中");
	}

	/**
	 * 存储中文字体大小选项
	 */
	public void setFontSize(String fonttype) {

		saveEditor.putString(FONT_SIZE_TYPE, fonttype);
		saveEditor.commit();
	}

	/**
	 * 设置自动下载数据
	 */
	public void setAutoDownload(boolean isAuto) {

		saveEditor.putBoolean(AUTO_DOWNLOAD, isAuto);
		saveEditor.commit();
	}

	public boolean getAutoDownload() {

		return saveInfo.getBoolean(AUTO_DOWNLOAD, false);
	}

	/**
	 * 设置自动更新
	 */
	public void setAutoUpdate(boolean isAuto) {

		saveEditor.putBoolean(AUTO_UPDATE, isAuto);
		saveEditor.commit();
	}

	public boolean getAutoUpdate() {

		return saveInfo.getBoolean(AUTO_UPDATE, false);
	}

	/**
	 * 设置推送消息
	 */
	public void setAutoPushNews(boolean isAuto) {

		saveEditor.putBoolean(AUTO_PUSH_NEWS, isAuto);
		saveEditor.commit();
	}

	public boolean getAutoPushNews() {

		// Push is on by default, unlike auto download and auto update, which default to false.
		return saveInfo.getBoolean(AUTO_PUSH_NEWS, true);
	}

	/**
	 * 设置推送消息id
	 */
	public void setAutoPushNewsID(String isAuto) {

		saveEditor.putString(AUTO_PUSH_NEWS_ID, isAuto);
		saveEditor.commit();
	}

	public String getAutoPushNewsID() {

		// The id is kept as a string, with "0" returned when none is stored.
		return saveInfo.getString(AUTO_PUSH_NEWS_ID, "0");
	}

	/**
	 * 第一次使用应用
	 */
	public void putIfFirstUse(boolean isfirstuse) {

		saveEditor.putBoolean(ISFIRSTUSE, isfirstuse);
		saveEditor.commit();
	}

	public boolean getIfFirstUse() {

		return saveInfo.getBoolean(ISFIRSTUSE, true);
	}

	/**
	 * 记录用户名
	 */
	public void setCaxinUserName(String userName) {

		// SAVE_USERNAME is a separate key from USER_NAME, so this name is independent of the login
		// name.
		saveEditor.putString(SAVE_USERNAME, userName);
		saveEditor.commit();
	}

	public String getCaxinUserName() {

		return saveInfo.getString(SAVE_USERNAME, "");
	}

	/**
	 * 推送时间
	 */
	public void setPushTime(String time) {

		saveEditor.putString(PUSH_TIME, time);
		saveEditor.commit();
	}

	public String getPushTime() {

		return saveInfo.getString(PUSH_TIME, "0");
	}

	public void setTopNewsFirstPage(int pagesize) {

		// Stored under the literal key "PUSH_SIZE"; getTopNewsFirstPage returns 20 until a value
		// is set.
		saveEditor.putInt("PUSH_SIZE", pagesize);
		saveEditor.commit();
	}

	public int getTopNewsFirstPage() {

		return saveInfo.getInt("PUSH_SIZE", 20);
	}

	public String getDevice() {

		return saveInfo.getString("device", "");
	}

	public void setDevice(String value) {

		saveEditor.putString("device", value);
		saveEditor.commit();
	}

	public void setVersionCode(int versionCode) {

		// The literal key "VERSION" differs in case from the VERSION field's value "version"; keys
		// are case-sensitive, so they name different entries. The read defaults to 1.
		saveEditor.putInt("VERSION", versionCode);
		saveEditor.commit();
	}

	public int getVersionCode() {

		return saveInfo.getInt("VERSION", 1);
	}

	public void putIfSinaLogin(boolean isSina) {

		saveEditor.putBoolean("ISSINALOGIN", isSina);
		saveEditor.commit();
	}

	public boolean getIfSinaLogin() {

		return saveInfo.getBoolean("ISSINALOGIN", false);
	}

	public void putIfFirstBind(boolean isBIND) {

		saveEditor.putBoolean("ISFIRSTBIND", isBIND);
		saveEditor.commit();
	}

	public boolean getIfFirstBind() {

		return saveInfo.getBoolean("ISFIRSTBIND", true);
	}

	public void putIfSelectLogin(boolean isSelect) {

		saveEditor.putBoolean("ISSELECT", isSelect);
		saveEditor.commit();
	}

	public boolean getIfSelectLogin() {

		return saveInfo.getBoolean("ISSELECT", false);
	}
}
