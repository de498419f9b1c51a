package jp.obtarel.sakasho.core.aoitsuru;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import unnamed.BodyCodec;
import unnamed.ErrorCode;
import unnamed.ErrorResponder;
import unnamed.GameIdValidator;
import unnamed.LoginManager;
import unnamed.ResponseCallback;
import unnamed.ResponseHeader;

/**
 * The player's login to the Sakasho API. In the Ralnevan flavour it runs through LoginManager
 * (Ralnevan sign-in, then the session); otherwise through the device's user token
 * (GameIdValidator).
 */
public final class SakashoLogin {
    private SakashoLogin() {
    }

    /** Prepares the login state; always true. */
    public static boolean login() {
        GameIdValidator.creationEnded();
        return LoginManager.init();
    }

    /** Logs in again for the active game id. */
    public static void updateLoginInfo(ResponseCallback callback) {
        clearSession();
        makeSureLogin(callback);
    }

    public static void setRalnevanPlatformListener() {
        LoginManager.setupPlatformListener();
    }

    /** Logs in (Ralnevan: checks the sign-in, then opens a session) and answers the callback. */
    public static void makeSureLogin(ResponseCallback callback) {
        if (!SakashoSystem.dependsOnRalnevan()) {
            GameIdValidator.reauthenticate(callback);
            return;
        }
        if (!tryStartLogin(callback, true)) {
            waitForLogin(callback, 10);
        }
    }

    /**
     * As LoginRetryCallback waits for a running login: checks once a second, at most 10 times, and
     * logs in once that login has ended; after the last check the callback gets LOGIN_WAIT_TIMEOUT.
     */
    private static void waitForLogin(final ResponseCallback callback, final int retries) {
        if (retries == 0) {
            ErrorResponder.sendError(callback, ErrorCode.LOGIN_WAIT_TIMEOUT, null);
            return;
        }
        SakashoSystem.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInLoginProcess()) {
                    waitForLogin(callback, retries - 1);
                } else {
                    makeSureLogin(callback);
                }
            }
        }, true, 1000L);
    }

    /** Keeps the callback for the logins that follow and opens a session now. */
    public static void createSession(ResponseCallback callback) {
        if (!SakashoSystem.dependsOnRalnevan()) {
            GameIdValidator.createPlayerSession(callback);
            return;
        }
        LoginManager.startLogin(callback);
    }

    /** Keeps the callback that the logins the platform starts answer. */
    public static void setLoginHandlers(ResponseCallback callback) {
        LoginManager.makeSureLogin(callback, false, false);
    }

    public static void tryToLogout(ResponseCallback callback) {
        LoginManager.logout(callback);
    }

    /** Drops the session and answers the callback. */
    public static void invalidateSession(ResponseCallback callback) {
        clearSession();
        if (callback != null) {
            callback.onSuccess(200, new ResponseHeader[0], BodyCodec.EMPTY_BODY);
        }
    }

    /**
     * Told each new session id ("" when it is dropped). A new session belongs to the active game
     * id, which becomes the connecting one.
     */
    public static void updateSessionId(String id) {
        if (id != null && !id.isEmpty()) {
            String overrideGameId = SakashoSystem.getOverrideGameId();
            SakashoSystem.setFinalGameId(overrideGameId != null ? overrideGameId : SakashoSystem.getGameId());
        }
    }

    /** Starts a login with the callback as the pending one; false while another login runs. */
    public static boolean tryStartLogin(ResponseCallback callback, boolean checkLogin) {
        return LoginManager.makeSureLogin(callback, true, checkLogin);
    }

    public static void clearSession() {
        SakashoRequest.clearSession();
    }

    public static boolean isInLoginProcess() {
        return LoginManager.isInLoginProcess();
    }
}
