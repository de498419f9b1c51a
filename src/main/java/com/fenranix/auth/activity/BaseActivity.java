/*
 * Shared base for the SDK's login screens. onCreate creates a preferences helper and picks up the
 * SDK's shared logger, and every other method here relies on both, so subclasses must call
 * super.onCreate before using them. callIsAuthApi reads the saved account, builds an MD5 verify
 * token over the request fields plus the client key, and on success records whether the server
 * reports a bound phone number. showErrorMessage shows a single-button dialog, and the back and
 * key overrides stop the back button from closing these screens.
 */
package com.fenranix.auth.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.fenranix.auth.Logger;
import com.fenranix.auth.WecanAuthSDK;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate and null before it, so callIsAuthApi and the callbacks must not run
     * earlier.
     */
    private SharedPreferencesUtils sharedPreferencesUtils;

    private Logger mLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesUtils = new SharedPreferencesUtils(this);
        mLogger = WecanAuthSDK.mLogger;
    }

    protected void callIsAuthApi() {
        mLogger.showLog(3, "isAuthApi method");

        String account = sharedPreferencesUtils.getAccount();
        JsonComponent jsonComponent = new JsonComponent();
        // Keys appear in alphabetical order (account, game_id, platform, time), and the client key
        // is appended with no separator before hashing.
        String verifyContent = "account=" + account + "&game_id=" + WecanAuthSDK.gameId + "&platform=G" + "&time=" + jsonComponent.getCurrentTime() + WecanAuthSDK.clientKey;
        String encryptionToken = EncryptionUtils.md5(verifyContent);
        mLogger.showLog(2, "md5 : " + encryptionToken);

        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setAccount(account);
        jsonComponent.setVerify(encryptionToken);

        ApiComponent apiComponent = new ApiComponent();
        apiComponent.isAuthApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object result) {
                mLogger.showLog(2, "Call Wecan API isAuth success");
                IsAuthResponse isAuthResponse = (IsAuthResponse) result;
                // An empty mobile value means no phone is bound, so only the flag is cleared; any
                // phone stored earlier is left in preferences.
                if (StringUtils.isEmpty(isAuthResponse.getResponsemobile())) {
                    sharedPreferencesUtils.setIsPhoneVerify(false);
                } else {
                    String phone = isAuthResponse.getResponsemobile();
                    sharedPreferencesUtils.setIsPhoneVerify(true);
                    sharedPreferencesUtils.setPhone(phone);
                }
            }

            @Override
            public void onFail(String fail) {
                // A failure is only logged, so the stored phone flag and number keep their
                // previous values.
                mLogger.showLog(0, "Call Wecan API isAuth fail : " + fail);
            }
        });
    }

    /**
     * The context is passed in because callers inside anonymous callbacks must supply the outer
     * activity rather than the inner class's this.
     */
    protected void showErrorMessage(String message, @NonNull Context context) {
        mLogger.showLog(3, "showErrorMessage method");
        new AlertDialog.Builder(context)
                .setTitle("錯誤")
                .setMessage(message)
                .setPositiveButton("確認", null)
                .show();
    }

    // Back navigation is disabled on these screens
    @Override
    public void onBackPressed() {

    }

    /**
     * Both branches return false, so no key, back included, is handled here and super.onKeyDown is
     * never reached.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return false;
    }
}
