// Stand-in for the Baidu map SDK's support-library map fragment: shows an empty MapView.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final BaiduMap baiduMap = new BaiduMap();
	private MapView mapView;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This view stays blank; the Baidu fragment renders a map here.
		mapView = new MapView(inflater.getContext());
		return mapView;
	}

	public BaiduMap getBaiduMap() {
		return baiduMap;
	}

	public MapView getMapView() {
		return mapView;
	}
}
