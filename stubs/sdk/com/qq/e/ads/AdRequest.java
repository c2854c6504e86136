// Stand-in for Tencent's AdRequest (ad service): an ad request with no settings.
package com.qq.e.ads;

public class AdRequest {
}
