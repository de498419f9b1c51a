package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * The master groups that the game's operator defines: all of them, or the records of some by
 * name.
 */
public class MasterGroup {
    private MasterGroup() {
    }

    public static void getMasterGroups(ResponseCallback delegate) {
        new SakashoRequest().setPath("/v1/master_groups").send(new CookedResponseDelegate(delegate));
    }

    /**
     * Names rejected by ArgValidator answer INVALID_ARGUMENT and send nothing; the rest are joined
     * into one escaped path segment, e.g. {"a","b c"} gives /v1/master_groups/a%2Cb%20c.
     */
    public static void getMasterGroupRecords(String[] names, ResponseCallback delegate) {
        try {
            ArgValidator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        new SakashoRequest().setPath("/v1/master_groups/" + StringUtil.urlEncode(StringUtil.join(names, ",")))
            .send(new CookedResponseDelegate(delegate));
    }
}
