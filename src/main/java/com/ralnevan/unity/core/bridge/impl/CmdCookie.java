/*
 * Writes cookies from the command parameters into the WebView cookie store for a base URL. The
 * static initializer runs once, when the factory first loads the class, and sets up cookie syncing
 * and acceptance against the current Unity activity.
 */
package com.ralnevan.unity.core.bridge.impl;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.common.Logger;
import com.ralnevan.unity.core.util.JsonUtils;
import com.ralnevan.unity.core.util.StringUtils;
import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.bridge.CommandNotFoundException;
import com.ralnevan.unity.core.bridge.CommandResult;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONObject;

public class CmdCookie extends Command {

  static {
    // Runs at class load, before post has refreshed the shared activity field, and reads the
    // current Unity activity directly.
    CookieSyncManager.createInstance(UnityPlayer.currentActivity);
    CookieSyncManager sync = CookieSyncManager.getInstance();
    sync.startSync();
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    cookieManager.removeExpiredCookie();
  }

  @Override
  public final CommandResult execute() throws Exception {

    if (isMethod(BridgeKeys.setCookiesAction)) {
      CookieManager cookieManager = CookieManager.getInstance();

      final String baseUrl = JsonUtils.optString(command, BridgeKeys.baseUrl, "");
      String cookieDomain = JsonUtils.optString(command, BridgeKeys.cookieDomain, "");
      JSONObject cookies = JsonUtils.optJSONObject(command, BridgeKeys.cookies);

      // Each entry becomes one "key=value" cookie on baseUrl; e.g. sid with abc gives "sid=abc".
      // cookieDomain only appears in the log line.
      for (Iterator<String> ite = cookies.keys(); ite.hasNext(); ) {

        String key = ite.next();
        String value = JsonUtils.optString(cookies, key, "");
        String cookieString = String.format("%s=%s", key, value);

        if (Logger.isDebugEnabled()) {
          Logger.logDebug(cookieDomain + " - " + cookieString);
        }

        cookieManager.setCookie(baseUrl, cookieString);
      }

      if (Logger.isDebugEnabled()) {
        // Reads the stored cookie header back and logs each pair split on semicolons.
        String cstr = cookieManager.getCookie(baseUrl);

        if (!StringUtils.isEmpty(cstr)) {
          for (String a : cstr.split(";")) {
            Logger.logDebug(" " + a.trim());
          }
        }
      }

      return successResult;
    }
    else if (isMethod(BridgeKeys.syncCookiesAction)) {
      // no op
      return successResult;
    }

    // Any other method name is rejected here and becomes errorResult through the guard in Command.
    throw new CommandNotFoundException(this);
  }
}
