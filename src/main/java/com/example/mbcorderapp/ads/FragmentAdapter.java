/*
 * Supplies a ViewPager with five ad fragments that are built once in the constructor. All of them
 * share one AsyncImageLoader backed by the memory cache and the placard file cache of an
 * ImageCacheManager. Each fragment gets an image URL, and the order repeats the first two pages at
 * the end.
 */
package com.example.mbcorderapp.ads;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.mbcorderapp.cache.AsyncImageLoader;
import com.example.mbcorderapp.cache.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

	private AsyncImageLoader imageLoader; // 广告图队列
	List<Fragment> fragments;

	public FragmentAdapter(FragmentManager fm, Activity act) {
		super(fm);

		ImageCacheManager cacheMgr = new ImageCacheManager(act);

		// 广告图队列
		imageLoader = new AsyncImageLoader(act,
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());

		fragments = new ArrayList<Fragment>();
		fragments.add(new FragmentTwo(imageLoader, "http://www.adimages.example/img/adv/3.png"));
		fragments.add(new FragmentZero(imageLoader, "http://www.adimages.example/img/adv/2.png"));
		fragments.add(new FragmentOne(imageLoader, "http://www.adimages.example/img/adv/1.png"));
		fragments.add(new FragmentTwo(imageLoader, "http://www.adimages.example/img/adv/3.png"));
		fragments.add(new FragmentZero(imageLoader, "http://www.adimages.example/img/adv/2.png"));
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the prebuilt instance for the position instead of creating a new fragment.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
