// Stand-in for the Baidu route SDK's suggested end points of a route that could not be planned.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class SuggestAddrInfo {

	private final List<PoiInfo> startNodes;
	private final List<PoiInfo> endNodes;

	SuggestAddrInfo(List<PoiInfo> startNodes, List<PoiInfo> endNodes) {
		this.startNodes = startNodes;
		this.endNodes = endNodes;
	}

	public List<PoiInfo> getSuggestStartNode() {
		return startNodes;
	}

	public List<PoiInfo> getSuggestEndNode() {
		return endNodes;
	}
}
