/*
 * Signs in a game player through an Android auth service from one shared instance, with the game
 * id and client key kept in static fields. startLogIn checks the setup, then either replays the
 * login type saved on the device or opens a login screen. Each replayed login builds a key=value
 * string ending in the client key, MD5-hashes it as the request's verify value, and reports
 * through a WecanLoginCallBack. Callbacks meant for the screens this class opens are stored in
 * public static fields before the screen starts. The caller must call initialize, then
 * setOrientation with a value other than NONE, before startLogIn.
 */
package com.fenranix.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.fenranix.auth.activity.BindGuestActivity;
import com.fenranix.auth.activity.BindPhoneActivity;
import com.fenranix.auth.activity.LoginChannelActivity;
import com.fenranix.auth.activity.UnBindPhoneActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.exception.InvalidInitArgumentExcepton;
import com.fenranix.auth.exception.InvalidOrientationException;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.PhoneVerifyCallBack;
import com.fenranix.auth.listener.WecanLoginCallBack;
import com.fenranix.auth.listener.WecanLogoutCallBack;
import com.fenranix.auth.parameter.AccountInfo;
import com.fenranix.auth.utils.BaseDialog;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class WecanAuthSDK {
    // the game's activity, held weakly so that a destroyed one is let go
    private WeakReference<Context> mContext;
    /**
     * Activity used to start screens and to host the guest dialog; it points at the same object as
     * mContext but is typed as an Activity.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Saved login state on the device; its auto-login flag and login type decide which path
     * startLogIn takes.
     */
    private SharedPreferencesUtils sharedPreferencesUtils;
    private ApiComponent apiComponent;
    /**
     * Single shared instance, built once by initialize and never replaced afterwards.
     */
    private static WecanAuthSDK instance;
    public static Logger mLogger;

    /**
     * Holds only the most recent login callback; startLogIn, bindAccount and the guest dialog's
     * bind button each overwrite it before starting a screen.
     */
    public static WecanLoginCallBack wecanLoginCallBack;

    public static PhoneVerifyCallBack phoneVerifyCallBack;

    /**
     * Starts as NONE, so checkInitArgument throws InvalidOrientationException until setOrientation
     * stores another value; setOrientation accepts any int without checking it.
     */
    public static int screenOrientation = WecanAuthSDK.Orientation.NONE;
    /**
     * Appended to the end of every signed string with no separator before it.
     */
    public static String clientKey;
    public static String gameId;

    /**
     * The static gameId and clientKey are assigned before the Activity cast, so a failed cast
     * still leaves them set even though initialize never stores the instance. A non-Activity
     * context makes the cast throw ClassCastException, which is logged and rethrown as
     * InvalidInitArgumentExcepton.
     */
    private WecanAuthSDK(@NonNull Context context, String game_id, String client_key) {
        mLogger = new Logger();
        apiComponent = new ApiComponent();
        gameId = game_id;
        clientKey = client_key;
        sharedPreferencesUtils = new SharedPreferencesUtils(context);
        mContext = new WeakReference<>(context);
        try {
            mActivity = new WeakReference<>((Activity) context);
        } catch (Exception e) {
            mLogger.showLog(0, e.toString());
            throw new InvalidInitArgumentExcepton("Context 必須是 Activity");
        }
    }

    /**
     * Only the first call uses gameid and clientkey and starts WecanUtil.getIdThread. Later calls
     * ignore both strings and only swap in the new activity. A later context that is not an
     * Activity is ignored, and the old references are kept.
     */
    public static WecanAuthSDK initialize(@NonNull Context context, String gameid, String clientkey) {
        if (instance == null) {
            instance = new WecanAuthSDK(context, gameid, clientkey);
            WecanUtil.getIdThread(context);
        } else if (context instanceof Activity) {
            // the game's new activity (recreated) takes over from the old one
            instance.mContext = new WeakReference<>(context);
            instance.mActivity = new WeakReference<>((Activity) context);
        }
        return instance;
    }

    public void setOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void setLogEnable(boolean bl) {
        mLogger.setLogEnable(bl);
    }

    public void setLogLevel(int Level) {
        mLogger.setLogLevel(Level);
    }

    /**
     * checkInitArgument runs first, so a missing id, key or orientation throws before any login
     * work starts. With auto-login set, the saved type picks one request; any type outside the
     * four named ones falls through to guest login.
     */
    public void startLogIn(@NonNull WecanLoginCallBack wecanLoginCallBack) {
        mLogger.showLog(3, "Call start login method");
        checkInitArgument();
        if (sharedPreferencesUtils.isAutoLogin()) {
            mLogger.showLog(2, "Is auto login");
            int type;
            type = sharedPreferencesUtils.getLoginType();
            if (SharedPreferencesUtils.LoginType.GOOGLE_TYPE == type) {
                callGoogleLoginApi(wecanLoginCallBack);
            } else if (SharedPreferencesUtils.LoginType.FACEBOOK_TYPE == type) {
                callFacebookLogin(wecanLoginCallBack);
            } else if (SharedPreferencesUtils.LoginType.WECAN_TYPE == type) {
                callWecanLoginApi(wecanLoginCallBack);
            } else if (SharedPreferencesUtils.LoginType.PHONE_TYPE == type) {
               callPhoneLoginApi(wecanLoginCallBack);
            } else {
               callGuestLoginApi(wecanLoginCallBack);
            }

        } else {
            mLogger.showLog(2, "open login view");
            WecanAuthSDK.wecanLoginCallBack = wecanLoginCallBack;
            mContext.get().startActivity(new Intent(mActivity.get(), LoginChannelActivity.class));

        }
    }

    /**
     * callLogout calls onSuccess synchronously, so the callback runs while the saved preferences
     * still exist; they are cleared only after it returns.
     */
    public void logOut(@NonNull WecanLogoutCallBack wecanLogoutCallBack) {
        callLogout(wecanLogoutCallBack);
        mLogger.showLog(3, "Call logOut method");
        sharedPreferencesUtils.clear();
    }

    public void bindAccount(@NonNull WecanLoginCallBack wecanLoginCallBack) {
        mLogger.showLog(3, "Call bindAccount method");
        WecanAuthSDK.wecanLoginCallBack = wecanLoginCallBack;
        mContext.get().startActivity(new Intent(mActivity.get(), BindGuestActivity.class));

    }

    /**
     * When the saved state says the phone is verified, BindPhoneActivity opens and the given
     * callback is not stored. Otherwise the callback is stored and UnBindPhoneActivity opens.
     */
    public void bindPhone(@NonNull PhoneVerifyCallBack phoneVerifyCallBack) {
        mLogger.showLog(3, "Call bindPhone method");
        if (sharedPreferencesUtils.isPhoneVerify()) {
            mContext.get().startActivity(new Intent(mActivity.get(), BindPhoneActivity.class));
        } else {
            WecanAuthSDK.phoneVerifyCallBack = phoneVerifyCallBack;
            mContext.get().startActivity(new Intent(mActivity.get(), UnBindPhoneActivity.class));
        }
    }

    /**
     * The signed string lists its keys in alphabetical order, as do the other four login paths.
     * For example, with gameId g1, id a, token t, time T and key K, it is
     * game_id=g1&google_id=a&google_token=t&platform=G&time=TK, and its MD5 becomes the verify
     * value.
     */
    private void callGoogleLoginApi(@NonNull WecanLoginCallBack wecanLoginCallBack) {
        mLogger.showLog(3, "callGoogleLoginApi method");
        String mGoogleId, mGoogleToken;
        mGoogleId = sharedPreferencesUtils.getGoogleId();
        mGoogleToken = sharedPreferencesUtils.getGoogleToken();
        mLogger.showLog(2, "googleId= " + mGoogleId);
        JsonComponent jsonComponent = new JsonComponent();
        // The time in the signature is read from the same JsonComponent that later supplies the
        // request body.
        String currentTime = jsonComponent.getCurrentTime();
        String content = "game_id=" + gameId +
                "&google_id=" +
                mGoogleId +
                "&google_token=" +
                mGoogleToken +
                "&platform=G" +
                "&time=" +
                currentTime +
                clientKey;
        String md5 = EncryptionUtils.md5(content);
        mLogger.showLog(2, "md5 : " + md5);
        jsonComponent.setGameId(gameId);
        jsonComponent.setGoogleId(mGoogleId);
        jsonComponent.setGoogleToken(mGoogleToken);
        jsonComponent.setVerify(md5);
        callLogin(jsonComponent, wecanLoginCallBack, LOGIN_TYPE.GOOGLE);
    }

    /**
     * The keys run fb_id, fb_token, game_id, platform, time, which is why fb_id comes before
     * game_id here.
     */
    private void callFacebookLogin(@NonNull WecanLoginCallBack wecanLoginCallBack) {
        mLogger.showLog(3, "callFacebookLogin method");
        String fbId, fbToken;
        fbId = sharedPreferencesUtils.getFacebookId();
        fbToken = sharedPreferencesUtils.getFacebookToken();
        mLogger.showLog(2, "fbId= " + fbId);
        JsonComponent jsonComponent = new JsonComponent();
        String nowTime = jsonComponent.getCurrentTime();
        String content = "fb_id=" + fbId + "&fb_token=" + fbToken + "&game_id=" + gameId + "&platform=G&time=" + nowTime + clientKey;
        String md5 = EncryptionUtils.md5(content);
        mLogger.showLog(2, "md5 : " + md5);
        jsonComponent.setGameId(gameId);
        jsonComponent.setFbId(fbId);
        jsonComponent.setFbToken(fbToken);
        jsonComponent.setVerify(md5);
        callLogin(jsonComponent, wecanLoginCallBack, LOGIN_TYPE.FACEBOOK);
    }

    private void callWecanLoginApi(@NonNull WecanLoginCallBack wecanLoginCallBack) {
        mLogger.showLog(3, "callWecanLoginApi method");
        String account, password;
        account = sharedPreferencesUtils.getAccount();
        password = sharedPreferencesUtils.getPassword();
        JsonComponent jsonComponent = new JsonComponent();
        String currentTime = jsonComponent.getCurrentTime();
        // Keys run account, game_id, password, platform, time; the saved password goes into the
        // string as stored.
        String content = "account=" + account + "&game_id=" + gameId + "&password=" + password + "&platform=G" + "&time=" + currentTime + clientKey;
        String md5 = EncryptionUtils.md5(content);
        mLogger.showLog(2, "md5 : " + md5);
        jsonComponent.setGameId(gameId);
        jsonComponent.setAccount(account);
        jsonComponent.setPassword(password);
        jsonComponent.setVerify(md5);
        callLogin(jsonComponent, wecanLoginCallBack, LOGIN_TYPE.WECAN);
    }

    /**
     * The signed key is country even though the value comes from getCountryCode and goes into
     * setCountryCode.
     */
    private void callPhoneLoginApi(@NonNull WecanLoginCallBack wecanLoginCallBack) {
        mLogger.showLog(3, "callPhoneLoginApi method");
        String mobile, country_code, password, md5, tmp;
        mobile = sharedPreferencesUtils.getPhone();
        country_code = sharedPreferencesUtils.getCountryCode();
        password = sharedPreferencesUtils.getPassword();
        JsonComponent jsonComponent = new JsonComponent();
        String noeTime = jsonComponent.getCurrentTime();
        tmp = "country=" + country_code + "&game_id=" + gameId + "&mobile=" + mobile +
                "&password=" + password + "&platform=G" + "&time=" + noeTime + clientKey;
        md5 = EncryptionUtils.md5(tmp);
        mLogger.showLog(2, "md5 : " + md5);
        jsonComponent.setGameId(gameId);
        jsonComponent.setMobile(mobile);
        jsonComponent.setCountryCode(country_code);
        jsonComponent.setPassword(password);
        jsonComponent.setVerify(md5);
        callLogin(jsonComponent, wecanLoginCallBack, LOGIN_TYPE.PHONE);
    }

    /**
     * Unlike the other four paths, this one uses its own ApiComponent and does not go through
     * callLogin. On success it asks the player to bind the guest account before reporting
     * anything.
     */
    private void callGuestLoginApi(@NonNull WecanLoginCallBack wecanLoginCallBack) {
        mLogger.showLog(3, "callGuestLoginApi method");
        JsonComponent jsonComponent = new JsonComponent();
        String uuid = sharedPreferencesUtils.getUuid();
        String currentTime = jsonComponent.getCurrentTime();
        // Keys run game_id, platform, time, uuid; the uuid comes last alphabetically, just before
        // the client key.
        String md5 = EncryptionUtils.md5("game_id=" + gameId + "&platform=G" + "&time=" + currentTime + "&uuid=" + uuid + clientKey);
        jsonComponent.setGameId(gameId);
        jsonComponent.setUuid(uuid);
        jsonComponent.setVerify(md5);
        mLogger.showLog(2, "UUId= " + uuid);
        ApiComponent apiComponent = new ApiComponent();
        apiComponent.loginApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object Bean) {
                mLogger.showLog(2, "Call Wecan API Guest login success");
                LoginResponse loginResponse = (LoginResponse) Bean;
                // A response without info data is reported as a failure, and no dialog is shown.
                if (loginResponse.getInfoData() == null) {
                    mLogger.showLog(0, "Json info data is null !!");
                    wecanLoginCallBack.onFail("Json info data is null");
                    return;
                }
                String session = loginResponse.getResponseSession();
                Info info = loginResponse.getInfoData();
                String guest_id = info.getGuestId();
                String account = info.getMemberAccount();
                int is_guest = info.getIsGuest();
                // The dialog is built on the activity held at the time of the response, which may
                // be a newer one passed to a later initialize.
                new BaseDialog.Builder(mActivity.get())
                        .setTitle("注意!")
                        .setMessage("注意!這組帳號尚未綁定\n請立即升級以維護自身權益")
                        .setRightButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel completes the login; this is the only place in the guest
                                // path where onLoginSuccess is called.
                                mLogger.showLog(3, "Click Cancel");
                                AccountInfo accountInfo = new AccountInfo();
                                accountInfo.setAccount(account);
                                accountInfo.setGuest(is_guest);
                                accountInfo.setGuestId(guest_id);
                                accountInfo.setSession(session);
                                // The type is fixed to GUEST_TYPE here, while callLogin reads the
                                // saved type instead.
                                accountInfo.setLoginType(SharedPreferencesUtils.LoginType.GUEST_TYPE);
                                wecanLoginCallBack.onLoginSuccess(accountInfo);
                            }
                        })
                        .setLeftButton("綁定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Bind does not report a result here; the callback is stored in
                                // the static field before BindGuestActivity starts.
                                mLogger.showLog(3, "Click Bind");
                                WecanAuthSDK.wecanLoginCallBack = wecanLoginCallBack;
                                mActivity.get().startActivity(new Intent(mActivity.get(), BindGuestActivity.class));
                            }
                        }).show();
            }

            @Override
            public void onFail(String msg) {
                mLogger.showLog(0, "Call Wecan API guest login fail : " + msg);
                wecanLoginCallBack.onFail(msg);

            }
        });
    }

    public Boolean isPhoneVerify() {
        return sharedPreferencesUtils.isPhoneVerify();
    }

    /**
     * Checks run in a fixed order: game id, then client key, then orientation. The first failure
     * throws, so only one problem is reported per call.
     */
    private void checkInitArgument() {
        if (StringUtils.isEmpty(gameId)) {
            throw new InvalidInitArgumentExcepton("沒有輸入 Game ID");
        }
        if (StringUtils.isEmpty(clientKey)) {
            throw new InvalidInitArgumentExcepton("沒有輸入 Client ID");
        }
        if (screenOrientation == Orientation.NONE) {
            throw new InvalidOrientationException();
        }
    }

    /**
     * No request is sent here; success is reported at once.
     */
    private void callLogout(@NonNull WecanLogoutCallBack wecanLogoutCallBack) {
        mLogger.showLog(3, "callLogOut method");
        wecanLogoutCallBack.onSuccess();

    }
    /**
     * Shared by the Google, Facebook, Wecan and phone paths. The LOGIN_TYPE string only labels log
     * lines; the type put into AccountInfo comes from the saved preferences.
     */
    private void callLogin(JsonComponent jsonComponent, @NonNull WecanLoginCallBack wecanLoginCallBack, @NonNull String LOGIN_TYPE) {
        apiComponent.loginApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object Bean) {
                mLogger.showLog(2, "Call Wecan API " + LOGIN_TYPE + " login success");
                LoginResponse loginResponse = (LoginResponse) Bean;
                // A missing info block ends the call with onFail and returns before any
                // AccountInfo is built.
                if (loginResponse.getInfoData() == null) {
                    mLogger.showLog(0, "Json info data is null !!");
                    wecanLoginCallBack.onFail("Json info data is null");
                    return;
                }
                String session = loginResponse.getResponseSession();
                Info info = loginResponse.getInfoData();
                String account = info.getMemberAccount();
                int is_guest = info.getIsGuest();
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setAccount(account);
                accountInfo.setGuest(is_guest);
                accountInfo.setSession(session);
                // This is the saved type that chose the request path in startLogIn, so it matches
                // the request that was just sent.
                accountInfo.setLoginType(sharedPreferencesUtils.getLoginType());
                wecanLoginCallBack.onLoginSuccess(accountInfo);
                // This log line is written only after onLoginSuccess returns.
                WecanAuthSDK.mLogger.showLog(2, "Account : " + account + " , Guest :" + is_guest);
            }

            @Override
            public void onFail(String msg) {
                mLogger.showLog(0, "Call Wecan API " + LOGIN_TYPE + " login fail : " + msg);
                wecanLoginCallBack.onFail(msg);
            }
        });
    }

    /**
     * Int constants kept only in source; NONE (-1) marks an orientation that has not been set, and
     * checkInitArgument rejects it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
        int NONE = -1;
        int LANDSCAPE = 0;
        int PORTRAIT = 1;
    }

    /**
     * String constants passed to callLogin, which puts them in log messages such as "Call Wecan
     * API Google login success".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LOGIN_TYPE {
        String FACEBOOK = "Facebook";
        String GOOGLE = "Google";
        String WECAN = "Wecan";
        String PHONE = "Phone";
        String GUEST = "Guest";

    }
}
