/*
 * Runs bridge commands against one CustomWebView per command object. The loadUrl action creates
 * the view, registers a CommandPageListener and loads a URL; every other action needs that view to
 * exist already. Showing the view goes through wrapInLayout, which puts it in a new FrameLayout
 * sized from the size or margins params, and then addToWindow, which attaches that wrapper either
 * to a full-screen Dialog or to the activity content. The view's param map carries state between
 * these steps: PARENT_VIEW holds the wrapper and PARENT_DIALOG holds the dialog, and
 * removeFromParent and the redraw action read them back.
 */
package com.ralnevan.unity.core.bridge.impl;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.common.Logger;
import com.ralnevan.unity.core.util.Dialogs;
import com.ralnevan.unity.core.util.JsonUtils;
import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.bridge.CommandNotFoundException;
import com.ralnevan.unity.core.bridge.CommandResult;
import com.ralnevan.unity.core.webview.CommandPageListener;
import com.ralnevan.unity.core.webview.CustomWebView;

import org.json.JSONObject;

public class CmdWebView extends Command {
    /**
     * The spinner made by addProgressBar on first use; later wraps by this command reuse the same
     * instance.
     */
    ProgressBar progressBar;

    @SuppressLint("NewApi")
    @Override
    public final CommandResult execute() throws Exception {
        // getObject() yields the view this command targets, or null when none exists yet; only the
        // loadUrl branch below creates one.
        CustomWebView webView = (CustomWebView) getObject();
        // Runs before the action dispatch, so any action carrying layoutBackgroundColor also
        // recolors the wrapper recorded as PARENT_VIEW; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, hence the hasParam check.
        if (webView != null && hasParam(BridgeKeys.layoutBackgroundColor)) {
            Object parent = webView.getParam("PARENT_VIEW");
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup parentVG = (ViewGroup) parent;
                parentVG.setBackgroundColor(Color.parseColor(JsonUtils.optString(command, BridgeKeys.layoutBackgroundColor, "")));
            }
        }
        if (isMethod(BridgeKeys.loadUrlAction)) {
            // The new view is stored first so later commands for the same object find it, and its
            // page events come back through this command via the CommandPageListener.
            if (webView == null) {
                webView = new CustomWebView(activity);
                storeObject(webView);

                webView.addPageListener(new CommandPageListener(this));
                // Without startVisible the view loads off-screen and stays detached until
                // setVisible with visible true attaches it.
                if (getBooleanParam(BridgeKeys.startVisible)) {
                    addToWindow(webView, wrapInLayout(webView));
                }
            }

            // Runs for both a new and an existing view, so a repeated loadUrl keeps the view and
            // only changes its page.
            webView.loadUrl(JsonUtils.optString(command, BridgeKeys.url, ""));

            return successResult;
        }

        // Every action past loadUrl needs a live view; with none stored the command returns
        // errorResult instead of throwing.
        if (webView == null) {
            Logger.logDebug("GameObj is null. GameObjName = " + gameObjectName);
            return errorResult;
        }

