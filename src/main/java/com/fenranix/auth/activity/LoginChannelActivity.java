/*
 * Presents the sign-in screen and offers four routes to an account: Facebook, Google, a Wecan
 * account screen and guest login. Facebook and Google first authenticate with their own SDKs, and
 * their results come back through onActivityResult. The id and token they yield are sent, with an
 * MD5 verify digest, to ApiComponent.loginApi. A successful server reply becomes an AccountInfo
 * for the shared WecanLoginCallBack and is written to SharedPreferencesUtils for later auto login,
 * after which the activity finishes. initData must run before any click or activity result,
 * because those paths use the fields it sets.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.fenranix.auth.Logger;
import com.fenranix.auth.WecanAuthSDK;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.WecanLoginCallBack;
import com.fenranix.auth.parameter.AccountInfo;
import com.fenranix.auth.utils.BaseDialog;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is chosen from WecanAuthSDK.screenOrientation. Every server outcome is reported to
 * the callback that initData copies once from WecanAuthSDK.wecanLoginCallBack.
 */
public class LoginChannelActivity extends BaseActivity {

    /* Request Code */
    private static final int REQUEST_GOOGLE_SIGN_IN = 1000;

    /**
     * Sent to MemberArticleActivity under the INTENT_URL extra key when the article text is
     * tapped.
     */
    private static final String COPYRIGHT_URL         = "https://www.sdk-vendor.example/copyright.html";
    private static final String INTENT_URL            = "INTENT_URL";

