package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members of the player's guild.
 */
public class GuildMemberApi {
    private GuildMemberApi() {
    }

    /**
     * Moves the given members, in their given order, to position index (from 0) of the guild's
     * member order. Ids rejected by ArgValidator answer INVALID_ARGUMENT and send nothing; {3, 5}
     * and 0 give the body {"member_player_ids":[3,5],"index":0}.
     */
    public static void arrangeMemberOrder(int[] memberPlayerIds, int index, ResponseCallback delegate) {
        try {
            ArgValidator.validate(memberPlayerIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONArray ids = new JSONArray();
        for (int id : memberPlayerIds) {
            ids.put(id);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("member_player_ids", ids);
            json.put("index", index);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "System error");
            return;
        }
        new SakashoRequest().setPath("/v1/guild/member/order").setMethod(2).setBody(new CookedRequestBody(json.toString()))
            .send(new CookedResponseDelegate(delegate));
    }
}
