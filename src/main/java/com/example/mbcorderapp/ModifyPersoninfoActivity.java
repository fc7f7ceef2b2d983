/*
 * Edits the signed-in user's profile. onCreate binds the form, then asks the server for the
 * profile stored under the application's mobile number; personInfoCallback parses the JSON reply
 * into mOrderUser and fills the fields and the sex radio group. The verification button checks the
 * phone number, stores it in mPhoneNumber and runs createVertificationcodeTask, which calls
 * setCreateVertificationCode on a background thread to post a SOAP request and then shows the
 * outcome in a toast. The modify button builds an MBOrderuser from the form, serialises it to JSON
 * and posts it. modifycallback reports the server's answer.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mbcorderapp.bean.MBMessageObj;
import com.example.mbcorderapp.bean.MBOrderuser;
import com.example.mbcorderapp.config.UserServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.example.mbcorderapp.json.JSONHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.xmlpull.v1.XmlPullParserException;

//修改个人信息
public class ModifyPersoninfoActivity extends Activity {

	private Button mbtnGetvertificationcode = null;
	private EditText medtPhonenum = null;
	private EditText medtvertificationcode = null;
	private EditText medtCity = null;
	private EditText medtPassword = null;
	private EditText medtRealName = null;
	private EditText medtSex = null;
	/**
	 * Set only after the number passes the mobile check; setCreateVertificationCode substitutes it
	 * into the SOAP template, so it must be set before that task runs.
	 */
	private String mPhoneNumber = null;
	private MBOrderuser mOrderUser = null;
	private RadioGroup radioGroup = null;
	private Button  mBtnModify = null;

	View.OnClickListener getvertificationClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (medtPhonenum != null) {
				// 获取手机号码
				// 判断手机号码是否正确
				String phonenum = medtPhonenum.getText().toString();
				// A number that fails the format check never reaches the network; the user gets a
				// toast and an inline error instead.
				if (!RegisterActivity.isMobileNO(phonenum)) {
					Toast.makeText(getApplicationContext(), "手机号码填写不正确", Toast.LENGTH_SHORT).show();
					medtPhonenum.setError("手机号码填写不正确");
				} else {
					mPhoneNumber = phonenum;
					// 发送服务让验证码服务去处理
					createVertificationcodeTask createvertificationcode = new createVertificationcodeTask();
					// The argument is ignored by doInBackground; the number travels through
					// mPhoneNumber instead.
					createvertificationcode.execute("");
				}
			}
		}
	};
	
	//修改个人信息的回调
	
	View.OnClickListener  l_modfiyClk=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//修改信息回调
			MBOrderuser user=new MBOrderuser();
			// The phone number comes from the application's stored mobile, not from the disabled
			// phone field.
			user.setPhonenum(MBCOrderApplication.getInstance().getMobile());
			user.setPassword(medtPassword.getText().toString());
			user.setCity(medtCity.getText().toString());
			user.setRealName(medtRealName.getText().toString());
			String ver=medtvertificationcode.getText().toString();
			// Submission goes ahead only when the code field is non-empty; otherwise the field
			// shows an inline error and nothing is sent.
			if(ver.isEmpty()){
				medtvertificationcode.setError("请输入验证码");
			}
			else
			{
				// rb is null when no radio button is checked, and the user's sex is then left
				// unset.
				RadioButton rb=(RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());
				if(rb!=null)
					user.setSex(rb.getText().toString());
				String json=JSONHelper.toJson(user);
				UserServiceApi.modPersonInfo(json, modifycallback);
			}
		}
	};

	AsyncHttpResponseHandler personInfoCallback = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {

			ObjectMapper  mapper = new ObjectMapper();
			try {
				// The parsed user is kept in a field, and the form is filled only when the server
				// marks the reply as successful.
				mOrderUser = mapper.readValue(content, MBOrderuser.class);
						if (mOrderUser.Success()) {
							medtPhonenum.setText(mOrderUser.getPhonenum());
							//验证码值预留为空
							medtCity.setText(mOrderUser.getCity());
							medtPassword.setText(mOrderUser.getPassword());
							medtRealName.setText(mOrderUser.getRealName());
						      // Maps the stored sex to a radio position: "先生" selects child 0, and
						      // any other value, including null, selects child 1.
						      int index=0;
							if("先生".equals(mOrderUser.getSex())){
							     index=0;
							}
							else
								index=1;
							((RadioButton)radioGroup.getChildAt(index)).setChecked(true);
						}
			} catch (JsonParseException e) {
				// Parse failures are only logged, so the form simply stays empty.
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	};

	
	
	
	private class createVertificationcodeTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the template parsing throws, and onPostExecute treats an empty result
			// as failure.
			String result = "";
			try {
				result = setCreateVertificationCode();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} // 生成验证码；

			return result;
		}

		// 处理结果 给出提示
		protected void onPostExecute(String result) {
			// Success needs "OK" in the parsed result. The empty result of a non-200 reply and the
			// "Error:" text from an exception both lead to the failure toast.
			if (result != null && result.contains("OK")) {
				Toast toast = Toast.makeText(ModifyPersoninfoActivity.this, "发送验证码成功",
						Toast.LENGTH_SHORT);
				toast.show();
				if (medtvertificationcode != null)
					medtvertificationcode.setText("");
			} else {
				Toast toast = Toast.makeText(ModifyPersoninfoActivity.this, "获取验证码失败",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Loads the SOAP template from the class path, puts mPhoneNumber into it and POSTs it to the
	 * order service, with a 5 second connect timeout. It returns the text of the
	 * CreateMobileVertificationcodeResult element, an empty string on a non-200 reply, or "Error:"
	 * plus the message on any exception.
	 */
	public String setCreateVertificationCode() throws XmlPullParserException {
		String result = "";
		InputStream inStream = RegisterActivity.class.getClassLoader()
				.getResourceAsStream("CreateMobileVertificationcode.xml");

		try {
			byte[] data = StreamTool.readInputStream(inStream);
			String xml = new String(data);
			// The dollar sign is escaped because replaceAll reads its first argument as a regular
			// expression, where a bare $ means end of input.
			String soap = xml.replaceAll("\\$mobilephone", mPhoneNumber);
			String path = "http://order.example:8088/OrderService.asmx";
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
			// Only an HTTP 200 reply is parsed; any other status leaves result empty.
			if (conn.getResponseCode() == 200) {
				result = RegisterActivity.parseXML(conn.getInputStream(),
						"CreateMobileVertificationcodeResult");
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			result = "Error:" + e.getMessage();
		}
		return result;
	}

	
	//修改个人信息提交后的回调
     AsyncHttpResponseHandler modifycallback= new AsyncHttpResponseHandler() {
    	 public void onSuccess(String content) {
    		 ObjectMapper mapper = new ObjectMapper();
    		 try {
				MBMessageObj message = mapper.readValue(content, MBMessageObj.class);
				// Both outcomes show a long toast; on failure it includes the server's message
				// text.
				if(message.Success())
				{
					Toast toast = Toast.makeText(ModifyPersoninfoActivity.this, "用户修改成功", Toast.LENGTH_LONG);
					toast.show();
				}
				else
				{
					Toast toast = Toast.makeText(ModifyPersoninfoActivity.this, "用户信息修改失败 :"+message.getMessage(), Toast.LENGTH_LONG);
					toast.show();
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
	
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carleasing_modifypersoninfo);

		// 设置标题栏显示的内容
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			MainActivity.setCustomActionBar(this, actionbar,
					R.layout.action_bar_displayinfo);
			TextView actionbar_title = (TextView) actionbar
					.getCustomView().findViewById(R.id.tv_actionbar_title);
			actionbar_title.setText("用户信息");
		}
		// 显示验证码
		mbtnGetvertificationcode = (Button) findViewById(R.id.btngetvertificationcode);
		medtPhonenum = (EditText) findViewById(R.id.edt_phonenumber);
		// The number is shown but cannot be edited, because the profile is keyed on the stored
		// mobile.
		medtPhonenum.setEnabled(false);
		medtvertificationcode = (EditText) findViewById(R.id.edtvertificationcode);
		mbtnGetvertificationcode.setOnClickListener(getvertificationClick);

	    medtCity = (EditText)findViewById(R.id.edt_city);
		mBtnModify = (Button) findViewById(R.id.btn_modify);
		// 将系统根据保存的手机号码，从服务器端获取用户信息，并显示出来
		medtRealName = (EditText)findViewById(R.id.edt_realname);
		medtPassword = (EditText)findViewById(R.id.edt_login_password);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		
		mBtnModify.setOnClickListener(l_modfiyClk);
		// Issued after every view is found, because personInfoCallback writes straight into those
		// fields.
		UserServiceApi.getPersonInfo(MBCOrderApplication.getInstance().getMobile(), personInfoCallback);
		
	}
}
