/*
 * Holds static settings: endpoint URLs built by joining paths onto url, plus the data version and
 * channel that AppStart adds to its init request.
 */
package com.zenmenix.caixinimage;

public class Constants {
    
    public static final String url = "http://imageapp.example";	// 完整的 API 地址
    /**
     * AppStart tests a URL with startsWith against this value to choose between unpacking the
     * archive and the incremental insert.
     */
    public static final String DataInitUrl = url + "/cximage/android/images.zip";
    public static final String DataPreUrl = url + "/cximage/android/prev_list.php";
    public static final String DataNextUrl = url + "/cximage/android/next_list.php";
    public static final String DataLastUrl = url + "/cximage/android/latest_list.php";
    
    public static final String DataVersion = "2.0";
    public static final String DataChannel = "zenmenix";
    
    public static final int acceleration = 14;

    public final static String PushUrl = url + "/cximage/android/";
    
    // 广点通
	public static final String Guangdiantong_APPId = "YOUR_GDT_APP_ID";
	public static final String Guangdiantong_BannerPosId = "YOUR_GDT_BANNER_POS_ID";
	public static final String Guangdiantong_ExtendWebviewActivityBannerId = "YOUR_GDT_WEBVIEW_BANNER_POS_ID";
	
	/*
     *	微信分享用到的APP ID 
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
