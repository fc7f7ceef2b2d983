/*
 * Checks a text file on the server for a newer version code, downloads the named package into the
 * app's files directory and opens the system installer for it. The calls must come in order.
 * checkUpdate sets apkName when the server has a higher versionCode, downloadPackage fetches that
 * name, and update opens the file the download wrote. Both network steps run on their own threads
 * and reach the callback through mHandler. downloading and canceled, guarded by this object's
 * lock, make each download report exactly one of downloadCompleted or downloadCanceled.
 */
package com.example.mbcorderapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Checks MBCOrderApplication.WebSite + "update.txt" (a Properties text with versionCode,
 * versionName, apk and info), downloads the package into the files directory and starts its
 * installation. Every callback runs on the main thread.
 */
public class UpdateManager {

	public interface UpdateCallback {
		void downloadProgressChanged(int progress);
		void downloadCompleted(Boolean sucess, CharSequence errorMsg);
		void downloadCanceled();
		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);
	}

	private static final String UPDATE_FILE = "update.txt";
	private Context mContext;
	private UpdateCallback callback;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String curVersionName = "";
	/**
	 * Stays 0 when the package lookup fails, so then any positive versionCode on the server counts
	 * as newer.
	 */
	private int curVersionCode;
	private String newVersionName;
	private String apkName;
	private File apkFile;
	private boolean downloading;
	private volatile boolean canceled;

	public UpdateManager(Context context, UpdateCallback updateCallback) {
		mContext = context;
		callback = updateCallback;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pInfo.versionName != null)
				curVersionName = pInfo.versionName;
			curVersionCode = pInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getCurVersionValue() {
		return curVersionName;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public void checkUpdate() {
		new Thread() {
			public void run() {
				boolean hasUpdate = false;
				String info = null;
				try {
					// Any failure here, including a missing or non-numeric versionCode, lands in
					// the catch and is reported as no update with null info. Example: a server
					// versionCode of 12 against an installed 11 sets apkName, info and
					// newVersionName and reports true; 11 or less leaves them unchanged.
					byte[] data = readUrl(MBCOrderApplication.WebSite + UPDATE_FILE);
					Properties props = new Properties();
					props.load(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
					int versionCode = Integer.parseInt(props.getProperty("versionCode").trim());
					if (versionCode > curVersionCode) {
						apkName = props.getProperty("apk");
						info = props.getProperty("info");
						newVersionName = props.getProperty("versionName");
						hasUpdate = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean result = hasUpdate;
				final String updateInfo = info;
				mHandler.post(new Runnable() {
					public void run() {
						if (callback != null)
							callback.checkUpdateCompleted(result, updateInfo);
					}
				});
			}
		}.start();
	}

	public void downloadPackage() {
		// Set before the thread starts, so a cancelDownload called straight after sees a running
		// download and leaves the report to the thread.
		synchronized (this) {
			canceled = false;
			downloading = true;
		}
		new Thread() {
			public void run() {
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							MBCOrderApplication.WebSite + apkName).openConnection();
					conn.setConnectTimeout(5000);
					InputStream is = conn.getInputStream();
					int length = conn.getContentLength();
					apkFile = new File(mContext.getFilesDir(), apkName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0;
					int lastProgress = -1;
					int numread;
					while (!canceled && (numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						// The long multiplication keeps count * 100 from overflowing on large
						// files; 1,500,000 of 3,000,000 bytes gives 50. With no known length (-1),
						// progress stays 0 until the 100 posted after the loop. Only changed
						// percentages are posted, so at most 101 posts are made.
						int progress = length > 0 ? (int) (count * 100L / length) : 0;
						if (progress != lastProgress) {
							lastProgress = progress;
							postProgress(progress);
						}
					}
					fos.close();
					is.close();
					apkFile.setReadable(true, false); // the package installer runs as another user
					if (!canceled && lastProgress != 100)
						postProgress(100);
				} catch (Exception e) {
					e.printStackTrace();
					error = e.toString();
				}
				boolean stopped;
				// downloading is cleared and canceled is read under the same lock as
				// cancelDownload. A cancel that arrives before this block is reported here, and
				// one that arrives after it is reported by cancelDownload, never both. A cancel
				// also wins over an error, whose message is dropped along with the partial file.
				synchronized (UpdateManager.this) {
					downloading = false;
					stopped = canceled;
				}
				if (stopped) {
					if (apkFile != null)
						apkFile.delete();
					postCanceled();
				} else {
					final String msg = error;
					mHandler.post(new Runnable() {
						public void run() {
							if (callback != null)
								callback.downloadCompleted(msg == null, msg);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Stops a running download, which then reports downloadCanceled; with none running
	 * downloadCanceled is reported at once.
	 */
	public synchronized void cancelDownload() {
		canceled = true;
		if (!downloading)
			postCanceled();
	}

	public void update() {
		// Needs a finished download, since apkFile is set only by downloadPackage.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private void postProgress(final int progress) {
		mHandler.post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.downloadProgressChanged(progress);
			}
		});
	}

	private void postCanceled() {
		mHandler.post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.downloadCanceled();
			}
		});
	}

	private static byte[] readUrl(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		return StreamTool.readInputStream(conn.getInputStream());
	}
}
