/*
 * Builds a full-screen alert dialog from a layout resource looked up by name and fills it from an
 * AlertDialogConfig, hiding the title row, the message area and each of up to three buttons whose
 * text is empty. All the building happens in the constructor; show(), dismiss(), isShowing() and
 * refresh() only act on that one Dialog afterwards. Each button click dismisses the dialog before
 * calling the matching config listener, and a lone visible button is centered between spacer
 * views.
 */
package com.ralnevan.unity.core.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnevan.unity.core.util.Dialogs;
import com.ralnevan.unity.core.util.StringUtils;

/**
 * This class handles creation, showing and interaction of the layout.
 * The content view is created from R.layout.ralnevan_alertdialog.
 *
 */
public final class AlertDialogView {

	private static String defaultColor = "#2C2C2C";

	private final Context context;
	private final AlertDialogConfig config;
	private View contentView;
	private FrameLayout rootLayout;
	private Dialog dialog;

	/**
	 * The whole dialog is built here, and show() only displays it. Layout and view ids are looked
	 * up by name, so ralnevan_alertdialog must contain every named view.
	 */
	public AlertDialogView(Context context, AlertDialogConfig config) {
		this.context = context;
		this.config = config;
		int resId = getResourceId("ralnevan_alertdialog", "layout");
		contentView = LayoutInflater.from(this.context).inflate(resId, null);
		rootLayout = new FrameLayout(this.context);
		if (!StringUtils.isEmpty(this.config.backgroundColor)) {
			rootLayout.setBackgroundColor(Color.parseColor(this.config.backgroundColor));
		}
		// Config width and height go in as raw pixels; zero or less means full width and
		// wrap-content height, so the defaults give a full-width card sized to its content, inset
		// 30 dp on every side.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				this.config.width > 0 ? this.config.width : ViewGroup.LayoutParams.MATCH_PARENT,
				this.config.height > 0 ? this.config.height : ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		int px = Dialogs.dpToPx(30); 
		lp.setMargins(px, px, px, px);
		rootLayout.addView(contentView, lp);
		dialog = new Dialog(this.context, Dialogs.getDialogTheme(this.context));

		// FLAG_NOT_FOCUSABLE keeps the dialog window from taking key input focus; the immersive
		// flags, available from API 19, hide the system bars.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.setContentView(rootLayout);
		LinearLayout topPanel = (LinearLayout) findViewByName("ralnevan_topPanel");
		ImageView icon = (ImageView) findViewByName("ralnevan_icon");
		TextView title = (TextView) findViewByName("ralnevan_alertTitle");
		ImageView titleDivider = (ImageView) findViewByName("ralnevan_titleDivider");
		// An empty title hides the whole top panel; otherwise the icon shows only when iconRes is
		// nonzero.
		if (StringUtils.isEmpty(config.title)) {
			icon.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			titleDivider.setVisibility(View.GONE);
			topPanel.setVisibility(View.GONE);
		} else {
			title.setText(config.title);
			if (config.iconRes != 0) icon.setImageResource(config.iconRes);
			else icon.setVisibility(View.GONE);
		}

		LinearLayout contentPanel = (LinearLayout) findViewByName("ralnevan_contentPanel");
		ScrollView scrollView = (ScrollView) findViewByName("ralnevan_scrollView");
		scrollView.setFocusable(false);

		TextView message = (TextView) findViewByName("ralnevan_message");
		if (StringUtils.isEmpty(config.message)) {
			message.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			contentPanel.setVisibility(View.GONE);
		} else {
			message.setText(config.message);
		}

		// Button1
		int numButtons = 0;
		// numButtons is a bit mask of the visible buttons: 1 for button1, 2 for button2, 4 for
		// button3.
		Button btn1 = (Button) findViewByName("ralnevan_button1");
		Button btn2 = (Button) findViewByName("ralnevan_button2");
		Button btn3 = (Button) findViewByName("ralnevan_button3");
		if (StringUtils.isEmpty(config.button1Text)) {
			btn1.setVisibility(View.GONE);
		} else {
			btn1.setText(config.button1Text);
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// The listener is read at click time, so replacing it in the config after
					// construction still takes effect, while later text changes do not.
					if (config.button1Listener != null) config.button1Listener.onClick();
				}
			});
			numButtons |= 1;
		}

		// Button2
		if (StringUtils.isEmpty(config.button2Text)) {
			btn2.setVisibility(View.GONE);
		} else {
			btn2.setText(config.button2Text);
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (config.button2Listener != null) config.button2Listener.onClick();
				}
			});
			numButtons |= 2;
		}

		// Button3
		if (StringUtils.isEmpty(config.button3Text)) {
			btn3.setVisibility(View.GONE);
		} else {
			btn3.setText(config.button3Text);
			btn3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (config.button3Listener != null) config.button3Listener.onClick();
				}
			});
			numButtons |= 4;
		}

		// Only a single set bit centers a button; buttons 1 and 3 together give 5, so neither is
		// centered.
		if (numButtons == 1) {
			// If there's only one button, position it in the center.
			centerButton(btn1);
		} else if (numButtons == 2) {
			centerButton(btn2);
		} else if (numButtons == 4) {
			centerButton(btn3);
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@SuppressLint("NewApi")
	public void refresh() {
		// new Handler() binds to the calling thread's Looper; 500 ms later the immersive flags are
		// reapplied and both the decor view and rootLayout are redrawn.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						dialog.getWindow().getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
												| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
					}

					dialog.getWindow().getDecorView().invalidate();
				}
				if (rootLayout != null) {
					rootLayout.invalidate();
				}

			}
		}, 500);
	}

	public void show() {
		dialog.show();
	}

	public AlertDialogConfig getConfig() {
		return config;
	}

	/**
	 * The cast needs the button's parent in the layout to be a LinearLayout; the button then takes
	 * weight 0.5 and shares the row with the spacers, which are optional and skipped when absent.
	 */
	private void centerButton(Button btn) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.weight = 0.5f;
		btn.setLayoutParams(lp);
		// Extra spacers are defined in the layout file already, so
		// just show them.
		View leftSpace = findViewByName("ralnevan_leftSpacer");
		if (leftSpace != null) leftSpace.setVisibility(View.VISIBLE);
		View rightSpace = findViewByName("ralnevan_rightSpacer");
		if (rightSpace != null) rightSpace.setVisibility(View.VISIBLE);
	}

	/**
	 * getIdentifier returns 0 when the app's package has no resource of that name and type.
	 */
	private int getResourceId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private View findViewByName(String name) {
		int id = getResourceId(name, "id");
		return contentView.findViewById(id);
	}


	/**
	 * Called after the dialog has been dismissed, with no arguments.
	 */
	public interface ButtonClickListener {
		public void onClick();
	}

	/**
	 * Zero width, height or iconRes and null or empty strings select the defaults: full width,
	 * wrap-content height, no icon, and the matching part hidden.
	 */
	public static final class AlertDialogConfig {
		public String title;
		public String message;
		public String button1Text;
		public ButtonClickListener button1Listener;
		public String button2Text;
		public ButtonClickListener button2Listener;
		public String button3Text;
		public ButtonClickListener button3Listener;
		public int width = 0;
		public int height = 0;
		public int iconRes = 0;
		public String backgroundColor;
	}
}
