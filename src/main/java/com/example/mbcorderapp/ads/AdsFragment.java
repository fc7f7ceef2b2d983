package com.example.mbcorderapp.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.mbcorderapp.R;
import com.example.mbcorderapp.cache.AsyncImageLoader;

/**
 * One ad page: shows its placeholder until the image at url has been loaded. Without a loader
 * (a page re-created by the system) only the placeholder is shown.
 */
class AdsFragment extends Fragment {
	private int placeholder;
	private AsyncImageLoader imageLoader;
	private String url;

	AdsFragment(int placeholder, AsyncImageLoader imageLoader, String url) {
		this.placeholder = placeholder;
		this.imageLoader = imageLoader;
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.img_ads_src);
		image.setImageResource(placeholder);
		if (imageLoader != null) {
			imageLoader.loadBitmap(url, image);
		}
		return view;
	}
}
