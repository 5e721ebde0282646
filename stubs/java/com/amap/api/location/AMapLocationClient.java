// Stand-in for AMap's com.amap.api.location.AMapLocationClient: no positioning or network; once started it
// reports one fix (the app only asks for one), read from system properties amap.latitude, amap.longitude, amap.country, amap.province,
// amap.city, amap.district, amap.road, amap.citycode, amap.adcode (defaults below), to the listener on the
// main thread (the app sets the listener after startLocation()).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;
	private boolean reported;

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
		if (started) {
			report();
		}
	}

	public void startLocation() {
		started = true;
		reported = false;
		report();
	}

	public void stopLocation() {
		started = false;
	}

	public void onDestroy() {
		started = false;
		listener = null;
	}

	/**
	 * Of the option, only needAddress is read here. AMap's client repeats fixes at the interval
	 * unless onceLocation is set.
	 */
	private void report() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null || !started || reported) {
					return;
				}
				reported = true;
				AMapLocation l = new AMapLocation();
				l.latitude = Double.parseDouble(System.getProperty("amap.latitude", "39.908722"));
				l.longitude = Double.parseDouble(System.getProperty("amap.longitude", "116.397499"));
				l.accuracy = 30;
				l.locationType = 1;
				l.time = System.currentTimeMillis();
				if (option.needAddress) {
					l.country = System.getProperty("amap.country", "中国");
					l.province = System.getProperty("amap.province", "北京市");
					l.city = System.getProperty("amap.city", "北京市");
					l.district = System.getProperty("amap.district", "东城区");
					l.road = System.getProperty("amap.road", "东长安街");
					l.cityCode = System.getProperty("amap.citycode", "010");
					l.adCode = System.getProperty("amap.adcode", "110101");
					l.address = l.province + l.city + l.district + l.road;
				}
				listener.onLocationChanged(l);
			}
		});
	}
}
