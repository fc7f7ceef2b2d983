/*
 * Drives the order form in MborderperformFragment inside one MainActivity per test, opened from
 * the main page's grid as a user would open it. Pickers started for a result are built from the
 * intent the form requested, and their results are handed back through receiveResult, because
 * Robolectric does not pass results between activities on its own. Test data comes from the
 * location property, the backend store and the logged-in phone: addresses come from positions, car
 * lists and prices from the catalogue, and submitted orders are read back from the store. Fields
 * are looked up through main.findViewById because the fragment's views live in the activity's
 * window.
 */
package com.example.mbcorderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.mbcorderapp.backend.Backend;
import com.example.mbcorderapp.bean.MBOrderType;
import com.example.mbcorderapp.bean.MBOrdercar;
import com.example.mbcorderapp.datedialog.DateTimePickerDialog;
import com.example.mbcorderapp.view.CarLeasingMainPage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order form as the main page's tiles open it, its pickers, its price and its submission. */
public class OrderFormTest extends AppTestCase {

	/**
	 * Tests compare the form's address fields with the address in the trailing comment, which is
	 * what this position resolves to.
	 */
	static final String PEOPLES_SQUARE = "31.2317,121.4726"; // 上海市黄浦区人民大道120号

	/**
	 * Built by the first open() and reused by later ones; JUnit makes a new instance for each
	 * test, so every test starts with none.
	 */
	private MainActivity main;
	/**
	 * The intent of the picker most recently requested, kept so deliver() can answer that same
	 * request.
	 */
	private Intent request;

