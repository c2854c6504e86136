// Stand-in for Umeng's Log switch: the flag the app sets; nothing here logs.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}
