/*
 * Static helpers that build ranking endpoint paths and send them through CookedResponseDelegate,
 * so the caller's callback gets each result. For the around and top lookups, type 0 picks the
 * global variant and type 1 the friends variant. Any other type fails before a request is made.
 * submitScore posts a JSON body with method 1, fetchRewards uses method 2, and the rest send no
 * method or body.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingApi {
    private static final String TAG = "RankingApi";

    /**
     * The private constructor prevents instances, because every member is static.
     */
    private RankingApi() {
    }

    public static void fetchRankings(ResponseCallback callback) {
        String path = "/v1/rankings";
        new SakashoRequest().setPath(path).send(new CookedResponseDelegate(callback));
    }

    public static void fetchRanking(int rankingId, ResponseCallback callback) {
        String path = new StringBuilder().append("/v1/rankings/").append(rankingId).toString();
        new SakashoRequest().setPath(path).send(new CookedResponseDelegate(callback));
    }

    public static void fetchRankAround(int rankingId, int type, int from, int to, ResponseCallback callback) {
        StringBuilder builder = new StringBuilder();
        builder.append("/v1/rankings/");
        builder.append(rankingId);
        builder.append("/rank");
        // For example, rankingId 3, type 1, from 1, to 10 gives
        // /v1/rankings/3/rank/friend_around?from=1&to=10.
        if (type == 0) {
            builder.append("/around");
        } else if (type == 1) {
            builder.append("/friend_around");
        } else {
            ErrorResponder.sendError(callback, "Type is not allowed: " + type);
            return;
        }
        // from and to are added as given, with no range or order check.
        builder.append("?from=").append(from).append("&to=").append(to);
        String path = builder.toString();
        new SakashoRequest().setPath(path).send(new CookedResponseDelegate(callback));
    }

    public static void fetchRankTop(int rankingId, int type, int page, int perPage, ResponseCallback callback) {
        StringBuilder builder = new StringBuilder();
        builder.append("/v1/rankings/");
        builder.append(rankingId);
        builder.append("/rank");
        if (type == 0) {
            builder.append("/top");
        } else if (type == 1) {
            builder.append("/friend_top");
        } else {
            ErrorResponder.sendError(callback, "Type is not allowed: " + type);
            return;
        }

        // For example, type 0, page 2 and perPage 20 gives
        // /v1/rankings/{id}/rank/top?page=2&ipp=20.
        builder.append("?page=").append(page).append("&ipp=").append(perPage);
        String path = builder.toString();
        new SakashoRequest().setPath(path).send(new CookedResponseDelegate(callback));
    }

    public static void submitScore(int rankingId, double score, String extra, ResponseCallback callback) {
        String path = new StringBuilder().append("/v1/rankings/").append(rankingId).toString();
        JSONObject json = new JSONObject();
        try {
            // The score goes in as a double. extra is added only when it is non-null, so a null
            // extra leaves the key out.
            json.put("score", score);
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            // A failure to build the body is reported as "System error" and no request is sent.
            ErrorResponder.sendError(callback, "System error");
            return;
        }

        String requestBody = json.toString();
        new SakashoRequest().setPath(path).setMethod(1).setBody(new CookedRequestBody(requestBody)).send(new CookedResponseDelegate(callback));
    }

    public static void fetchRewards(int rankingId, ResponseCallback callback) {
        String path = "/v1/rankings/" + rankingId + "/rewards";
        // Uses method 2 with no request body, unlike submitScore.
        new SakashoRequest().setPath(path).setMethod(2).send(new CookedResponseDelegate(callback));
    }

    /**
     * Keys rejected by ArgValidator.validate answer INVALID_ARGUMENT without a request. The rest
     * are joined with commas into one path segment, e.g. {"a","b"} gives /v1/ranking_masters/a,b.
     */
    public static void fetchRankingMasters(String[] keys, ResponseCallback callback) {
        try {
            ArgValidator.validate(keys);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // Keys go into the path as they are, after validation, with no URL encoding in this
        // method.
        String joinedKeys = StringUtil.join(keys, ",");
        String path = "/v1/ranking_masters/" + joinedKeys;
        new SakashoRequest().setPath(path).send(new CookedResponseDelegate(callback));
    }
}
