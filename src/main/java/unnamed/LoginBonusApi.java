/*
 * Sends login bonus requests for several bonus ids at once, joining the ids with commas into the
 * path. After validation, each call builds one SakashoRequest and passes the caller's callback
 * through CookedResponseDelegate. An invalid id array is answered with INVALID_ARGUMENT, and no
 * request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * 複数のログインボーナスを指定してアクセスする機能を提供します。
 */
public final class LoginBonusApi {

    private LoginBonusApi() {
    }

    /**
     * ログインボーナスの状態を取得します。For example, ids {1, 2} give
     * "/v1/login_bonuses/1,2/status".
     */
    public static void getLoginBonusStatuses(int[] loginBonusIds, ResponseCallback delegate) {
        // The ids are checked before any path is built. A failure goes to the callback and no
        // request is made.
        try {
            ArgValidator.validate(loginBonusIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        new SakashoRequest().setPath("/v1/login_bonuses/" + BodyCodec.join(loginBonusIds, ",") + "/status")
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * 指定したログインボーナスのログイン回数を加算します。Method 1 on "/v1/login_bonuses/{ids}".
     */
    public static void incrementLoginCounts(int[] loginBonusIds, ResponseCallback delegate) {
        try {
            ArgValidator.validate(loginBonusIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // This path has no "/status" suffix, and sending it with method 1 changes the counts
        // rather than reading them.
        new SakashoRequest().setPath("/v1/login_bonuses/" + BodyCodec.join(loginBonusIds, ","))
            .setMethod(1)
            .send(new CookedResponseDelegate(delegate));
    }
}
