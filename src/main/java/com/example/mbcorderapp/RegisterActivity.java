/*
 * Registers a new user. The screen collects phone number, password twice, real name, city, sex and
 * a verification code. The city field is filled from the app-wide location client, with this
 * activity registered as the listener while it exists. When the phone field loses focus, a JSON
 * check flags numbers that are already taken. The verification-code request and the registration
 * both run in AsyncTasks that post SOAP XML built from classpath templates and read one result
 * element. A registration reply containing "OK" saves the credentials to preferences and opens
 * MainActivity.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.mbcorderapp.bean.MBCheckResultObj;
import com.example.mbcorderapp.bean.MBUserAction;
import com.example.mbcorderapp.config.UserServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterActivity extends Activity implements OnLocationReceived{

	/**
	 * Filled on the UI thread before each task starts and read by the background methods to build
	 * the request. Each value must be set before execute is called.
	 */
	private String mPhoneNumber, mPassword, mRealName, mCity,mSex, mverCode;
	private String mPassword2;
	private ProgressDialog progressDialog = null;
	private Button mbtnGetvertificationcode = null;
	private EditText medtPhonenum = null;
	private EditText medtvertificationcode = null;
	private EditText medtCity = null;
	private EditText medtPassword2 = null;
	
	/**
	 * Taken from the application object and shared with it; this activity may start it but never
	 * stops it.
	 */
	private LocationClient	mLocationClient = null;
	
	public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits whose first digit is 1 and whose second is 3, 5 or 8, because
        // matches() needs the whole string: "13812345678" passes, "17012345678" fails on the
        // second digit, and "1381234567" fails on length.
        Pattern p = Pattern.compile("[1][358]\\d{9}");
        Matcher m = p.matcher(mobiles);
        System.out.println(m.matches() + "---");
        return m.matches();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.carleasing_register);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("用户注册");
			MainActivity.setCustomActionBar(this, actionBar,
					R.layout.action_bar_displayinfo);
			TextView tvTitle = (TextView) actionBar.getCustomView()
					.findViewById(R.id.tv_actionbar_title);
			tvTitle.setText("用户注册");
		}
				
		mbtnGetvertificationcode = (Button)findViewById(R.id.btngetvertificationcode);
		medtPhonenum = (EditText)findViewById(R.id.edt_phonenumber);
		medtPhonenum.setOnFocusChangeListener(focusChange);
		
	    medtvertificationcode = (EditText)findViewById(R.id.edtvertificationcode);
		
		mbtnGetvertificationcode.setOnClickListener(getvertificationClick);
		
		medtCity = (EditText)findViewById(R.id.edt_city);
		medtPassword2 = (EditText)findViewById(R.id.edt_register_password2);
		
		findViewById(R.id.btn_modify).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onAttemptRegister();
					}
				});
		
		// local Location
		mLocationClient = MBCOrderApplication.getInstance().mLocationClient;
		
		// Registration makes LocationReceived fill in the city; onDestroy undoes it.
		MBCOrderApplication.getInstance().mMyLocationListener.RegisterInterface(this);
		// Initializing only a stopped client avoids resetting one that is already running. It uses
		// high-accuracy mode and coordinate type gcj02.
		if (!mLocationClient.isStarted()) {
			MBCOrderApplication.InitLocation(LocationClientOption.LocationMode.Hight_Accuracy,
					"gcj02", mLocationClient);
			mLocationClient.start();
		}
		
	}

	@Override
	public void onDestroy() {
		// Unregisters before the base teardown so later location fixes no longer reach this
		// activity's views.
		MBCOrderApplication.getInstance().mMyLocationListener.UnRegisterInterface(this);
		
		super.onDestroy();
	}
	
    private AsyncHttpResponseHandler checkphonenum = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(String content) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				MBCheckResultObj mResultObj = mapper.readValue(content, MBCheckResultObj.class);
				// Flags the number only when the call succeeded and the result is true; a failed
				// call or a false result leaves the field unmarked.
				if (mResultObj.Success() && mResultObj.getResult()) {
					EditText text = (EditText)findViewById(R.id.edt_phonenumber);
					text.setError("已存在此号码.");
					text.requestFocus();
				}

			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    };
    
	View.OnClickListener getvertificationClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (medtPhonenum != null){
				String phonenum = medtPhonenum.getText().toString();
				// The format check runs before any network call; only a valid number is stored in
				// mPhoneNumber for the background request to read.
				if (isMobileNO(phonenum) == false){
					
					Toast.makeText(getApplicationContext(), "手机号码填写不正确", Toast.LENGTH_SHORT).show();
					medtPhonenum.setError("手机号码填写不正确");
				}
				else{
					mPhoneNumber = phonenum;
					
					createVertificationcodeTask createTask = new createVertificationcodeTask();
					// The argument is ignored by doInBackground, which reads mPhoneNumber instead.
					createTask.execute("");
				}
			}
		}
	};
	
	View.OnFocusChangeListener focusChange = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				// v is the phone field itself, since this listener is attached only to it;
				// findViewById on a view returns the view when its own id matches.
				EditText edtPhone = (EditText)v.findViewById(R.id.edt_phonenumber);
				String phone = edtPhone.getText().toString();
				// Runs on every focus loss, including when the field is empty or badly formatted.
				UserServiceApi.CheckPhoneExits(phone, checkphonenum);
			}
		}
	};
	
	/**
	 * Checks fields in order: phone, password, matching second password, real name, then
	 * verification code. The first failure marks that field, focuses it and returns before any
	 * request. City may be empty.
	 */
	public void onAttemptRegister() {
		
		EditText txt_phone = (EditText)findViewById(R.id.edt_phonenumber);
		mPhoneNumber = txt_phone.getText().toString();
		if (mPhoneNumber.isEmpty()) {
			txt_phone.setError("请输入手机号码");
			txt_phone.requestFocus();
			return;
		}
		
		EditText txt_pass = (EditText)findViewById(R.id.edt_login_password);
		mPassword = txt_pass.getText().toString();
		mPassword2 = medtPassword2.getText().toString();
		if (mPassword.isEmpty()) {
			txt_pass.setError("请输入密码");
			txt_pass.requestFocus();
			return;
		}
		// A mismatch is reported on the first password field, not on the confirmation field.
		if (!mPassword.equals(mPassword2)){
			txt_pass.setError("两次输入的密码不相同.");
			txt_pass.requestFocus();
			return;			
		}
		
		EditText txt_realname = (EditText)findViewById(R.id.edt_realname);
		mRealName = txt_realname.getText().toString();
		if (mRealName.isEmpty()) {
			txt_realname.setError("请输入真实姓名，方便我们联系");
			txt_realname.requestFocus();
			return;
		}
		
		EditText txt_city = (EditText)findViewById(R.id.edt_city);
		mCity = txt_city.getText().toString();
		
		// The code is required only when the verification field was found in onCreate.
		if (medtvertificationcode != null) {
			medtvertificationcode = (EditText)findViewById(R.id.edtvertificationcode);
			mverCode = medtvertificationcode.getText().toString();
            if (mverCode.isEmpty()) {
                medtvertificationcode.setError("请输入验证码");
                medtvertificationcode.requestFocus();
                return;
            } 
        }
		
		// Record Action
		MBUserAction action = new MBUserAction();
		action.setAction("用户注册");
		action.setState(0);
		
		// The action is recorded before the request is sent, whatever the outcome.
		MBCOrderApplication.getInstance().RecordUserAction(action);
		
		registerTask task = new registerTask();  
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);

		// 获取选中文本的id
		int rid = rg.getCheckedRadioButtonId();

		// 根据id获取选中文本的对象
		RadioButton rb = (RadioButton) findViewById(rid);
		
		// Sex is sent as the label text of the checked radio button.
		mSex = (String)rb.getText();
		
		task.execute("");  
        
        // The dialog is shown after execute but before onPostExecute, since that runs on this same
        // UI thread only after this method returns; so progressDialog is set when it is dismissed.
        progressDialog = ProgressDialog.show(this, "请稍等", "用户注册中...");
	}
	
    private class registerTask extends AsyncTask<String, Integer, String>{  
  
        protected void onPreExecute(){                   
        }  
          
        /**
         * Runs off the UI thread. The result is the result element's text, null if that element is
         * absent, "" on a non-200 reply or a pull-parser exception, or "Error:" plus a message on
         * other failures.
         */
        protected String doInBackground(String... arg0) {  
        	String info = "";
			try {
				info = setRegisterUser();

			} catch (XmlPullParserException e) {

				e.printStackTrace();
			}           
		return info;  
        }  
          
        protected void onProgressUpdate(Integer... progresses){  
        	
        }  
          
        protected void onPostExecute(String result){        	                          
        	if (progressDialog != null)
				progressDialog.dismiss();

			// Success is a substring test for "OK"; the null check covers a reply with no result
			// element.
			if (result != null && result.contains("OK")) {
				Toast toast = Toast.makeText(RegisterActivity.this, "创建用户成功", Toast.LENGTH_SHORT);
				toast.show();
				// 保存帐号 密码
				SharedPreferences remdname = getSharedPreferences("LoginActivity", MODE_PRIVATE);
				SharedPreferences.Editor editor = remdname.edit();
				editor.putString("loginname", mPhoneNumber);
				editor.putString("Password", mPassword);

				MBCOrderApplication.getInstance().setMobile(mPhoneNumber);
				MBCOrderApplication.getInstance().setPushBindSendToServer(false);
				editor.commit();

				Intent tent = new Intent();
				tent.setClass(RegisterActivity.this, MainActivity.class);
				// NEW_TASK plus the action string go to MainActivity; this activity then finishes,
				// so it is not kept on the back stack.
				tent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tent.setAction("com.baidu.pushdemo.action.LOGIN");

				RegisterActivity.this.startActivity(tent);

				RegisterActivity.this.finish();
			} else {
				Toast toast = Toast.makeText(RegisterActivity.this, "创建用户失败", Toast.LENGTH_SHORT);
				toast.show();
			}   
        }  
          
        protected void onCancelled(){  
        }  
    }
    
	private class createVertificationcodeTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... arg0) {
			String info = "";
			try {
				info = setCreateVertificationCode();

			} catch (XmlPullParserException e) {

				e.printStackTrace();
			}
			return info;
		}

		protected void onPostExecute(String result) {
			if (result != null && result.contains("OK")) {
				Toast toast = Toast.makeText(RegisterActivity.this, "发送验证码成功", Toast.LENGTH_SHORT);
				toast.show();
				
				// The reply is split on '|' and the third part goes into the code field:
				// "OK|sent|482913" fills in "482913". With fewer than three parts the field is
				// just cleared.
				String[] results = result.split("\\|");
				
				if (medtvertificationcode != null) {
					medtvertificationcode.setText("");
					if (results.length >= 3) 
						medtvertificationcode.setText(results[2]);
				}
				
			} else {
				Toast toast = Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	// Escapes a value for the SOAP body and quotes it for use as a regex replacement
	private static String soapValue(String value) {
		// Null comes back as null and is passed on to replaceAll as is.
		if (value == null)
			return null;
		// '&' is replaced first so the entities added by the later steps are not escaped again:
		// "a<b" becomes "a&lt;b", where doing '&' last would give "a&amp;lt;b".
		String escaped = value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
		// replaceAll treats '$' and '\' in the replacement as special, so quoting makes a value
		// like "pa$1" go in literally instead of as a group reference.
		return Matcher.quoteReplacement(escaped);
	}
	
	// 产生一个request消息
	// 参数：mobilephone:手机号码
	// 
	public String setCreateVertificationCode() throws XmlPullParserException {
		// The template sits at the classpath root and holds a $mobilephone placeholder replaced by
		// the current number.
		InputStream inStream = RegisterActivity.class.getClassLoader().getResourceAsStream("CreateMobileVertificationcode.xml");

		byte[] data;
		String result = "";
		try {
			data = StreamTool.readInputStream(inStream);
			// The bytes are decoded with the platform default charset and encoded back the same
			// way; Content-Length uses the encoded byte count, so it matches the body that is
			// written.
			String xml = new String(data);
			xml = xml.replaceAll("\\$mobilephone", soapValue(mPhoneNumber));
			
			String path = "http://api.carrental.example:8088/OrderService.asmx";
			data = xml.getBytes();
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The connect timeout is 5000 ms.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));

			OutputStream outStream = conn.getOutputStream();

			outStream.write(data);
			outStream.flush();
			outStream.close();
			// A non-200 status leaves result as "", which the caller treats as failure; a 200
			// reply yields the element's text, or null if it is absent.
			if (conn.getResponseCode() == 200) {
				result = parseXML(conn.getInputStream(), "CreateMobileVertificationcodeResult");
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Any I/O or URL failure becomes a string result, so the task's onPostExecute sees the
			// error text rather than an exception.
			result = "Error:" + e.getMessage();
		}
		return result;
	}
    
	// 产生一个request消息
	// 参数：phone:手机号码
	//      password： 密码
	//      realname:用户真实姓名
	//      city：所在城市
	//      sex:性别
	//      code:验证码
	public String setRegisterUser() throws XmlPullParserException {
		
		InputStream inStream = RegisterActivity.class.getClassLoader().getResourceAsStream("RegisterUser.xml");

		byte[] data;
		String result = "";
		try {
			data = StreamTool.readInputStream(inStream);
			String xml = new String(data);
			// Each placeholder is replaced at every place it occurs in the template, with the
			// escaped field value.
			xml = xml.replaceAll("\\$phone", soapValue(mPhoneNumber));
			xml = xml.replaceAll("\\$password", soapValue(mPassword));
			xml = xml.replaceAll("\\$realname", soapValue(mRealName));
			xml = xml.replaceAll("\\$city", soapValue(mCity));
			xml = xml.replaceAll("\\$sex", soapValue(mSex));
			xml = xml.replaceAll("\\$code", soapValue(mverCode));
			
			String path = "http://api.carrental.example:8088/OrderService.asmx";
			data = xml.getBytes();
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));

			OutputStream outStream = conn.getOutputStream();

			outStream.write(data);
			outStream.flush();
			outStream.close();
			if (conn.getResponseCode() == 200) {
				result = parseXML(conn.getInputStream(), "RegisterNewUserResult");
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			result = "Error:" + e.getMessage();
		}
		return result;
	}
	// 解析返回的xml内容
	// 参数：responseStream：接收返回元素
	//      strresult： 要解析的元素名称
	public static String parseXML(InputStream responseStream, String strresult) throws Exception {
		
        // Walks parse events until the first start tag whose name equals strresult and returns its
        // text at once. A document without that element returns null after END_DOCUMENT.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(responseStream,"UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    
                    break;
                    case XmlPullParser.START_TAG:
                    	if (strresult.equals(parser.getName())) {       					
    						return parser.nextText();
    					}                    	
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            event = parser.next();

        }
        
		return null;
	}

	@Override
	public void LocationReceived(BDLocation bdlocation) {
		// A null fix leaves the city as it is; otherwise the city replaces whatever the field
		// holds, including the user's own entry.
		if ( bdlocation != null){
			medtCity.setText(bdlocation.getCity());
		}
	}

}
