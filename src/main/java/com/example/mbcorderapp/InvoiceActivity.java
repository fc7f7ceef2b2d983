/*
 * Edits the user's invoice details against a remote user service. On start it fetches the saved
 * invoice for the current mobile number; the reply fills the form and chooses the submit button's
 * mode, so the button stays disabled until then. In modify mode, l_modify sends the form as JSON
 * through UserServiceApi together with the loaded mID. In submit mode, l_submit checks the
 * required fields, copies them into the m* fields and starts addInvoiceTask, which builds a SOAP
 * envelope from a template and posts it on a background thread.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mbcorderapp.bean.MBInvoiceInfo;
import com.example.mbcorderapp.config.UserServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.example.mbcorderapp.json.JSONHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 发票
 * 
 * 
 */
public class InvoiceActivity extends Activity {
	
	private EditText edtInvoiceTitle;
	private EditText edtInvoiceContent;
	private EditText edtReceiveName;
	private EditText edtReceivePhone;
	private EditText edtReceiveAddress;
	private EditText edtReceivePostCode;
	private Button btnSubmit;

	/**
	 * Record ID of the loaded invoice; set only when the load succeeds, and sent back by l_modify
	 * so the server knows which record to update.
	 */
	private String mID;
	/**
	 * The m* form fields are written by l_submit on the UI thread and read later by addInvoiceTask
	 * in the background, so they must be filled before the task starts.
	 */
	private String mInvoiceTitle;
	private String mInvoiceContent;
	private String mReceiveName;
	private String mReceivePhone;
	private String mReceiveAddress;
	private String mReceivePostCode;
	
	private String mPhoneNum;

	private String mCreateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		
		ActionBar actionBar = this.getActionBar();
		if(actionBar!=null){
			MainActivity.setCustomActionBar(this, actionBar, R.layout.action_bar_displayinfo);
			((TextView)actionBar.getCustomView().findViewById(R.id.tv_actionbar_title)).setText("开票信息");
		}
		
		edtInvoiceTitle = (EditText)findViewById(R.id.edt_invoice_title);
		edtInvoiceContent = (EditText)findViewById(R.id.edt_invoice_content);
		edtReceiveName = (EditText)findViewById(R.id.edt_invoice_pname);
		edtReceivePhone = (EditText)findViewById(R.id.edt_invoice_pphone);
		edtReceiveAddress = (EditText)findViewById(R.id.edt_invoice_paddress);
		edtReceivePostCode = (EditText)findViewById(R.id.edt_invoice_ppostcode);
		btnSubmit = (Button)findViewById(R.id.btn_invoice_submit);
		// Kept disabled until asyncGetInvoice decides between a new and an existing record and
		// attaches the matching listener.
		btnSubmit.setEnabled(false);