    private WecanLoginCallBack  wecanLoginCallBack;
    /**
     * Created once per activity. onActivityResult forwards Facebook results to it, and the
     * FacebookCallback registered in facebookLogin is tied to it.
     */
    private CallbackManager     callbackManager;
    /**
     * Holds the LoginManager singleton, so calls on this field and calls on
     * LoginManager.getInstance() act on the same object.
     */
    private LoginManager        mLoginManager;
    /**
     * Built in initData with an ID-token request. Its sign-in intent is started under
     * REQUEST_GOOGLE_SIGN_IN.
     */
    private GoogleSignInClient  mGoogleSignInClient;
    private Logger              mLogger;
    /**
     * Shared by the Facebook and Google server calls. Guest login builds its own ApiComponent.
     */
    private ApiComponent        mApiComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape gets the loginchannel_fragment layout, and every other orientation gets the
        // portrait one. Both layouts need the article, FBlogin, googlelogin, wecanlogin and
        // guestlogin ids, because initView calls setOnClickListener on each view it finds.
        setContentView(WecanAuthSDK.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? WecanUtil.getLayout(this, "loginchannel_fragment")
                : WecanUtil.getLayout(this, "protraitfragment_loginchannel"));
        // initData comes before initView so that mLogger and the sign-in clients exist before any
        // listener can fire.
        initData();
        initView();
    }

    /**
     * 初始化數值與物件
     */
    private void initData() {
        // The logger and login callback come from static fields of WecanAuthSDK, so the SDK must
        // set them before this activity starts. Otherwise the next line fails on a null logger.
        mLogger = WecanAuthSDK.mLogger;
        mLogger.showLog(3, "initData method");
        wecanLoginCallBack = WecanAuthSDK.wecanLoginCallBack;

        /* Facebook */
        mLoginManager     = LoginManager.getInstance();
        // This manager receives the Facebook login result once onActivityResult forwards any
        // non-Google request code to it.
        callbackManager   = CallbackManager.Factory.create();
        mApiComponent     = new ApiComponent();
        mLogger.showLog(3, "init Facebook SDK");

        /* Google */
        String clientId   = WecanUtil.getStringFromXml(this, "client_id");
        // Requesting an ID token with the client_id string resource is what makes
        // account.getIdToken() available in onActivityResult. The email is requested as well.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestIdToken(clientId)
                                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mLogger.showLog(3, "init Google SDK");
    }

    /**
     * 初始化View與監聽器
     */
    private void initView() {
        TextView article = findViewById(WecanUtil.getID(this, "article"));

        article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click COPYRIGHT URL");
                Intent intent = new Intent(LoginChannelActivity.this, MemberArticleActivity.class);
                intent.putExtra(INTENT_URL, COPYRIGHT_URL);
                startActivity(intent);
            }
        });

        Button btnFacebookLogin = findViewById(WecanUtil.getID(this, "FBlogin"));
        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click Facebook login");
                facebookLogin();
            }
        });

        Button btnGoogleLogin = findViewById(WecanUtil.getID(this, "googlelogin"));
        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click Google login");
                // The sign-in intent is started for a result, so the outcome arrives in
                // onActivityResult under REQUEST_GOOGLE_SIGN_IN.
                Intent intent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(intent, REQUEST_GOOGLE_SIGN_IN);
            }
        });

        ImageView imgWecanLogin = findViewById(WecanUtil.getID(this, "wecanlogin"));
        imgWecanLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click Wecan login");
                // The Wecan account route hands off to WecanLogInActivity. Finishing here removes
                // this screen from the back stack.
                startActivity(new Intent(LoginChannelActivity.this, WecanLogInActivity.class));
                finish();
            }
        });

        Button btnGuestLogin = findViewById(WecanUtil.getID(this, "guestlogin"));
        btnGuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click Guest login");
                guestLogin();
            }
        });
    }

    /**
     * 呼叫Facebook快速登錄
     */
    private void facebookLogin() {
        // Starts a Facebook login and then registers the callback for its result. The result
        // arrives later, through onActivityResult and callbackManager, after this registration is
        // in place.
        mLogger.showLog(2, "Call Facebook SDK login");

        // Logging out first clears any earlier Facebook session, so the read-permission request
        // below begins a fresh login.
        LoginManager.getInstance().logOut();
        // Asks for email, user_photos and public_profile. The graph request below reads id, name,
        // email and picture, but only id is used.
        mLoginManager.logInWithReadPermissions(this,
                Arrays.asList("email", "user_photos", "public_profile"));

        mLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                mLogger.showLog(2, "Facebook SDK login success");
                // On success, a Graph me request fetches the profile. Its id and the login
                // result's access token are passed to callFbLoginApi.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // getString throws JSONException when id is absent. That
                                    // exception is logged and ends the flow without notifying
                                    // wecanLoginCallBack.
                                    String fbId = object.getString("id");
                                    String fbToken = loginResult.getAccessToken().getToken();
                                    mLogger.showLog(2, "Facebook id " + fbId);
                                    callFbLoginApi(fbId, fbToken);
                                } catch (JSONException exception) {
                                    mLogger.showLog(0, exception.toString());
                                }
                            }
                        });
                Bundle parameter = new Bundle();
                parameter.putString("fields", "id,name,email,picture");
                request.setParameters(parameter);
                // executeAsync returns at once, and callFbLoginApi is reached later from
                // onCompleted.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancel is only logged. The caller is not told, and this screen stays open.
                mLogger.showLog(1, "Facebook login cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                mLogger.showLog(0, "FacebookException :" + exception.toString());
                // For authorization errors, any stored access token is logged out so the next tap
                // starts without it. Other exceptions are only logged.
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        mLoginManager.logOut();
                        mLogger.showLog(2, "Facebook error logout");
                    }
                }
            }
        });
    }

    /**
     * 呼叫Wecan登錄API
     *
     * @param fbId      Facebook id
     * @param fbToken   Facebook token
     */
    private void callFbLoginApi(final String fbId, final String fbToken) {
        // Signs the Facebook id and token, sends them to the Wecan login API, and on success
        // reports the account and saves it for auto login.
        mLogger.showLog(3, "callFbLoginApi method");

        JsonComponent jsonComponent = new JsonComponent();
        // The digest input lists its keys in alphabetical order joined by &, then appends
        // clientKey with no separator. For example, fbId 123, token abc and game id 7 give
        // fb_id=123&fb_token=abc&game_id=7&platform=G&time=<current time><clientKey>.
        String md5RawData = "fb_id=" + fbId + "&fb_token=" + fbToken + "&game_id=" + WecanAuthSDK.gameId
                          + "&platform=G&time=" + jsonComponent.getCurrentTime() + WecanAuthSDK.clientKey;
        // The MD5 of that string is set below as verify, on the same jsonComponent whose
        // getCurrentTime value went into it.
        final String verify = EncryptionUtils.md5(md5RawData);

        mLogger.showLog(2, "md5 : " + verify);

        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setFbId(fbId);
        jsonComponent.setFbToken(fbToken);
        jsonComponent.setVerify(verify);
        mApiComponent.loginApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                mLogger.showLog(2, "Call Wecan API Facebook login success ");

                // This cast relies on loginApi handing a LoginResponse to onSuccess.
                LoginResponse response = (LoginResponse) object;
                // A reply without info data is reported as a failure. Nothing is saved, and the
                // activity stays open.
                if (response.getInfoData() == null) {
                    mLogger.showLog(0, "Json info data is null !!");
                    wecanLoginCallBack.onFail("Json info data is null");
                    return;
                }

                String session = response.getResponseSession();
                Info infoData = response.getInfoData();
                String account = infoData.getMemberAccount();
                int isGuest = infoData.getIsGuest();

                // The AccountInfo gives the caller the account, guest flag, session and
                // FACEBOOK_TYPE.
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setAccount(account);
                accountInfo.setGuest(isGuest);
                accountInfo.setSession(session);
                accountInfo.setLoginType(SharedPreferencesUtils.LoginType.FACEBOOK_TYPE);

                // The caller is notified before the preferences below are written.
                wecanLoginCallBack.onLoginSuccess(accountInfo);

                // Stores the account, guest flag, Facebook id and token and the login type, and
                // sets auto login to true.
                SharedPreferencesUtils sharedUtils = new SharedPreferencesUtils(getBaseContext());
                sharedUtils.setAccount(account);
                sharedUtils.setIsGuest(isGuest);
                sharedUtils.setFacebookId(fbId);
                sharedUtils.setFacebookToken(fbToken);
                sharedUtils.setLoginType(SharedPreferencesUtils.LoginType.FACEBOOK_TYPE);
                sharedUtils.setIsAutoLogin(true);

                mLogger.showLog(2, "Account : " + account + " , Guest :" + isGuest);

                // callIsAuthApi is started before finish() closes this screen.
                callIsAuthApi();
                finish();
            }

            @Override
            public void onFail(String msg) {
                mLogger.showLog(0, "Call Wecan API Facebook login fail : " + msg);
                // A failure reaches both the caller and an on-screen message, and the activity
                // stays open for another attempt.
                wecanLoginCallBack.onFail(msg);
                showErrorMessage(msg, LoginChannelActivity.this);
            }
        });
    }

    /**
     * 登錄Wecan API
     *
     * @param googleId      Google id
     * @param googleIdToken Google token
     */
    private void callGoogleLoginApi(final String googleId, final String googleIdToken) {
        // Follows the same steps as callFbLoginApi, but with the Google id and ID token.
        mLogger.showLog(3, "callGoogleLoginApi method");

        JsonComponent jsonComponent = new JsonComponent();
        // Here game_id comes first, followed by google_id and google_token, again in alphabetical
        // key order, then platform, time and the appended clientKey. For example, game id 7, id g1
        // and token t give game_id=7&google_id=g1&google_token=t&platform=G&time=<current
        // time><clientKey>.
        String md5RawData = "game_id=" + WecanAuthSDK.gameId + "&google_id=" + googleId + "&google_token="
                          + googleIdToken + "&platform=G&time=" + jsonComponent.getCurrentTime() + WecanAuthSDK.clientKey;
        final String verify = EncryptionUtils.md5(md5RawData);

        mLogger.showLog(2, "md5 : " + verify);

        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setGoogleId(googleId);
        jsonComponent.setGoogleToken(googleIdToken);
        jsonComponent.setVerify(verify);

        mApiComponent.loginApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                mLogger.showLog(2, "Call Wecan API Google login success ");

                LoginResponse response = (LoginResponse) object;
                // As on the Facebook path, missing info data means failure with nothing saved.
                if (response.getInfoData() == null) {
                    mLogger.showLog(0, "Json info data is null !!");
                    wecanLoginCallBack.onFail("Json info data is null");
                    return;
                }

                String session = response.getResponseSession();
                Info infoData = response.getInfoData();
                String account = infoData.getMemberAccount();
                int isGuest = infoData.getIsGuest();

                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setAccount(account);
                accountInfo.setGuest(isGuest);
                accountInfo.setSession(session);
                accountInfo.setLoginType(SharedPreferencesUtils.LoginType.GOOGLE_TYPE);

                wecanLoginCallBack.onLoginSuccess(accountInfo);

                SharedPreferencesUtils sharedUtils = new SharedPreferencesUtils(getBaseContext());
                sharedUtils.setAccount(account);
                sharedUtils.setIsGuest(isGuest);
                // The session is saved here along with the Google id and token, the login type and
                // auto login.
                sharedUtils.setSession(session);
                sharedUtils.setGoogleId(googleId);
                sharedUtils.setGoogleToken(googleIdToken);
                sharedUtils.setLoginType(SharedPreferencesUtils.LoginType.GOOGLE_TYPE);
                sharedUtils.setIsAutoLogin(true);

                mLogger.showLog(2, "Account : " + account + " , Guest :" + isGuest);

                callIsAuthApi();
                finish();
            }

            @Override
            public void onFail(String msg) {
                mLogger.showLog(0, "Call Wecan API Google login fail : " + msg);
                wecanLoginCallBack.onFail(msg);
                showErrorMessage(msg, LoginChannelActivity.this);
            }
        });
    }

    /**
     * 遊客登入，第一次會跳到遊客登入說明頁面
     */
    private void guestLogin() {
        // A first-time guest is sent to GuestLoginPromptActivity. Otherwise a dialog warns that
        // the account is not bound and offers binding or continuing.
        mLogger.showLog(3, "guestLogin method");
        SharedPreferencesUtils sharedUtils = new SharedPreferencesUtils(getBaseContext());
        // The first-login flag is read from SharedPreferencesUtils and decides between the prompt
        // screen and the dialog.
        boolean isFirstLogin = sharedUtils.isFirstLogin();

        if (isFirstLogin) {
            mLogger.showLog(2, "Guest is first login");
            startActivity(new Intent(LoginChannelActivity.this, GuestLoginPromptActivity.class));
            finish();
        } else {
            mLogger.showLog(2, "Guest is not login");
            // The right button, labelled cancel, still goes on with the guest login API call. Only
            // the left bind button leaves for BindGuestActivity and finishes this screen.
            new BaseDialog.Builder(this)
                    .setTitle("注意!")
                    .setMessage("注意!這組帳號尚未綁定\n請立即升級以維護自身權益")
                    .setRightButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mLogger.showLog(3, "Click Cancel");
                            callGuestLoginApi();
                        }
                    })
                    .setLeftButton("綁定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mLogger.showLog(3, "Click Bind");
                            startActivity(new Intent(LoginChannelActivity.this, BindGuestActivity.class));
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * 呼叫Wecan API遊客登入api
     */
    private void callGuestLoginApi() {
        // Uses the identifier in WecanUtil.GoogleAAID as the guest uuid. The uuid goes into the
        // digest and is saved for reuse on success.
        JsonComponent jsonComponent = new JsonComponent();
        final String uuid = WecanUtil.GoogleAAID;
        // The keys appear as game_id, platform, time and uuid, in alphabetical order, with
        // clientKey appended right after the uuid value.
        String md5RawData = "game_id=" + WecanAuthSDK.gameId
                + "&platform=G&time=" + jsonComponent.getCurrentTime() + "&uuid=" + uuid + WecanAuthSDK.clientKey;
        String verify = EncryptionUtils.md5(md5RawData);
        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setUuid(uuid);
        jsonComponent.setVerify(verify);

        // A fresh ApiComponent is used here rather than mApiComponent.
        ApiComponent apiComponent = new ApiComponent();
        apiComponent.loginApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                mLogger.showLog(2, "Call Wecan API Guest login success");

                LoginResponse response = (LoginResponse) object;
                if (response.getInfoData() == null) {
                    mLogger.showLog(0, "Json info data is null !!");
                    wecanLoginCallBack.onFail("Json info data is null");
                    return;
                }

                String session = response.getResponseSession();
                Info infoData = response.getInfoData();
                // Only the guest path reads guestId and puts it on the AccountInfo.
                String guestId = infoData.getGuestId();
                String account = infoData.getMemberAccount();
                int isGuest = infoData.getIsGuest();

                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setAccount(account);
                accountInfo.setGuest(isGuest);
                accountInfo.setSession(session);
                accountInfo.setGuestId(guestId);
                accountInfo.setLoginType(SharedPreferencesUtils.LoginType.GUEST_TYPE);

                // The account, GUEST_TYPE, the auto login flag and the uuid are stored before the
                // caller is notified. This is the reverse of the Facebook and Google order.
                SharedPreferencesUtils sharedUtils = new SharedPreferencesUtils(getBaseContext());
                sharedUtils.setAccount(account);
                sharedUtils.setLoginType(SharedPreferencesUtils.LoginType.GUEST_TYPE);
                sharedUtils.setIsAutoLogin(true);
                sharedUtils.setUuid(uuid);

                wecanLoginCallBack.onLoginSuccess(accountInfo);
                finish();
            }

            @Override
            public void onFail(String msg) {
                mLogger.showLog(0, "Call Wecan API guest login fail : " + msg);
                // A failure here reaches only the caller. No on-screen message is shown, and the
                // activity stays open.
                wecanLoginCallBack.onFail(msg);
            }
        });
    }

    /**
     * Handles Google results here and passes every other request code to callbackManager, which is
     * how the Facebook result reaches the callback from facebookLogin. super is called in both
     * cases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            mLogger.showLog(3, "onActivityResult REQUEST GOOGLE SIGN IN");
            // The returned intent is decoded into a sign-in result. Any unsuccessful result, a
            // cancelled picker included, is only logged.
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (signInResult.isSuccess()) {
                mLogger.showLog(2, "Google SDK login success !!");

                // The account is read from GoogleSignIn.getLastSignedInAccount rather than from
                // signInResult. A null account is logged, and the flow stops there.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getBaseContext());
                if (account == null) {
                    mLogger.showLog(0, "Google SDK GoogleSignInAccount object is null and can't get info !!");
                } else {
                    // getIdToken has a value here because initData set requestIdToken on the
                    // sign-in options.
                    callGoogleLoginApi(account.getId(), account.getIdToken());
                }
            } else {
                mLogger.showLog(0, "Google SDK sign in fail !!");
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
