/*
 * Base class for page-event receivers registered on a CustomWebView: every callback defaults to a
 * no-op and shouldOverrideUrl returns false, so subclasses override only what they need and reach
 * the bridge through command.
 */
package com.ralnevan.unity.core.webview;

import com.ralnevan.unity.core.bridge.Command;

public abstract class PageListener {
    protected Command command;

    public PageListener(Command command) {
        this.command = command;
    }

    public void onReceivedError(CustomWebView view, int errorCode, String description,
            String failingUrl) {
    }

    public void onPageFinished(CustomWebView view, String url) {
    }

    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    public void onPageStarted(CustomWebView view, String url) {
    }
}
