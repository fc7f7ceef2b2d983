// Stand-in for the Baidu search SDK's POI detail result (the code searches no details).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	PoiDetailResult(ERRORNO error) {
		super(error);
	}
}
