// Stand-in for the Baidu map SDK's my-location configuration (only its mode enum is used).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}
}
