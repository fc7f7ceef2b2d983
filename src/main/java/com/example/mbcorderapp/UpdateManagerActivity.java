/*
 * Shows the installed version and runs the app update flow through an UpdateManager. onCreate
 * builds the manager with the callback below, displays getCurVersionValue and asks the manager to
 * check for an update. When the check reports one, a confirm dialog offers it, and accepting
 * creates a horizontal progress dialog and calls downloadPackage. Download progress and completion
 * come back through the same callback. A successful download hands off to update(), and a failure
 * offers a retry that shows the same progress dialog again.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

public class UpdateManagerActivity extends Activity {

	/**
	 * Created only when the user accepts an update and null until then, which is why the progress
	 * and completion callbacks check it before use.
	 */
	private ProgressDialog updateProgressDialog;
	private UpdateManager updateMan;
	private TextView mtvCurrentVersion;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_manager);
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			actionBar.setTitle("版本更新");
		}
		
		// appUpdateCb is an instance field initializer, so it is already assigned when onCreate
		// runs and the manager does not receive null here.
		updateMan = new UpdateManager(this,appUpdateCb);
		mtvCurrentVersion = (TextView) findViewById(R.id.tvcurrentversion);
		mtvCurrentVersion.setText(updateMan.getCurVersionValue());
		//查询更新状态
		updateMan.checkUpdate();
	}
	
	//版本更新回调事件
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback(){

		@Override
		public void downloadProgressChanged(int progress) {
			// Progress that arrives while the dialog is absent or hidden is dropped, not queued.
			if(updateProgressDialog!=null && updateProgressDialog.isShowing()){
				updateProgressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess,
				CharSequence errorMsg) {
			if(updateProgressDialog!=null && updateProgressDialog.isShowing())
				updateProgressDialog.dismiss();
			// On success the manager's update step takes over. On failure the dialog's positive
			// button retries and the other button gets no listener.
			if(sucess){
				updateMan.update();
			}
			else{
				DialogHelper.Confirm(UpdateManagerActivity.this, R.string.dialog_error_title, R.string.dialog_downfailed_msg, 
						R.string.dialog_downfailed_btnnext, 
						new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Shows the dialog dismissed above again rather than building a
								// new one, then starts the download again.
								updateProgressDialog.show();
								updateMan.downloadPackage();
							}
				
				},R.string.dialog_update_btnnext, null);
			}
		}

		@Override
		public void downloadCanceled() {	
			
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate,
				CharSequence updateInfo) {
			if(hasUpdate){
				DialogHelper.Confirm(UpdateManagerActivity.this, getText(R.string.dialog_update_title)
						, getText(R.string.dialog_update_msg).toString()
						+updateInfo + getText(R.string.dialog_update_msg2).toString()
						, getText(R.string.dialog_update_btnupdate), 
						new DialogInterface.OnClickListener(){
	
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								UpdateManagerActivity.this.updateProgressDialog = new ProgressDialog(UpdateManagerActivity.this);
								UpdateManagerActivity.this.updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
								updateProgressDialog.setIndeterminate(false);
								updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								// A maximum of 100 makes the bar read downloadProgressChanged
								// values on a 0 to 100 scale, so for example a progress of 40
								// fills 40 percent of the bar.
								updateProgressDialog.setMax(100);
								updateProgressDialog.setProgress(0);
								updateProgressDialog.show();
								
								updateMan.downloadPackage();						
								
							}
					
					}, getText(R.string.dialog_update_btnnext), null);
			}		
		}};
}
