// Stand-in for the Baidu search SDK's POI search, answering from the place list (/places.txt).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	/**
	 * Fixed at 10, the SDK's default page capacity, which the SDK lets a request change.
	 */
	private static final int PAGE_SIZE = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = Places.search(option.city, option.keyword);
		int from = option.pageNum * PAGE_SIZE;
		final PoiResult result;
		if (from < found.size()) {
			List<PoiInfo> page = new ArrayList<PoiInfo>(
					found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
			result = new PoiResult(ERRORNO.NO_ERROR, page, new ArrayList<CityInfo>());
		} else {
			List<CityInfo> cities = found.isEmpty() ? Places.otherCities(option.city, option.keyword)
					: new ArrayList<CityInfo>();
			result = new PoiResult(cities.isEmpty() ? ERRORNO.RESULT_NOT_FOUND
					: ERRORNO.AMBIGUOUS_KEYWORD, null, cities);
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetPoiResult(result);
			}
		});
		// Always true, unlike the SDK, which returns false for a search it cannot start.
		return true;
	}
}
