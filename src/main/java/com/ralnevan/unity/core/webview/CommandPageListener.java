/*
 * Forwards a CustomWebView's page events to the owning Command as messages, showing the view's
 * spinner when a load starts and hiding it when it finishes. URLs with the ngcoreScheme prefix are
 * sent to the command and claimed, so the WebView does not navigate to them. A load error also
 * marks the view as failed, which makes its next reload() go back to the first URL it loaded.
 */
package com.ralnevan.unity.core.webview;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.common.Logger;
import com.ralnevan.unity.core.bridge.Command;

import java.util.HashMap;

public final class CommandPageListener extends PageListener {
    public CommandPageListener(Command command) {
        super(command);
    }

    @Override
    public void onPageStarted(CustomWebView view, String url) {
        view.showProgress();

        command.sendMessageWithValue(BridgeKeys.handleOnPageStarted, url);
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        // Unityへのメッセージ処理
        if (url.startsWith(BridgeKeys.ngcoreScheme)) {
            command.sendMessageWithValue(BridgeKeys.handleOnShouldOverrideUrl, url);
            return true;
        }

        return false;
    }

    @Override
    public void onPageFinished(CustomWebView view, String url) {
        view.hideProgress();

        command.sendMessageWithValue(BridgeKeys.handleOnPageFinished, url);
    }

    @Override
    public void onReceivedError(CustomWebView view, int errorCode, String description,
            String failingUrl) {
        view.loadFailed = true;

        HashMap<String, String> params = new HashMap<String, String>();
        // The map holds only strings, so errorCode is converted before it is sent.
        params.put("errorCode", Integer.toString(errorCode));
        params.put("description", description);
        params.put("failingUrl", failingUrl);

        Logger.logError("onReceivedError:" + params);
        command.sendMessageWithMap(BridgeKeys.handleOnReceivedError, params);
    }
}
