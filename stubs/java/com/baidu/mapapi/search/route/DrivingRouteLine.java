// Stand-in for the Baidu route SDK's driving route line (only its length in metres).
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {

	private final int distance;

	DrivingRouteLine(int distance) {
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}
}
