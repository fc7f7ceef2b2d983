/*
 * Ad page over the img_ads_1 placeholder; the no-argument form passes neither a loader nor a url.
 */
package com.example.mbcorderapp.ads;

import com.example.mbcorderapp.R;
import com.example.mbcorderapp.cache.AsyncImageLoader;

public class FragmentOne extends AdsFragment {
	public FragmentOne() {
		this(null, null);
	}

	public FragmentOne(AsyncImageLoader imageLoader, String url) {
		super(R.drawable.img_ads_1, imageLoader, url);
	}
}
