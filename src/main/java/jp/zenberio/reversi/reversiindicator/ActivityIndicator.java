/*
 * Shows and hides one progress dialog over the current Unity activity, callable from any thread.
 * show and showBlack set the shared _active flag under the class lock and post dialog creation to
 * the UI thread; hide clears the flag and posts the dismissal. The posted tasks recheck _active,
 * so a show quickly followed by hide creates no dialog, and a call that asks for the state already
 * requested is ignored.
 */
package jp.zenberio.reversi.reversiindicator;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ActivityIndicator {

	/**
	 * True from a show call until the next hide; it blocks duplicate posts and is rechecked by the
	 * UI-thread tasks.
	 */
	private static boolean _active = false;
	private static MyCustomProgressDialog _dialog = null;
	
	public synchronized static void show()
	{
		if(_active){
			return;
		}
		final Activity activity = UnityPlayer.currentActivity;
		_active = true;
		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(activity, false);
				}
		});
	}

	public synchronized static void showBlack()
	{
		if(_active){
			return;
		}
		final Activity activity = UnityPlayer.currentActivity;
		_active = true;
		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(activity, true);
				}
		});
	}

	public synchronized static void hide()
	{
		if(!_active){
			return;
		}
		final Activity activity = UnityPlayer.currentActivity;
		_active = false;
		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
				}
		});
	}
	
	private synchronized static void showDialog(Activity activity, boolean isBlack)
	{
		if (!_active) {
			return;
		}
		// An existing dialog is reused when a hide and a later show were both posted before the
		// dismissal ran; its plain or black style then stays as first created.
		if (_dialog == null) {
			_dialog = MyCustomProgressDialog.newInstance(activity, isBlack);
		}
		_dialog.show();
	}
	
	private synchronized static void dismissDialog(){
		if(_active){
			return;
		}
		if(_dialog == null){
			return;
		}
		_dialog.dismiss();
		// Cleared so the next show builds a fresh dialog in the style it asks for.
		_dialog = null;
	}
}
