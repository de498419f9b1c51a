/*
 * Screen that turns a guest session into a named account. The user fills in an account, a password
 * and a confirmation. startBinding validates them with checkAccountValid, which also copies the
 * text into the account and password fields; only then does callBindApi sign and send them, report
 * the result through the SDK's login callback and close. The back icon either logs in again as a
 * guest with the stored uuid when auto-login is on, or returns to the login channel screen. Other
 * controls open a rules dialog, an article page and a hold-to-reveal password eye.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.WecanAuthSDK;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.WecanLoginCallBack;
import com.fenranix.auth.parameter.AccountInfo;
import com.fenranix.auth.parameter.BindInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

public class BindGuestActivity extends BaseActivity {

    /**
     * etCheckPwd holds the confirmation; it is only read during validation and is never sent.
     */
    private EditText etAccount, etPwd, etCheckPwd;

    private CheckBox checkBox;
    /**
     * A separate reference to the SDK logger, because BaseActivity keeps its own reference
     * private.
     */
    private Logger mLogger;

    private SharedPreferencesUtils mSharedPreferencesUtils;

    /**
     * Filled in by checkAccountValid and read by callBindApi, so validation must run before the
     * bind request is built.
     */
    private String password, account;

    /**
     * Passed to MemberArticleActivity as the INTENT_URL extra when the member text is tapped.
     */
    private static final String COPYRIGHT_URL = "https://www.authsdk.example/copyright.html";

    private static final String INTENT_URL = "INTENT_URL";

    /**
     * Shared upper bound, so accounts of 5 to 20 characters and passwords of 6 to 20 characters
     * pass, with both ends inclusive.
     */
    private static final int MAXIMUM_LENGTH = 20;

    private static final int ACCOUNT_MINIMUM_LENGTH = 5;

    private static final int PASSWORD_MINIMUM_LENGTH = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and view ids are looked up by resource name at runtime, so a renamed resource
        // only fails when this screen opens.
        setContentView(WecanUtil.getLayout(this, "fragment_bindguestaccount"));
        mLogger = WecanAuthSDK.mLogger;
        mSharedPreferencesUtils = new SharedPreferencesUtils(this);
        initView();
    }

    private void initView() {
        ImageView btnBack = findViewById(WecanUtil.getID(this, "btn_back"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With auto-login on, backing out performs a fresh guest login and finishes, so
                // the game gets a session instead of the channel list.
                if (mSharedPreferencesUtils.isAutoLogin()) {
                    callGuestLoginApi();
                } else {
                    Intent intent = new Intent(BindGuestActivity.this, LoginChannelActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        ImageView btnQuestion = findViewById(WecanUtil.getID(this, "questionicon"));
        btnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click question icon");
                showAlertMessage();
            }
        });

        etAccount = findViewById(WecanUtil.getID(this, "et_account"));
        etPwd = findViewById(WecanUtil.getID(this, "et_pwd"));
        etCheckPwd = findViewById(WecanUtil.getID(this, "et_pwd2"));
        checkBox = findViewById(WecanUtil.getID(this, "checkBox"));

        Button btnBinding = findViewById(WecanUtil.getID(this, "btnregister"));
        btnBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click bind");
                startBinding();
            }
        });

        TextView tvMember = findViewById(WecanUtil.getID(this, "member"));
        tvMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click member");
                Intent intent = new Intent(BindGuestActivity.this, MemberArticleActivity.class);
                intent.putExtra(INTENT_URL, COPYRIGHT_URL);
                startActivity(intent);
            }
        });

        // Password is shown only while the eye icon is held down
        ImageView ivEyea = findViewById(WecanUtil.getID(this, "eyea2"));
        // Returning true consumes the whole gesture, so the icon keeps receiving ACTION_UP and
        // ACTION_CANCEL; otherwise the later events would not arrive and the password would stay
        // visible.
        ivEyea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                mLogger.showLog(2, "Action event : " + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mLogger.showLog(2, "ACTION_DOWN");
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_UP:
                        mLogger.showLog(2, "ACTION_UP");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    // A cancelled gesture, such as a finger sliding off the icon, masks the text
                    // again just as lifting does.
                    case MotionEvent.ACTION_CANCEL:
                        mLogger.showLog(2, "ACTION_CANCEL");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                return true;
            }
        });

    }

    private void startBinding() {
        mLogger.showLog(3, "startBinding method");
        // checkAccountValid is evaluated a second time to get the message; it only rereads the
        // same fields, so both calls give the same result.
        if (StringUtils.isEmpty(checkAccountValid())) {
            callBindApi();
        } else {
            showErrorMessage(checkAccountValid(), BindGuestActivity.this);
        }
    }

    /**
     * Returns the first failing rule's message, or "" when all rules pass. The checks run in
     * order: empty fields, then account length, then password length, then match. For example,
     * account "abc" with an empty password reports the empty password, not the short account.
     */
    private String checkAccountValid() {
        mLogger.showLog(3, "checkAccountValid method");
        String confirmPassword = etCheckPwd.getText().toString();
        account = etAccount.getText().toString();
        password = etPwd.getText().toString();

        if (StringUtils.isEmpty(account)) {
            return "帳號不可為空白";
        } else if (StringUtils.isEmpty(password)) {
            return "密碼不可為空白";
        } else if (StringUtils.isEmpty(confirmPassword)) {
            return "確認密碼不可為空白";
        } else if (account.length() < ACCOUNT_MINIMUM_LENGTH || account.length() > MAXIMUM_LENGTH) {
            return "帳號字元長度必須為5~" + MAXIMUM_LENGTH + "個英文或數字";
        } else if (password.length() < PASSWORD_MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH) {
            return "密碼字元長度必須為6~" + MAXIMUM_LENGTH + "個英文或數字";
        } else if (!password.equals(confirmPassword)) {
            // The comparison is exact and case-sensitive.
            return "密碼與確認密碼為不同";
        } else {
            return "";
        }
    }

    private void callBindApi() {
        mLogger.showLog(3, "callBindApi method");
        WecanLoginCallBack wecanLoginCallBack = WecanAuthSDK.wecanLoginCallBack;
        String googleAAID = WecanUtil.GoogleAAID;
        JsonComponent jsonComponent = new JsonComponent();
        // Keys appear alphabetically with the client key appended. The uuid sent is the static
        // GoogleAAID value, not the stored uuid that callGuestLoginApi uses.
        String verifyContent = "account=" + account + "&game_id=" + WecanAuthSDK.gameId + "&password=" + password + "&platform=G" + "&time=" + jsonComponent.getCurrentTime() + "&uuid=" + googleAAID + WecanAuthSDK.clientKey;
        String encryptionToken = EncryptionUtils.md5(verifyContent);
        mLogger.showLog(2, "md5 : " + encryptionToken);

        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setAccount(account);
        jsonComponent.setPassword(password);
        jsonComponent.setUuid(googleAAID);
        jsonComponent.setVerify(encryptionToken);

        ApiComponent apiComponent = new ApiComponent();
        apiComponent.bindApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object result) {
                mLogger.showLog(2, "Call Wecan API bind success ");
                CommonResponse commonResponse = (CommonResponse) result;
                int status = commonResponse.getResponseStatus();
                String message = commonResponse.getResponseMessage();
                mLogger.showLog(2, "Call Wecan bind status : " + commonResponse.getResponseStatus() + " message : " + commonResponse.getResponseMessage());

                BindInfo bindInfo = new BindInfo();
                bindInfo.setStatus(status);
                bindInfo.setMessage(message);

                // Any server reply counts as success here. The status and message go to the game
                // in BindInfo for it to interpret, and the screen closes whatever the status is.
                wecanLoginCallBack.onBindAccountSuccess(bindInfo);
                BindGuestActivity.this.finish();
            }

            @Override
            public void onFail(String fail) {
                mLogger.showLog(0, "Call Wecan bind fail : " + fail);
                // The game is notified and a dialog is shown, but the screen stays open so the
                // user can try again.
                wecanLoginCallBack.onFail(fail);
                showErrorMessage(fail, BindGuestActivity.this);
            }
        });
    }

    private void showAlertMessage() {
        mLogger.showLog(3, "showAlertMessage method");

        // The rules text comes from the string resource named alertMessage, which is looked up by
        // name.
        new AlertDialog.Builder(this)
                .setTitle("帳號規則")
                .setMessage(WecanUtil.getStringFromXml(this, "alertMessage"))
                .setPositiveButton("確認", null)
                .show();
    }

    /**
     * Guest re-login used by the back icon. It signs game_id, platform, time and uuid the same way
     * as the other calls, using the uuid saved by an earlier guest login.
     */
    private void callGuestLoginApi() {
        mLogger.showLog(3, "callGuestLoginApi method");
        JsonComponent jsonComponent = new JsonComponent();
        String uuid = mSharedPreferencesUtils.getUuid();
        String verifyContent = "game_id=" + WecanAuthSDK.gameId + "&platform=G" + "&time=" + jsonComponent.getCurrentTime() + "&uuid=" + uuid + WecanAuthSDK.clientKey;
        String encryptionToken = EncryptionUtils.md5(verifyContent);
        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setUuid(uuid);
        jsonComponent.setVerify(encryptionToken);
        mLogger.showLog(2, "UUId= " + uuid);

        ApiComponent apiComponent = new ApiComponent();
        apiComponent.loginApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object result) {
                mLogger.showLog(2, "Call Wecan API Guest login success");
                LoginResponse loginResponse = (LoginResponse) result;
                // A reply without info data is reported as a failure, and this screen stays open.
                if (loginResponse.getInfoData() == null) {
                    mLogger.showLog(0, "Json info data is null !!");
                    WecanAuthSDK.wecanLoginCallBack.onFail("Json info data is null");
                    return;
                }
                String sessionToken = loginResponse.getResponseSession();
                Info info = loginResponse.getInfoData();
                String guestID = info.getGuestId();
                String account = info.getMemberAccount();
                int isGuest = info.getIsGuest();

                AccountInfo loginInfo = new AccountInfo();
                loginInfo.setAccount(account);
                loginInfo.setGuest(isGuest);
                loginInfo.setGuestId(guestID);
                loginInfo.setSession(sessionToken);
                // Unlike the guest prompt, this path reports the login but writes nothing back to
                // preferences.
                loginInfo.setLoginType(SharedPreferencesUtils.LoginType.GUEST_TYPE);
                WecanAuthSDK.wecanLoginCallBack.onLoginSuccess(loginInfo);
                BindGuestActivity.this.finish();
            }

            @Override
            public void onFail(String fail) {
                // The game is told of the failure, but no dialog is shown and the screen stays
                // open.
                mLogger.showLog(0, "Call Wecan API guest login fail : " + fail);
                WecanAuthSDK.wecanLoginCallBack.onFail(fail);
            }
        });
    }
}
