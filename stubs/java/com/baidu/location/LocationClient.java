// Stand-in for the Baidu location SDK's client: the device position is the system property
// "baidu.location" ("lat,lng"; absent = no fix), its city and address those of the nearest
// place in /places.txt. A started client reports on the main thread, again every scan span.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			if (!started)
				return;
			BDLocation location = locate();
			if (location != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			}
			if (started && option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation locate() {
		String position = System.getProperty("baidu.location");
		if (position == null)
			return null;
		String[] ll = position.split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(ll[0].trim());
			lng = Double.parseDouble(ll[1].trim());
		} catch (RuntimeException e) {
			return null;
		}
		PoiInfo place = option.isNeedAddress ? Places.nearest(new LatLng(lat, lng)) : null;
		return place == null ? new BDLocation(lat, lng, null, null)
				: new BDLocation(lat, lng, place.city, place.address);
	}
}
