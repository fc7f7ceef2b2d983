// Stand-in for the Baidu search SDK's geocoder, answering from the place list (/places.txt).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		PoiInfo place = Places.lookup(option.city, option.address);
		final GeoCodeResult result = place == null
				? new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null)
				: new GeoCodeResult(ERRORNO.NO_ERROR, place.location);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetGeoCodeResult(result);
			}
		});
		// Always true here, even when nothing matches; the SDK returns false when it cannot start
		// the search.
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		PoiInfo place = option.location == null ? null : Places.nearest(option.location);
		final ReverseGeoCodeResult result = place == null
				? new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null)
				: new ReverseGeoCodeResult(ERRORNO.NO_ERROR, place.address);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
