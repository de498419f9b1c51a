/*
 * Inflates a dashboard layout by resource name, puts the given WebView into its holder and wires
 * the footer: back-to-game calls an optional listener, back steps through the WebView history and
 * reload reloads it. The back button starts disabled and is switched only through setBackEnabled.
 * While the view is shown, the hardware back key also walks the WebView history, and it passes
 * through once there is no history left.
 */
package com.ralnevan.unity.core.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevan.unity.core.common.Logger;

/**
 * Frame holding the ralnevan_dashboard layout. The given WebView sits in the holder, above a footer
 * with back-to-game, reload and back buttons.
 */
@SuppressLint("ViewConstructor")
public final class DashboardView extends android.widget.FrameLayout {

	private RelativeLayout layout;
	private ImageButton backToGameButton;
	private ImageButton reloadButton;
	private ImageButton backButton;

	private WebView webView;

	public interface BackToGameListener {
		public void onBackToGame();
	}

	BackToGameListener backListener;

	/**
	 * レイアウトを構築します。
	 */
	public DashboardView(Context context, WebView webView) {
		super(context);
		this.webView = webView;

		// getIdentifier returns 0 for a missing resource; the casts require the layout root to be
		// a RelativeLayout and the holder a LinearLayout.
		int resId = context.getResources().getIdentifier("ralnevan_dashboard", "layout",
				context.getPackageName());
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(resId, null);

		int webviewHolderResId = context.getResources().getIdentifier("ralnevan_dashboard_webview_holder", "id",
				context.getPackageName());
		LinearLayout webviewHolder = (LinearLayout) layout.findViewById(webviewHolderResId);
		if (webviewHolder != null) {
			webviewHolder.addView(this.webView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		} else {
			// Without a holder the WebView is never added, and only a warning is logged.
			Logger.logWarning("Webview holder is null!!");
		}

		backToGameButton = findButton(findIdByName(context, "ralnevan_footer_back_to_game"));
		reloadButton = findButton(findIdByName(context, "ralnevan_footer_reload"));
		backButton = findButton(findIdByName(context, "ralnevan_footer_back"));
		backButton.setEnabled(false);
		
		// アプリアイコンの画像を設定する。
		ImageView backToGameImage = (ImageView) layout.findViewById(findIdByName(context, "ralnevan_footer_back_to_game_icon"));
		// Shows the app's own launcher icon on the back-to-game button.
		Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
		backToGameImage.setImageDrawable(icon);

		addView(layout);

		if (backToGameButton != null) {
			backToGameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With no listener set, the click is ignored.
					if (backListener != null) {
						backListener.onBackToGame();
					}
				}
			});
		}

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// canGoBack guards an empty history, so clicking at the first page does
					// nothing.
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}
			});
		}

		if (reloadButton != null) {
			reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					reload();
				}
			});
		}
	}

	public void setBackListener(BackToGameListener listener) {
		this.backListener = listener;
	}

	public void reload() {
		webView.reload();
	}

	private ImageButton findButton(int id) {
		return (ImageButton) layout.findViewById(id);
	}

	private static int findIdByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public void setBackEnabled(boolean enabled) {
		backButton.setEnabled(enabled);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of BACK is handled, and only while this view and all its ancestors are
		// visible; returning true consumes it so it goes no further.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isShown()) {
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}

			}
		}
		return super.dispatchKeyEvent(event);
	}
}
