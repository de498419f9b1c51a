/*
 * Fetches the passphrase with one request to /v2/passphrase using method code 1, and passes the
 * reply to the caller's callback through CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * パスフレーズにアクセスする機能を提供するAPIです。
 *
 */
public class PassphraseApi {
    private static final String TAG = "PassphraseApi";

    private PassphraseApi() {
    }

    /**
     * パスフレーズを取得します。
     *
     * @param delegate
     */
    public static void fetchPassphrase(ResponseCallback delegate) {
        new SakashoRequest().setPath("/v2/passphrase").setMethod(1).send(new CookedResponseDelegate(delegate));
    }
}
