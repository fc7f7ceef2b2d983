/*
 * Tests the SOAP order forms, opened from the main screen's shortcuts and from
 * OrderPerformActivity, plus the drivertrack polling service and three message screens. Forms are
 * driven as a user would drive them: set spinners, touch and confirm pickers, pick addresses, then
 * submit. Submitting starts drivertrack at once; the order task's reply later sets the
 * application's order id and moves on to the order list. Validation results are read from
 * EditText.getError and created orders from the Backend store, and private tasks and threads are
 * read by reflection so the tests can wait for them. The helpers at the end run the main looper so
 * posted UI work is done before the asserts.
 */
package com.example.mbcorderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.mbcorderapp.backend.Backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The SOAP order forms, drivertrack and the message screens. */
public class SoapOrderFormTest extends AppTestCase {
	static final String PHONE = "13912345678";

	@Test
	public void pickupShortcutFormCreatesOrder() {
		loginAs(PHONE);
		// imageButton2 is the shortcut whose form offers the two airport pickup types.
		MainActivity main = mainForm(R.id.imageButton2);
		Spinner cars = main.findViewById(R.id.spin_carType);
		Spinner types = main.findViewById(R.id.spin_ordertype);
		EditText price = main.findViewById(R.id.edt_price);
		EditText date = main.findViewById(R.id.edt_orderdetail_cartype);
		assertEquals("虹桥机场接机/浦东机场接机", types.getItemAtPosition(0) + "/" + types.getItemAtPosition(1));
		// A price shown at first has no space after "￥", while one set after a selection change
		// has one: "￥430", then "￥ 300".
		assertEquals("￥430", price.getText().toString());
		// On this form the time row is hidden; the date field holds both date and time as
		// "yyyy-MM-dd HH:mm".
		assertEquals(View.GONE, ((View) main.findViewById(R.id.edt_getontime).getParent()).getVisibility());
		cars.setSelection(1);
		// The spinner's selection callback is posted to the main looper, so the price changes only
		// after idle.
		idle();
		assertEquals("￥ 300", price.getText().toString());

		main.findViewById(R.id.btn_PerformOrder).performClick();
		// Submitting without a date stops with an error on the date field.
		assertEquals("请输入上车日期", date.getError().toString());

		// This field opens its picker on a touch, not a click; the dialog holds both a DatePicker
		// and a TimePicker.
		touch(date);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = Calendar.getInstance();
		// Tomorrow, because the form rejects dates that are not later than now.
		day.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker time = dialog.findViewById(R.id.TimePicker);
		time.setCurrentHour(9);
		time.setCurrentMinute(30);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		String ymd = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		assertEquals(ymd + " 09:30", date.getText().toString());

		main.findViewById(R.id.edt_destAddress).performClick();
		// The destination click starts SelectAddressActivity for a result. The test builds the
		// picker from that same intent and hands its result back to main itself.
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		SelectAddressActivity picker = Robolectric.buildActivity(SelectAddressActivity.class, asked.intent)
				.setup().get();
		((EditText) picker.findViewById(R.id.searchKey)).setText("上海火车站");
		// The confirm button sits in the action bar's custom view, not in the content layout.
		picker.getActionBar().getCustomView().findViewById(R.id.btn_actionbar_confirm).performClick();
		shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		assertEquals("上海火车站", ((EditText) main.findViewById(R.id.edt_destAddress)).getText().toString());
		((EditText) main.findViewById(R.id.edt_order_flightno)).setText("MU5101");

		main.findViewById(R.id.btn_PerformOrder).performClick();
		// drivertrack is started on submit, before the order's reply arrives.
		assertStarted(main, drivertrack.class);
		// A successful reply swaps the form for the order list fragment.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MBOrderListFragment);
		assertTrue(ShadowToast.showedToast("订单创建成功"));
		Map<String, String> order = Backend.store().orders(PHONE).get(0);
		// The application's order id, the one drivertrack polls, becomes the created order's ID.
		assertEquals(order.get("ID"), MBCOrderApplication.getInstance().getOrderId());
		// Type and car are stored as the spinner texts. The pickup address was never typed, so the
		// form fills it in, and the combined field is split into GetOnDate and GetOnTime.
		assertEquals("虹桥机场接机|别克小轿车|上海虹桥国际机场1号航站楼|上海火车站|MU5101|" + ymd + "|09:30",
				fields(order, "OrderType", "CarType", "GetOnAddress", "DestOnAddress", "FlightNo", "GetOnDate",
						"GetOnTime"));
	}

