/*
 * Robolectric tests that drive a logged-in user's account screens against the in-process Backend
 * store. Each test seeds the store or arms a failure with failNext, then builds an activity and
 * waits for its asynchronous load. It then types and clicks, and checks toasts, view state and
 * what the store now holds. Screens load and save off the main flow, so every read of a result
 * goes through waitFor or waitForToast.
 */
package com.example.mbcorderapp;

import static com.example.mbcorderapp.AccountTest.PHONE;
import static com.example.mbcorderapp.AccountTest.field;
import static com.example.mbcorderapp.AccountTest.type;
import static com.example.mbcorderapp.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.mbcorderapp.backend.Backend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Personal info, invoice info, coupons and usual addresses of a logged-in user. */
public class UserDataTest extends AppTestCase {

	/**
	 * Builds the row view straight from the adapter with a throwaway FrameLayout parent, so a row
	 * is read without the ListView laying it out; the cast fails if the id is not a TextView.
	 */
	static String rowText(ListView list, int row, int id) {
		View v = list.getAdapter().getView(row, null, new FrameLayout(list.getContext()));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger's tap: a disabled view takes no click. */
	static void tap(View v) {
		// Unlike performClick, which fires the listener even on a disabled view, real touch events
		// pass through the view's enabled check.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// A click is posted after ACTION_UP, so the main looper is idled to run it before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void modifyPersonInfoLoadsAndSaves() {
		// The fifth argument is what selects the second radio button checked below.
		Backend.store().addUser(PHONE, "secret", "张三", "上海", "女士");
		loginAs(PHONE);
		ModifyPersoninfoActivity m = Robolectric.buildActivity(ModifyPersoninfoActivity.class).setup().get();
		// The form fills asynchronously, so reads wait until the name field is non-empty.
		waitFor(() -> field(m, R.id.edt_realname).length() > 0);
		assertEquals(PHONE, field(m, R.id.edt_phonenumber).getText().toString());
		assertEquals("secret", field(m, R.id.edt_login_password).getText().toString());
		assertTrue(((RadioButton) ((RadioGroup) m.findViewById(R.id.radioGroup1)).getChildAt(1)).isChecked());

		// One armed failure: the first click toasts a failure and the second succeeds.
		Backend.store().failNext("CreateMobileVertificationcode", "");
		m.findViewById(R.id.btngetvertificationcode).performClick();
		waitForToast("获取验证码失败");
		m.findViewById(R.id.btngetvertificationcode).performClick();
		waitForToast("发送验证码成功");
		// The code typed is the one the store issued for this phone on the successful request.
		type(m, R.id.edtvertificationcode, Backend.store().codeFor(PHONE));
		type(m, R.id.edt_city, "北京");
		m.findViewById(R.id.btn_modify).performClick();
		waitForToast("用户修改成功");
		Map<String, String> user = Backend.store().user(PHONE);
		assertEquals("北京", user.get("City"));
		// RealName still holds the seeded value, so the save kept the loaded fields beside the
		// edited city.
		assertEquals("张三", user.get("RealName"));
	}

	@Test
	public void modifyPersonInfoNeedsCodeAndReportsBackendFailure() {
		// No user is added to the store here, so the save is made for an unknown phone.
		loginAs(PHONE);
		ModifyPersoninfoActivity m = Robolectric.buildActivity(ModifyPersoninfoActivity.class).setup().get();
		// An empty code shows as an error on the code field rather than as a toast.
		m.findViewById(R.id.btn_modify).performClick();
		assertEquals("请输入验证码", field(m, R.id.edtvertificationcode).getError().toString());
		type(m, R.id.edtvertificationcode, "123456");
		m.findViewById(R.id.btn_modify).performClick();
		// The toast appends the backend's reason after the colon.
		waitForToast("用户信息修改失败 :用户不存在");
	}

	/**
	 * Fills all six invoice fields; ids and values pair by index.
	 */
	static void fillInvoice(InvoiceActivity inv) {
		int[] ids = { R.id.edt_invoice_title, R.id.edt_invoice_content, R.id.edt_invoice_pname,
				R.id.edt_invoice_pphone, R.id.edt_invoice_paddress, R.id.edt_invoice_ppostcode };
		String[] values = { "示例公司", "租车费", "张三", "13900000000", "上海市示例路1号", "200000" };
		for (int i = 0; i < ids.length; i++)
			type(inv, ids[i], values[i]);
	}

	@Test
	public void invoiceCreatedThenUpdated() {
		loginAs(PHONE);
		// A malformed reply to the info load leaves the screen with no invoice, so it offers to
		// create one.
		Backend.store().failNext("GetMBInfoByID_JSon", "not json");
		InvoiceActivity inv = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
		Button submit = (Button) inv.findViewById(R.id.btn_invoice_submit);
		// The button stays disabled until the load finishes.
		waitFor(submit::isEnabled);
		assertEquals("提交", submit.getText().toString());
		submit.performClick();
		// An empty title is refused with a toast.
		waitForToast("请输入发票抬头。");
		fillInvoice(inv);
		submit.performClick();
		waitForToast("开票信息添加成功");
		assertEquals("示例公司", Backend.store().invoice(PHONE).get("InvoiceTitle"));

		// A fresh screen finds the saved invoice, so the button switches to modify and the fields
		// come prefilled.
		InvoiceActivity again = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
		Button modify = (Button) again.findViewById(R.id.btn_invoice_submit);
		waitFor(modify::isEnabled);
		assertEquals("修改", modify.getText().toString());
		assertEquals("上海市示例路1号", field(again, R.id.edt_invoice_paddress).getText().toString());
		type(again, R.id.edt_invoice_title, "新公司");
		modify.performClick();
		waitForToast("修改发票信息成功");
		assertEquals("新公司", Backend.store().invoice(PHONE).get("InvoiceTitle"));

		// A malformed reply and then a null one to the update must each leave the button enabled
		// again and still in modify mode.
		Backend.store().failNext("UpdateMBInvoiceInfo_Json", "not json");
		modify.performClick();
		waitFor(modify::isEnabled);
		Backend.store().failNext("UpdateMBInvoiceInfo_Json", null);
		modify.performClick();
		waitFor(modify::isEnabled);
		assertEquals("修改", modify.getText().toString());
	}

	@Test
	public void invoiceRefusedByBackendReenablesSubmit() {
		// An empty login makes the backend refuse the add; the submit button must come back
		// enabled.
		loginAs("");
		InvoiceActivity inv = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
		Button submit = (Button) inv.findViewById(R.id.btn_invoice_submit);
		waitFor(submit::isEnabled);
		fillInvoice(inv);
		submit.performClick();
		waitForToast("开票信息添加失败");
		assertTrue(submit.isEnabled());
	}

	@Test
	public void walletListsCoupons() {
		loginAs(PHONE);
		MyWalletListActivity w = Robolectric.buildActivity(MyWalletListActivity.class).setup().get();
		ListView list = (ListView) w.findViewById(R.id.walletlistview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("￥50", rowText(list, 0, R.id.txt_title_yhqprice));
		// The validity period is the start and end dates joined by a hyphen.
		assertEquals("2024-01-01-2030-12-31", rowText(list, 0, R.id.tv_yhq_yxq));
	}

	@Test
	public void addressAddedShowsInList() {
		loginAs(PHONE);
		UserAddressActivity ua = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
		ListView list = (ListView) ua.findViewById(R.id.walletlistview);
		waitFor(() -> list.getAdapter() != null);
		// A new user starts with no addresses.
		assertEquals(0, list.getAdapter().getCount());
		// The add button sits in the action bar's custom view, not in the activity layout.
		ua.getActionBar().getCustomView().findViewById(R.id.btn_actionbar_confirm).performClick();

		AddAddressActivity add = startNext(ua, AddAddressActivity.class);
		type(add, R.id.address_name, "公司");
		type(add, R.id.address_set, "上海市示例路1号");
		// Two real taps on save; the single row asserted below shows the second stores no
		// duplicate.
		tap(add.findViewById(R.id.address_save_in_btn));
		tap(add.findViewById(R.id.address_save_in_btn));
		// Saving finishes the screen, and only then is the store checked.
		waitFor(add::isFinishing);
		assertEquals("公司", Backend.store().addresses(PHONE).get(0).get("AddressIden"));

		// The list screen started by the add screen must load again and show the new row.
		UserAddressActivity shown = startNext(add, UserAddressActivity.class);
		ListView rows = (ListView) shown.findViewById(R.id.walletlistview);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("公司", rowText(rows, 0, R.id.addressiden));
		assertEquals("上海市示例路1号", rowText(rows, 0, R.id.address));
	}
}
