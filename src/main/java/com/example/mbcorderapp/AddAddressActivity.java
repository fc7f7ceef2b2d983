/*
 * Lets a logged-in user enter a name, address and remark, then saves them as a new address through
 * a SOAP request to the order service. Pressing save copies the form text into fields and disables
 * the button. It then starts a background task that fills placeholders in an XML template from the
 * classpath and POSTs it. The reply's result element decides the outcome: on success the address
 * list screen opens and this one closes. On failure a toast appears and the button is enabled
 * again.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class AddAddressActivity extends Activity {
	
	/**
	 * Snapshot of the form taken when save is pressed; the background task reads the name, address
	 * and remark from here instead of touching the views off the main thread.
	 */
	private String mMobilePhone;
	private String mIden;
	private String mrealAddress;
	private String mremark;
	
	private EditText mAddressName;
	private EditText mAddressSet;
	private EditText mAddressRemark;
	private TextView mAddAddressTitle;
	private TextView mAddressIcon;
	private RelativeLayout editbackLayout;
	private Button mSaveAddress;
	private Button mDelAddress;

	View.OnClickListener clSave = new View.OnClickListener() {
		public void onClick(View v) {
			mMobilePhone = LoginActivity.LoginPhone;
			mIden = mAddressName.getText().toString();
			mrealAddress = mAddressSet.getText().toString();
			mremark = mAddressRemark.getText().toString();
			// Disabled until onPostExecute runs, so repeated taps cannot start a second save while
			// one is in flight.
			mSaveAddress.setEnabled(false);
			// new add address save task
			addressPerformTask mtask = new addressPerformTask();
			mtask.execute((Void) null);
			
		}
		
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        
        // Custom ActionBar with a back button
     	ActionBar actionBar = getActionBar();
     	// getActionBar can return null, for example with a theme that has no action bar, so the
     	// custom title and back button are only set up when one exists.
     	if (actionBar != null) {
     		MainActivity.setCustomActionBar(this, actionBar, R.layout.action_bar_custom);
     		TextView title = (TextView) 
     				actionBar.getCustomView().findViewById(R.id.tv_actionbar_title);
     		title.setText("添加地址");
     		Button mActionbarConfirm = (Button) actionBar.getCustomView()
     				.findViewById(R.id.btn_actionbar_confirm);
     		mActionbarConfirm.setOnClickListener(new View.OnClickListener() {
     			public void onClick(View v) {
     				// Back
     				AddAddressActivity.this.onBackPressed();
     			}
     		});
     	}
        
		editbackLayout = (RelativeLayout) findViewById(R.id.item_edit_back_btn);
		mSaveAddress = (Button) findViewById(R.id.address_save_in_btn);
		mDelAddress = (Button) findViewById(R.id.address_delete_btn);
		
		mAddAddressTitle = (TextView) findViewById(R.id.add_address_title);
		mAddressIcon = (TextView) findViewById(R.id.address_icon);
		mAddressName = (EditText) findViewById(R.id.address_name);
		mAddressSet = (EditText) findViewById(R.id.address_set);
		//add remark
		mAddressRemark = (EditText) findViewById(R.id.address_descrip_edit);
		
		//hide controls not used when adding an address
		mDelAddress.setVisibility(View.GONE);
		mAddAddressTitle.setVisibility(View.GONE);
		editbackLayout.setVisibility(View.GONE);
		mAddressIcon.setVisibility(View.GONE);
		
		// Save is the only action wired here; nothing is sent until it is pressed.
		mSaveAddress.setOnClickListener(clSave);
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true so a menu is shown, but nothing is inflated into it.
		super.onCreateOptionsMenu(menu);
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 
	 * Represents an asynchronous task that saves the new address
	 * on the order service.
	 */
	public class addressPerformTask extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * Runs off the main thread, waits two seconds, then does the whole request; its Boolean
		 * goes to onPostExecute.
		 */
		@Override
		protected Boolean doInBackground(Void... args) {
			try {
				// Short delay before sending the request.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// An interrupted wait counts as a failed save, so the user sees the error toast
				// and can retry.
				return false;
			}

			return saveAddress();
		}

		// Escapes a value for the XML request and for use as a regex replacement
		private String escapeValue(String value) {
			// The ampersand is replaced first; otherwise the ampersands of the entities added
			// afterwards would be escaped again. For example, A&B<C becomes A&amp;B&lt;C.
			String escaped = value.replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
			// replaceAll treats a dollar sign or backslash in the replacement as special, so
			// quoting makes input like $5 appear literally instead of being read as a group
			// reference.
			return Matcher.quoteReplacement(escaped);
		}

		public boolean saveAddress() {
			// The request body is a template bundled on the classpath, with placeholders that the
			// lines below fill.
			InputStream inStream = RegisterActivity.class.getClassLoader()
					.getResourceAsStream("CreateUsefulAddress.xml");
			try {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
		        sDateFormat.format(new Date());
		        byte[] data = StreamTool.readInputStream(inStream);
				
		        String queryString = new String(data);
		
		      // The phone is read straight from the login screen's static field; the other three
		      // values come from the snapshot taken on click.
		      queryString = queryString.replaceAll("\\$mobilePhone", escapeValue(LoginActivity.LoginPhone));
		      queryString = queryString.replaceAll("\\$iden", escapeValue(mIden));
		      queryString = queryString.replaceAll("\\$address", escapeValue(mrealAddress));
		      queryString = queryString.replaceAll("\\$remark", escapeValue(mremark));
		      
		      String path = "http://www.ordersvc.example:8080/OrderService.asmx";

		      data = queryString.getBytes();
		      URL url1 = new URL(path);
		      HttpURLConnection conn = (HttpURLConnection)url1.openConnection();
		      conn.setConnectTimeout(5 * 1000);
		      conn.setRequestMethod("POST");
		      conn.setDoOutput(true); 
		      conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		      // The length is the byte count of the encoded body, not its character count, so it
		      // stays correct for multi-byte text.
		      conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		      
		      OutputStream outStream = conn.getOutputStream();
		      outStream.write(data);
		      outStream.flush();
		      outStream.close();
		      // Only an HTTP 200 reply is parsed; any other code falls through to disconnect and
		      // returns false.
		      if (conn.getResponseCode() == 200) {
		    	  
		    	  String result = RegisterActivity.parseXML(conn.getInputStream(), "CreateUsualAddressResult");
		    	  conn.disconnect();
		    	  
		    	  // Any result text that contains OK counts as success.
		    	  if (result.contains("OK")) {
		    		  return true;
		    	  } 
		      }
		      conn.disconnect();
		       	
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		      
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// On success the address list is opened and this screen is finished, so back does not
			// return to the filled-in form.
			if (success) {
				Intent tent = new Intent();
				tent.setClass(AddAddressActivity.this, 
						UserAddressActivity.class);
				startActivity(tent);
				AddAddressActivity.this.finish();
			} else {
				Toast toast = Toast.makeText(AddAddressActivity.this, "地址保存失败", Toast.LENGTH_SHORT);
				toast.show();
				// Re-enables the button disabled in clSave so the user can try again.
				mSaveAddress.setEnabled(true);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

}
