/*
 * A WebView with JavaScript and the app cache on, a transparent background and software rendering;
 * its CustomWebViewClient passes page events to registered PageListeners, and JavaScript alerts
 * and confirms are shown as native dialogs. It keeps a string-keyed map of arbitrary objects for
 * callers' own state, plus an optional spinner that loading shows and hides. loadUrl drops blocked
 * URLs and remembers the first one it loads, which reload() goes back to after a failed load.
 */
package com.ralnevan.unity.core.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralnevan.unity.core.util.Dialogs;
import com.ralnevan.unity.core.util.StringUtils;

import java.util.HashMap;

public final class CustomWebView extends WebView {
    /**
     * Set only while empty, so it keeps the first URL loaded: loading A and then B leaves it at A.
     */
    String lastUrl;
    /**
     * Set by CommandPageListener.onReceivedError and cleared by reload().
     */
    boolean loadFailed = false;
    ProgressBar progressBar;
    boolean progressVisible;
    CustomWebViewClient client;
    /**
     * Caller-owned attachments; CmdWebView keeps its wrapper and dialog here under PARENT_VIEW and
     * PARENT_DIALOG.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();

    public CustomWebView(Context context) {
        super(context);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        // 33554432 bytes is 32 MiB.
        settings.setAppCacheMaxSize(33554432L);
        setBackgroundColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists from API 11 (HONEYCOMB), so older devices keep the default
            // rendering.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        client = new CustomWebViewClient();
        setWebViewClient(client);
        setWebChromeClient(new ChromeClient());
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void loadUrl(String url) {
        // When Dialogs.blockFileUrl returns true the request is dropped silently and lastUrl is
        // left unchanged.
        if (Dialogs.blockFileUrl(url)) {
            return;
        }
        if (StringUtils.isEmpty(lastUrl)) {
            lastUrl = url;
        }
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        // After a failed load the remembered first URL is requested again and the flag is cleared
        // at once; if that attempt fails too, onReceivedError sets it again. Otherwise the current
        // URL is requested through loadUrl, so the same block check applies.
        if (loadFailed && !StringUtils.isEmpty(lastUrl)) {
            loadUrl(lastUrl);
            loadFailed = false;
        } else {
            loadUrl(getUrl());
        }
    }

    public void addPageListener(PageListener pageListener) {
        client.addPageListener(pageListener);
    }

    /**
     * Without a spinner from setProgressBar nothing changes, not even progressVisible.
     */
    public void showProgress() {
        if (progressBar != null) {
            progressVisible = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        progressVisible = false;
    }

    @SuppressLint("NewApi")
    public void onPause() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            super.onPause();
        }
    }

    @SuppressLint("NewApi")
    public void onResume() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            super.onResume();
        }
    }

    public Object getParam(String name) {
        return params.get(name);
    }

    public void putParam(String name, Object value) {
        params.put(name, value);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    final class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // The spinner is hidden once progress passes 80 percent, which can happen before
            // onPageFinished.
            if (progress > 80) {
                hideProgress();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Dialogs.showAlertDialog(view.getContext(), "", message,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            Dialogs.showConfirmDialog(view.getContext(), "", message,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            return true;
        }
    }
}
