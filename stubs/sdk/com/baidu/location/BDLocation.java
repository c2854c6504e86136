// Stand-in for Baidu's BDLocation (location service): a location fix; LocationClient never makes one.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private String city;
	private String district;
	private String street;
	private String addrStr;
	private double latitude;
	private double longitude;

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
