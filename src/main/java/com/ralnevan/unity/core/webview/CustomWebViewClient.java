/*
 * Passes WebView navigation callbacks to each registered PageListener in the order they were
 * added, after screening URLs with Dialogs.blockFileUrl. mailto links are handed to an external
 * mail app, and any other URL loads in the WebView unless a listener claims it.
 */
package com.ralnevan.unity.core.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.common.Logger;
import com.ralnevan.unity.core.util.Dialogs;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public final class CustomWebViewClient extends WebViewClient {
    /**
     * Filled through CustomWebView.addPageListener; callbacks cast the view to CustomWebView, so
     * this client only works with that class.
     */
    ArrayList<PageListener> pageListeners = new ArrayList<PageListener>();

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (Dialogs.blockFileUrl(url)) {
            // A blocked page is stopped and replaced by a short inline error page, and the
            // listeners are not told it started.
            view.stopLoading();
            view.loadData("error.", "text/html", "UTF-8");
            return;
        }

        for (PageListener listener : pageListeners) {
            listener.onPageStarted((CustomWebView) view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (Logger.isDebugEnabled()) {
            Logger.logDebug("URL = " + url);
        }

        if (Dialogs.blockFileUrl(url)) {
            return true;
        }
        if (url.startsWith(BridgeKeys.mailtoScheme)) {
            // ACTION_SENDTO with the mailto URI asks a mail app to compose a message; the WebView
            // itself never loads the link.
            Intent intent = new Intent().setAction(Intent.ACTION_SENDTO).setData(Uri.parse(url))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                UnityPlayer.currentActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No mail app on the device: the link is ignored.
            }
            return true;
        }

        boolean processed = false;
        // No early exit: every listener sees the URL even after one has claimed it, and one claim
        // is enough to keep the WebView from loading it.
        for (PageListener listener : pageListeners) {
            if (listener.shouldOverrideUrl(url)) {
                processed = true;
            }
        }

        if (processed) {
            return true;
        }

        // Unclaimed URLs fall back to the default behavior, which lets the WebView load them
        // itself.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        for (PageListener listener : pageListeners) {
            listener.onReceivedError((CustomWebView) view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        for (PageListener listener : pageListeners) {
            listener.onPageFinished((CustomWebView) view, url);
        }

        if (Logger.isDebugEnabled()) {
            // Only when debug logging is on, the cookies held for the finished URL are logged.
            CookieManager cookieManager = CookieManager.getInstance();
            Logger.logDebug("CookieManager.getCookie() = " + cookieManager.getCookie(url));
            Logger.logDebug("URL = " + url);
        }
    }

    void addPageListener(PageListener pageListener) {
        pageListeners.add(pageListener);
    }
}
