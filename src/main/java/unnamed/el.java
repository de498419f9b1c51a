package unnamed;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

/**
 * The Apache path's cookie store, kept in the app's preferences.
 */
public class el extends PersistentCookieStore {
    public el(Context context) {
        super(context);
    }
}
