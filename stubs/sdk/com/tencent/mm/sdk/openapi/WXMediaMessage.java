// Stand-in for the WeChat SDK's WXMediaMessage (sharing service): a message with a title, a
// thumbnail and one media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What a message carries: a web page or an image. */
	public interface IMediaObject {
	}

	public String title;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
