/*
 * Fetches every item of one item set with its probabilities. An id rejected by ArgValidator or a
 * display-digit count outside its range is reported to the callback as INVALID_ARGUMENT and no
 * request is sent; otherwise the reply reaches the callback through CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * 確率アイテムのAPIを呼び出すクラスです。
 */
public class ItemSetApi
{
    private final static String TAG = ItemSetApi.class.getSimpleName();

    private ItemSetApi() {
        
    }

    /**
     * 確率アイテムの全アイテム・確率情報を取得します。
     */
    public static void requestItemSetItems(String itemSetId, int itemProbabilityDisplayDigit,
            int groupKeyProbabilityDisplayDigit, ResponseCallback callback) {

        try {
            ArgValidator.validate(itemSetId);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // Both digit counts must lie in 0 to 8 inclusive: 0 and 8 pass, while -1 or 9 in either
        // one rejects the call.
        if (itemProbabilityDisplayDigit < 0 || itemProbabilityDisplayDigit > 8
                || groupKeyProbabilityDisplayDigit < 0 || groupKeyProbabilityDisplayDigit > 8) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // The id is URL-encoded so its characters cannot split the path or start the query string
        // that follows.
        String itemSetIdEncoded = StringUtil.urlEncode(itemSetId);

        new SakashoRequest()
            .setPath("/v3/item_set/" + itemSetIdEncoded + "/items?item_probability_display_digit=" + itemProbabilityDisplayDigit +  "&group_key_probability_display_digit=" + groupKeyProbabilityDisplayDigit)
            .send(new CookedResponseDelegate(callback));
    }
}
