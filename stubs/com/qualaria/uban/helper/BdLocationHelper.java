// A stand-in for the app's Baidu-location helper (Baidu Location SDK): no location service here,
// so the position is always unknown (latitude and longitude 0, address empty).
package com.qualaria.uban.helper;

public class BdLocationHelper {

	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}

	public String getAddress() {
		return "";
	}
}
