package com.baidu.location;

/**
 * Stand-in for the device location service's listener.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
