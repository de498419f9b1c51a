/*
 * Opens a full-screen page that loads the web address passed in the starting intent and closes
 * when its close icon is tapped. The layout and both views are found through WecanUtil, so they
 * must exist in the resources under those names.
 */
package com.fenranix.auth.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenranix.auth.utils.WecanUtil;
import com.fenranix.auth.utils.resource.ResourceId;
import com.fenranix.auth.utils.resource.ResourceLayout;

/**
 * 服務條款 / 忘記密碼: shows the page of INTENT_URL, closed by its close icon
 */
public class MemberArticleActivity extends BaseActivity {

    /**
     * The extra is private, so a caller outside this class cannot refer to it and has to put the
     * page address under this same text.
     */
    private static final String INTENT_URL = "INTENT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WecanUtil.getLayout(this, ResourceLayout.ACTIVITY_MEMBER_ARTICLE_LAYOUT));

        WebView webView = findViewById(WecanUtil.getID(this, ResourceId.MEMBER_WEB_VIEW));
        webView.loadUrl(getIntent().getStringExtra(INTENT_URL));

        ImageView ivClose = findViewById(WecanUtil.getID(this, ResourceId.IV_CLOSE));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns the player to the screen beneath it.
                finish();
            }
        });
    }
}
