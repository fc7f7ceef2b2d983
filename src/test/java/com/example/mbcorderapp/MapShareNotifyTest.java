/*
 * Covers the screens and services around the order form: map markers and camera, the share call,
 * push start-up and its notification builder, NotificationActivity's broadcast and notification,
 * the about, version and update screens, and location lookup into the address search box. home()
 * and start() build activities directly, and shows() looks for text anywhere in a window. The push
 * and share library classes expose what they were last given, such as PushManager's start count
 * and Platform.getLastShare, and the tests assert on those values.
 */
package com.example.mbcorderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Map query, sharing, push, the driver notification, the remaining screens and location fixes. */
public class MapShareNotifyTest extends AppTestCase {

	/**
	 * Intents with this action count as a login to MainActivity and start push again.
	 */
	private static final String LOGIN = "com.baidu.pushdemo.action.LOGIN";

	private static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static <T extends Activity> T start(Class<T> type) {
		// An explicit intent gives the built activity a component name, as a launch by the system
		// would.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static boolean shows(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText with this flag collects views whose displayed text contains the given
		// text, ignoring case.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void mapShowsCompanyBranchesAndCompanyAgain() {
		MainActivity main = home();
		main.findViewById(R.id.map).performClick();
		MapqueryActivity screen = startNext(main, MapqueryActivity.class);
		BaiduMap map = ((SupportMapFragment) screen.getSupportFragmentManager()
				.findFragmentById(R.id.map_selectaddress_display)).getBaiduMap();
		// Markers come from an asynchronous load; on open, the company's location appears as the
		// only marker.
		waitFor(() -> map.getMarkers().size() == 1);
		LatLng company = map.getMarkers().get(0).getPosition();
		assertEquals("31.219,121.486", company.toString());
		assertEquals(company.toString(), map.getMapStatus().target.toString());
		// The camera centres on the company at the map's maximum zoom, compared with no tolerance.
		assertEquals(map.getMaxZoomLevel(), map.getMapStatus().zoom, 0);

		screen.findViewById(R.id.btn_mapquery_subcompany).performClick();
		// The branch button adds its six markers and moves the camera to a different point
		// synchronously, with no wait.
		assertEquals(6, map.getMarkers().size());
		assertEquals("39.890585,116.470588", map.getMapStatus().target.toString());

		screen.findViewById(R.id.btn_mapquery_company).performClick();
		// The company button reloads asynchronously, so the test waits again before checking that
		// the single marker and camera are back on the company.
		waitFor(() -> map.getMarkers().size() == 1);
		assertEquals(company.toString(), map.getMarkers().get(0).getPosition().toString());
		assertEquals(company.toString(), map.getMapStatus().target.toString());
	}

	@Test
	public void shareButtonSharesTitleAndText() {
		MainActivity main = home();
		main.findViewById(R.id.share).performClick();
		WechateShareActivity screen = startNext(main, WechateShareActivity.class);
		screen.findViewById(R.id.btn_share).performClick();
		// Completion is known only from an "onComplete" line logged under the "MBC Share" tag.
		waitFor(() -> ShadowLog.getLogsForTag("MBC Share").stream().anyMatch(l -> "onComplete".equals(l.msg)));
		Map<String, Object> shared = Platform.getLastShare();
		assertEquals("WechatMoments", shared.get("platform"));
		assertEquals("示例出行", shared.get("title"));
		assertEquals("关注我们的微信号", shared.get("text"));
		assertEquals(Platform.SHARE_TEXT, shared.get("shareType"));
	}

	@Test
	public void pushStartsWithApiKeyAndAgainOnLogin() {
		// The count and builder are static and carry over from earlier tests, so the test records
		// them first and asserts on differences.
		int starts = PushManager.getStartCount();
		CustomPushNotificationBuilder before = PushManager.getNotificationBuilder(1);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(starts + 1, PushManager.getStartCount());
		assertEquals("local-push-key", PushManager.getApiKey());
		CustomPushNotificationBuilder builder = PushManager.getNotificationBuilder(1);
		// A new builder object is installed on every start, which is how the second start below is
		// also detected.
		assertNotSame(before, builder);
		assertEquals(R.layout.notification_custom_builder, builder.getLayoutId());
		assertEquals(R.drawable.simple_notification_icon, builder.getLayoutDrawable());
		assertEquals(Notification.FLAG_AUTO_CANCEL, builder.getNotificationFlags());

		// A login intent to the running activity starts push again and installs yet another
		// builder.
		main.newIntent(new Intent(LOGIN));
		assertEquals(starts + 2, PushManager.getStartCount());
		assertNotSame(builder, PushManager.getNotificationBuilder(1));
	}

	@Test
	public void pushRestartsOnlyOnLoginWhileBindNotSent() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The count is read after setup, so only starts caused by the steps below are counted.
		int starts = PushManager.getStartCount();
		// A non-login action does not restart push, and once the bind has been flagged as sent to
		// the server, neither a login intent nor a new MainActivity starts it again.
		main.newIntent(new Intent("other"));
		MBCOrderApplication.getInstance().setPushBindSendToServer(true);
		main.newIntent(new Intent(LOGIN));
		home();
		assertEquals(starts, PushManager.getStartCount());
	}

	@Test
	public void driverConfirmPostsNotificationOpeningMain() {
		ActivityController<NotificationActivity> controller = Robolectric.buildActivity(
				NotificationActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)).setup();
		NotificationActivity screen = controller.get();
		assertTrue(shows(screen, screen.getString(R.string.title_activity_notification)));
		NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// The broadcast is delivered on the main looper, so the idle that follows runs the
		// receiver before notifications are read.
		screen.sendBroadcast(new Intent("DriverConfirm"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("示例出行配车信息", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		// The notification's pending intent must open MainActivity.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		nm.cancelAll();
		controller.destroy();
		// After destroy, a broadcast sent from the application context must post nothing, so the
		// receiver has to go away with the activity.
		screen.getApplicationContext().sendBroadcast(new Intent("DriverConfirm"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void aboutVersion2AndUpdateScreensShowTheirContent() {
		DisplayaboutActivity about = start(DisplayaboutActivity.class);
		WebView web = (WebView) about.findViewById(R.id.webView1);
		// The about activity loads index.html, a different asset from the menu's about page.
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());

		Orderversion2Activity version2 = start(Orderversion2Activity.class);
		assertTrue(shows(version2, version2.getString(R.string.title_activity_orderversion2)));

		UpdateManagerActivity update = start(UpdateManagerActivity.class);
		// The current version shown is the app's version name, the same "1.0" the splash passes
		// on.
		assertEquals("1.0", ((TextView) update.findViewById(R.id.tvcurrentversion)).getText().toString());
	}

	@Test
	public void locationFixPutsCurrentAddressInSearchBox() {
		// The baidu.location property sets the position the location client reports; resetBackend
		// clears it before each test.
		System.setProperty("baidu.location", "31.2318,121.4727");
		SelectAddressActivity screen = start(SelectAddressActivity.class);
		TextView search = (TextView) screen.findViewById(R.id.searchKey);
		// The reported position is turned into a street address, which lands in the search box
		// asynchronously.
		waitFor(() -> "上海市黄浦区人民大道120号".equals(search.getText().toString()));
	}
}
