// Stand-in for the WeChat SDK's IWXAPI (sharing service): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