	/** Opens the form as the main page's tile for the service type does, once the catalogue is in. */
	private void open(int ordertype) {
		// Only the first open waits for the catalogues; later opens return to the main page
		// through setShowView so the grid exists again.
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> MBCOrderApplication.getInstance().getOrdertypeList() != null
					&& MBCOrderApplication.getInstance().getFirstcarBytypename("面包车") != null);
		} else {
			main.setShowView(MainActivity.FRAME_MAINFORM, null);
			idle();
		}
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		// Grid positions are zero-based and service types one-based, so ordertype 3 clicks
		// position 2.
		grid.performItemClick(null, ordertype - 1, 0);
		idle();
		// After idling, the tile's replacement must already be in the container, so a wrong
		// service type fails here rather than in a later wait.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container)
				instanceof MborderperformFragment);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditText field(int id) {
		return (EditText) main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action) {
		// The event carries only an action, with zero times and coordinates, which is enough for
		// the fields' touch handlers used here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Starts the picker that the form asked for, as the system would. */
	private <T extends Activity> T picker(Class<T> type) {
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		// receiveResult finds the request code from this intent, so the same object has to be
		// passed back in deliver().
		request = next.intent;
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Hands the finished picker's result to MainActivity, as the system would. */
	private void deliver(Activity picker) {
		// The picker must have set its result and finished itself before the result code and
		// intent are read from it.
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	private static void confirm(Activity picker) {
		// The confirm button sits in the action bar's custom view rather than in the content
		// layout.
		picker.getActionBar().getCustomView().findViewById(R.id.btn_actionbar_confirm).performClick();
	}

	/** Touches the date field and sets days ahead of today at hour:minute in the picker. */
	private void pickDate(int days, int hour, int minute) {
		// The date field opens its dialog on ACTION_DOWN, while the other fields are opened with
		// ACTION_UP.
		touch(field(R.id.edt_orderdetail_cartype), MotionEvent.ACTION_DOWN);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DateTimePickerDialog);
		((NumberPicker) d.findViewById(R.id.np_date)).setValue(days);
		((NumberPicker) d.findViewById(R.id.np_hour)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.np_minute)).setValue(minute);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks the car in the given row of the car picker, scrolled to it; returns the first row shown. */
	private int pickCar(int row) {
		touch(field(R.id.edt_order_cartype), MotionEvent.ACTION_UP);
		OrdercarListActivity cars = picker(OrdercarListActivity.class);
		ListView list = (ListView) cars.findViewById(R.id.lsv_selectordercar_ordercar);
		// Rows come from an asynchronous load, so the list is not scrolled before its first
		// children exist.
		waitFor(() -> list.getChildCount() > 0);
		list.setSelection(row);
		// After setSelection, the list must finish its layout before child indexes match the
		// visible rows.
		waitFor(() -> list.getLastVisiblePosition() >= row && !list.isLayoutRequested());
		int first = list.getFirstVisiblePosition();
		// Children are indexed from the first visible row; for example, row 5 with row 2 first
		// visible is child 3.
		list.getChildAt(row - first).findViewById(R.id.oclist_chk_select).performClick();
		cars.findViewById(R.id.btn_ordercar_confirm).performClick();
		deliver(cars);
		// A returned first row above 0 shows that the list had to scroll to reach the chosen car.
		return first;
	}

	@Test
	public void presetsFollowTheServiceType() {
		open(MborderperformFragment.OT_QRFW); // left before the first fix
		open(MborderperformFragment.OT_MBC);
		// The property is set only after the van form is open, so the position reaches this form
		// rather than the one opened first.
		System.setProperty("baidu.location", PEOPLES_SQUARE);
		waitFor(() -> text(R.id.edt_getonAddress).length() > 0);
		// The van service presets its car type and hides the car row.
		assertEquals("十一座面包车", text(R.id.edt_order_cartype));
		assertEquals(View.GONE, main.findViewById(R.id.layoutcartype).getVisibility());
		assertEquals("上海市黄浦区人民大道120号", text(R.id.edt_getonAddress));

		// For an airport pickup, the position fills the destination instead, and the pickup
		// address is left empty.
		open(MborderperformFragment.OT_JJFW);
		waitFor(() -> text(R.id.edt_destAddress).length() > 0);
		assertEquals("虹桥机场接机", text(R.id.edt_order_ordertype));
		assertEquals(View.GONE, main.findViewById(R.id.layoutordertype).getVisibility());
		assertEquals("上海市黄浦区人民大道120号", text(R.id.edt_destAddress));
		assertEquals("", text(R.id.edt_getonAddress));

		open(MborderperformFragment.OT_HCFW);
		// The wedding service presets type T09, kept in the field's tag, and hides the type,
		// destination and flight rows.
		assertEquals("T09", ((MBOrderType) field(R.id.edt_order_ordertype).getTag()).getTypeNo());
		for (int row : new int[] { R.id.layoutordertype, R.id.layoutdestaddress, R.id.layoutflightno })
			assertEquals(View.GONE, main.findViewById(row).getVisibility());
		pickCar(0); // 奥迪A6L: the wedding price gives hours, no distance
		// The price reads "￥ --" until the backend's price has arrived.
		waitFor(() -> !text(R.id.tv_order_displayprice).equals("￥ --"));
		assertEquals("￥1200.0", text(R.id.tv_order_displayprice));
		assertTrue(text(R.id.tv_order_pricedescription).startsWith("可用公里数：/ 可用小时：5.0"));
	}

	@Test
	public void dateComesFromThePickerAndMustBeLater() {
		open(MborderperformFragment.OT_QRFW);
		touch(field(R.id.edt_orderdetail_cartype), MotionEvent.ACTION_DOWN);
		AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling leaves the date field untouched; the next touch opens a new dialog, which the
		// assertNotSame below confirms.
		cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		pickDate(1, 9, 30);
		assertNotSame(cancelled, ShadowDialog.getLatestDialog());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The field shows the date as yyyy-MM-dd followed by HH:mm, in local time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 09:30",
				text(R.id.edt_orderdetail_cartype));

		// Zero days at 00:00 is today's midnight, already past, so submitting sets the date
		// field's error.
		pickDate(0, 0, 0);
		main.findViewById(R.id.btn_PerformOrder).performClick();
		assertEquals("输入日期必须大于当前日期", field(R.id.edt_orderdetail_cartype).getError().toString());
	}

	@Test
	public void addressesComeFromTheirPickers() {
		loginAs("13800000001");
		// The usual address is stored in the backend under the logged-in phone, so the address
		// picker lists it.
		Backend.store().soap("CreateUsualAddress",
				Map.of("mobilePhone", "13800000001", "address", "上海市黄浦区马当路245号", "iden", "公司"));
		System.setProperty("baidu.location", PEOPLES_SQUARE);
		open(MborderperformFragment.OT_SJFW);
		waitFor(() -> text(R.id.edt_getonAddress).length() > 0);
		// Moving the position before the picker opens shows that the picker looks it up again,
		// while the form keeps the earlier address.
		System.setProperty("baidu.location", "31.2400,121.4903"); // moved on to 外滩
		touch(field(R.id.edt_getonAddress), MotionEvent.ACTION_UP);
		SelectAddressActivity address = picker(SelectAddressActivity.class);
		ListView usual = (ListView) address.findViewById(R.id.lvpoiresult);
		AutoCompleteTextView box = (AutoCompleteTextView) address.findViewById(R.id.searchKey);
		// Both asynchronous loads must be done: the usual-address list and the search box filled
		// from the new position.
		waitFor(() -> usual.getAdapter() != null && box.getText().toString().equals("上海市黄浦区中山东一路"));
		assertEquals("上海市黄浦区马当路245号", usual.getAdapter().getItem(0));
		box.setText("外"); // typed a character at a time
		idle();
		box.setText("外滩");
		// Suggestions arrive asynchronously for the latest text typed.
		waitFor(() -> box.getAdapter().getCount() > 0);
		assertEquals("外滩", box.getAdapter().getItem(0));
		confirm(address);
		deliver(address);
		assertEquals("外滩", text(R.id.edt_getonAddress));

		touch(field(R.id.edt_destAddress), MotionEvent.ACTION_UP);
		SelectairportActivity airport = picker(SelectairportActivity.class);
		ListView places = (ListView) airport.findViewById(R.id.lsv_selectairport_main);
		// Picking an airport as the destination also sets the order type to match that airport.
		places.performItemClick(null, 3, 3);
		deliver(airport);
		assertEquals("上海浦东国际机场1号航站楼", text(R.id.edt_destAddress));
		assertEquals("浦东机场送机", text(R.id.edt_order_ordertype));
	}

	@Test
	public void orderTypeReshapesAVanOrder() {
		System.setProperty("baidu.location", PEOPLES_SQUARE);
		open(MborderperformFragment.OT_MBC);
		waitFor(() -> text(R.id.edt_getonAddress).length() > 0);
		touch(field(R.id.edt_order_ordertype), MotionEvent.ACTION_UP);
		SelectOrdertypeActivity types = picker(SelectOrdertypeActivity.class);
		// The type picker receives the preset van's car number, so it lists only the types that
		// van serves.
		assertEquals("C05", request.getStringExtra(MborderperformFragment.CAR_NO));
		ListView list = (ListView) types.findViewById(R.id.lsv_selectordertype_ordertype);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(8, list.getAdapter().getCount()); // every type but the wedding car serves the van
		assertEquals("浦东机场接机", list.getAdapter().getItem(1).toString());
		list.performItemClick(null, 1, 1);
		deliver(types);
		assertEquals("浦东机场接机", text(R.id.edt_order_ordertype));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutgetonaddress).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutflightno).getVisibility());
		// Choosing an airport pickup moves the located address from the pickup field into the
		// destination, as the van form had it the other way round.
		assertEquals("上海市黄浦区人民大道120号", text(R.id.edt_destAddress));
		assertEquals("", text(R.id.edt_getonAddress));
	}

	@Test
	public void carPickerListsTheCarsOfTheType() {
		open(MborderperformFragment.OT_SJFW); // 虹桥机场送机
		touch(field(R.id.edt_order_cartype), MotionEvent.ACTION_UP);
		OrdercarListActivity cars = picker(OrdercarListActivity.class);
		// The car picker receives the order type of the chosen service, here T03.
		assertEquals("T03", request.getStringExtra("ordertype"));
		ListView list = (ListView) cars.findViewById(R.id.lsv_selectordercar_ordercar);
		waitFor(() -> list.getChildCount() == 4);
		View row = list.getChildAt(1);
		assertEquals("奥迪A6L", ((TextView) row.findViewById(R.id.oclist_tv_carname)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.oclist_img_caricon)).getDrawable());
		// Tapping a car's image opens a dialog whose web view loads that car's page.
		row.findViewById(R.id.ll_carlist_carimage).performClick();
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
		assertEquals("http://www.carrental.example:8088/car_a6.html", shadowOf(page).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().dismiss();

		row.findViewById(R.id.oclist_chk_select).performClick();
		cars.findViewById(R.id.btn_ordercar_confirm).performClick();
		deliver(cars);
		assertEquals("奥迪A6L", text(R.id.edt_order_cartype));
		// The field's tag holds the chosen MBOrdercar, whose car number is what an order would
		// carry.
		assertEquals("C02", ((MBOrdercar) field(R.id.edt_order_cartype).getTag()).getCarNo());
	}

	@Test
	public void flightNumberComesBack() {
		open(MborderperformFragment.OT_JJFW);
		touch(field(R.id.edt_order_flightno), MotionEvent.ACTION_UP);
		SelectFlightnoActivity flight = picker(SelectFlightnoActivity.class);
		((EditText) flight.findViewById(R.id.edt_selectfilghtno_flightno)).setText("MU5101");
		confirm(flight);
		deliver(flight);
		assertEquals("MU5101", text(R.id.edt_order_flightno));
	}

	@Test
	public void airportPriceAddsTheOverDistanceCharge() {
		open(MborderperformFragment.OT_SJFW);
		touch(field(R.id.edt_getonAddress), MotionEvent.ACTION_UP);
		SelectAddressActivity address = picker(SelectAddressActivity.class);
		((TextView) address.findViewById(R.id.searchKey)).setText("上海浦东国际机场2号航站楼");
		confirm(address);
		deliver(address);
		touch(field(R.id.edt_destAddress), MotionEvent.ACTION_UP);
		SelectairportActivity airport = picker(SelectairportActivity.class);
		((ListView) airport.findViewById(R.id.lsv_selectairport_main)).performItemClick(null, 0, 0);
		deliver(airport);
		idle(); // the route search

		pickCar(1); // 奥迪A6L: 220, 3.5 a km beyond 30 km
		waitFor(() -> !text(R.id.tv_order_displayprice).equals("￥ --"));
		// The price is 52 above the car's base of 220, the charge for going beyond the 30 km the
		// base covers.
		assertEquals("￥272.0", text(R.id.tv_order_displayprice));
		assertTrue(text(R.id.tv_order_pricedescription).contains("目前的地址超出接送机的标准收费范围"));
		// Each click on the price toggles between the price and its description.
		main.findViewById(R.id.tv_order_displayprice).performClick();
		assertTrue(text(R.id.tv_order_displayprice).startsWith("可用公里数：30.0"));
		main.findViewById(R.id.tv_order_displayprice).performClick();
		assertEquals("￥272.0", text(R.id.tv_order_displayprice));
	}

	@Test
	public void validOrderIsSentAndTheDialogLeadsOn() {
		loginAs("13800000002");
		System.setProperty("baidu.location", PEOPLES_SQUARE);
		open(MborderperformFragment.OT_QRFW);
		waitFor(() -> text(R.id.edt_getonAddress).length() > 0);
		pickDate(2, 10, 0);
		// Row 5 is the sixth car, and it can only be reached by scrolling, which the returned
		// first row proves.
		assertTrue(pickCar(5) > 0); // 金龙大巴, the last of six on a scrolled list
		main.findViewById(R.id.btn_PerformOrder).performClick();
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView content = (TextView) done.findViewById(R.id.tv_orderdlg_content);
		waitFor(() -> content.getText().toString().contains("已收到您的订单"));
		// The store records the submitted order under the phone, with the service's type, the
		// car's number, the address and the time.
		Map<String, String> order = Backend.store().orders("13800000002").get(0);
		assertEquals("T08", order.get("OrderType"));
		assertEquals("C06", order.get("CarType"));
		assertEquals("上海市黄浦区人民大道120号", order.get("GetOnAddress"));
		assertEquals("10:00", order.get("GetOnTime"));
		// The order action is logged with the backend asynchronously, after the dialog's text has
		// changed.
		waitFor(() -> Backend.store().actions().stream().anyMatch(a -> "下定单".equals(a.get("Action"))));

		// The detail button returns the container to the main page and starts OrderListActivity.
		done.findViewById(R.id.btn_orderdlg_detail).performClick();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CarLeasingMainPage);
		assertEquals(OrderListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Back now asks about exiting, confirming that the activity considers itself on the main
		// page again.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void invalidOrderShowsItsMessagesAndSendsNothing() {
		loginAs("13800000003");
		open(MborderperformFragment.OT_SJFW);
		main.findViewById(R.id.btn_PerformOrder).performClick();
		// Each missing field shows its own error and a toast covers the car, while the submit
		// button stays enabled.
		assertEquals("请输入上车日期", field(R.id.edt_orderdetail_cartype).getError().toString());
		assertEquals("请输入上车地点", field(R.id.edt_getonAddress).getError().toString());
		assertEquals("请输入下车地点", field(R.id.edt_destAddress).getError().toString());
		assertEquals("请选择车型和用途", ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.btn_PerformOrder).isEnabled());
		// Idling gives any request that was queued a chance to run before the store is checked for
		// orders.
		idle();
		assertTrue(Backend.store().orders("13800000003").isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusedOrderShowsTheBackendsMessage() {
		System.setProperty("baidu.location", PEOPLES_SQUARE); // nobody logged in: no phone
		open(MborderperformFragment.OT_QRFW);
		waitFor(() -> text(R.id.edt_getonAddress).length() > 0);
		pickDate(1, 8, 0);
		pickCar(0);
		main.findViewById(R.id.btn_PerformOrder).performClick();
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_orderdlg_content);
		// With no phone, the backend refuses the order, and its message appears in the order
		// dialog.
		waitFor(() -> content.getText().toString().contains("很抱歉由于服务器故障：订单内容不全"));
	}
}
