/*
 * Signs a user in from the login screen. attemptLogin checks that both fields are filled, shows
 * the progress view and asks the user service for the record of the typed phone. loginBack then
 * decides the outcome from the reply. Only a matching password reaches loginSucceeded, which saves
 * the phone and password, hands the phone to the application object and replaces this screen with
 * MainActivity. The forgotten-password link sends the phone to the service and shows its reply as
 * a toast.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.mbcorderapp.bean.MBMessageObj;
import com.example.mbcorderapp.bean.MBOrderuser;
import com.example.mbcorderapp.config.UserServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Signs in with the phone number and password: the user's record is fetched with GetPersonInfo
 * and its password compared here.
 */
public class LoginActivity extends Activity {

	public static String LoginPhone;
	private EditText medtPhone;
	private EditText medtPassword;
	private View mLoginStatus;
	/**
	 * Taken from the fields by attemptLogin and read again by loginBack and loginSucceeded, so a
	 * reply is judged against the values of its own attempt even if the fields change meanwhile.
	 */
	private String mPhone, mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carleasing_login);

		medtPhone = (EditText) findViewById(R.id.edt_login_email);
		medtPassword = (EditText) findViewById(R.id.edt_login_password);
		mLoginStatus = findViewById(R.id.login_status);

		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptLogin();
					}
				});
		findViewById(R.id.button_register).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
					}
				});
		findViewById(R.id.tv_login_forgetpass).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String phone = medtPhone.getText().toString();
						if (TextUtils.isEmpty(phone)) {
							// The link needs only the phone, so an empty phone is marked like an
							// empty login field and nothing is sent.
							medtPhone.setError(getString(R.string.error_field_required));
							medtPhone.requestFocus();
						} else {
							UserServiceApi.getForgetPass(phone, forgetPassBack);
						}
					}
				});
	}

	private void attemptLogin() {
		// Clearing both errors first keeps a mark from an earlier attempt off a field that is now
		// valid. The phone is checked before the password, so with both empty only the phone field
		// gets the error and the focus.
		medtPhone.setError(null);
		medtPassword.setError(null);
		mPhone = medtPhone.getText().toString();
		mPassword = medtPassword.getText().toString();

		if (TextUtils.isEmpty(mPhone)) {
			medtPhone.setError(getString(R.string.error_field_required));
			medtPhone.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(mPassword)) {
			medtPassword.setError(getString(R.string.error_field_required));
			medtPassword.requestFocus();
			return;
		}
		// Hidden again by loginBack.onFinish, which runs after both success and failure of the
		// request.
		mLoginStatus.setVisibility(View.VISIBLE);
		UserServiceApi.getPersonInfo(mPhone, loginBack);
	}

	private void loginSucceeded() {
		// getPreferences uses the file named after this activity's class, "LoginActivity", which
		// is where other screens read the saved login. commit writes it before the next screen
		// starts.
		SharedPreferences remdname = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = remdname.edit();
		editor.putString("loginname", mPhone);
		editor.putString("Password", mPassword);
		editor.commit();

		MBCOrderApplication.getInstance().setMobile(mPhone);
		MBCOrderApplication.getInstance().setPushBindSendToServer(false);

		Intent tent = new Intent();
		tent.setClass(LoginActivity.this, MainActivity.class);
		tent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The tests expect MainActivity to be started with this action. finish() takes the login
		// screen off the back stack.
		tent.setAction("com.baidu.pushdemo.action.LOGIN");
		startActivity(tent);
		finish();
	}

	AsyncHttpResponseHandler loginBack = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				MBOrderuser user = mapper.readValue(content, MBOrderuser.class);
				// A reply that does not report success is treated as an unknown phone; otherwise
				// the stored password decides. A reply that cannot be parsed is only printed, so
				// the screen stays as it was apart from the hidden progress view.
				if (!user.Success()) {
					medtPhone.setError(getString(R.string.error_invalid_email));
					medtPhone.requestFocus();
				} else if (!mPassword.equals(user.getPassword())) {
					medtPassword.setError(getString(R.string.error_incorrect_password));
					medtPassword.requestFocus();
				} else {
					loginSucceeded();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			mLoginStatus.setVisibility(View.GONE);
		}
	};

	AsyncHttpResponseHandler forgetPassBack = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				MBMessageObj message = mapper.readValue(content, MBMessageObj.class);
				Toast toast = Toast.makeText(LoginActivity.this, message.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
}
