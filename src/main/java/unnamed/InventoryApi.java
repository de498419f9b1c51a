package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * プレイヤーのインベントリ（受取箱）にアクセスする機能を提供します。
 */
public final class InventoryApi {

    /**
     * The inventory types the game server knows: 0 item, 1 virtual currency, 2 other. A list
     * that holds all of them needs no type filter.
     */
    private static final int[] ALL_TYPES = {0, 1, 2};

    private InventoryApi() {
    }

    /**
     * 各受取レコードを取得します。For example, ids {3, 4} give "/v1/inventories/3,4".
     */
    public static void getInventoryRecords(int[] inventoryIds, ResponseCallback delegate) {
        try {
            ArgValidator.validate(inventoryIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        new SakashoRequest().setPath("/v1/inventories/" + BodyCodec.join(inventoryIds, ","))
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * アイテムを受取状態にします（仮想通貨はプレイヤーのものになります）。Sent with method 2 on
     * the same path as the records.
     */
    public static void receiveVirtualCurrency(int[] inventoryIds, ResponseCallback delegate) {
        try {
            ArgValidator.validate(inventoryIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        new SakashoRequest().setPath("/v1/inventories/" + BodyCodec.join(inventoryIds, ","))
            .setMethod(2)
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * Whether types holds every inventory type, so that no type filter is needed.
     */
    public static boolean isAllTypes(int[] types) {
        for (int type : ALL_TYPES) {
            boolean found = false;
            for (int t : types) {
                found |= t == type;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
