/*
 * Ad page over the img_ads_2 placeholder; the no-argument form passes neither an image loader nor
 * a url.
 */
package com.example.mbcorderapp.ads;

import com.example.mbcorderapp.R;
import com.example.mbcorderapp.cache.AsyncImageLoader;

public class FragmentZero extends AdsFragment {
	public FragmentZero() {
		this(null, null);
	}

	public FragmentZero(AsyncImageLoader imageLoader, String url) {
		super(R.drawable.img_ads_2, imageLoader, url);
	}
}
