/*
 * Runs the account registration screen. Its layout, rules dialog, password reveal and terms link
 * follow the same pattern as the sign-in screen. checkAccountValid returns the first validation
 * message, or an empty string, and startRegister sends a request only on the empty result.
 * callRegistApi assembles the signed JSON body by hand and posts it through regBindApi. A
 * successful reply is handled like a login, except that auto-login is always enabled and the
 * password always stored. The title text is drawn with two brand names coloured differently.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenranix.auth.Logger;
import com.fenranix.auth.WecanAuthSDK;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.WecanLoginCallBack;
import com.fenranix.auth.parameter.AccountInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

/**
 * 帳號註冊
 *
 */
public class AccountRegistFragment extends BaseFragment {

    /**
     * These keys are used both in the signed string and as JSON property names, so the signature
     * and the body use the same field names.
     */
    private static final String GAME_ID = "game_id";
    private static final String ACCOUNT = "account";
    private static final String PASSWORD = "password";
    private static final String TIME = "time";
    private static final String PLATFORM = "platform";
    private static final String VERIFY = "verify";
    /**
     * Extra key under which the page address is handed to MemberArticleActivity.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String COPYRIGHT_URL = "https://www.member-portal.example/copyright.html";

    /**
     * Set in onAttach; the Activity cast throws if the fragment is attached to a non-Activity
     * context.
     */
    private Context mContext;
    private Activity mActivity;
    private Logger mLogger;


    /**
     * Here the box is the terms-of-service consent; it does not affect whether the password is
     * saved.
     */
    private CheckBox checkBox;
    private EditText etAccount;
    private EditText etPwd;
    private EditText etCheckPwd;

    /**
     * Filled as a side effect of checkAccountValid and then passed to callRegistApi, so they hold
     * the current input only after a validation run.
     */
    private String account;
    private String password;


    /**
     * Inclusive ranges: accounts must be 5 to 20 characters and passwords 6 to 20; the upper bound
     * is shared.
     */
    private static final int ACCOUNT_MINIMUM_LENGTH = 5;
    private static final int PASSWORD_MINIMUM_LENGTH = 6;
    private static final int MAXIMUM_LENGTH = 20;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mLogger = WecanAuthSDK.mLogger;
        mActivity = ((Activity) context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (WecanAuthSDK.screenOrientation == WecanAuthSDK.Orientation.LANDSCAPE) {
            return inflater.inflate(WecanUtil.getLayout(getActivity(), "fragment_third"), container, false);
        }else {
            return inflater.inflate(WecanUtil.getLayout(getActivity(), "protaitfragment_third"), container, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Views are looked up by string name, so each id must exist in both the landscape and the
        // portrait layout.
        checkBox = view.findViewById(WecanUtil.getID(getActivity(), "checkBox"));

        etAccount = view.findViewById(WecanUtil.getID(getActivity(), "et_account"));
        etPwd = view.findViewById(WecanUtil.getID(getActivity(), "et_pwd"));
        etCheckPwd = view.findViewById(WecanUtil.getID(getActivity(), "et_pwd2"));
        TextView wecan = view.findViewById(WecanUtil.getID(getActivity(), "titleTextView"));
        // Colour values are looked up by name and passed through getAdjustColor before being
        // applied to the matched title words.
        int blue = WecanUtil.getColor(getActivity(), "lightBlue");
        int green = WecanUtil.getColor(getActivity(), "dirtygreen");

        // highlight the two brand names in the title text
        wecan.setText(StringUtils.matcherSearchText(getAdjustColor(blue), getAdjustColor(green),
                "已有「acme」或「示範科技」會員帳號者，可直接輸入帳號密碼登入", "示範科技", "acme"));

        ImageView question = view.findViewById(WecanUtil.getID(getActivity(), "questionicon"));
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click question icon");
                showAlertMessage();
            }
        });


