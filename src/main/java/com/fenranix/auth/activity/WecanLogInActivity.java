/*
 * Shows the three pages from WecanLogInPagerAdapter as tabs over a ViewPager. It picks a landscape
 * or portrait layout from WecanAuthSDK.screenOrientation. Both the on-screen back button and the
 * system back key open LoginChannelActivity and close this screen, rather than returning to
 * whatever came before.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.WecanAuthSDK;
import com.fenranix.auth.adapter.WecanLogInPagerAdapter;
import com.fenranix.auth.utils.WecanUtil;

public class WecanLogInActivity extends AppCompatActivity {
    private Logger mLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger = WecanAuthSDK.mLogger;

        // Any value other than LANDSCAPE, including an unset one, falls back to the portrait
        // layout.
        if (WecanAuthSDK.screenOrientation == WecanAuthSDK.Orientation.LANDSCAPE) {
            setContentView(WecanUtil.getLayout(this, "activity_wecanlogin"));
        } else {
            setContentView(WecanUtil.getLayout(this, "protaitactivity_wecanlogin"));
        }

        WecanLogInPagerAdapter wecanLogInPagerAdapter = new WecanLogInPagerAdapter(getSupportFragmentManager());
        mLogger.showLog(3, "Init PagerAdapter");

        ViewPager viewPager = findViewById(WecanUtil.getID( this,"viewpager_main" ));
        viewPager.setAdapter(wecanLogInPagerAdapter);

        TabLayout tabLayout = findViewById(WecanUtil.getID( this,"tabs_main" ));
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter must
        // be attached first.
        tabLayout.setupWithViewPager(viewPager);
        mLogger.showLog(3, "Set view pager");

        final ImageView resBack = findViewById(WecanUtil.getID( this,"btn_back" ));
        resBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(3, "Click back button");
                Intent i = new Intent(WecanLogInActivity.this,LoginChannelActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called. Starting the channel screen and finishing here replaces the default
        // back handling, so the system key acts like the back button.
        Intent i = new Intent(WecanLogInActivity.this,LoginChannelActivity.class);
        startActivity(i);
        finish();
    }
}
