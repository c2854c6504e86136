// Stand-in for Baidu's BDLocationListener (location service): receives fixes, of which none come here.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
