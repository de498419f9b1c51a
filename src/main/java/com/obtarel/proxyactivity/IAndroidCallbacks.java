/*
 * Receives an Activity's lifecycle, permission-result and activity-result events. Each method is
 * passed the Activity that raised the event, so code outside that Activity can react to it.
 */
package com.obtarel.proxyactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IAndroidCallbacks
{
  public void onCreate(Activity activity, Bundle savedInstanceState);
  public void onDestroy(Activity activity);
	public void onStart(Activity activity);
	public void onStop(Activity activity);
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	/**
	 * Carries one permission and one grant result instead of arrays; ProxyActivity passes a null
	 * permission and PERMISSION_DENIED when the system returns empty arrays.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String permission, int grantResult);
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
