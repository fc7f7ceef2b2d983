/*
 * Drives the app from the package's launcher intent through the splash screen to the main screen,
 * then renders the main window into a PNG file. The splash has to finish itself, log its launch
 * action with the backend and ask for the next activity with the version name. The test then
 * starts that activity itself, as the system would. It waits for the order-type catalogue before
 * checking that the main container holds CarLeasingMainPage and that the sliding menu is attached
 * with its grid.
 */
package com.example.mbcorderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.mbcorderapp.backend.Backend;
import com.example.mbcorderapp.slidingmenu.lib.SlidingMenu;
import com.example.mbcorderapp.view.CarLeasingMainPage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher intent, the splash, the main screen; leaves target/screenshot.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestCase {

	@Test
	public void launcherReachesMainPage() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.mbcorderapp");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

		// The request for the next activity can come from work on another thread, so the looper is
		// run until an intent appears rather than idled once.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		// The first action the backend store recorded must be the splash's launch action, so
		// nothing else may log an action before it in this test.
		assertEquals("启动软件", Backend.store().actions().get(0).get("Action"));
		Intent next = shadowOf(splash).peekNextStartedActivity();
		assertEquals("1.0", next.getStringExtra("versionname"));

		MainActivity main = startNext(splash, MainActivity.class);
		// The catalogue is filled in asynchronously after MainActivity starts, so the fragment
		// checks wait for it.
		waitFor(() -> MBCOrderApplication.getInstance().getOrdertypeList() != null);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CarLeasingMainPage);
		assertNotNull(MainActivity.menu.getParent());
		assertTrue(MainActivity.menu.findViewById(R.id.main_grid) != null);

		// Measuring and laying out the decor view at exactly 480x800 gives every view a size
		// before drawing; without this the views would draw at zero size.
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target directory must already
		// exist or the stream constructor throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
