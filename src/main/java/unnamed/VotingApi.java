/*
 * Static wrappers for the voting endpoints: listing schedules, listing them by unique keys,
 * reading vote counts for a time range or for the current player, and casting votes. Each method
 * that takes strings checks them with ArgValidator and reports INVALID_ARGUMENT through
 * ErrorResponder before any request. Text placed in a query is URL-encoded. The request is a
 * SakashoRequest whose response reaches the listener through CookedResponseDelegate. Only vote
 * sets a method code and sends a JSON body; the others use the default method.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票APIをサポートするプラグイン。
 */
public class VotingApi {
    private static final String TAG = "VotingApi";

    /**
     * The private constructor leaves only the static methods for use.
     */
    private VotingApi() {}

    /**
     * 投票スケジュールを取得します。
     * @param listener レスポンスリスナ
     */
    public static void getVotingSchedules(ResponseCallback listener) {
        StringBuilder path = new StringBuilder();
        // Takes no parameters, so the path is always "/v1/voting/schedules" with no query.
        path.append("/v1/voting/").append("schedules");
        new SakashoRequest().setPath(path.toString())
                .send(new CookedResponseDelegate(listener));
    }

    /**
     * 複数のUnique Keyを使って投票スケジュールを取得します。
     * @param uniqueKeys UniqueKeyリスト
     * @param listener レスポンスリスナ
     */
    public static void getVotingSchedulesByKeys(
            String[] uniqueKeys, ResponseCallback listener) {
        try {
            ArgValidator.validate(uniqueKeys);
        } catch(IllegalArgumentException ex) {
            ErrorResponder.sendError(listener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // The joined keys are URL-encoded. Example: {"k1", "k2"} gives
        // "/v1/voting/schedules?unique_keys=k1%2Ck2".
        String uniqueKeysStr = StringUtil.urlEncode(StringUtil.join(uniqueKeys, ","));

        new SakashoRequest().setPath("/v1/voting/schedules?unique_keys=" + uniqueKeysStr)
                .send(new CookedResponseDelegate(listener));
    }

    /**
     * 指定した投票スケジュールに対する投票数を取得します。
     * @param uniqueKey 投票スケジュールのUniqueKey
     * @param fromDatetimeUnixtime 取得期間の始まり (unixtime)
     * @param toDatetimeUnixtime 取得期間の終わり (unixtime)
     * @param listener レスポンスリスナ
     */
    public static void getVotingCounts(
            String uniqueKey,
            int fromDatetimeUnixtime,
            int toDatetimeUnixtime,
            ResponseCallback listener) {
        try {
            ArgValidator.validate(uniqueKey);
        } catch(IllegalArgumentException ex) {
            ErrorResponder.sendError(listener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // Only the key is encoded; the two unixtime ints go in as decimal numbers, with no check
        // on their order. Example: 1000 and 2000 give
        // "&from_datetime_unixtime=1000&to_datetime_unixtime=2000".
        String uniqueKeyStr = StringUtil.urlEncode(uniqueKey);

        new SakashoRequest()
                .setPath("/v1/voting/counts?unique_key=" + uniqueKeyStr +
                        "&from_datetime_unixtime=" + fromDatetimeUnixtime +
                        "&to_datetime_unixtime=" + toDatetimeUnixtime)
                .send(new CookedResponseDelegate(listener));
    }

    /**
     * 指定したスケジュール内、指定した投票アイテムに投票を行います。
     *
     * @param uniqueKey 投票スケジュールのUniqueKey
     * @param itemKey 投票アイテムのキー
     * @param currencyId 消費させる仮想通貨のID
     * @param numOfVotes 投票数
     * @param listener レスポンスリスナ
     */
    public static void vote(
            String uniqueKey,
            String itemKey,
            int currencyId,
            int numOfVotes,
            ResponseCallback listener) {
        try {
            // Both keys must pass, and the first rejection ends the call with INVALID_ARGUMENT.
            ArgValidator.validate(uniqueKey);
            ArgValidator.validate(itemKey);
        } catch(IllegalArgumentException ex) {
            ErrorResponder.sendError(listener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject request = new JSONObject();

        try {
            request.put("unique_key", uniqueKey);
            // itemKey is sent under the name box_key.
            request.put("box_key", itemKey);
            // currencyId and numOfVotes are not checked here; any int is sent.
            request.put("currency_id", currencyId);
            request.put("num_of_votes", numOfVotes);
        }
        catch(JSONException ex) {
            // json生成でエラーはない
            throw new RuntimeException("System error", ex);
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/voting/").append("vote");
        // Posted with method code 1; the listener receives the response through
        // CookedResponseDelegate.
        new SakashoRequest().setPath(path.toString())
                .setMethod(1)
                .setBody(new CookedRequestBody(request.toString()))
                .send(new CookedResponseDelegate(listener));
    }

    /**
     * 指定した投票スケジュールに対して自分が行った投票数を取得します。
     * @param uniqueKey 投票スケジュールのUniqueKey
     * @param listener レスポンスリスナ
     */
    public static void getMyVotingCounts(
            String uniqueKey,
            ResponseCallback listener) {
        try {
            ArgValidator.validate(uniqueKey);
        } catch(IllegalArgumentException ex) {
            ErrorResponder.sendError(listener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // Same key handling as getVotingCounts but with no time range, under the /me/ path.
        String uniqueKeyStr = StringUtil.urlEncode(uniqueKey);

        new SakashoRequest()
                .setPath("/v1/voting/me/counts?unique_key=" + uniqueKeyStr)
                .send(new CookedResponseDelegate(listener));
    }

}
