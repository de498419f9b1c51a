package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obtarel.proxyactivity.ProxyActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Does Unity's part, and no more: launches the game's activity (ProxyActivity, as
 * UnityPlayer.currentActivity), brings up the stand-ins, then makes the calls that the game's
 * scripts make, one a line, from the file named by -Dexample. It is not a test: the plain test
 * run leaves it out.
 *
 * <pre>
 * # a comment
 * jp.zenberio.minibito.StorageChecker.CheckRemainingStorage(100)    a static call
 * $sdk = some.Class.getInstance()                                   keeps the result as $sdk
 * $sdk.method("text", 5, {"json":true}, @activity, @listener)      a call on a kept object
 * @activity.RequestPermission("android.permission.CAMERA", 7)      a call on the game's activity
 * @screen.method(...)                                              a call on the screen on top
 * click id_name | type id_name text | back                         the player's taps on that screen
 * click 確認 | type id_name $code | touch id_name down|up | pick 台灣/886
 *                          a control by its text, a kept value typed, a touch, an item of the popup list
 * permission grant|deny                                            the system answers the last request
 * lifecycle pause|resume|stop|restart|destroy                      the game's activity moves on
 * open scheme://host/path                                          the system opens a deep link
 * prefs name                                                       the game reads a preferences file
 * wait 500                                                         lets time pass and background work finish
 * thread some.Class.method(...)                                   the call made from another thread (Unity's own)
 * broadcast some.ACTION {"extra":"text"}                           the system delivers a broadcast (e.g. the push service a push)
 * tap notification                                                 the player taps the latest notification
 * ...{"key":"${sdk}"}...                                           ${name} stands for the text of the kept $name
 * </pre>
 * Arguments are JSON values; a String parameter takes a JSON object or array as its text,
 * @activity is the game's activity, @screen the screen on top, and @listener a proxy for the
 * parameter's interface that prints each call it receives. A screen that finishes with a result
 * hands it to the screen that started it (a sign-in page), or, when it was opened through
 * startIntentSenderForResult, to the activity that asked (a purchase screen).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private final Map<String, Object> kept = new HashMap<>();
	private final List<Activity> screens = new ArrayList<>();
	/** A screen opened through startIntentSenderForResult: how its result goes back to the activity that asked. */
	private final Map<Activity, Consumer<Activity>> results = new HashMap<>();
	private final List<Object> answered = new ArrayList<>();
	private ActivityController<ProxyActivity> game;
	private Dialog shownDialog;
	private PopupWindow shownPopup;
	private final Map<Activity, Activity> openers = new HashMap<>();

	@Test
	public void run() throws Exception {
		String file = System.getProperty("example", "examples/sample.txt");
		// The device: 2 GB free on the data partition.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b3d4e6f");
		StandIns.start();
		game = Robolectric.buildActivity(ProxyActivity.class).setup();
		UnityPlayer.currentActivity = game.get();
		say("game activity " + game.get().getClass().getName());
		for (String line : Files.readAllLines(Paths.get(file))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			say("");
			say(">> " + line);
			try {
				step(line);
			} catch (Throwable e) {
				Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
				say("!! " + cause);
			}
			settle();
		}
		StandIns.stop();
	}

	private void step(String line) throws Exception {
		String[] words = line.split("\\s+", 3);
		switch (words[0]) {
		case "click":
			View view = find(words[1]);
			say("clicked " + view.performClick());
			return;
		case "type":
			if (words.length > 2 && kept.containsKey(words[2])) {
				words[2] = String.valueOf(kept.get(words[2]));
			}
			((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
			return;
		case "touch":
			find(words[1]).dispatchTouchEvent(MotionEvent.obtain(0, 0, words[2].equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 0, 0, 0));
			return;
		case "pick":
			AdapterView<?> list = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			for (int i = 0; i < list.getCount(); i++) {
				if (String.valueOf(list.getItemAtPosition(i)).equals(words[1])) {
					say("picked " + list.performItemClick(null, i, list.getItemIdAtPosition(i)));
					return;
				}
			}
			throw new IllegalArgumentException("no item " + words[1]);
		case "back":
			top().onBackPressed();
			return;
		case "wait":
			long end = System.currentTimeMillis() + Long.parseLong(words[1]);
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				frame(top().getWindow().getDecorView());
				Thread.sleep(20);
			}
			return;
		case "permission":
			Activity activity = top();
			String permission = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
			int code = shadowOf(activity).getLastRequestedPermission().requestCode;
			Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
			pending.setAccessible(true);
			pending.set(activity, false);
			activity.onRequestPermissionsResult(code, new String[] { permission },
					new int[] { words[1].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
			return;
		case "open":
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(words[1]));
			link.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
					RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name));
			RuntimeEnvironment.getApplication().startActivity(link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		case "prefs":
			say("prefs " + words[1] + " " + RuntimeEnvironment.getApplication()
					.getSharedPreferences(words[1], Context.MODE_PRIVATE).getAll());
			return;
		case "thread":
			// The main thread keeps running its queue while the call waits on it.
			Exception[] failed = new Exception[1];
			Thread caller = new Thread(() -> {
				try {
					call(line.substring(line.indexOf(' ') + 1).trim());
				} catch (Exception e) {
					failed[0] = e;
				}
			});
			caller.start();
			while (caller.isAlive()) {
				caller.join(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (failed[0] != null) {
				throw failed[0];
			}
			return;
		case "broadcast":
			Intent broadcast = new Intent(words[1]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
			JSONObject extras = new JSONObject(words.length > 2 ? words[2] : "{}");
			for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
				String key = keys.next();
				broadcast.putExtra(key, extras.getString(key));
			}
			List<Notification> before = notifications();
			Toast toast = ShadowToast.getLatestToast();
			RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
			shadowOf(Looper.getMainLooper()).idle();
			for (Notification shown : notifications()) {
				if (!before.contains(shown)) {
					say("notification [" + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + "] ["
							+ shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "] icon " + RuntimeEnvironment.getApplication()
							.getResources().getResourceEntryName(shown.getSmallIcon().getResId()));
				}
			}
			if (ShadowToast.getLatestToast() != toast) {
				say("toast [" + ShadowToast.getTextOfLatestToast() + "]");
			}
			return;
		case "tap":
			List<Notification> all = notifications();
			PendingIntent tapped = all.get(all.size() - 1).contentIntent;
			say("tapped, opens " + shadowOf(tapped).getSavedIntent() + " " + shadowOf(tapped).getSavedIntent().getExtras());
			tapped.send();
			return;
		case "lifecycle":
			ActivityController.class.getMethod(words[1]).invoke(game);
			return;
		default:
			call(line);
		}
	}

	private void call(String line) throws Exception {
		for (Map.Entry<String, Object> k : kept.entrySet()) {
			line = line.replace("${" + k.getKey().substring(1) + "}", String.valueOf(k.getValue()));
		}
		String keep = null;
		int eq = line.indexOf('=');
		if (line.startsWith("$") && eq > 0 && eq < line.indexOf('(')) {
			keep = line.substring(0, eq).trim();
			line = line.substring(eq + 1).trim();
		}
		int open = line.indexOf('(');
		String target = line.substring(0, open).trim();
		JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
		int dot = target.lastIndexOf('.');
		String name = target.substring(dot + 1);
		String owner = target.substring(0, dot);
		Object object = owner.startsWith("$") || owner.startsWith("@") ? value(owner, Object.class) : null;
		Class<?> type = object != null ? object.getClass() : Class.forName(owner);
		for (Method method : type.getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != args.length()) {
				continue;
			}
			Object[] values = new Object[args.length()];
			try {
				for (int i = 0; i < values.length; i++) {
					values[i] = convert(args.get(i), method.getParameterTypes()[i]);
				}
			} catch (IllegalArgumentException wrongType) {
				continue;
			}
			// the native core calls into classes that Java code could not reach
			method.setAccessible(true);
			Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : object, values);
			if (method.getReturnType() != void.class) {
				say("-> " + describe(result));
			}
			if (keep != null) {
				kept.put(keep, result);
			}
			return;
		}
		throw new NoSuchMethodException(target + " with " + args.length() + " arguments");
	}

	private Object value(String word, Class<?> type) {
		if (word.equals("@activity")) {
			return game.get();
		}
		if (word.equals("@screen")) {
			return top();
		}
		if (word.equals("@listener") && type.isInterface()) {
			return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, margs) -> {
				if (method.getDeclaringClass() == Object.class) {
					return method.getName().equals("toString") ? "listener " + type.getSimpleName() : method.invoke(this, margs);
				}
				StringBuilder text = new StringBuilder("callback " + type.getSimpleName() + "." + method.getName() + "(");
				for (int i = 0; margs != null && i < margs.length; i++) {
					text.append(i > 0 ? ", " : "").append(describe(margs[i]));
				}
				say(text + ")");
				Class<?> r = method.getReturnType();
				return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
			});
		}
		if (kept.containsKey(word)) {
			return kept.get(word);
		}
		throw new IllegalArgumentException(word);
	}

	private Object convert(Object arg, Class<?> type) {
		if (arg == JSONObject.NULL) {
			if (type.isPrimitive()) {
				throw new IllegalArgumentException();
			}
			return null;
		}
		if (arg instanceof String && ((String) arg).matches("[@$].*")) {
			Object v = value((String) arg, type);
			if (!box(type).isInstance(v)) {
				throw new IllegalArgumentException();
			}
			return v;
		}
		Class<?> t = box(type);
		if (t == String.class) {
			return arg.toString();
		}
		if (arg instanceof Number) {
			Number n = (Number) arg;
			if (t == Integer.class) return n.intValue();
			if (t == Long.class) return n.longValue();
			if (t == Double.class) return n.doubleValue();
			if (t == Float.class) return n.floatValue();
			if (t == Short.class) return n.shortValue();
		}
		if (arg instanceof Boolean && t == Boolean.class) {
			return arg;
		}
		if (t.isInstance(arg)) {
			return arg;
		}
		throw new IllegalArgumentException();
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == boolean.class) return Boolean.class;
		return type;
	}

	/** Runs what the main thread has queued, then shows each new screen and dialog. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			say("started " + next);
			if (next.getComponent() == null) {
				continue;
			}
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				if (type == ProxyActivity.class) {
					continue;
				}
				Consumer<Activity> result = resultFor(next);
				Activity screen = Robolectric.buildActivity(type, next).setup().get();
				openers.put(screen, top());
				screens.add(screen);
				if (result != null) {
					results.put(screen, result);
				}
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable e) {
				say("!! screen not opened: " + e);
			}
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity screen = screens.get(i);
			if (screen.isFinishing()) {
				screens.remove(i);
				say("finished " + screen.getClass().getName());
				Consumer<Activity> result = results.remove(screen);
				if (result != null) {
					openers.remove(screen);
					result.accept(screen);
					shadowOf(Looper.getMainLooper()).idle();
				} else {
					deliver(screen);
				}
			}
		}
		if (!screens.isEmpty()) {
			Activity screen = top();
			say("screen " + screen.getClass().getName() + texts(screen.getWindow().getDecorView()));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			if (dialog != shownDialog) {
				say("dialog " + dialog.getClass().getName() + texts(dialog.getWindow().getDecorView()));
			}
			shownDialog = dialog;
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && popup != shownPopup && popup.getContentView() instanceof AdapterView) {
			StringBuilder items = new StringBuilder("popup");
			AdapterView<?> list = (AdapterView<?>) popup.getContentView();
			for (int i = 0; i < list.getCount(); i++) {
				items.append(" [").append(list.getItemAtPosition(i)).append(']');
			}
			say(items.toString());
		}
		shownPopup = popup != null && popup.isShowing() ? popup : null;
	}

	/** Hands a finished screen's result to the screen that started it. */
	private void deliver(Activity screen) {
		Activity opener = openers.remove(screen);
		if (opener != null && shadowOf(screen).getResultIntent() != null) {
			say("result " + shadowOf(screen).getResultCode() + " to " + opener.getClass().getName());
			shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
	}

	/** For a screen that an activity asked for through startIntentSenderForResult: hands the screen's result back to it. */
	private Consumer<Activity> resultFor(Intent next) {
		List<Activity> askers = new ArrayList<>(screens);
		askers.add(game.get());
		for (Activity asker : askers) {
			ShadowActivity.IntentSenderRequest request = shadowOf(asker).getLastIntentSenderRequest();
			if (request != null && !answered.contains(request) && request.intentSender instanceof RoboIntentSender
					&& shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent().filterEquals(next)) {
				answered.add(request);
				return screen -> shadowOf(asker).callOnActivityResult(request.requestCode,
						shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			}
		}
		return null;
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Activity top() {
		return screens.isEmpty() ? game.get() : screens.get(screens.size() - 1);
	}

	private View find(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		Context context = root.getContext();
		int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
		View view = id == 0 ? null : root.findViewById(id);
		view = id == 0 ? labelled(root, name) : shown(root, id);
		if (view == null) {
			throw new IllegalArgumentException("no view " + name);
		}
		return view;
	}

	/** What drawing a frame does to views that scroll (Robolectric draws none): moves the scroll on. */
	private static void frame(View view) {
		view.computeScroll();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			frame(((ViewGroup) view).getChildAt(i));
		}
	}

	/** The view with the id that is on screen (not on a page scrolled away). */
	private static View shown(View view, int id) {
		if (offscreen(view)) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The clickable view that shows the text, for a control without an id (a tab, a dialog's button). */
	private static View labelled(View view, String text) {
		if (view.getVisibility() != View.VISIBLE || offscreen(view)) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.isClickable()) {
					return v;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = labelled(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A child laid out outside its parent's visible part, as a pager's other pages. */
	private static boolean offscreen(View view) {
		if (!(view.getParent() instanceof ViewGroup)) {
			return false;
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		return parent.getWidth() > 0 && view.getWidth() > 0 && (view.getRight() <= parent.getScrollX() || view.getLeft() >= parent.getScrollX() + parent.getWidth());
	}

	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (offscreen(view)) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod && text != null) {
				text = ((TextView) view).getTransformationMethod().getTransformation(text, view).toString();
			}
			CharSequence hint = ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				out.append(" [").append(text).append(']');
			} else if (hint != null && hint.length() > 0) {
				out.append(" [(").append(hint).append(")]");
			}
		}
		if (view instanceof WebView) {
			out.append(" [").append(((WebView) view).getUrl()).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** A value as the game would see it: plain values as they are, other objects by their fields. */
	static String describe(Object value) {
		if (value instanceof Context) {
			return value.getClass().getSimpleName();
		}
		if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean
				|| value instanceof JSONObject || value instanceof JSONArray || value.getClass().getName().startsWith("android.")) {
			return String.valueOf(value);
		}
		if (!value.getClass().getName().startsWith("java.") && value.toString().contains("@")) {
			StringBuilder text = new StringBuilder(value.getClass().getSimpleName() + "{");
			for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					try {
						field.setAccessible(true);
						text.append(field.getName()).append('=').append(field.get(value)).append(' ');
					} catch (Exception ignored) {
						// a field that cannot be read is left out
					}
				}
			}
			return text.toString().trim() + "}";
		}
		return String.valueOf(value);
	}

	static void say(String text) {
		System.out.println(text);
	}
}
