// Stand-in for the Baidu map SDK's map controller: keeps the status, markers and listeners it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private LatLng target;
	private float zoom = 12f;
	private final List<Marker> markers = new ArrayList<Marker>();
	OnMarkerDragListener markerDragListener;
	OnMapClickListener mapClickListener;

	BaiduMap() {
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null)
			target = update.target;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Applies the change at once, unlike the Baidu map, which animates it over time.
		setMapStatus(update);
	}

	public Marker addOverlay(OverlayOptions options) {
		// Only marker options work here; any other overlay type fails this cast.
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** Test-facing: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}
}
