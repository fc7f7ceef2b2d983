/*
 * Drives the login, register and user centre screens against the backend store. Each test seeds
 * users through Backend.store(), fills fields, clicks buttons and waits for the reply to show up
 * as an error text, a toast, a filled field or a finishing activity. Successful logins are checked
 * through assertOpensMainLoggedIn, which lists what a login must leave behind. Failure cases check
 * the message shown and that no user record changed.
 */
package com.example.mbcorderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mbcorderapp.backend.Backend;
import com.example.mbcorderapp.config.UserServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in, register and the user centre. */
public class AccountTest extends AppTestCase {
	static final String PHONE = "13800138000";

	static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	static void type(Activity a, int id, String text) {
		field(a, id).setText(text);
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static SharedPreferences loginPrefs(Activity a) {
		// The same file name that getPreferences gives LoginActivity, so the saved login can be
		// read from any screen.
		return a.getSharedPreferences("LoginActivity", 0);
	}

	static void assertOpensMainLoggedIn(Activity a, String password) {
		assertEquals(PHONE, loginPrefs(a).getString("loginname", null));
		assertEquals(password, loginPrefs(a).getString("Password", null));
		assertEquals(PHONE, MBCOrderApplication.getInstance().getMobile());
		assertEquals(PHONE, LoginActivity.LoginPhone);
		// Robolectric hands out each recorded start once, so each expected start must be read
		// exactly once.
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("com.baidu.pushdemo.action.LOGIN", main.getAction());
	}

	@Test
	public void loginWithKnownUserKeepsLoginAndOpensMain() {
		Backend.store().addUser(PHONE, "secret", "张三", "上海", "先生");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_login_email, PHONE);
		type(login, R.id.edt_login_password, "secret");
		login.findViewById(R.id.sign_in_button).performClick();
		// The activity finishes only in loginSucceeded, after the reply has arrived and the
		// password has matched.
		waitFor(login::isFinishing);
		assertOpensMainLoggedIn(login, "secret");
	}

	@Test
	public void loginRejectsWrongPasswordAndUnknownPhone() {
		Backend.store().addUser(PHONE, "secret", "张三", "上海", "先生");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_login_email, PHONE);
		type(login, R.id.edt_login_password, "wrong");
		login.findViewById(R.id.sign_in_button).performClick();
		waitFor(() -> field(login, R.id.edt_login_password).getError() != null);
		assertEquals("密码错误", field(login, R.id.edt_login_password).getError().toString());

		// The password field still holds "wrong", but an unsuccessful reply is judged before the
		// password, so only the phone field gets the error.
		type(login, R.id.edt_login_email, "13900000000");
		login.findViewById(R.id.sign_in_button).performClick();
		waitFor(() -> field(login, R.id.edt_login_email).getError() != null);
		assertEquals("手机号码不正确", field(login, R.id.edt_login_email).getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginForgotPasswordAndRegister() {
		Backend.store().addUser(PHONE, "secret", "张三", "上海", "先生");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_login_email, PHONE);
		login.findViewById(R.id.tv_login_forgetpass).performClick();
		// The toast text comes from the service's reply.
		waitForToast("密码已通过短信发送到" + PHONE);
		login.findViewById(R.id.button_register).performClick();
		startNext(login, RegisterActivity.class);
	}

