// Stand-in for the Baidu route SDK's driving route result.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

	private final List<DrivingRouteLine> routeLines;
	private final SuggestAddrInfo suggestAddrInfo;

	DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> routeLines,
			SuggestAddrInfo suggestAddrInfo) {
		super(error);
		this.routeLines = routeLines;
		this.suggestAddrInfo = suggestAddrInfo;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}

	public SuggestAddrInfo getSuggestAddrInfo() {
		return suggestAddrInfo;
	}
}
