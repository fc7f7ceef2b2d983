/*
 * Tests the update check run by SplashActivity and UpdateManagerActivity against update.txt, which
 * the Backend store serves as a site file. A higher versionCode brings up an offer showing info;
 * accepting it downloads the named apk with a progress dialog into the app's files directory and
 * starts the package installer on it. Declining, an unreadable versionCode, or skipping after
 * failed downloads all lead the splash on to MainActivity and finish it. The helpers serve the
 * file and wait for the check's outcome, then read dialog messages and click dialog buttons.
 */
package com.example.mbcorderapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.mbcorderapp.backend.Backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check against the site's update.txt, its dialog, the download, the installer and the ways on. */
public class UpdateTest extends AppTestCase {

	/**
	 * versionCode 2 is newer than the installed version, which the update screen shows as "1.0";
	 * info is the text quoted in the offer.
	 */
	private static final String NEWER = "versionCode=2\nversionName=2.0\napk=new.apk\ninfo=2.0版：新功能\n";

	@Test
	public void newerVersionDownloadsAndHandsApkToInstaller() throws Exception {
		byte[] apk = "PK-new-package".getBytes(StandardCharsets.UTF_8);
		Backend.store().putSiteFile("new.apk", apk);
		SplashActivity splash = start(SplashActivity.class, NEWER);
		// An empty, owner-only file with the same name is made first, so the download must replace
		// it and leave it readable by others, as checked at the end.
		File stale = new File(splash.getFilesDir(), "new.apk"); // private, as an app's files are on a device
		Files.write(stale.toPath(), new byte[0]);
		Files.setPosixFilePermissions(stale.toPath(), PosixFilePermissions.fromString("rw-------"));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：2.0版：新功能。是否现在更新？", message(offer));

		click(offer, DialogInterface.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The installer start marks the end of the download; by then progress is 100 and the
		// dialog is closed.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data path is the downloaded file itself.
		File file = new File(install.getData().getPath());
		assertEquals(new File(splash.getFilesDir(), "new.apk"), file);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OTHERS_READ));
	}

	@Test
	public void nextTimeFailedCheckAndSkippedDownloadGoOnToMain() {
		SplashActivity declined = start(SplashActivity.class, NEWER);
		// The negative button means "later" and goes straight on to main.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		awaitMain(declined);

		// A versionCode that is not a number ends the check without a dialog, and the splash goes
		// on to main.
		awaitMain(start(SplashActivity.class, "versionCode=zwei\n"));

		// the package is missing on the site: the download fails, a retry fails again, skip goes on
		SplashActivity failing = start(SplashActivity.class, NEWER.replace("new.apk", "missing.apk"));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog failed = awaitDialog("新版本下载失败。");
		click(failed, DialogInterface.BUTTON_POSITIVE);
		// The retry shows a dialog with the same message, so only a new dialog object shows that
		// it has failed again.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
		AlertDialog again = awaitDialog("新版本下载失败。");
		assertEquals("以后再说", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(again, DialogInterface.BUTTON_NEGATIVE);
		awaitMain(failing);
	}

	@Test
	public void updateScreenShowsInstalledVersionAndOffersNewer() {
		UpdateManagerActivity screen = start(UpdateManagerActivity.class, NEWER);
		assertEquals("1.0", ((TextView) screen.findViewById(R.id.tvcurrentversion)).getText().toString());
		assertEquals("发现新版本：2.0版：新功能。是否现在更新？", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	/** Serves the update file, starts the screen and waits for the check to end (its dialog, or the splash leaving). */
	private static <T extends Activity> T start(Class<T> type, String updateFile) {
		Backend.store().putSiteFile("update.txt", updateFile.getBytes(StandardCharsets.UTF_8));
		// The previous dialog is remembered so that only a dialog from this check ends the wait.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		T activity = Robolectric.buildActivity(type).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				|| shadowOf(activity).peekNextStartedActivity() != null);
		return activity;
	}

	private static void awaitMain(SplashActivity splash) {
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The splash finishes itself after starting main.
		assertTrue(splash.isFinishing());
	}

	private static AlertDialog awaitDialog(String text) {
		waitFor(() -> text.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into "null" instead of a null.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void click(AlertDialog dialog, int button) {
		// Clicking a dialog that is no longer showing makes the test fail.
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
