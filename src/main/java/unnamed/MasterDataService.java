/*
 * Builds master data read paths and sends them with SakashoRequest, passing the caller's callback
 * through CookedResponseDelegate. Every string argument is checked, and an invalid argument is
 * answered with INVALID_ARGUMENT without a request. Names and labels are URL-encoded in the path,
 * while ids are joined as plain numbers.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * The game's master data: whole masters by name, records by id, a label's distribution schedules,
 * and the master names that match a glob.
 */
public final class MasterDataService {
    private MasterDataService() {
    }

    /** For example {"items","skills"} gives "/v1/master/items,skills". */
    public static void getMasters(String[] names, ResponseCallback callback) {
        try {
            ArgValidator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // Each name is encoded on its own before joining, so the commas added by join stay
        // separators. A comma inside a name is encoded and cannot split it.
        String[] escaped = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            escaped[i] = StringUtil.urlEncode(names[i]);
        }
        new SakashoRequest().setPath("/v1/master/" + StringUtil.join(escaped, ",")).send(new CookedResponseDelegate(callback));
    }

    public static void getMasterRecord(String name, int id, ResponseCallback callback) {
        // One id is sent as a one-element array, so it takes the same validation and path as a
        // list. For example, "items" and 5 give "/v1/master/items/5".
        getMasterRecords(name, new int[] { id }, callback);
    }

    /** For example "items" and {1, 2} give "/v1/master/items/1,2". */
    public static void getMasterRecords(String name, int[] ids, ResponseCallback callback) {
        try {
            ArgValidator.validate(name);
            ArgValidator.validate(ids);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        new SakashoRequest().setPath("/v1/master/" + StringUtil.urlEncode(name) + "/" + BodyCodec.join(ids, ","))
                .send(new CookedResponseDelegate(callback));
    }

    public static void getDistributionSchedules(String label, ResponseCallback callback) {
        try {
            ArgValidator.validate(label);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // The label is URL-encoded, so a '/' in it cannot add a path segment.
        new SakashoRequest().setPath("/v1/master_distribution_schedule/" + StringUtil.urlEncode(label))
                .send(new CookedResponseDelegate(callback));
    }

    /** For example "item*" and true give "/v1/master?glob=item*&only_permitted=1". */
    public static void getMastersWithGlob(String query, Boolean onlyPermitted, ResponseCallback callback) {
        try {
            ArgValidator.validate(query);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // The glob pattern is URL-encoded. onlyPermitted is sent as 1 for true and 0 for false.
        new SakashoRequest().setPath("/v1/master?glob=" + StringUtil.urlEncode(query) + "&only_permitted=" + (onlyPermitted ? 1 : 0))
                .send(new CookedResponseDelegate(callback));
    }
}
