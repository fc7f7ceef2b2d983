// Stand-in for the Baidu search SDK's city suggestion (a city holding results for the keyword).
package com.baidu.mapapi.search.core;

public class CityInfo {

	public String city;
	public int num;

	CityInfo(String city, int num) {
		this.city = city;
		this.num = num;
	}
}
