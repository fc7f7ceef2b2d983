// Stand-in for the Baidu search SDK's suggestion search, answering from the place list (/places.txt).
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> infos = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (PoiInfo p : Places.search(option.city, option.keyword))
			infos.add(new SuggestionResult.SuggestionInfo(p.name));
		final SuggestionResult result = infos.isEmpty()
				? new SuggestionResult(ERRORNO.RESULT_NOT_FOUND, null)
				: new SuggestionResult(ERRORNO.NO_ERROR, infos);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetSuggestionResult(result);
			}
		});
		// Always true; the SDK returns false when it cannot send the request.
		return true;
	}
}
