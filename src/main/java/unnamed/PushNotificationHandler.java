/*
 * Handles incoming push messages. In the foreground the message is shown as a long toast in the
 * middle of the screen. In the background a notification is built that opens the app's launch
 * activity with the message and extras attached. The small icon comes from the payload's name or
 * falls back through fixed drawable names; the large icon is downloaded off the main thread when a
 * URL is given, or taken from a named drawable. A message with a collapse key is posted under that
 * key as tag with id 0, so a newer one replaces the older; without a key each gets a new id.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

public class PushNotificationHandler implements SakashoPushNotificationReceiver.Listener {
    private static final String logTag = "PushNotificationHandler";

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onForegroundReceived(Context context, Intent intent) {
	String toastMessage = intent.getExtras().getString("message");
	Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_LONG);
	toast.setGravity(Gravity.CENTER, 0, 0);
	toast.show();
    }

    @Override
    public void onBackgroundReceived(Context context, Intent intent) {
	Bundle bundle = intent.getExtras();
	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
		.putExtra("message", bundle.getString("message")).putExtra("extras", bundle.getString("extras"));
	// The current time as request code makes PendingIntents from different milliseconds distinct,
	// so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
	PendingIntent pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchIntent,
		PendingIntent.FLAG_UPDATE_CURRENT);
	int resId = 0;
	if (bundle.getString("small_icon_name") != null) {
	    resId = context.getResources().getIdentifier(bundle.getString("small_icon_name"), "drawable",
		    context.getPackageName());
	}
	// getIdentifier gives 0 when a name is not found, so each check tries the next name: payload
	// name, then "icon", "app_icon", "ic_launcher".
	if (resId == 0) {
	    resId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
	}
	if (resId == 0) {
	    resId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
	}
	if (resId == 0) {
	    resId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
	}

	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setWhen(System.currentTimeMillis()).setSmallIcon(resId).setAutoCancel(true)
		.setDefaults((Notification.DEFAULT_SOUND | Notification.DEFAULT_ALL))
		.setTicker(bundle.getString("message")).setContentIntent(pi)
		.setContentTitle(bundle.getString("message_title")).setContentText(bundle.getString("message"));

	String normalizedCollapseKey = PushNotificationApi.normalizeCollapseKey(bundle.getString("collapse_key"));
	// 0 whenever a normalized key exists, so the tag alone tells notifications apart.
	int notificationId = nextNotificationId(normalizedCollapseKey);

	if (bundle.getString("large_icon_url") != null) {
	    // if large_icon_url exists, download the large icon asynchronously.
	    (new AsyncTask<Void, Void, Void>() {
		protected Void doInBackground(Void... params) {
		    // Runs off the main thread; if the download fails, the notification is still posted,
		    // just without a large icon.
		    Bitmap bitmap = PushNotificationHandler.downloadBitmap(bundle.getString("large_icon_url"));
		    if (bitmap != null) {
			builder.setLargeIcon(bitmap);
		    }
		    nm.notify(normalizedCollapseKey, notificationId, builder.build());
		    return null;
		}
	    }).execute();
	} else {
	    if (bundle.getString("large_icon_name") != null) {
		int largeResId = context.getResources().getIdentifier(bundle.getString("large_icon_name"),
			"drawable", context.getPackageName());
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeResId);
		builder.setLargeIcon(bitmap);
	    }

	    nm.notify(normalizedCollapseKey, notificationId, builder.build());
	}
    }

    /**
     * Returns null on any exception; the connection is disconnected in the finally block whether
     * decoding succeeds or throws.
     */
    static Bitmap downloadBitmap(String urlString) {
	Bitmap bitmap = null;
	try {
	    try {
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
		    connection.setDoInput(true);
		    connection.connect();
		    InputStream is = connection.getInputStream();
		    bitmap = BitmapFactory.decodeStream(is);
		    is.close();
		    return bitmap;
		} finally {
		    connection.disconnect();
		}
	    } catch (MalformedURLException e) {
	    }
	} catch (Exception e) {
	}
	return null;
    }

    /** 通知 ID カウンタ */
    private static int notificationIdCounter = 0;

    /**
     * collapse key が無い場合は新しい通知 ID を、ある場合は 0 を返す。
     * */
    private static synchronized int nextNotificationId(String collapseKey) {
	if (collapseKey == null) {
	    // Synchronized so concurrent callers get distinct ids: keyless calls give 1, 2, 3 and so
	    // on, while keyed calls always give 0 and leave the counter unchanged.
	    return ++notificationIdCounter;
	} else {
	    return 0;
	}
    }
}
