/*
 * Prompt shown before a guest login. It offers to switch to the account login screen, go back to
 * the channel list, or continue as a guest. Continuing signs a guest login request with the static
 * GoogleAAID value and sends it. On success it reports an AccountInfo to the game, saves the guest
 * identity and auto-login flags to preferences, starts callIsAuthApi to fetch the phone-binding
 * status, and closes. Failures are reported to the game and shown in a dialog while the prompt
 * stays open.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.WecanAuthSDK;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.WecanLoginCallBack;
import com.fenranix.auth.parameter.AccountInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

public class GuestLoginPromptActivity extends BaseActivity {

    private Logger mLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other screens, the layout id is resolved directly with getIdentifier, and the
        // resource name must match exactly as spelled.
        setContentView(getResources().getIdentifier("guset_loginprompt_fragment","layout", getPackageName()));
        mLogger = WecanAuthSDK.mLogger;
        initView();
    }

    private void initView() {
        ImageView btnWecanLogin = findViewById(WecanUtil.getID(this, "accountregist"));
        btnWecanLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the prompt after opening the login screen, so only the new screen
                // remains.
                Intent intent = new Intent(GuestLoginPromptActivity.this, WecanLogInActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button btnCancel = findViewById(WecanUtil.getID(this, "btn_cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click cancel");
                Intent intent = new Intent(GuestLoginPromptActivity.this, LoginChannelActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button btnOK = findViewById(WecanUtil.getID(this, "btn_ok"));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WecanLoginCallBack wecanLoginCallBack = WecanAuthSDK.wecanLoginCallBack;
                JsonComponent jsonComponent = new JsonComponent();
                String uuid = WecanUtil.GoogleAAID;
                // Same signing scheme as the other calls: keys in alphabetical order, the client
                // key appended, and the result hashed with MD5.
                String verifyContent = "game_id=" + WecanAuthSDK.gameId + "&platform=G" + "&time=" + jsonComponent.getCurrentTime() + "&uuid=" + uuid + WecanAuthSDK.clientKey;
                String encryptionToken = EncryptionUtils.md5(verifyContent);
                jsonComponent.setGameId(WecanAuthSDK.gameId);
                jsonComponent.setUuid(uuid);
                jsonComponent.setVerify(encryptionToken);

                ApiComponent apiComponent = new ApiComponent();
                apiComponent.loginApi(jsonComponent.getJsonObject(), new HttpCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        mLogger.showLog(2, "Call Wecan API Wecan login success");
                        LoginResponse loginResponse = (LoginResponse) result;
                        // Missing info data fails the login without saving anything or closing the
                        // prompt.
                        if (loginResponse.getInfoData() == null) {
                            mLogger.showLog(0, "Json info data is null !!");
                            wecanLoginCallBack.onFail("Json info data is null");
                            return;
                        }
                        String sessionToken = loginResponse.getResponseSession();
                        Info info = loginResponse.getInfoData();
                        String account = info.getMemberAccount();
                        String guestID = info.getGuestId();
                        int isGuest = info.getIsGuest();

                        AccountInfo loginInfo = new AccountInfo();
                        loginInfo.setAccount(account);
                        loginInfo.setGuestId(guestID);
                        loginInfo.setGuest(isGuest);
                        loginInfo.setSession(sessionToken);
                        loginInfo.setLoginType(SharedPreferencesUtils.LoginType.GUEST_TYPE);
                        // The game is notified before the preferences below are written, so a
                        // callback that reads preferences straight away still sees the old values.
                        wecanLoginCallBack.onLoginSuccess(loginInfo);

                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                        sharedPreferencesUtils.setAccount(account);
                        sharedPreferencesUtils.setIsGuest(isGuest);
                        sharedPreferencesUtils.setLoginType(SharedPreferencesUtils.LoginType.GUEST_TYPE);
                        // Auto-login set to true, together with the uuid saved below, lets
                        // BindGuestActivity's back icon later log in again as this same guest.
                        sharedPreferencesUtils.setIsAutoLogin(true);
                        sharedPreferencesUtils.setGuestId(guestID);
                        sharedPreferencesUtils.setUuid(uuid);
                        sharedPreferencesUtils.setIsFirstLogin(false);

                        mLogger.showLog(2, "Account : " + account + " , Guest :" + isGuest + " , Guest id : " + guestID);

                        // Must come after the account is saved, because callIsAuthApi reads the
                        // account from preferences. finish() runs immediately, and the phone
                        // result is written later by that call's callback.
                        callIsAuthApi();
                        finish();
                    }

                    @Override
                    public void onFail(String fail) {
                        mLogger.showLog(0, "Call Wecan API guest login fail : " + fail);
                        wecanLoginCallBack.onFail(fail);
                        showErrorMessage(fail, GuestLoginPromptActivity.this);
                    }
                });
            }
        });
    }
}
