/*
 * Robolectric tests of PermissionUtil's storage permission flow. applyPermission either answers
 * the listener at once when both storage permissions are held, or starts GamePermissionActivity,
 * which requests them and, depending on the results and on whether a rationale may be shown,
 * answers, shows an explanation dialog or sends the player to the app's details settings page. The
 * listener appends each answer to heard, so tests compare the full list and catch a missing or
 * doubled answer. Permission state is set on the shadow application before each step, since the
 * code checks the grants again after a result arrives.
 */
package com.bridetra.platform.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.bridetra.platform.permission.GamePermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

	/**
	 * The order the permission screen must request them in.
	 */
	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};
	/**
	 * Result arrays that match STORAGE entry by entry.
	 */
	private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

	/**
	 * Every answer the listener gave, in order.
	 */
	private final List<Boolean> heard = new ArrayList<Boolean>();
	private final PermissionUtil.OnApplyPermissionListener listener = new PermissionUtil.OnApplyPermissionListener() {
		@Override
		public void onAfterApplyAllPermission(boolean agreedAll) {
			heard.add(agreedAll);
		}
	};
	private ShadowApplication app;
	private Activity activity;

	@Before
	public void setUp() {
		app = shadowOf(RuntimeEnvironment.getApplication());
		// A plain activity that plays the caller asking for the permissions.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void missingPermissionIsAskedForOnThePermissionScreen() {
		// With only write granted, the screen still requests both storage permissions under the
		// group request code.
		app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GamePermissionActivity screen = openPermissionScreen();
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertArrayEquals(STORAGE, request.requestedPermissions);
		assertEquals(PermissionUtil.PERMISSION_STORAGE_GROUP_TAG, request.requestCode);

		// Grants are set before the result is delivered, since the outcome also depends on the
		// actual grants.
		app.grantPermissions(STORAGE);
		screen.onRequestPermissionsResult(request.requestCode, STORAGE, GRANTED);
		// The screen answers true once and finishes.
		assertEquals(List.of(true), heard);
		assertTrue(screen.isFinishing());

		// two granted entries answer once
		heard.clear();
		PermissionUtil util = new PermissionUtil(activity);
		util.setOnApplyPermissionListener(listener);
		app.denyPermissions(STORAGE);
		// The same flow through PermissionUtil on the caller itself, after both permissions were
		// denied.
		util.requestPermissionsSimple();
		app.grantPermissions(STORAGE);
		util.onRequestPermissionsResult(request.requestCode, STORAGE, GRANTED);
		// Two granted entries in one result still give a single answer.
		assertEquals(List.of(true), heard);
	}

	@Test
	public void grantedPermissionsAnswerAtOnce() {
		app.grantPermissions(STORAGE);
		// false means no permission screen was started, which the null next intent confirms.
		assertFalse(PermissionUtil.applyPermission(activity, listener));
		assertEquals(List.of(true), heard);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deniedPermissionsExplainOrSendToSettings() {
		GamePermissionActivity screen = openPermissionScreen();
		// the system still lets us ask: the explanation, whose OK asks again and whose cancel gives up
		shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		screen.onRequestPermissionsResult(PermissionUtil.PERMISSION_STORAGE_GROUP_TAG, STORAGE, DENIED);
		ShadowActivity.PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();
		AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
		// With a rationale allowed, a denial shows the EXPLAIN_STORAGE dialog, and its positive
		// button makes a new request.
		assertEquals(PermissionUtil.EXPLAIN_STORAGE, shadowOf(explanation).getMessage());
		click(explanation, DialogInterface.BUTTON_POSITIVE);
		assertNotSame(first, shadowOf(screen).getLastRequestedPermission());
		screen.onRequestPermissionsResult(PermissionUtil.PERMISSION_STORAGE_GROUP_TAG, STORAGE, DENIED);
		// A second denial followed by cancel gives up and finishes the screen.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());

		// denied for good: the app's details page, and the answer when the player comes back
		shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
		// A fresh screen, since the one above has finished.
		screen = openPermissionScreen();
		screen.onRequestPermissionsResult(PermissionUtil.PERMISSION_STORAGE_GROUP_TAG, STORAGE, DENIED);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent settings;
		do { // the system's own permission request comes first
			settings = shadowOf(screen).getNextStartedActivity();
		} while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
		// The settings page is opened for this app's own package.
		assertEquals("package:" + screen.getPackageName(), settings.getDataString());
		app.grantPermissions(STORAGE);
		// Returning from settings after granting delivers the result to the screen, which then
		// answers true.
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(List.of(true), heard);
	}

	@Test
	public void hasPermissionsTellsGrantedFromMissing() {
		try {
			// A null context must throw IllegalArgumentException.
			PermissionUtil.hasPermissions(null, STORAGE);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		app.grantPermissions(STORAGE[0]);
		assertTrue(PermissionUtil.hasPermissions(activity, STORAGE[0]));
		// One of two permissions granted is not enough.
		assertFalse(PermissionUtil.hasPermissions(activity, STORAGE));
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles so that work posted by the button has run before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GamePermissionActivity openPermissionScreen() {
		// true means the screen was started; it is then built from that exact intent so it gets
		// whatever the caller put in it.
		assertTrue(PermissionUtil.applyPermission(activity, listener));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GamePermissionActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(GamePermissionActivity.class, started).setup().get();
	}
}
