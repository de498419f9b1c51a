/*
 * Fetches one common template by name. The name is checked first and then URL-encoded as a single
 * path segment.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * 共通テンプレートを取得する API です。
 */
public class CommonTemplateApi {
    private static final String TAG = "CommonTemplateApi";

    private CommonTemplateApi() {
    }

    /**
     * 名前を指定して共通テンプレートを取得します。
     */
    public static void getCommonTemplate(String name, ResponseCallback delegate) {
        try {
            ArgValidator.validate(name);
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException from the check becomes INVALID_ARGUMENT, and no request
            // is made.
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        new SakashoRequest().setPath("/v1/common_template/" + StringUtil.urlEncode(name))
                .send(new CookedResponseDelegate(delegate));
    }
}
