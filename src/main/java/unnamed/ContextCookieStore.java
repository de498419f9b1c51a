/*
 * Keeps cookies in memory in a CookieManager store and mirrors them as a JSON array under
 * "cookies" in private preferences. The constructor reloads that array. Each add, remove and
 * removeAll rewrites it whole through save, so the saved copy follows every change. Reads go
 * straight to the in-memory store.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cookie store kept in the app's preferences, so the session outlives the process. Each cookie
 * is kept with the URI that set it.
 */
public final class ContextCookieStore implements CookieStore {
    private static final String PREFERENCES = "sakasho_cookie_store";
    private final CookieStore cookies = new CookieManager().getCookieStore();
    private final SharedPreferences preferences;

    public ContextCookieStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        try {
            // With nothing saved the default "[]" loads no cookies.
            JSONArray saved = new JSONArray(preferences.getString("cookies", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject entry = saved.getJSONObject(i);
                HttpCookie cookie = new HttpCookie(entry.getString("name"), entry.getString("value"));
                cookie.setDomain(entry.optString("domain", null));
                cookie.setPath(entry.optString("path", null));
                cookies.add(new URI(entry.getString("uri")), cookie);
            }
        } catch (Exception e) {
            // Any failure while loading clears the whole preferences file; cookies already loaded
            // before the failure stay in memory.
            preferences.edit().clear().apply();
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        cookies.add(uri, cookie);
        save();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return cookies.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return cookies.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return cookies.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = cookies.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = cookies.removeAll();
        save();
        return removed;
    }

    private void save() {
        JSONArray saved = new JSONArray();
        try {
            // Only uri, name, value, domain and path are kept, which is what the constructor reads
            // back.
            for (URI uri : cookies.getURIs()) {
                for (HttpCookie cookie : cookies.get(uri)) {
                    saved.put(new JSONObject().put("uri", uri.toString()).put("name", cookie.getName())
                            .put("value", cookie.getValue()).put("domain", cookie.getDomain()).put("path", cookie.getPath()));
                }
            }
        } catch (JSONException e) {
            // On a JSON failure the earlier saved copy stays as it was.
            return;
        }
        // apply writes the preferences in the background, without blocking.
        preferences.edit().putString("cookies", saved.toString()).apply();
    }
}
