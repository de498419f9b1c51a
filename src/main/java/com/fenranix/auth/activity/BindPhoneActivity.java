/*
 * Confirmation screen that shows the phone number stored in preferences, which callIsAuthApi saves
 * when the server reports one, and closes when OK is tapped.
 */
package com.fenranix.auth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

public class BindPhoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WecanUtil.getLayout(this, "fragment_bind_phone"));
        initView();
    }

    private void initView() {
        // A separate helper built over the base context, because the one in BaseActivity is
        // private.
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
        Button btnOkay = findViewById(WecanUtil.getID(this, "btn_ok"));
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvPhoneNumber = findViewById(WecanUtil.getID(this, "phone_number"));
        // The number is read once when the view is built, so a later update from callIsAuthApi
        // does not refresh it.
        tvPhoneNumber.setText(sharedPreferencesUtils.getPhone());
    }
}