	@Test
	public void dailyFormRejectsBadInputAndClosesPopupOnRefusal() {
		// No loginAs here: nobody is logged in.
		MainActivity main = mainForm(R.id.imageButton4);
		Spinner types = main.findViewById(R.id.spin_ordertype);
		assertEquals("市用全日", types.getItemAtPosition(0));
		assertEquals(1, types.getCount());
		// The daily form has the single type "市用全日", priced "￥ 790", and no flight number row.
		assertEquals("￥ 790", ((EditText) main.findViewById(R.id.edt_price)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.flightNoLayout).getVisibility());
		EditText date = main.findViewById(R.id.edt_orderdetail_cartype);
		EditText geton = main.findViewById(R.id.edt_getonAddress);
		EditText dest = main.findViewById(R.id.edt_destAddress);
		View submit = main.findViewById(R.id.btn_PerformOrder);
		date.setText("明天");
		submit.performClick();
		// Text that does not parse as a date is rejected before any other check.
		assertEquals("日期格式错误", date.getError().toString());
		date.setText("2001-01-01 08:00");
		submit.performClick();
		// A past date, the pickup and the destination are all flagged in one submit, and no
		// service is started.
		assertEquals("输入日期必须大于当前日期", date.getError().toString());
		assertEquals("请输入上车地点", geton.getError().toString());
		assertEquals("请输入下车地点", dest.getError().toString());
		assertNull(shadowOf(main).getNextStartedService());

		// not logged in: the server refuses the order, the popup closes and the failure shows
		date.setText("2099-01-01 08:00");
		geton.setText("上海火车站");
		dest.setText("上海火车南站");
		submit.performClick();
		AlltypecarorderformFragment form = (AlltypecarorderformFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.main_container);
		// The form's private order task is read by reflection so the test can wait until it has
		// finished.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(form, "m_orderTask");
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(form.popupWindow.isShowing());
		assertTrue(ShadowToast.showedToast("订单创建失败"));
		assertFalse(ShadowToast.showedToast("订单创建成功"));
		// After the refusal the form stays in the container instead of moving to the order list.
		assertEquals(form, main.getSupportFragmentManager().findFragmentById(R.id.main_container));
		// Nothing is stored, not even under an empty phone number.
		assertTrue(Backend.store().orders("").isEmpty());
	}

