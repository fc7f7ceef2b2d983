/*
 * Tests the order list, its fragment in the main screen, the order detail and the service
 * evaluation under Robolectric, against the in-process Backend store. Orders are seeded through
 * the store's SOAP CreateOrder by place, whose returned id then opens the detail and evaluation
 * screens and reads the store's own records. The store's setOrderState, assignDriver and complete
 * move an order between states before a screen loads it. Screens load asynchronously, so each test
 * waits with waitFor on a visible effect before asserting. loginAs decides whose orders the
 * screens request.
 */
package com.example.mbcorderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.mbcorderapp.backend.Backend;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders: the list, the list fragment, the detail (cancel, call, evaluate) and the evaluation. */
public class OrdersTest extends AppTestCase {
	/**
	 * The logged-in user whose orders the screens show; the other numbers in these tests stand for
	 * other users.
	 */
	static final String PHONE = "13800000001";

	/** Places an order of type T02 (浦东机场接机) with car C04 through the store's SOAP CreateOrder. */
	static String place(String phone, String address) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("OrderMobile", phone);
		p.put("OrderType", "T02");
		p.put("CarType", "C04");
		p.put("GetOnDate", "2024-05-01");
		p.put("GetOnTime", "09:30");
		p.put("GetOnAddress", address);
		p.put("DestOnAddress", "上海浦东国际机场2号航站楼");
		// The DOTALL regex keeps only the digits after "OK|" in the reply, even across line
		// breaks; a reply containing "OK|17" yields "17". With no "OK|" in the reply, replaceAll
		// returns the whole reply unchanged.
		return Backend.store().soap("CreateOrder", p).replaceAll("(?s).*OK\\|(\\d+).*", "$1");
	}

	/**
	 * Reads a row's TextView text; the overload below does the same for an Activity.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static OrderDetailActivity detail(String id) {
		Intent intent = new Intent().putExtra("ID", id);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The detail fills its fields in the background; a non-empty state field shows that the
		// load has finished.
		waitFor(() -> text(d, R.id.edt_ordertype).length() > 0);
		return d;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void orderListShowsTheUsersOrdersWithTheirStates() {
		// Parallel arrays: states[i] is set in the store, labels[i] is the text shown for it and
		// colours[i] is its text colour, where 0 means the colour is not checked. State 3 has no
		// label of its own and shows as "未知".
		String[] states = { "1", "2", "-1", "5", "10", "3" };
		String[] labels = { "预订处理中", "无车可供", "订单被取消", "预订成功", "订单完成", "未知" };
		int[] colours = { Color.RED, Color.RED, Color.GRAY, Color.GREEN, Color.YELLOW, 0 };
		// Each order gets the distinct address "地址" plus its state, so every row can be matched
		// back to its state.
		for (String s : states)
			Backend.store().setOrderState(place(PHONE, "地址" + s), Integer.parseInt(s));
		// An order for another phone, which must not be counted in the list below.
		place("13900000002", "别人的地址");
		loginAs(PHONE);
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.address_listView);
		waitFor(() -> lv.getAdapter() != null);

		assertEquals(states.length, lv.getAdapter().getCount());
		for (int i = 0; i < states.length; i++) {
			// The list shows the newest order first, so the i-th placed order sits at position
			// length-1-i; for example, the first placed order (state "1") is at position 5.
			View row = lv.getAdapter().getView(states.length - 1 - i, null, lv);
			assertEquals("地址" + states[i], text(row, R.id.txt_title_getonaddress));
			assertEquals("浦东机场接机", text(row, R.id.txt_title_ordertype));
			assertEquals("2024-05-01 09:30", text(row, R.id.txt_title_getontime));
			assertEquals(labels[i], text(row, R.id.tv_myorder_state));
			if (colours[i] != 0)
				assertEquals(colours[i], ((TextView) row.findViewById(R.id.tv_myorder_state)).getCurrentTextColor());
		}
		// Position 0 holds the newest order, the last one placed.
		shadowOf(lv).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		// The store returns PHONE's orders in placement order, so index length-1 is the order of
		// the clicked row.
		assertEquals(Backend.store().orders(PHONE).get(states.length - 1).get("ID"), open.getStringExtra("ID"));

		// A user without orders still gets an adapter, with zero rows.
		loginAs("13700000003");
		OrderListActivity empty = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView elv = (ListView) empty.findViewById(R.id.address_listView);
		waitFor(() -> elv.getAdapter() != null);
		assertEquals(0, elv.getAdapter().getCount());
	}

	@Test
	public void myOrdersFragmentInMainShowsTheOrdersAndOpensTheDetail() {
		String id = place(PHONE, "上海火车站");
		loginAs(PHONE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// as AlltypecarorderformFragment does after a SOAP order (MainActivity's l_myorders is dead code)
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new MBOrderListFragment())
				.commit();
		// Both the commit and the list load are asynchronous, so wait until the fragment is in the
		// container and its list has an adapter.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MBOrderListFragment
				&& ((ListView) main.findViewById(R.id.address_listView)).getAdapter() != null);
		ListView lv = (ListView) main.findViewById(R.id.address_listView);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("浦东机场接机", text(row, R.id.txt_title_ordertype));
		assertEquals("2024-05-01 09:30", text(row, R.id.txt_title_getontime));
		assertEquals("上海火车站", text(row, R.id.txt_title_getonaddress));

		shadowOf(lv).performItemClick(0);
		// The detail started by the row click carries the placed order's id as extra "ID".
		assertEquals(id, startNext(main, OrderDetailActivity.class).getIntent().getStringExtra("ID"));
	}

	@Test
	public void detailShowsTheOrderAndCancelsIt() {
		String id = place(PHONE, "上海火车南站");
		loginAs(PHONE);
		// A freshly placed order shows "预订处理中"; in this state cancel is enabled and evaluation is
		// not.
		OrderDetailActivity d = detail(id);
		assertEquals("预订处理中", text(d, R.id.edt_ordertype));
		assertEquals("上海火车南站", text(d, R.id.tv_getonAddress));
		assertEquals("2024-05-01", text(d, R.id.edt_orderdetail_getondate));
		assertEquals("上海浦东国际机场2号航站楼", text(d, R.id.edt_destaddress));
		// The car code C04 sent by place shows as "奔驰S600", and a price not yet set shows as
		// "未结算".
		assertEquals("奔驰S600", text(d, R.id.edt_orderdetail_cartype));
		assertEquals("未结算", text(d, R.id.edt_finalprice));
		Button cancel = (Button) d.findViewById(R.id.btn_cancelorder);
		assertTrue(cancel.isEnabled());
		assertFalse(d.findViewById(R.id.btn_orderdetail_serviceevaluate).isEnabled());

		// The cancel runs in the background; the state label turning to "订单被取消" marks its end,
		// after which the store holds "-1" and the progress dialog is closed.
		cancel.performClick();
		waitFor(() -> text(d, R.id.edt_ordertype).equals("订单被取消"));
		assertEquals("-1", Backend.store().order(id).get("State"));
		assertFalse(cancel.isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void completedOrderCallsTheDriverAndOpensTheEvaluation() {
		String id = place(PHONE, "上海虹桥火车站");
		Backend.store().assignDriver(id, "王师傅", "13612345678", "沪A12345");
		// The price "350" from complete shows as "￥350", and the cancel button is disabled for a
		// completed order.
		Backend.store().complete(id, "350");
		loginAs(PHONE);
		OrderDetailActivity d = detail(id);
		assertEquals("订单完成", text(d, R.id.edt_ordertype));
		assertEquals("王师傅", text(d, R.id.edt_drivername));
		assertEquals("沪A12345", text(d, R.id.edt_platno));
		assertEquals("￥350", text(d, R.id.edt_finalprice));
		assertFalse(d.findViewById(R.id.btn_cancelorder).isEnabled());

		// The phone button dials the driver's number given to assignDriver, with ACTION_CALL
		// rather than a dial screen.
		d.findViewById(R.id.btn_orderdetail_phone).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13612345678", call.getDataString());

		View evaluate = d.findViewById(R.id.btn_orderdetail_serviceevaluate);
		assertTrue(evaluate.isEnabled());
		evaluate.performClick();
		// The evaluation screen gets the order id under the extra "orderid", not "ID" as the
		// detail does.
		assertEquals(id, startNext(d, ServiceEvaluateActivity.class).getIntent().getStringExtra("orderid"));
	}

	@Test
	public void evaluationSendsTheRatingsAndMarksTheOrder() {
		String id = place(PHONE, "上海火车站");
		Backend.store().complete(id, "200");
		ServiceEvaluateActivity e = Robolectric.buildActivity(ServiceEvaluateActivity.class,
				new Intent().putExtra("orderid", id)).setup().get();
		((RatingBar) e.findViewById(R.id.ratingBar1)).setRating(5);
		((RatingBar) e.findViewById(R.id.ratingBar2)).setRating(4);
		((RatingBar) e.findViewById(R.id.ratingBar3)).setRating(3);
		// Bars 1 to 3 are sent as carinfo, driverservice and jsservice, so ratings 5, 4 and 3
		// arrive as "5", "4" and "3".
		e.findViewById(R.id.btn_orderdetail_evaluate).performClick();
		waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));

		// Index 0 is the only evaluation stored in this test.
		Map<String, String> eval = Backend.store().evaluations().get(0);
		assertEquals(id, eval.get("orderid"));
		assertEquals("5", eval.get("carinfo"));
		assertEquals("4", eval.get("driverservice"));
		assertEquals("3", eval.get("jsservice"));
		assertEquals("1", Backend.store().order(id).get("IsEvaluate"));
	}

	@Test
	public void refusalsShowTheirOutcome() {
		loginAs(PHONE);
		// another user's order
		Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("ID", place("13900000002", "别人的地址"))).setup();
		// Loading another phone's order fails with the same toast as a server error.
		waitFor(() -> "获取订单信息失败".equals(ShadowToast.getTextOfLatestToast()));

		// a cancel refused because the dispatcher confirmed the order meanwhile
		String id = place(PHONE, "上海火车站");
		OrderDetailActivity d = detail(id);
		// The driver is assigned after the detail has loaded, so the cancel button is still
		// enabled but the store refuses the cancel. The order keeps state "5" and the progress
		// dialog still closes.
		Backend.store().assignDriver(id, "王师傅", "13612345678", "沪A12345");
		d.findViewById(R.id.btn_cancelorder).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		assertEquals("5", Backend.store().order(id).get("State"));

		// rating an order that is not completed
		ServiceEvaluateActivity e = Robolectric.buildActivity(ServiceEvaluateActivity.class,
				new Intent().putExtra("orderid", id)).setup().get();
		// This order is not completed, so the evaluation is refused and nothing is stored.
		e.findViewById(R.id.btn_orderdetail_evaluate).performClick();
		waitFor(() -> "系统故障，评价不成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Backend.store().evaluations().isEmpty());

		// server errors while loading the detail, the list and the list in the main screen
		Backend.store().failNext("GetOrderByID", null);
		// The toast is reset because the previous failure had the same text, which would otherwise
		// satisfy the wait at once.
		ShadowToast.reset();
		Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("ID", id)).setup();
		waitFor(() -> "获取订单信息失败".equals(ShadowToast.getTextOfLatestToast()));
		Backend.store().failNext("GetOrdersByPhoneNumber", null);
		ShadowToast.reset();
		Robolectric.buildActivity(OrderListActivity.class).setup();
		waitFor(() -> "获取订单信息失败".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The failure is set only after MainActivity is up, just before the fragment that loads
		// the list is added.
		Backend.store().failNext("GetOrdersByPhoneNumber", null);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new MBOrderListFragment())
				.commit();
		waitFor(() -> "获取订单信息失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
