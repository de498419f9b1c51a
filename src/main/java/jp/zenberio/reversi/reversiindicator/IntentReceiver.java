/*
 * Acts as a pass-through activity for incoming links. On creation it logs the device's ANDROID_ID
 * and its uppercased MD5 hex digest, and stores the last path segment of a matching VIEW link in
 * the app's private shared preferences. It then relaunches the app's own launch activity through a
 * static Handler posted with a 10 ms delay. mSelf holds this activity until the handler starts the
 * launch intent and finishes it.
 */
package jp.zenberio.reversi.reversiindicator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IntentReceiver extends Activity
{
	private static Activity mSelf = null;
	/**
	 * handleMessage ignores the message contents and does nothing once mSelf has been cleared.
	 */
	private static Handler mMoveActivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mSelf != null) {
				try {
					Context   context = mSelf.getApplication();
					String    pkgName = context.getPackageName();
					Log.d("INTENT", pkgName);

					Intent    nextIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
					mSelf.startActivity(nextIntent);
					mSelf.finish();

					// Cleared so a repeated message is a no-op and the finished activity is no
					// longer referenced.
					mSelf = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Returns lowercase hex, two digits per byte (32 characters for MD5), or an empty string if
	 * MD5 is unavailable; the input bytes use the platform default charset.
	 */
	public String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("Unity", "IntentReceiver.onCreate");
		super.onCreate(savedInstanceState);

		// device情報
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		Log.d("Unity", "android_id: " + android_id);
		Log.d("Unity", "device id: " + (md5(android_id).toUpperCase()));

		// Intent抜き出し
		Intent intent = getIntent();
		String action = intent.getAction();
		Context context = getApplicationContext();

		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			Log.d("Unity", "uri: " + uri.toString());
			String scheme = uri.getScheme();
			String lastPathSegment = uri.getLastPathSegment();
			Log.d("Unity", "scheme: " + uri.getScheme());
			Log.d("Unity", "lastPathSegment: " + lastPathSegment);
			// A value is stored only when the scheme contains the given marker and the path ends
			// in a non-empty segment, e.g. a link ending in "/abc" saves "abc" under
			// __CACHED_HISTORY_ID__.
			if (scheme.contains("ralnevan-jp-APP_ID") &&
					(lastPathSegment != null) && (!lastPathSegment.isEmpty())){
				editor.putString("__CACHED_HISTORY_ID__", lastPathSegment );
				editor.commit();
			}
		}
		mSelf = this;
		// The relaunch runs from the handler's message queue after onCreate returns, not inside
		// it.
		mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
	}
}
