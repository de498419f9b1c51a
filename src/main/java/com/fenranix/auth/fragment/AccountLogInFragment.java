/*
 * Runs the account sign-in screen. It inflates a landscape or portrait layout according to the SDK
 * orientation setting, then wires up a rules dialog, a press-and-hold password reveal, a login
 * button and a forgotten-password link. Pressing login runs the local checks in startAccountLogIn,
 * and only input that passes reaches callLoginApi. callLoginApi signs the request with an MD5 of
 * the fields plus the client key and sends it. On success the result goes to the host's login
 * callback and the account and remember choice are saved to shared preferences. BaseFragment's
 * callIsAuthApi then refreshes the phone status and the hosting activity is finished.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * 帳號登入
 *
 */
public class AccountLogInFragment extends BaseFragment {

    /**
     * Extra key under which the page address is handed to MemberArticleActivity; the register
     * screen uses the same key for its terms page.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String FIND_PW_URL = "https://www.member-portal.example/site/member/findpwd";

    /**
     * These three are set in onAttach, so they stay null until the fragment is attached.
     */
    private Context mContext;
    private Activity mActivity;
    private Logger mLogger;

    /**
     * Its checked state decides both whether the password is kept and whether auto-login is
     * switched on after a successful login.
     */
    private CheckBox checkBox;

    private EditText etAccount;
    private EditText etPwd;

