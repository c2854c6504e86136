// Stand-in for Tencent's AdSize (ad service): the banner size the app asks for.
package com.qq.e.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