	@Test
	public void dailyFormKeepsItsTypeWhenRestored() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlltypecarorderformFragment form = new AlltypecarorderformFragment();
		Bundle args = new Bundle();
		args.putString("ordertype", String.valueOf(3)); // an equal string, not the literal, as after a restore
		form.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, form).commitNow();
		// Type 3 selects "市用全日" with its price "￥ 790", as on the daily shortcut.
		assertEquals("市用全日", ((Spinner) main.findViewById(R.id.spin_ordertype)).getSelectedItem());
		assertEquals("￥ 790", ((EditText) main.findViewById(R.id.edt_price)).getText().toString());
	}

	@Test
	public void orderPerformScreenClosesPopupOnRefusal() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onShowOrderPerform();
		// onShowOrderPerform starts OrderPerformActivity, which the test builds from that start.
		OrderPerformActivity form = startNext(main, OrderPerformActivity.class);
		((EditText) form.findViewById(R.id.edt_orderdetail_cartype)).setText("2031-1-5");
		((EditText) form.findViewById(R.id.edt_getonAddress)).setText("上海火车站");
		((EditText) form.findViewById(R.id.edt_destAddress)).setText("上海虹桥火车站");
		form.findViewById(R.id.btn_PerformOrder).performClick(); // nobody logged in: refused
		// This activity's task field is named orderTask, unlike m_orderTask in the fragment.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(form, "orderTask");
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(form.popupWindow.isShowing());
		assertTrue(ShadowToast.showedToast("订单创建失败"));
	}

	@Test
	public void orderPerformScreenCreatesOrderForSavedLogin() {
		// The login is saved in the "LoginActivity" preferences, and the application's onCreate is
		// run again afterwards so it reads the saved name without loginAs.
		RuntimeEnvironment.getApplication().getSharedPreferences("LoginActivity", 0).edit()
				.putString("loginname", PHONE).commit();
		RuntimeEnvironment.getApplication().onCreate();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onShowOrderPerform();
		OrderPerformActivity form = startNext(main, OrderPerformActivity.class);
		Spinner types = form.findViewById(R.id.spin_ordertype);
		EditText price = form.findViewById(R.id.edt_price);
		// This form starts on "金杯面包车" at "￥ 260"; type index 4 changes the price to "￥ 630".
		assertEquals("金杯面包车", ((Spinner) form.findViewById(R.id.spin_carType)).getSelectedItem());
		assertEquals("￥ 260", price.getText().toString());
		types.setSelection(4);
		idle();
		assertEquals("￥ 630", price.getText().toString());

		touch(form.findViewById(R.id.edt_orderdetail_cartype));
		// This form uses separate DatePickerDialog and TimePickerDialog.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate counts months from 0, and the form writes the date without zero padding, so
		// month 0, day 5 ends in "-1-5".
		date.updateDate(2031, 0, 5);
		click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		((EditText) form.findViewById(R.id.edt_getonAddress)).setText("上海火车站");
		((EditText) form.findViewById(R.id.edt_destAddress)).setText("上海虹桥火车站");
		// An empty time is accepted; the order is stored with GetOnTime "".
		form.findViewById(R.id.btn_PerformOrder).performClick(); // time left empty
		// A started activity shows that the first order's reply has been handled.
		waitFor(() -> shadowOf(form).getNextStartedActivity() != null);
		assertEquals("", Backend.store().orders(PHONE).get(0).get("GetOnTime"));

		touch(form.findViewById(R.id.edt_getontime));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is stored unpadded too: 9 and 5 become "9:5".
		time.updateTime(9, 5);
		click(time.getButton(DialogInterface.BUTTON_POSITIVE));
		form.findViewById(R.id.btn_PerformOrder).performClick();
		assertStarted(form, drivertrack.class);
		// peek leaves the started activity in place so startNext can take it and check that it is
		// OrderListActivity.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		startNext(form, OrderListActivity.class);
		assertTrue(ShadowToast.showedToast("订单创建成功"));
		// Index 1 is the second order, placed after the one with the empty time.
		Map<String, String> order = Backend.store().orders(PHONE).get(1);
		assertEquals(order.get("ID"), MBCOrderApplication.getInstance().getOrderId());
		assertEquals("市用全日|金杯面包车|上海火车站|上海虹桥火车站|2031-1-5|9:5", fields(order, "OrderType",
				"CarType", "GetOnAddress", "DestOnAddress", "GetOnDate", "GetOnTime"));
	}

	@Test
	public void drivertrackNotifiesOnceOrderConfirmed() {
		// The order is created directly in the store, without a form, so only the service is
		// tested.
		Backend.store().soap("CreateOrder", Map.of("OrderMobile", PHONE, "OrderType", "市用全日"));
		String id = Backend.store().orders(PHONE).get(0).get("ID");
		MBCOrderApplication.getInstance().setOrderId(id);
		// Start time for waitsAfterAPoll, taken before the service starts.
		long started = System.currentTimeMillis();
		drivertrack service = Robolectric.buildService(drivertrack.class).create().startCommand(0, 1).get();
		// The service's polling thread, read by reflection.
		Thread poller = ReflectionHelpers.getField(service, "mThread");
		waitFor(() -> waitsAfterAPoll(poller, started));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 stays absent while the order has no driver.
		assertNull(shadowOf(nm).getNotification(1));

		// Assigning a driver lets the next poll post notification 1, whose tap opens the detail
		// with this order's ID.
		Backend.store().assignDriver(id, "王师傅", "13700000000", "沪A12345");
		waitFor(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("示例出行配车信息", n.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OrderDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(id, tap.getStringExtra("ID"));
	}

	@Test
	public void drivertrackWaitsBetweenFailedPollsAndStopsWithTheService() {
		// started as the order forms start it: before the order's reply sets the order id
		MBCOrderApplication.getInstance().setOrderId(null);
		long started = System.currentTimeMillis();
		ServiceController<drivertrack> controller = Robolectric.buildService(drivertrack.class).create()
				.startCommand(0, 1);
		Thread first = ReflectionHelpers.getField(controller.get(), "mThread");
		waitFor(() -> waitsAfterAPoll(first, started));
		// A second start replaces the polling thread: the first one ends, and destroying the
		// service ends the second.
		controller.startCommand(0, 2);
		Thread second = ReflectionHelpers.getField(controller.get(), "mThread");
		waitFor(() -> !first.isAlive());
		controller.destroy();
		waitFor(() -> !second.isAlive());
	}

	/** The poller sleeps between polls; one poll has run 3 s after the start. */
	static boolean waitsAfterAPoll(Thread poller, long started) {
		// All three must hold: over 3.5 s since the start, the thread in a timed wait, and sleep
		// as its top frame. Together they show the thread is waiting between polls rather than
		// polling.
		return System.currentTimeMillis() - started > 3500 && poller.getState() == Thread.State.TIMED_WAITING
				&& poller.getStackTrace()[0].getMethodName().equals("sleep");
	}

	@Test
	public void messageScreensShowTheirMessage() {
		assertEquals("订单提交中，请稍候…\n如有疑问，请联系客服。", text(LinkMessageActivity.class));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.content_carconfirmmessage),
				text(CarConfirmMessageActivity.class));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.content_nocarmessage),
				text(NoCarMessageActivity.class));
	}

	/**
	 * The message is the first child of the content frame's first child, so this depends on how
	 * these layouts are nested.
	 */
	static String text(Class<? extends Activity> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		View content = a.findViewById(android.R.id.content);
		return ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) content).getChildAt(0))
				.getChildAt(0)).getText().toString();
	}

	/** MainActivity with MainFormFragment in its container, after a tap on one of its order shortcuts. */
	static MainActivity mainForm(int shortcut) {
		// commitNow, so the form fragment's views exist before the shortcut is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new MainFormFragment())
				.commitNow();
		main.findViewById(shortcut).performClick();
		// The shortcut's screen change is posted, so the looper is run before the form is
		// returned.
		idle();
		return main;
	}

	static void assertStarted(Activity from, Class<?> service) {
		// getNextStartedService takes the service from the queue, so each start is checked only
		// once.
		Intent started = shadowOf(from).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
	}

	static String fields(Map<String, String> m, String... keys) {
		StringBuilder b = new StringBuilder();
		// Values are joined with "|"; a missing key shows as "null".
		for (String k : keys)
			b.append(b.length() > 0 ? "|" : "").append(m.get(k));
		return b.toString();
	}

	static void touch(View v) {
		// Only ACTION_DOWN at (0,0) is sent, with no ACTION_UP; the date and time fields react to
		// the down event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	static void idle() {
		// Runs every task queued on the main looper, such as dialog callbacks and spinner
		// selections.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
