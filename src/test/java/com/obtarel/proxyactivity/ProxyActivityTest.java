/*
 * Checks that ProxyActivity forwards its lifecycle, activity results and permission results to the
 * static callback set with SetCallback. A recorder turns each callback into one string in events,
 * and each test compares that list. The callback is cleared after every test because it is static
 * and would otherwise outlive the test that set it.
 */
package com.obtarel.proxyactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {
	private final List<String> events = new ArrayList<>();

	/**
	 * The activity argument is ignored, so only the order of the calls and their codes are
	 * compared.
	 */
	private final IAndroidCallbacks recorder = new IAndroidCallbacks() {
		public void onCreate(Activity activity, Bundle savedInstanceState) { events.add("create"); }
		public void onDestroy(Activity activity) { events.add("destroy"); }
		public void onStart(Activity activity) { events.add("start"); }
		public void onStop(Activity activity) { events.add("stop"); }
		public void onResume(Activity activity) { events.add("resume"); }
		public void onPause(Activity activity) { events.add("pause"); }
		public void onRequestPermissionsResult(Activity activity, int requestCode, String permission, int grantResult) {
			events.add("permission " + requestCode + " " + permission + " " + grantResult);
		}
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			events.add("result " + requestCode + " " + resultCode);
		}
	};

	@After
	public void clearCallback() {
		ProxyActivity.SetCallback(null);
	}

	@Test
	public void relaysTheLifecycleAndResultsToTheCallback() {
		ProxyActivity.SetCallback(recorder);
		ActivityController<ProxyActivity> controller = Robolectric.buildActivity(ProxyActivity.class).setup();
		ProxyActivity activity = controller.get();
		// Request code 3 gives the shadow a pending request for receiveResult to answer. It comes
		// back as "result 3 -1", RESULT_OK being -1, and falls between resume and pause.
		activity.startActivityForResult(new Intent("pick"), 3);
		shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
		controller.pause().stop().destroy();
		assertEquals(List.of("create", "start", "resume", "result 3 -1", "pause", "stop", "destroy"), events);
	}

	@Test
	public void permissionOutcomeReachesTheCallback() {
		ProxyActivity.SetCallback(recorder);
		ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class).setup().get();
		// RequestPermission must reach the platform request, since the shadow has to record CAMERA
		// as the permission asked for.
		activity.RequestPermission("android.permission.CAMERA", 7);
		assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// PERMISSION_DENIED is -1, which is the last number in the recorded string.
		activity.onRequestPermissionsResult(7, new String[] { "android.permission.CAMERA" },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("permission 7 android.permission.CAMERA -1", events.get(events.size() - 1));
		// Empty arrays still reach the callback, as a null permission and a -1 result, instead of
		// failing.
		activity.onRequestPermissionsResult(8, new String[0], new int[0]);
		assertEquals("permission 8 null -1", events.get(events.size() - 1));
	}
}
