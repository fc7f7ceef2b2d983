package com.example.mbcorderapp.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.example.mbcorderapp.StreamTool;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Loads an image into an ImageView: from the memory cache at once, otherwise on a worker thread
 * from the file cache or the network. A failed load leaves the view as it is.
 */
public class AsyncImageLoader {
	private Activity mActivity;
	private LruCache<String, Bitmap> mMemoryCache;
	private File mFileCache;

	public AsyncImageLoader(Activity act, LruCache<String, Bitmap> memoryCache, File fileCache) {
		mActivity = act;
		mMemoryCache = memoryCache;
		mFileCache = fileCache;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bmp = loadFromFileOrNet(url);
				if (bmp != null) {
					mMemoryCache.put(url, bmp);
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bmp);
						}
					});
				}
			}
		}.start();
	}

	private Bitmap loadFromFileOrNet(String url) {
		Bitmap bitmap = null;
		try {
			File file = new File(mFileCache, URLEncoder.encode(url, "UTF-8"));
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			if (bitmap == null) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				byte[] data = StreamTool.readInputStream(conn.getInputStream());
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					// written aside and renamed, so that another loader never reads a partial file
					File part = new File(file.getPath() + "." + Thread.currentThread().getId());
					FileOutputStream out = new FileOutputStream(part);
					out.write(data);
					out.close();
					part.renameTo(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
