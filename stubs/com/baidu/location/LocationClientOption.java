package com.baidu.location;

/**
 * Stand-in for the device location service's options; the simulated fix needs none of them.
 */
public class LocationClientOption {
	public void setServiceName(String name) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disable) {
	}
}
