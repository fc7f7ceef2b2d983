// Stand-in for the Baidu map SDK's clicked map POI (parameter type only).
package com.baidu.mapapi.map;

public class MapPoi {
}
