/*
 * Serves as the shared DialogFragment base for the sign-in and registration screens, holding its
 * own context, logger and preferences helper. The helper is created in onCreate from the context
 * saved in onAttach, so it relies on the normal attach-then-create order. callIsAuthApi sends a
 * signed lookup for the saved account and records whether a phone number is bound.
 * showErrorMessage shows a titled dialog with one confirm button.
 */
package com.fenranix.auth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenranix.auth.Logger;
import com.fenranix.auth.WecanAuthSDK;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;

/**
 * 父fragment
 *
 */
public class BaseFragment extends DialogFragment {

    /**
     * Private to this class; subclasses keep their own copies, and calling super.onAttach is what
     * sets this one.
     */
    private Context mContext;
    private Logger mLogger;
    private SharedPreferencesUtils sharedPreferencesUtils;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
        mLogger = WecanAuthSDK.mLogger;
    }

    /**
     * The signature covers account, game_id, platform=G and time plus the client key, with no
     * password. On success an empty mobile only clears the verified flag and leaves any stored
     * phone untouched, while a non-empty mobile sets the flag and stores the number. Failures are
     * only logged.
     */
    protected void callIsAuthApi() {
        mLogger.showLog(3, "isAuthApi method");
        String account = sharedPreferencesUtils.getAccount();

        JsonComponent jsonComponent = new JsonComponent();
        final String verifyContent = "account=" + account + "&game_id=" + WecanAuthSDK.gameId + "&platform=G&time="
                + jsonComponent.getCurrentTime() + WecanAuthSDK.clientKey;
        final String verify = EncryptionUtils.md5(verifyContent);
        mLogger.showLog(2, "md5 : " + verify);
        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setAccount(account);
        jsonComponent.setVerify(verify);

        ApiComponent apiComponent = new ApiComponent();

        apiComponent.isAuthApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                mLogger.showLog(2, "Call Acme API isAuth success");

                IsAuthResponse response = (IsAuthResponse) object;
                if (StringUtils.isEmpty(response.getResponsemobile())) {
                    sharedPreferencesUtils.setIsPhoneVerify(false);
                } else {
                    String responsePhone = response.getResponsemobile();
                    sharedPreferencesUtils.setIsPhoneVerify(true);
                    sharedPreferencesUtils.setPhone(responsePhone);
                }
            }

            @Override
            public void onFail(String result) {
                mLogger.showLog(0, "Call Acme API isAuth fail : " + result);
            }
        });
    }

    /**
     * Builds the dialog from the context saved in onAttach, so it needs the fragment to have been
     * attached; the confirm button only dismisses.
     */
    protected void showErrorMessage(String error) {
        mLogger.showLog(3, "showErrorMessage method");
        android.support.v7.app.AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("錯誤")
                .setMessage(error)
                .setPositiveButton("確認", null)
                .show();
    }


}