        ImageView imageView = view.findViewById(WecanUtil.getID(getActivity(), "eyea2"));
        // Only the first password field is revealed while the icon is held; the confirmation field
        // stays masked throughout. ACTION_CANCEL masks it again like ACTION_UP.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                mLogger.showLog(2, "Action event : " + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        mLogger.showLog(2, "ACTION_DOWN");
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        mLogger.showLog(2, "ACTION_UP");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    }
                }
                // Consuming ACTION_DOWN by returning true is what makes the later release events
                // reach this listener.
                return true;
            }
        });


        final Button register = view.findViewById(WecanUtil.getID(getActivity(), "btnregister"));
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click register");
                startRegister();
            }
        });


        TextView member = view.findViewById(WecanUtil.getID(getActivity(), "member"));
        member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click member");
                // Opens MemberArticleActivity on the terms page under INTENT_URL.
                Intent intent = new Intent(getActivity(), MemberArticleActivity.class);
                intent.putExtra(INTENT_URL, COPYRIGHT_URL);
                startActivity(intent);
            }
        });
    }

    /**
     * An empty result means the input is valid. On failure checkAccountValid runs a second time to
     * obtain the message; with unchanged input it returns the same text.
     */
    private void startRegister() {
        mLogger.showLog(3, "startRegister method");
        if (StringUtils.isEmpty(checkAccountValid())){
            callRegistApi(account, password);
        }else {
            showErrorMessage(checkAccountValid());
        }
    }

    /**
     * Checks run in this order: empty account, empty password, empty confirmation, account length,
     * password length, match, consent. A four-character account with matching passwords and an
     * unchecked box reports only the account-length message.
     */
    private String checkAccountValid() {
        mLogger.showLog(3, "checkAccountValid method");
        String checkPwd = etCheckPwd.getText().toString();
        account = etAccount.getText().toString();
        password = etPwd.getText().toString();

        if (StringUtils.isEmpty(account)) {
            return "帳號不可為空白";
        } else if (StringUtils.isEmpty(password)) {
            return "密碼不可為空白";
        } else if (StringUtils.isEmpty(checkPwd)) {
            return "確認密碼不可為空白";
        } else if (account.length() < ACCOUNT_MINIMUM_LENGTH || account.length() > MAXIMUM_LENGTH) {
            return "帳號字元長度必須為" + ACCOUNT_MINIMUM_LENGTH +"~" + MAXIMUM_LENGTH + "個英文或數字";
        } else if (password.length() < PASSWORD_MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH) {
            return "密碼字元長度必須為" + PASSWORD_MINIMUM_LENGTH +"~" + MAXIMUM_LENGTH + "個英文或數字";
        } else if (!password.equals(checkPwd)) {
            return "密碼與確認密碼為不同";
        } else if (!checkBox.isChecked()) {
            return "必須勾選同意服務條款";
        }
        // The empty string is the success signal that startRegister tests for.
        return "";
    }

    /**
     * The signature covers account, game_id, password, platform=G and time in that order, with the
     * client key appended directly. getCurrentTime is called once for the signed string and again
     * for the body's time property.
     */
    private void callRegistApi(String account, String password) {
        mLogger.showLog(3, "callRegistApi method");
        final WecanLoginCallBack wecanLoginCallBack = WecanAuthSDK.wecanLoginCallBack;
        JsonComponent jsonComponent = new JsonComponent();
        String verifyContent = ACCOUNT + "=" + account + "&" + GAME_ID + "=" + WecanAuthSDK.gameId +
                "&" + PASSWORD + "=" + password + "&" + PLATFORM + "=G&" + TIME + "=" + jsonComponent.getCurrentTime()
                + WecanAuthSDK.clientKey;
        final String verify = EncryptionUtils.md5(verifyContent);
        mLogger.showLog(2, "md5 : " + verify);

        // The body is built property by property rather than through JsonComponent setters, so it
        // carries platform and time explicitly alongside verify.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(GAME_ID, WecanAuthSDK.gameId);
        jsonObject.addProperty(PLATFORM, "G");
        jsonObject.addProperty(ACCOUNT, account);
        jsonObject.addProperty(PASSWORD, password);
        jsonObject.addProperty(TIME, jsonComponent.getCurrentTime());
        jsonObject.addProperty(VERIFY, verify);
        ApiComponent apiComponent = new ApiComponent();
        apiComponent.regBindApi(jsonObject, new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                mLogger.showLog(2, "Call Acme API Register success ");
                LoginResponse response = (LoginResponse) object;
                // Missing info data is reported to the host as a failure without an error dialog,
                // and the activity stays open.
                if (response.getInfoData() == null){
                    mLogger.showLog(0, "Json info data is null !!");
                    wecanLoginCallBack.onFail("Json info data is null");
                }else {
                    String session = response.getResponseSession();
                    Info info = response.getInfoData();
                    // This local shadows the parameter; the account that is saved and reported
                    // comes from the server's reply.
                    String account = info.getMemberAccount();
                    int isGuest = info.getIsGuest();

                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setAccount(account);
                    accountInfo.setGuest(isGuest);
                    accountInfo.setSession(session);
                    accountInfo.setLoginType(SharedPreferencesUtils.LoginType.WECAN_TYPE);
                    // The host is notified before anything is written to shared preferences.
                    wecanLoginCallBack.onLoginSuccess(accountInfo);

                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                    sharedPreferencesUtils.setAccount(account);
                    sharedPreferencesUtils.setIsGuest(isGuest);
                    sharedPreferencesUtils.setLoginType(SharedPreferencesUtils.LoginType.WECAN_TYPE);
                    // Auto-login is always enabled after registration and the typed password
                    // stored, regardless of the checkbox, which here means consent only.
                    sharedPreferencesUtils.setIsAutoLogin(true);
                    sharedPreferencesUtils.setPassword(password);

                    mLogger.showLog(2, "Account : " + account + " , Guest :" + isGuest);

                    // Called after the account is saved because callIsAuthApi reads the account
                    // from shared preferences; the activity then closes without waiting for its
                    // reply.
                    callIsAuthApi();
                    mActivity.finish();
                }
            }

            @Override
            public void onFail(String result) {
                mLogger.showLog(0, "Call Acme APIRegister fail : " + result);
                wecanLoginCallBack.onFail(result);
                showErrorMessage(result);
            }
        });
    }

    /**
     * Shows the account rules text from the alertMessage string resource; the confirm button only
     * dismisses.
     */
    private void showAlertMessage() {
        mLogger.showLog(3, "showAlertMessage method");
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("帳號規則")
                .setMessage(WecanUtil.getStringFromXml(getActivity(), "alertMessage"))
                .setPositiveButton("確認", null)
                .show();
    }

    /**
     * On API 23 and above this uses the Activity's getColor; on older versions it falls back to
     * Resources.getColor(int). Both return the colour value for the given resource id.
     */
    private int getAdjustColor(@ColorRes int color) {
        mLogger.showLog(3, "getAdjustColor method");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return getActivity().getColor(color);
        } else {
            return getResources().getColor(color);
        }
    }

}
