package com.baidu.location;

/**
 * Stand-in for the device location service's fix: here only the city that was located.
 */
public class BDLocation {
	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
