/*
 * Sends the birthday requests. setBirthday checks the year and month and sends them as a JSON body
 * with method code 2. getAgeZone is a plain fetch. judgeAgeMatching checks the id list and sends
 * it in the query.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレイヤーの誕生年月と、それによる年齢区分を扱う API です。
 */
public class BirthdayApi {
    private static final String TAG = "BirthdayApi";

    private BirthdayApi() {
    }

    /**
     * 誕生年月を設定します。A month outside 1..12 answers INVALID_ARGUMENT and sends nothing.
     */
    public static void setBirthday(int year, int month, ResponseCallback delegate) {
        // The year must also be positive, so year 0 with month 5 is rejected just as month 13 is.
        if (year <= 0 || month < 1 || month > 12) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("year", year);
            json.put("month", month);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "Can't make JSON.");
            return;
        }
        // The body is {"year": year, "month": month}, for example {"year":2000,"month":4}.
        new SakashoRequest().setPath("/v1/birthday").setMethod(2)
                .setBody(new CookedRequestBody(json.toString()))
                .send(new CookedResponseDelegate(delegate));
    }

    /**
     * 年齢区分を取得します。
     */
    public static void getAgeZone(ResponseCallback delegate) {
        new SakashoRequest().setPath("/v1/birthday/age_zone").send(new CookedResponseDelegate(delegate));
    }

    /**
     * 指定したプレイヤーの年齢区分が自分と合うかどうかを取得します。
     */
    public static void judgeAgeMatching(int[] playerIds, ResponseCallback delegate) {
        try {
            // Any IllegalArgumentException from the check becomes INVALID_ARGUMENT, and nothing is
            // sent.
            ArgValidator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // For example ids {3, 8} give /v1/birthday/age_matching?player_ids=3,8; the numbers need
        // no encoding.
        new SakashoRequest().setPath("/v1/birthday/age_matching?player_ids=" + BodyCodec.join(playerIds, ","))
                .send(new CookedResponseDelegate(delegate));
    }
}
