package com.example.mbcorderapp.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Caches of the ad images: decoded bitmaps in memory and the downloaded files in "placard" under
 * the app's cache directory.
 */
public class ImageCacheManager {
	private static final int MEMORY_CACHE_SIZE = 16; /// bitmaps kept in memory
	private LruCache<String, Bitmap> mMemoryCache;
	private File mPlacardFileCache;

	public ImageCacheManager(Activity act) {
		mMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE);
		mPlacardFileCache = new File(act.getCacheDir(), "placard");
		mPlacardFileCache.mkdirs();
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		return mMemoryCache;
	}

	public File getPlacardFileCache() {
		return mPlacardFileCache;
	}
}
