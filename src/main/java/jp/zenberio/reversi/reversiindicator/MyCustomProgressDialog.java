package jp.zenberio.reversi.reversiindicator;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A modal spinner over the game that the player cannot cancel. The black form covers the
 * whole screen; the other leaves the game visible around the spinner.
 */
public class MyCustomProgressDialog extends Dialog {

	public static MyCustomProgressDialog newInstance(Activity activity, boolean isBlack) {
		MyCustomProgressDialog dialog = new MyCustomProgressDialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		// the spinner at its own size, centred, also in the black form's full-screen window
		dialog.setContentView(new ProgressBar(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(isBlack ? Color.BLACK : Color.TRANSPARENT));
		if (isBlack) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return dialog;
	}

	private MyCustomProgressDialog(Activity activity) {
		super(activity);
	}
}
