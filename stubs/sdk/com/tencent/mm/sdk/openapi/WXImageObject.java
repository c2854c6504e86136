// Stand-in for the WeChat SDK's WXImageObject (sharing service): an image given by its URL.
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
}