    /**
     * Both bounds are inclusive: passwords of 6 and 20 characters pass, while 5 and 21 are
     * rejected.
     */
    private static final int MINIMUM_LENGTH = 6;
    private static final int MAXIMUM_LENGTH = 20;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The logger is read from the SDK's static field at attach time, so that field must
        // already be set, or every later showLog call throws a NullPointerException.
        this.mLogger = WecanAuthSDK.mLogger;
        this.mContext = context;
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        mActivity = ((Activity) context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (WecanAuthSDK.screenOrientation == WecanAuthSDK.Orientation.LANDSCAPE) {
            // Layouts and views are resolved by string name at runtime, so each name used below
            // must exist in both the landscape and the portrait layout.
            return inflater.inflate(WecanUtil.getLayout(getActivity(), "fragment_first"), container, false);
        }else {
            return inflater.inflate(WecanUtil.getLayout(getActivity(), "protaitfragment_first"), container, false);
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        checkBox = view.findViewById(WecanUtil.getID(getActivity(), "checkBox"));

        etAccount = view.findViewById(WecanUtil.getID(getActivity(), "et_account"));
        etPwd = view.findViewById(WecanUtil.getID(getActivity(), "et_pwd"));

        ImageView question = view.findViewById(WecanUtil.getID(getActivity(), "questionicon"));
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertMessage();
            }
        });


        ImageView imageView = view.findViewById(WecanUtil.getID(getActivity(), "eyea2"));
        // Shows the password in plain text only while a finger rests on the eye icon;
        // ACTION_CANCEL is treated like ACTION_UP so the text is masked again if a parent view
        // takes over the gesture.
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
                // Returning true on ACTION_DOWN is what makes the later ACTION_UP or ACTION_CANCEL
                // arrive here; returning false would leave the password visible after release.
                return true;
            }
        });

        final Button button = view.findViewById(WecanUtil.getID(getActivity(), "btn_login"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click login");
                startAccountLogIn();
            }
        });


        TextView forgetPassword = view.findViewById(WecanUtil.getID(getActivity(), "forget_pwd"));
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click Forget password");
                // Opens MemberArticleActivity with the find-password page under INTENT_URL.
                Intent intent = new Intent(getActivity(), MemberArticleActivity.class);
                intent.putExtra(INTENT_URL, FIND_PW_URL);
                startActivity(intent);
            }
        });
    }

    /**
     * The checks run in order and only the first failure is shown. For example, an empty account
     * with a three-character password reports only the empty-account message. "abc12" (length 5)
     * gets the length message, while "abc123" goes on to the API.
     */
    private void startAccountLogIn() {
        mLogger.showLog(3, "startAccountLogIn method");
        String account = etAccount.getText().toString();
        String password = etPwd.getText().toString();

        if (StringUtils.isEmpty(account)) {
            showErrorMessage("帳號不可為空白");
        } else if (StringUtils.isEmpty(password)) {
            showErrorMessage("密碼不可為空白");
        } else if (password.length() < MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH) {
            showErrorMessage("密碼長度必須為" + MINIMUM_LENGTH +"~" + MAXIMUM_LENGTH + "個字元");
        } else {
            callLoginApi(account, password);
        }
    }

    /**
     * Builds the signature string in the fixed field order account, game_id, password, platform=G,
     * time, and appends the client key with no separator. The MD5 of that string is the verify
     * value sent with the request.
     */
    private void callLoginApi(String account, String password) {
        mLogger.showLog(3, "callLoginApi method");
        // The callback is captured in a final local now, so the response handlers below use this
        // instance even if the static field changes before the reply.
        final WecanLoginCallBack wecanLoginCallBack = WecanAuthSDK.wecanLoginCallBack;

        JsonComponent jsonComponent = new JsonComponent();
        final String verifyContent = "account=" + account + "&game_id=" + WecanAuthSDK.gameId + "&password=" + password +
                "&platform=G&time=" + jsonComponent.getCurrentTime() + WecanAuthSDK.clientKey;
        final String verify = EncryptionUtils.md5(verifyContent);
        mLogger.showLog(2, "md5 : " + verify);

        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setAccount(account);
        jsonComponent.setPassword(password);
        jsonComponent.setVerify(verify);

        ApiComponent apiComponent = new ApiComponent();

        // The request body is whatever jsonComponent holds after the game id, account, password
        // and verify setters above.
        apiComponent.loginApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                mLogger.showLog(2, "Call Acme API Acme login success");
                LoginResponse response = (LoginResponse) object;
                // A reply without info data is reported to the host as a failure, but no error
                // dialog is shown and the activity stays open.
                if (response.getInfoData() == null){
                    mLogger.showLog(0, "Json info data is null !!");
                    wecanLoginCallBack.onFail("Json info data is null");
                }else {
                    String session = response.getResponseSession();
                    Info info = response.getInfoData();
                    // This local shadows the parameter, so the account reported and saved is the
                    // member account returned by the server, not the text the user typed.
                    String account = info.getMemberAccount();
                    int isGuest = info.getIsGuest();

                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setAccount(account);
                    accountInfo.setGuest(isGuest);
                    accountInfo.setSession(session);
                    accountInfo.setLoginType(SharedPreferencesUtils.LoginType.WECAN_TYPE);
                    // The host is notified before shared preferences are written.
                    wecanLoginCallBack.onLoginSuccess(accountInfo);
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                    sharedPreferencesUtils.setAccount(account);
                    sharedPreferencesUtils.setIsGuest(isGuest);
                    // the password is kept only for the auto-login, which sends it again
                    sharedPreferencesUtils.setPassword(checkBox.isChecked() ? password : "");
                    sharedPreferencesUtils.setLoginType(SharedPreferencesUtils.LoginType.WECAN_TYPE);
                    // Unchecked means an empty stored password and auto-login off; checked stores
                    // the typed password and turns auto-login on.
                    sharedPreferencesUtils.setIsAutoLogin(checkBox.isChecked());

                    mLogger.showLog(2, "Account : " + account + " , Guest :" + isGuest);

                    // callIsAuthApi reads the account back from shared preferences, which is why
                    // it runs only after setAccount above.
                    callIsAuthApi();
                    // The activity is finished at once; the isAuth reply arrives asynchronously
                    // and only writes to shared preferences.
                    mActivity.finish();
                }
            }

            @Override
            public void onFail(String result) {
                mLogger.showLog(0, "Call Acme API Acme login fail : " + result);
                wecanLoginCallBack.onFail(result);
                showErrorMessage(result);
            }
        });
    }

    /**
     * Shows the account rules from the string resource named alertMessage; the confirm button has
     * no listener, so it only dismisses.
     */
    private void showAlertMessage() {
        mLogger.showLog(3, "showAlertMessage method");
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("帳號規則")
                .setMessage(WecanUtil.getStringFromXml(getActivity(), "alertMessage"))
                .setPositiveButton("確認", null)
                .show();
    }


}