	@Test
	public void usercenterWithoutLoginOpensLoginOnce() {
		// With an empty login, the user centre starts LoginActivity while being created. The check
		// after the extra request shows that the screen's own reply does not start it a second
		// time.
		loginAs("");
		UsercenterActivity uc = Robolectric.buildActivity(UsercenterActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
		// a request sent after the screen's own: its answer comes after any the screen would get
		boolean[] answered = { false };
		UserServiceApi.getPersonInfo("", new AsyncHttpResponseHandler() {
			public void onFinish() {
				answered[0] = true;
			}
		});
		waitFor(() -> answered[0]);
		assertNull(shadowOf(uc).getNextStartedActivity());
	}

	static RegisterActivity fillRegister(String phone) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edt_phonenumber, phone);
		reg.findViewById(R.id.btngetvertificationcode).performClick();
		// The screen fills the code field itself when the code arrives, so this wait ends only
		// after a successful code request.
		waitFor(() -> field(reg, R.id.edtvertificationcode).length() > 0);
		type(reg, R.id.edt_login_password, "pw1");
		type(reg, R.id.edt_register_password2, "pw1");
		type(reg, R.id.edt_realname, "李四");
		type(reg, R.id.edt_city, "上海");
		return reg;
	}

	@Test
	public void registerMarksTakenPhoneWhenLeavingIt() {
		Backend.store().addUser(PHONE, "secret", "张三", "上海", "先生");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText phone = field(reg, R.id.edt_phonenumber);
		phone.requestFocus();
		phone.setText(PHONE);
		// Moving focus away from the phone field triggers the check for a taken number.
		field(reg, R.id.edt_realname).requestFocus();
		waitFor(() -> phone.getError() != null);
		assertEquals("已存在此号码.", phone.getError().toString());
	}

	@Test
	public void registerWithCodeCreatesUserAndLogsIn() {
		RegisterActivity reg = fillRegister(PHONE);
		assertEquals(Backend.store().codeFor(PHONE), field(reg, R.id.edtvertificationcode).getText().toString());
		reg.findViewById(R.id.btn_modify).performClick();
		waitFor(reg::isFinishing);
		Map<String, String> user = Backend.store().user(PHONE);
		assertEquals("李四", user.get("RealName"));
		// fillRegister never types a sex, so the screen is expected to send 先生 by itself.
		assertEquals("先生", user.get("Sex"));
		assertEquals("pw1", user.get("Password"));
		assertOpensMainLoggedIn(reg, "pw1");
	}

	@Test
	public void registerFailsWithWrongCodeOrTakenPhone() {
		RegisterActivity reg = fillRegister(PHONE);
		// Appending a digit makes the code wrong.
		type(reg, R.id.edtvertificationcode, Backend.store().codeFor(PHONE) + "9");
		reg.findViewById(R.id.btn_modify).performClick();
		waitForToast("创建用户失败");

		Backend.store().addUser("13900000000", "x", "王五", "上海", "先生");
		RegisterActivity again = fillRegister("13900000000");
		// The second failure shows the same text as the first, so the latest toast is cleared;
		// otherwise the wait would end at once. The later waits need no reset, since each expects
		// a text different from the toast before it.
		ShadowToast.reset();
		again.findViewById(R.id.btn_modify).performClick();
		waitForToast("创建用户失败");
		// The taken phone keeps its old password, and the first failed form never created PHONE.
		assertEquals("x", Backend.store().user("13900000000").get("Password"));
		assertNull(Backend.store().user(PHONE));

		// Each failNext names the service whose next reply the following click expects to fail.
		Backend.store().failNext("CreateMobileVertificationcode", "");
		again.findViewById(R.id.btngetvertificationcode).performClick();
		waitForToast("获取验证码失败");
		Backend.store().failNext("RegisterNewUser", "");
		again.findViewById(R.id.btn_modify).performClick();
		waitForToast("创建用户失败");
	}

	@Test
	public void registerFillsCityFromLocationFix() {
		// The position fix is given through a system property, and the city field, empty until
		// then, is expected to read 北京.
		System.setProperty("baidu.location", "40.0796,116.5927");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		waitFor(() -> field(reg, R.id.edt_city).length() > 0);
		assertEquals("北京", field(reg, R.id.edt_city).getText().toString());
	}

	@Test
	public void usercenterGreetsOpensRowsAndExits() {
		Backend.store().addUser(PHONE, "secret", "张三", "上海", "先生");
		loginAs(PHONE);
		UsercenterActivity uc = Robolectric.buildActivity(UsercenterActivity.class).setup().get();
		loginPrefs(uc).edit().putString("loginname", PHONE).putString("Password", "secret").commit();
		TextView title = (TextView) uc.findViewById(R.id.tv_usercent_welcometitle);
		waitFor(() -> title.length() > 0);
		assertEquals("张三先生,您好", title.getText().toString());

		// rows[i] must open screens[i]. Each click is checked at once, since each start is handed
		// out only once.
		int[] rows = { R.id.rl_usercenter_myorder, R.id.rl_usercenter_invoice, R.id.rl_usercenter_address,
				R.id.rl_usercenter_modify };
		Class<?>[] screens = { OrderListActivity.class, InvoiceActivity.class, UserAddressActivity.class,
				ModifyPersoninfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			uc.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
		}

		uc.findViewById(R.id.btn_usercent_exit).performClick();
		// Logging out leaves empty strings rather than removing the values, so the checks compare
		// with "".
		assertEquals("", loginPrefs(uc).getString("loginname", null));
		assertEquals("", MBCOrderApplication.getInstance().getMobile());
		assertEquals("", LoginActivity.LoginPhone);
		assertEquals(LoginActivity.class.getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
	}
}