        if (isMethod(BridgeKeys.setVisibleAction)) {
            updateWebViewParent(webView, getBooleanParam(BridgeKeys.visible));
        } else if (isMethod(BridgeKeys.destroyAction)) {
            destroyWebView(webView);
        } else if (isMethod(BridgeKeys.canBackAction)) {
            // canBack is the only action that returns a value: retValue is "true" or "false" from
            // canGoBack().
            CommandResult result = new CommandResult();
            result.retValue = Boolean.toString(webView.canGoBack());
            return result;
        } else if (isMethod(BridgeKeys.onPauseAction)) {
            webView.onPause();
        } else if (isMethod(BridgeKeys.onResumeAction)) {
            webView.onResume();
        } else if (isMethod(BridgeKeys.reloadAction)) {
            webView.reload();
        } else if (isMethod(BridgeKeys.redrawAction)) {
            if (webView != null) {
                // Only a modally shown view has PARENT_DIALOG, so redraw does nothing for one
                // attached to the activity content.
                final Dialog parent = (Dialog) webView.getParam("PARENT_DIALOG");
                if (parent != null) {
                    // new Handler() binds to the calling thread's Looper; 500 ms later the
                    // immersive flags are reapplied to the dialog window and its decor view is
                    // invalidated so it is drawn again.
                    new Handler().postDelayed(new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                parent.getWindow().getDecorView()
                                        .setSystemUiVisibility(
                                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                            parent.getWindow().getDecorView().invalidate();
                        }
                    }, 500);
                }
            }
        } else if (isMethod(BridgeKeys.goBackAction)) {
            webView.goBack();
        } else if (isMethod(BridgeKeys.loadErrorPageAction)) {
            loadErrorPage(webView);
        } else {
            throw new CommandNotFoundException(this);
        }

        return successResult;
    }

    /**
     * Order matters: the view leaves its wrapper or dialog first, removeObject() then drops it so
     * later commands see null, and destroy() runs last, since WebView.destroy() is meant to follow
     * removal from the view hierarchy.
     */
    protected final void destroyWebView(CustomWebView webView) {
        updateWebViewParent(webView, false);
        removeObject();
        webView.destroy();
    }

    /**
     * Showing always builds a fresh wrapper after removing any current one, because a View can
     * have only one parent and addView throws IllegalStateException otherwise; hiding detaches it
     * rather than changing visibility.
     */
    protected void updateWebViewParent(CustomWebView webView, boolean visible) {
        if (visible) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                removeFromParent(webView);
            }

            addToWindow(webView, wrapInLayout(webView));
        } else {
            removeFromParent(webView);
        }
    }

    /**
     * The web view's direct parent is the wrapper from wrapInLayout. A view shown modal (it has
     * PARENT_DIALOG) has its dialog dismissed; others have the wrapper removed from its container.
     */
    private void removeFromParent(CustomWebView webView) {
        ViewGroup parentView = (ViewGroup) webView.getParent();
        if (parentView != null) {
            Dialog dialog = (Dialog)webView.getParam("PARENT_DIALOG");
            if (dialog != null) {
                dialog.dismiss();
                // Cleared so a redraw or a later removal no longer finds the dismissed dialog.
                webView.putParam("PARENT_DIALOG", null);
                parentView.removeAllViews(); //wrapInLayout()で作ったwebviewのLayoutをremoveする為
                if (Logger.isDebugEnabled()) {
                    Logger.logDebug("Dialog dismiss");
                }
            } else {
                parentView.removeAllViews();

                // The wrapper's parent is the container activity.addContentView attached it to in
                // addToWindow; removing it there takes the emptied wrapper off the screen.
                ViewManager parent = (ViewManager) parentView.getParent();
                parent.removeView(parentView);
            }
        }
    }

    /**
     * Missing errorTitle or errorMessage become empty strings; the page is loaded as inline data
     * with no base or history URL.
     */
    protected void loadErrorPage(CustomWebView webView) {
        String title = JsonUtils.optString(command, BridgeKeys.errorTitle, "");
        String message = JsonUtils.optString(command, BridgeKeys.errorMessage, "");

        String data = buildErrorHtml(title, message);

        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Builds a fixed, non-zoomable page whose body is only the title, a colon and the message;
     * title "Offline" with message "Retry" gives the body "Offline:Retry".
     */
    static String buildErrorHtml(String title, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>");
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
        sb.append("<meta http-equiv=\"Cache-Control\" content=\"max-age=0\">");
        sb.append("<title>Error</title>");
        sb.append("</head>");

        sb.append("<body>");
        sb.append(title).append(":").append(message);
        sb.append("</body>");

        sb.append("</html>");
        return sb.toString();
    }

    /**
     * The first present of size, margins or neither decides the layout. The spinner is added
     * before the web view, so the FrameLayout draws it beneath the view, whose background
     * CustomWebView makes transparent.
     */
    protected ViewGroup wrapInLayout(CustomWebView webView) {
        FrameLayout layout = new FrameLayout(activity);
        if (hasParam(BridgeKeys.layoutBackgroundColor)) {
            layout.setBackgroundColor(Color.parseColor(JsonUtils.optString(command, BridgeKeys.layoutBackgroundColor, "")));
        }

        if (getBooleanParam(BridgeKeys.showSpinner)) {
            addProgressBar(webView, layout);
        }

        // Gravity is used only in the size branch; margins use NO_GRAVITY and the fallback uses
        // CENTER.
        int gravity = JsonUtils.optInt(command, BridgeKeys.gravity);

        if (hasParam(BridgeKeys.size)) {
            JSONObject size = JsonUtils.optJSONObject(command, BridgeKeys.size);
            int w = JsonUtils.optInt(size, BridgeKeys.width);
            int h = JsonUtils.optInt(size, BridgeKeys.height);

            // Each dimension stays MATCH_PARENT unless positive; size {width: 300, height: 0}
            // gives width Dialogs.dpToPx(300) and a height that fills the wrapper.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (w > 0) {
                width = Dialogs.dpToPx(w);
            }

            if (h > 0) {
                height = Dialogs.dpToPx(h);
            }

            if (Logger.isDebugEnabled()) {
                Logger.logDebugFormat("webView size w=%s,h=%s, g=%s", width, height, gravity);
            }
            layout.addView(webView, new FrameLayout.LayoutParams(width, height, gravity));
        } else if (hasParam(BridgeKeys.margins)) {
            // Margins are given in dp and converted one by one; the view fills whatever the
            // margins leave of the wrapper.
            JSONObject margins = JsonUtils.optJSONObject(command, BridgeKeys.margins);
            int left = JsonUtils.optInt(margins, BridgeKeys.left);
            int top = JsonUtils.optInt(margins, BridgeKeys.top);
            int right = JsonUtils.optInt(margins, BridgeKeys.right);
            int bottom = JsonUtils.optInt(margins, BridgeKeys.bottom);

            FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
            webViewParams.setMargins(Dialogs.dpToPx(left), Dialogs.dpToPx(top),
                    Dialogs.dpToPx(right), Dialogs.dpToPx(bottom));

            webView.setLayoutParams(webViewParams);

            layout.addView(webView, webViewParams);
        } else {
            layout.addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
        }
        return layout;
    }

    /**
     * PARENT_VIEW is recorded before the early return so execute can recolor the wrapper in either
     * case. A wrapper already inside a container is only made visible again.
     */
    @SuppressLint("NewApi")
    protected void addToWindow(CustomWebView webView, ViewGroup parent) {
        webView.putParam("PARENT_VIEW", parent);
        if (parent.getParent() != null) {
            parent.setVisibility(View.VISIBLE);
            return;
        }
        // Modal mode shows the wrapper in its own full-screen Dialog at the top;
        // FLAG_NOT_FOCUSABLE keeps that window from taking key input focus, and the immersive
        // flags, available from API 19, hide the system bars.
        if (getBooleanParam(BridgeKeys.isModalWindow)) {
            Dialog dialog = new Dialog(activity, Dialogs.getDialogTheme(activity));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.TOP);
            dialog.setContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.show();
            // CustomWebViewにパラメータとしてdiaglogをセットし、
            // removeView時に取得してdismiss()する必要がある。
            webView.putParam("PARENT_DIALOG", dialog);
            if (Logger.isDebugEnabled()) {
                Logger.logDebug("show Dialog");
            }
        } else {
            // Non-modal mode lays the wrapper over the activity's existing content, filling it.
            activity.addContentView(parent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The spinner is centered at 32 dp square with a transparent background; passing it to the web
     * view lets showProgress and hideProgress toggle it as pages load.
     */
    protected final void addProgressBar(CustomWebView webView, FrameLayout parent) {
        if (progressBar == null) {
            progressBar = new ProgressBar(activity);
            progressBar.setVisibility(View.VISIBLE);

            Drawable progressBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Color.TRANSPARENT, Color.TRANSPARENT});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                progressBar.setBackground(progressBg);
            } else {
                progressBar.setBackgroundDrawable(progressBg);
            }
        }

        webView.setProgressBar(progressBar);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Dialogs.dpToPx(32),
                Dialogs.dpToPx(32));
        layoutParams.gravity = Gravity.CENTER;
        parent.addView(progressBar, layoutParams);
    }


}
