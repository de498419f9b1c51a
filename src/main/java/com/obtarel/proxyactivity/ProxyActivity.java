/*
 * An Android Activity that forwards its lifecycle, permission-result and activity-result events to
 * a single IAndroidCallbacks listener. SetCallback stores that listener in a static field shared
 * by every instance, and any event that arrives while the field is null is dropped. Each lifecycle
 * override calls the superclass first and then notifies the listener. RequestPermission asks for
 * one permission, and its outcome reaches the listener through onRequestPermissionsResult.
 */
package com.obtarel.proxyactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class ProxyActivity extends Activity
{
	/**
	 * Replaces the listener for all instances, including those already running; passing null stops
	 * all forwarding.
	 */
	public static void SetCallback(IAndroidCallbacks callback)
	{
		ProxyActivity.callback = callback;
	}

	/**
	 * The requestCode returns unchanged in the result, so the listener can tell which request was
	 * answered.
	 */
	public void RequestPermission(String permission, int requestCode)
	{
		String[] permissions = { permission };
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			requestPermissions(permissions, requestCode);
		}
		else
		{
			// Runtime permission requests need API 23; report the permission as denied
			onRequestPermissionsResult(requestCode, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (ProxyActivity.callback != null)
		{
			ProxyActivity.callback.onCreate(this, savedInstanceState);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (ProxyActivity.callback != null)
		{
			ProxyActivity.callback.onDestroy(this);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (ProxyActivity.callback != null)
		{
			ProxyActivity.callback.onStart(this);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (ProxyActivity.callback != null)
		{
			ProxyActivity.callback.onStop(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (ProxyActivity.callback != null)
		{
			ProxyActivity.callback.onResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (ProxyActivity.callback != null)
		{
			ProxyActivity.callback.onPause(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (ProxyActivity.callback != null)
		{
			// Only the first entry is passed on, matching the one-element arrays RequestPermission
			// builds. An interrupted request brings empty arrays: no permission, and denied.
			ProxyActivity.callback.onRequestPermissionsResult(this, requestCode, permissions.length > 0 ? permissions[0] : null,
					grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
		}
	}

	/**
	 * Passes the request code, the result code and the returned Intent to the listener without
	 * changing them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (ProxyActivity.callback != null)
		{
			ProxyActivity.callback.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Static, so one listener is held across Activity instances until SetCallback replaces it.
	 */
	private static IAndroidCallbacks callback;
}
