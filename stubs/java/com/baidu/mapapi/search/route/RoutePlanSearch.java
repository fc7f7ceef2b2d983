// Stand-in for the Baidu route SDK's route planner: a driving route is as long as the
// great-circle distance between its end points, place names being looked up in /places.txt.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		LatLng from = locate(option.from);
		LatLng to = locate(option.to);
		final DrivingRouteResult result;
		if (from != null && to != null) {
			List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
			lines.add(new DrivingRouteLine((int) Math.round(Places.distance(from, to))));
			result = new DrivingRouteResult(ERRORNO.NO_ERROR, lines, null);
		} else {
			result = new DrivingRouteResult(ERRORNO.RESULT_NOT_FOUND, null,
					new SuggestAddrInfo(candidates(option.from), candidates(option.to)));
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}

	private static LatLng locate(PlanNode node) {
		if (node == null)
			return null;
		if (node.location != null)
			return node.location;
		PoiInfo place = Places.lookup(node.city, node.name);
		return place == null ? null : place.location;
	}

	/** The places an end point may mean: empty when its name matches none. */
	private static List<PoiInfo> candidates(PlanNode node) {
		if (node == null || node.location != null)
			return new ArrayList<PoiInfo>();
		return Places.search(node.city, node.name);
	}
}
