// Stand-in for the Baidu map SDK's map view: an empty view (the stand-in draws no map).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	boolean zoomControls = true;
	boolean scaleControl = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showZoomControls(boolean show) {
		zoomControls = show;
	}

	public void showScaleControl(boolean show) {
		scaleControl = show;
	}
}
