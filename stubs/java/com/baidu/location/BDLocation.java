// Stand-in for the Baidu location SDK's position fix.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String address;

	BDLocation(double latitude, double longitude, String city, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean hasAddr() {
		return address != null;
	}

	public String getAddrStr() {
		return address;
	}

	public String getCity() {
		return city;
	}
}