		String phonnum = MBCOrderApplication.getInstance().getMobile();
		UserServiceApi.getInvoiceInfo(phonnum, asyncGetInvoice);
	}
	
	private void SendErrorInfo(String erroMsg){
		Toast toast = Toast.makeText(InvoiceActivity.this, erroMsg, Toast.LENGTH_SHORT);
		toast.show();	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return super.onOptionsItemSelected(item);
	}

	// Escapes a value for the SOAP body and for use as a replaceAll replacement
	private static String xmlValue(String value) {
		// A null value is returned as null rather than escaped.
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the & added by the other entities is not escaped
		// again. Example: R&D $5 becomes R&amp;D $5, then quoteReplacement turns $ into \$ so
		// replaceAll inserts a literal $5 instead of reading a group reference.
		String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
		return Matcher.quoteReplacement(escaped);
	}
	
	/**
	 * Handles the initial load: a successful result fills every field and switches the button to
	 * modify mode; a missing record, a parse error or a network failure leaves the form empty and
	 * sets submit mode.
	 */
	private AsyncHttpResponseHandler asyncGetInvoice  = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(String content) {
			final ObjectMapper mapper = new ObjectMapper();
			try {
				MBInvoiceInfo mResultObj = mapper.readValue(content, MBInvoiceInfo.class);
				// Success() separates an existing record from a new one, and mID is only set on
				// this branch.
				if(mResultObj.Success()){
					mID = mResultObj.getID();				
					edtInvoiceTitle.setText(mResultObj.getInvoiceTitle());
					edtInvoiceContent.setText(mResultObj.getInvoiceContent());
					edtReceiveName.setText(mResultObj.getReceiveName());
					edtReceivePhone.setText(mResultObj.getReceivePhone());
					edtReceiveAddress.setText(mResultObj.getReceiveAddress());
					edtReceivePostCode.setText(mResultObj.getReceivePostCode());
					
					btnSubmit.setText("修改");
					btnSubmit.setOnClickListener(l_modify);
					btnSubmit.setEnabled(true);
					
				}else{
					btnSubmit.setText("提交");
					btnSubmit.setOnClickListener(l_submit);
					btnSubmit.setEnabled(true);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				// Parse errors go through onFailure so the button still ends up enabled in submit
				// mode.
				onFailure(e, content);
			} catch (JsonMappingException e) {
				e.printStackTrace();
				onFailure(e, content);
			} catch (IOException e) {
				e.printStackTrace();
				onFailure(e, content);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Log.e("MBC GetInvoiceInfo", error.toString());
			btnSubmit.setText("提交");
			btnSubmit.setOnClickListener(l_submit);
			btnSubmit.setEnabled(true);
		}
		
	};
	
	/**
	 * Handles the reply to a modify request; whatever the outcome, the button returns to modify
	 * mode and is re-enabled, and a parsed reply also shows a toast.
	 */
	private AsyncHttpResponseHandler asynUpdateInvoice  = new AsyncHttpResponseHandler() {	
		@Override
			public void onSuccess(String content) {
				final ObjectMapper mapper = new ObjectMapper();
				try {
					MBInvoiceInfo mResultObj = mapper.readValue(content, MBInvoiceInfo.class);
					if(mResultObj.Success()){
						Toast toast = Toast.makeText(InvoiceActivity.this, "修改发票信息成功", Toast.LENGTH_LONG);
						toast.show();						
						btnSubmit.setText("修改");
						btnSubmit.setOnClickListener(l_modify);
						btnSubmit.setEnabled(true);
						
					}else{
						// The server's message is appended to explain the failure.
						Toast toast = Toast.makeText(InvoiceActivity.this, "修改发票信息失败"+ mResultObj.getMessage(), Toast.LENGTH_LONG);
						toast.show();	
						btnSubmit.setText("修改");
						btnSubmit.setOnClickListener(l_modify);
						btnSubmit.setEnabled(true);
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
					onFailure(e, content);
				} catch (JsonMappingException e) {
					e.printStackTrace();
					onFailure(e, content);
				} catch (IOException e) {
					e.printStackTrace();
					onFailure(e, content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e("MBC GetInvoiceInfo", error.toString());
				btnSubmit.setText("修改");
				btnSubmit.setOnClickListener(l_modify);
				btnSubmit.setEnabled(true);
			}
			
		};
		
		/**
		 * Builds an MBInvoiceInfo from the current form text plus mID and serialises it with
		 * JSONHelper; unlike l_submit, no field is checked for emptiness here.
		 */
		private View.OnClickListener l_modify = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MBInvoiceInfo mbInvoice = new MBInvoiceInfo();
				mbInvoice.setInvoiceTitle(edtInvoiceTitle.getText().toString());
				mbInvoice.setInvoiceContent(edtInvoiceContent.getText().toString());
				mbInvoice.setReceiveName(edtReceiveName.getText().toString());
				mbInvoice.setReceivePhone(edtReceivePhone.getText().toString());
				mbInvoice.setReceiveAddress(edtReceiveAddress.getText().toString());
				mbInvoice.setReceivePostCode(edtReceivePostCode.getText().toString());
				mbInvoice.setID(mID);
				
				String invoice = JSONHelper.toJson(mbInvoice);
				// Disabled until asynUpdateInvoice answers, so a second update cannot start
				// meanwhile.
				btnSubmit.setEnabled(false);
				UserServiceApi.updateInvoiceInfo(invoice, asynUpdateInvoice);
			}
		};
		
		/**
		 * Checks the required fields in order and stops at the first empty one with a toast, so
		 * only one message shows per click.
		 */
		private View.OnClickListener l_submit = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mPhoneNum = MBCOrderApplication.getInstance().getMobile();
				// The creation time is always sent as an empty string.
				mCreateTime = "";
				
				mInvoiceTitle = edtInvoiceTitle.getText().toString();
				if(mInvoiceTitle.isEmpty()){
					SendErrorInfo("请输入发票抬头。");
					return;
				}
				mInvoiceContent = edtInvoiceContent.getText().toString();
				if(mInvoiceContent.isEmpty()){
					SendErrorInfo("请输入发票内容。");
					return;
				}
				mReceiveName = edtReceiveName.getText().toString();
				if(mReceiveName.isEmpty()){
					SendErrorInfo("请输入收件人。");
					return;
				}
				
				mReceivePhone = edtReceivePhone.getText().toString();
				if(mReceivePhone.isEmpty()){
					SendErrorInfo("请输入联系电话，方便客服人员联系。");
					return;
				}
				mReceiveAddress = edtReceiveAddress.getText().toString();
				if(mReceiveAddress.isEmpty()){
					SendErrorInfo("请输入邮寄地址。");
					return;
				}
				// The post code is not checked and may be empty.
				mReceivePostCode = edtReceivePostCode.getText().toString();
			
				// Stays disabled after a successful add; only a failed add re-enables it in
				// onPostExecute.
				btnSubmit.setEnabled(false);
				addInvoiceTask task = new addInvoiceTask();
				task.execute((Void) null);
			}
		};
		
		/**
		 * Posts a new invoice off the UI thread; doInBackground returns the outcome of
		 * performInvoiceInfo and onPostExecute reports it.
		 */
		public class addInvoiceTask extends AsyncTask<Void, Void, Boolean> {

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					// Waits two seconds before sending; an interrupt during the wait reports
					// failure without sending anything.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					return false;
				}

				return performInvoiceInfo();
			}

			/**
			 * Loads the CreateMBInvoiceInfo.xml template from the classpath, replaces each
			 * $placeholder with the escaped form value, POSTs it to the UserService endpoint and
			 * returns true only for HTTP 200 with a result containing OK. Any exception on the way
			 * yields false.
			 */
			public boolean performInvoiceInfo() {
				boolean result=false;
				InputStream inStream=RegisterActivity.class.getClassLoader().getResourceAsStream("CreateMBInvoiceInfo.xml");
				try{
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					sDateFormat.format(new Date());
					byte[] data = StreamTool.readInputStream(inStream);
					String xml = new String(data);
					
					// Placeholders are regular expressions, so the $ is escaped, and every
					// occurrence of each is replaced.
					String soap = xml.replaceAll("\\$phoneNum", xmlValue(mPhoneNum));
					// A new record is always sent with ID 0.
					soap = soap.replaceAll("\\$ID", "0");
					soap = soap.replaceAll("\\$InvoiceTitle", xmlValue(mInvoiceTitle));
					soap = soap.replaceAll("\\$InvoiceContent", xmlValue(mInvoiceContent));
					soap = soap.replaceAll("\\$ReceiveName", xmlValue(mReceiveName));
					soap = soap.replaceAll("\\$ReceivePhone", xmlValue(mReceivePhone));
					soap = soap.replaceAll("\\$ReceiveAddress", xmlValue(mReceiveAddress));
					soap = soap.replaceAll("\\$ReceivePostCode", xmlValue(mReceivePostCode));  
					soap = soap.replaceAll("\\$CreateTime", xmlValue(mCreateTime));

					String path = "http://www.service.example:8088/UserService.asmx";
					// Content-Length uses the byte count rather than the string length, so
					// multibyte characters are counted; Android's default charset is UTF-8,
					// matching the declared content type.
					data = soap.getBytes();
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/soap+xml; charset=utf-8");
					conn.setRequestProperty("Content-Length",
							String.valueOf(data.length));

					OutputStream outStream = conn.getOutputStream();
					outStream.write(data);
					outStream.flush();
					outStream.close();

					// Any status other than 200 gives false without reading a body.
					if (conn.getResponseCode() == 200) {
						// Success only requires OK to appear anywhere in the returned
						// CreateMBInvoiceInfoResult text; any other text is logged.
						String createResult = RegisterActivity.parseXML(conn.getInputStream(), "CreateMBInvoiceInfoResult");
						if(createResult.contains("OK")){
							result = true;
						}else{
							Log.d("performInvoice", createResult);
						}

					} else {
						result=false;
					}
					conn.disconnect();
				}catch(Exception e){
					e.printStackTrace();
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(final Boolean success) {

				// Runs on the UI thread, so touching the toast and button is allowed here.
				if (success) {	
					Toast toast = Toast.makeText(InvoiceActivity.this, "开票信息添加成功", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					
					Toast toast = Toast.makeText(InvoiceActivity.this, "开票信息添加失败", Toast.LENGTH_SHORT);
					toast.show();		
					btnSubmit.setEnabled(true);
				}
			}

			@Override
			protected void onCancelled() {

			}
		}


}
