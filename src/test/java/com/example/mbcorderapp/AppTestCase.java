package com.example.mbcorderapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.mbcorderapp.backend.Backend;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the app under Robolectric against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void resetBackend() {
		Backend.store().reset();
		System.clearProperty("baidu.location");
	}

	/** Runs the main looper until the condition holds; work of other threads is waited for. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the phone in as the app keeps a login: the application's mobile and LoginPhone. */
	protected static void loginAs(String phone) {
		MBCOrderApplication.getInstance().setMobile(phone);
	}

	/** Starts the activity that the given activity asked for last, as the system would. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName()))
			fail("expected " + type.getSimpleName() + " to start, got " + next);
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
