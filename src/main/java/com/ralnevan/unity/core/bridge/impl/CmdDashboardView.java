/*
 * Specializes the web view command so the page sits inside a dashboard container with a back
 * control. The back control tears the web view down and tells Unity the view was dismissed. A page
 * listener enables back only while the web view has history and not on the error page. Removing
 * the parent clears the container and the stored object.
 */
package com.ralnevan.unity.core.bridge.impl;

import android.view.ViewGroup;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.common.Logger;
import com.ralnevan.unity.core.util.JsonUtils;
import com.ralnevan.unity.core.webview.CustomWebView;
import com.ralnevan.unity.core.webview.DashboardView;
import com.ralnevan.unity.core.webview.PageListener;

public class CmdDashboardView extends CmdWebView {

  @Override
  protected final ViewGroup wrapInLayout(final CustomWebView webView) {
    final DashboardView dashboardView = new DashboardView(activity, webView);
    dashboardView.setBackListener(new DashboardView.BackToGameListener() {
      @Override
      public final void onBackToGame() {
        // Destroys the web view first, then reports handleOnDismiss to the game object that
        // created the view.
        destroyWebView(webView);
        sendMessage(BridgeKeys.handleOnDismiss);
      }
    });

    addToWindow(webView, dashboardView);

    webView.addPageListener(new PageListener(this) {
      @Override
      public final void onPageFinished(CustomWebView view, String url) {
        // 'about:dashboard_error' is set for `loadErrorPage`.
        if ("about:dashboard_error".equals(url)) {
          // If error occurs, User tapping the back button can't go to back.
          dashboardView.setBackEnabled(false);
        }
        else {
          // allow tapping the back button
          dashboardView.setBackEnabled(view.canGoBack());
        }
      }
    });

    return dashboardView;
  }

  @Override
  protected final void updateWebViewParent(CustomWebView webView, boolean isParentNeeded) {
    super.updateWebViewParent(webView, isParentNeeded);

    // Only the removal case clears the container and drops the stored object; attaching a parent
    // is left to the base class.
    if (!isParentNeeded) {
      // Null when no container was recorded under PARENT_VIEW; the clear is then skipped, but the
      // stored object is still removed.
      DashboardView dashboardView = (DashboardView)webView.getParam("PARENT_VIEW");
      if (Logger.isDebugEnabled()) {
        Logger.logDebug("remove view=" + dashboardView);
      }
      if (dashboardView != null) {
        dashboardView.removeAllViews();
      }

      removeObject();
    }
  }

  @Override
  protected final void loadErrorPage(CustomWebView webView) {
    String errorTitle = JsonUtils.optString(command, BridgeKeys.errorTitle, "");
    String errorMsg = JsonUtils.optString(command, BridgeKeys.errorMessage, "");
    String dataHTML = buildErrorHtml(errorTitle, errorMsg);
    // The fixed base URL is what onPageFinished checks to disable back on the error page.
    webView.loadDataWithBaseURL("about:dashboard_error", dataHTML, "text/html", "utf-8", null);
  }
}
