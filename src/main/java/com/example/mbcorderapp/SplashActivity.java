/*
 * Shows a full-screen splash, records the app start and runs an update check before moving to
 * MainActivity. UpdateManager reports back through appUpdateCb. With no update, or after a
 * cancelled download, turnToMainactivity starts MainActivity after a delay. With an update the
 * user is asked to download, a progress dialog tracks the download, and a finished download is
 * handed to updateMan.update(). The callback's methods use updateMan, so it must be built before
 * checkUpdate runs.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.example.mbcorderapp.bean.MBUserAction;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds before MainActivity is started.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 1000;
	private UpdateManager updateMan;
	private ProgressDialog updateProgressDialog;

	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

		@Override
		public void downloadProgressChanged(int percentage) {
			// The dialog exists only after the user accepts the update, so progress reported
			// before that, or after dismissal, is dropped; values follow the dialog's 0 to 100
			// scale.
			if (updateProgressDialog != null
					&& updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(percentage);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (updateProgressDialog != null
					&& updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}
			// After a failed download the user can retry, which calls downloadPackage again, or
			// give up, which calls cancelDownload.
			if (sucess) {
				updateMan.update();
			} else {
				DialogHelper.Confirm(SplashActivity.this,
						R.string.dialog_error_title,
						R.string.dialog_downfailed_msg,
						R.string.dialog_downfailed_btnnext,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								updateMan.downloadPackage();
							}
						}, R.string.dialog_update_btnnext,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								updateMan.cancelDownload();
							}
						});
			}
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate,
				CharSequence updateInfo) {
			if (hasUpdate) {
				// The message is the update info placed between two string resources.
				DialogHelper.Confirm(SplashActivity.this, SplashActivity.this
						.getText(R.string.dialog_update_title),
						SplashActivity.this.getText(R.string.dialog_update_msg)
								.toString()
								+ updateInfo
								+ SplashActivity.this.getText(
										R.string.dialog_update_msg2).toString(),
						SplashActivity.this
								.getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A new dialog is built and shown on each accept, before
								// downloadPackage starts, so progress callbacks find it showing.
								updateProgressDialog = new ProgressDialog(
										SplashActivity.this);
								updateProgressDialog
										.setMessage(SplashActivity.this
												.getText(R.string.dialog_downloading_msg));
								updateProgressDialog.setIndeterminate(false);
								updateProgressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								updateProgressDialog
										.setCanceledOnTouchOutside(false);
								updateProgressDialog.setMax(100);
								updateProgressDialog.setProgress(0);
								updateProgressDialog.show();
								updateMan.downloadPackage();
							}
						},
						SplashActivity.this
								.getText(R.string.dialog_update_btnnext),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								updateMan.cancelDownload();
							}
						});
			} else {
				turnToMainactivity();
			}
		}

		@Override
		public void downloadCanceled() {
			turnToMainactivity();
		}

	};

	private void turnToMainactivity() {
		// new Handler() binds to the calling thread's looper, so the start runs on that thread
		// after SPLASH_DISPLAY_LENGTH milliseconds.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent mainIntent = new Intent(SplashActivity.this,
						MainActivity.class);
				// MainActivity gets the new version name when one is known, otherwise the
				// installed version value.
				String version = updateMan.getNewVersionName();
				if (version == null)
					version = updateMan.getCurVersionValue();
				mainIntent.putExtra(MainActivity.BUNDLE_VERSION, version);
				SplashActivity.this.startActivity(mainIntent);
				// Finishing removes the splash from the back stack, so Back from MainActivity does
				// not return here.
				SplashActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置程序窗口全屏  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The content is set only after the window feature request, which Android requires to come
        // before setContentView.
        setContentView(R.layout.activity_splash);
        
        // The manager is given this activity and the callback, and checkUpdate then reports
        // through appUpdateCb.
        updateMan = new UpdateManager(this, appUpdateCb);
		updateMan.checkUpdate();
		MBUserAction mbaction = new MBUserAction();
		mbaction.setAction("启动软件");
		mbaction.setState(0);
        // The start is recorded as a user action with state 0 through the application singleton.
        MBCOrderApplication.getInstance().RecordUserAction(mbaction);
    }
	
	/**
	 * Logs each stage of a request under the "MBC Splash" tag and does nothing else.
	 */
	AsyncHttpResponseHandler asyncJsonCallback = new AsyncHttpResponseHandler(){
		public void onStart() {
			Log.i("MBC Splash", "Start");
		}
		public void onSuccess(String content) {
			Log.i("MBC Splash", content);
		}
		public void onFailure(Throwable error) {
			Log.i("MBC Splash", error.toString());
		}
		public void onFinish() {}
	};
}
