/*
 * Ad page over the img_ads_3 placeholder; the no-argument form passes neither a loader nor a url.
 */
package com.example.mbcorderapp.ads;

import com.example.mbcorderapp.R;
import com.example.mbcorderapp.cache.AsyncImageLoader;

public class FragmentTwo extends AdsFragment {
	public FragmentTwo() {
		this(null, null);
	}

	public FragmentTwo(AsyncImageLoader imageLoader, String url) {
		super(R.drawable.img_ads_3, imageLoader, url);
	}
}
