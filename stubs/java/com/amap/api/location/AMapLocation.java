// Stand-in for AMap's com.amap.api.location.AMapLocation: one location fix.
package com.amap.api.location;

public class AMapLocation {

	/**
	 * These fields are package-private so the stub client can fill them directly; the real class
	 * extends android.location.Location.
	 */
	int errorCode;
	int locationType;
	double latitude;
	double longitude;
	float accuracy;
	long time;
	String address;
	String country;
	String province;
	String city;
	String district;
	String road;
	String cityCode;
	String adCode;

	public int getErrorCode() {
		return errorCode;
	}

	public int getLocationType() {
		return locationType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public long getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}
}
