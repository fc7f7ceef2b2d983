/*
 * Exercises MainActivity through its own widgets: the main page's buttons and tiles, the sliding
 * menu's pages, the back-key dialogs, recreation, the unrated-order check and MainFormFragment.
 * Most tests begin with start(), which waits for the order-type catalogue and the van's first car
 * so that tile clicks have data to act on. page() reads whatever fragment currently sits in the
 * main container, so after a click the tests poll it until the replacement has landed. Dialogs and
 * started activities are read back from Robolectric's shadows, because no system shows or launches
 * them here.
 */
package com.example.mbcorderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mbcorderapp.backend.Backend;
import com.example.mbcorderapp.slidingmenu.lib.SlidingMenu;
import com.example.mbcorderapp.view.CarLeasingMainPage;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity: the main page, the sliding menu, the back key, the unrated-order check, MainFormFragment. */
public class MainScreenTest extends AppTestCase {

	@Test
	public void mainPageShowsAdsAndOpensOrderFormAndScreens() {
		MainActivity main = start();
		View page = page(main).getView();
		// The ad images arrive asynchronously; waiting until the pager shows the server's images
		// means the buttons below are clicked on a fully loaded page.
		waitFor(() -> adsShown(page));
		assertStarts(main, page.findViewById(R.id.user), UsercenterActivity.class);
		assertStarts(main, page.findViewById(R.id.map), MapqueryActivity.class);
		assertStarts(main, page.findViewById(R.id.share), WechateShareActivity.class);
		page.findViewById(R.id.contact).performClick();
		// The contact button only opens a dialog; its right button is the one that dials, so the
		// next started activity must be the call intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlgphone_right).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertTrue(dial.getDataString().startsWith("tel:"));

		GridView grid = (GridView) page.findViewById(R.id.main_grid);
		// The grid fills after the page appears, so all six tiles must be present before position
		// 2 is clicked; position 2 yields ordertype 3.
		waitFor(() -> grid.getChildCount() == 6);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// Waiting for the fragment to be resumed means the click's transaction has fully run
		// before its arguments are read.
		waitFor(() -> page(main) instanceof MborderperformFragment && page(main).isResumed());
		assertEquals(3, page(main).getArguments().getInt("ordertype")); // 接机
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode, in which the images are decoded for real
	public void slidingMenuShowsPagesAndWallet() {
		MainActivity main = start();
		waitFor(() -> adsShown(page(main).getView()));
		// Robolectric's native runtime sets up its JNI class references at the first file decode, and
		// aborts the JVM when several threads make that decode at once: this thread makes it first
		BitmapFactory.decodeFile("stubs/data/site/img/adv/1.png");
		assertEquals("版本号:V1.0", ((TextView) main.findViewById(R.id.tv_menu_versioncode)).getText().toString());
		// A drag from the left edge at x 5 to x 300 opens the menu, as isMenuShowing then
		// confirms.
		swipe(MainActivity.menu, 5, 300);
		assertTrue(MainActivity.menu.isMenuShowing());

		// Buttons and URLs are paired by index; each button must put its URL into a
		// DisplayaboutFragment's web view, and the last one is a remote page rather than an asset.
		int[] buttons = { R.id.introduction, R.id.help, R.id.chain, R.id.btn_cxbj };
		String[] pages = { "file:///android_asset/about.html", "file:///android_asset/fwgz.html",
				"file:///android_asset/lsqy.html", "http://www.company.example:8088/carprice.html" };
		for (int i = 0; i < buttons.length; i++) {
			// The URL is copied into a final local because the lambda cannot capture the loop
			// counter, which is not effectively final.
			final String url = pages[i];
			main.findViewById(buttons[i]).performClick();
			waitFor(() -> url.equals(shownUrl(main)));
		}
		// The menu is closed first, so the page's menu button is seen to open it again.
		MainActivity.menu.showContent();
		page(main).getView().findViewById(R.id.btn_about_menu).performClick();
		assertTrue(MainActivity.menu.isMenuShowing());

		main.findViewById(R.id.main).performClick();
		waitFor(() -> page(main) instanceof CarLeasingMainPage);
		waitFor(() -> adsShown(page(main).getView())); // from the file cache
		assertStarts(main, main.findViewById(R.id.btn_mywallet), MyWalletListActivity.class);
	}

	@Test
	public void backAsksForMainPageThenForExit() {
		MainActivity main = start();
		main.findViewById(R.id.help).performClick();
		waitFor(() -> page(main) instanceof DisplayaboutFragment);
		// On a page other than the main one, back asks whether to return home; the positive button
		// goes back to CarLeasingMainPage without finishing the activity.
		click(pressBack(main, "返回主页?"), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> page(main) instanceof CarLeasingMainPage);
		assertFalse(main.isFinishing());
		// On the main page, back asks whether to exit: the negative button keeps the activity and
		// the positive button finishes it.
		click(pressBack(main, "确定要退出吗?"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		click(pressBack(main, "确定要退出吗?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void recreatedMainKeepsItsPageAndDropsTheOldScreen() {
		// The controller is kept so that recreate() can destroy this activity and build a new one
		// from its saved state.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity before = controller.get();
		before.findViewById(R.id.help).performClick();
		waitFor(() -> page(before) instanceof DisplayaboutFragment);
		MainActivity main = controller.recreate().get();
		// Idling lets the restored fragment transactions run before the fragments are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one fragment must exist: the restored page, with no second copy added on top of
		// it by the new activity.
		assertEquals(1, main.getSupportFragmentManager().getFragments().size());
		assertTrue(page(main) instanceof DisplayaboutFragment);
		pressBack(main, "返回主页?");
		// The application looks up activities by their toString; after the recreated activity has
		// handled a back key, it must no longer return the destroyed one.
		assertNull(MBCOrderApplication.getInstance().getActivityByName(before.toString()));
	}

	@Test
	public void completedUnratedOrderAsksForEvaluation() {
		String phone = "13900000001";
		loginAs(phone);
		// The order is created directly in the backend store with only the logged-in mobile
		// number, and the response's message field carries the new order's id.
		Map<?, ?> created = (Map<?, ?>) Backend.store().form("CreateOrder_JSON",
				Collections.singletonMap("orderjson", "{\"OrderMobile\":\"" + phone + "\"}"));
		String id = (String) created.get("message");
		// The first check runs while the order is still open, so it must raise no dialog.
		startAndCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the order is not completed yet

		// Completing the order in the store makes the next check find it completed but not yet
		// rated.
		Backend.store().complete(id, "300");
		MainActivity main = startAndCheck();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您有未评价的订单", shadowOf(ask).getMessage().toString());
		click(ask, DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the evaluation screen carrying the id of the order that was
		// found.
		ServiceEvaluateActivity evaluate = startNext(main, ServiceEvaluateActivity.class);
		assertEquals(id, evaluate.getIntent().getStringExtra("orderid"));
	}

	@Test
	public void mainFormFragmentShowsAdsAndOpensOrderForms() {
		MainActivity main = start();
		int[] shortcuts = { R.id.imageButton2, R.id.imageButton3, R.id.imageButton4 };
		for (int i = 0; i < shortcuts.length; i++) {
			// A fresh MainFormFragment is hosted on each pass because the previous click replaced
			// it; shortcut i must yield ordertype i+1 as a string, so imageButton2 gives "1".
			host(main, new MainFormFragment()).findViewById(shortcuts[i]).performClick();
			waitFor(() -> page(main) instanceof AlltypecarorderformFragment);
			assertEquals(String.valueOf(i + 1), page(main).getArguments().getString("ordertype"));
		}
		View form = host(main, new MainFormFragment());
		waitFor(() -> adsShown(form));
		form.findViewById(R.id.btn_wechat_share).performClick();
		waitFor(() -> page(main) instanceof MborderperformFragment && page(main).isResumed());
	}

	private static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tile clicks need both the type list and the van's first car, so start() returns only
		// after both are loaded.
		waitFor(() -> MBCOrderApplication.getInstance().getOrdertypeList() != null
				&& MBCOrderApplication.getInstance().getFirstcarBytypename("面包车") != null);
		return main;
	}

	/** Starts MainActivity and waits until its unrated-order check has had its answer. */
	private static MainActivity startAndCheck() {
		// The activity is built but not set up, so its callback can be swapped before creation
		// sends the unrated-order check.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// The activity's own handler is kept and called first, so the app reacts exactly as
		// before; the wrapper only records that an answer arrived.
		final AsyncHttpResponseHandler app = controller.get().checkcallback;
		// A one-element array lets the inner class set the flag, since captured locals must be
		// effectively final.
		final boolean[] answered = { false };
		controller.get().checkcallback = new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				app.onSuccess(content);
				answered[0] = true;
			}
		};
		controller.setup();
		waitFor(() -> answered[0]);
		return controller.get();
	}

	private static Fragment page(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	private static View host(MainActivity main, Fragment fragment) {
		// commitNow runs the replacement synchronously, so getView already returns the new
		// fragment's view.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
		return fragment.getView();
	}

	/** True once the pager's pages show the ad server's images (480 wide; the placeholders are 96). */
	private static boolean adsShown(View page) {
		ViewPager pager = (ViewPager) page.findViewById(R.id.vp_main_ads);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i);
			// A child of any other width, such as a 96-wide placeholder, makes the result false;
			// the cast requires every page's drawable to be a BitmapDrawable.
			if (((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 480)
				return false;
		}
		// An empty pager counts as not shown, so waits cannot pass before the pages exist.
		return pager.getChildCount() > 0;
	}

	private static String shownUrl(MainActivity main) {
		Fragment page = page(main);
		// Returns null while the container holds another fragment or the view is not created yet,
		// which keeps the caller's wait polling.
		return page instanceof DisplayaboutFragment && page.getView() != null
				? shadowOf((WebView) page.getView().findViewById(R.id.webView1)).getLastLoadedUrl() : null;
	}

	private static void assertStarts(MainActivity main, View button, Class<?> type) {
		button.performClick();
		// getNextStartedActivity removes the intent it returns, so consecutive calls each see the
		// start caused by their own click.
		assertEquals(type.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static void swipe(SlidingMenu menu, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Every event carries the same timestamp at y 200; moves step 40 pixels from fromX+20
		// while below toX, so 5 to 300 gives moves at 25, 65, and so on up to 265.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (float x = fromX + 20; x < toX; x += 40)
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	private static AlertDialog pressBack(MainActivity main, String expected) {
		// Both the down and the up event are sent, so the activity gets a full key press whichever
		// of the two it acts on.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message confirms that the newest alert dialog is the question this key
		// press raised, not an earlier one.
		assertEquals(expected, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Idling runs the work the button posted, such as a fragment replacement or finishing the
		// activity, before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
