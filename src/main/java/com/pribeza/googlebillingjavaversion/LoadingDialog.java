/*
 * Builds its whole view in code with no layout resource: a centred vertical LinearLayout with the
 * icon above the message.
 */
package com.pribeza.googlebillingjavaversion;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// A modal dialog that the player cannot close: the loading icon (none when iconResId is 0) over a message.
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message, int iconResId) {
        super(context);
        // Must come before setContentView, because window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it, so the caller must dismiss it.
        setCancelable(false);

        // Turns 16 dp into pixels; for example, at density 2.0 it is 32 px, and the text's top gap
        // becomes 16 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        }
        // Added even without an image, as an empty view above the text.
        layout.addView(icon);

        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);

        setContentView(layout);
    }
}
