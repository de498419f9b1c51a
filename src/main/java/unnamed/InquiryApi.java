/*
 * Builds the inquiry requests and hands each to SakashoRequest, with the caller's callback wrapped
 * in CookedResponseDelegate. New inquiries and status changes send JSON bodies. Counts, lists and
 * single responses are read by path alone. Invalid input or a JSON build failure is reported
 * through ErrorResponder, and then nothing is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お問い合わせの送信と、その回答の参照・更新を行う API です。
 */
public class InquiryApi {
    private static final String TAG = "InquiryApi";

    private InquiryApi() {
    }

    /**
     * お問い合わせを送信します。inReplyToUid names the response it answers; null for a new one.
     */
    public static void sendInquiry(String subject, String body, Integer inReplyToUid, ResponseCallback delegate) {
        // Both strings are checked before any JSON is built. A failure reports INVALID_ARGUMENT
        // and stops without a request.
        try {
            ArgValidator.validate(subject);
            ArgValidator.validate(body);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("subject", subject);
            json.put("body", body);
            // With no reply target, in_reply_to_uid is left out of the body, so the server sees a
            // new inquiry. With 7 the body carries "in_reply_to_uid":7.
            if (inReplyToUid != null) {
                json.put("in_reply_to_uid", inReplyToUid.intValue());
            }
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setPath("/v1/inquiries").setMethod(1)
                .setBody(new CookedRequestBody(json.toString()))
                .send(new CookedResponseDelegate(delegate));
    }

    /**
     * お問い合わせ回答の件数を取得します。searchQuery narrows them; null counts all.
     */
    public static void getInquiryResponsesNumber(String searchQuery, ResponseCallback delegate) {
        StringBuilder path = new StringBuilder("/v1/inquiry_responses/number");
        // The query is URL-encoded so its own '&', '=' or spaces cannot break the query string.
        // Null gives the bare path.
        if (searchQuery != null) {
            path.append("?search_query=").append(StringUtil.urlEncode(searchQuery));
        }
        new SakashoRequest().setPath(path.toString()).send(new CookedResponseDelegate(delegate));
    }

    /**
     * page and ipp go into the query unchecked. For example, page 2 and ipp 20 give
     * "/v1/inquiry_responses?page=2&ipp=20".
     */
    public static void getInquiryResponses(int page, int ipp, ResponseCallback delegate) {
        new SakashoRequest().setPath("/v1/inquiry_responses?page=" + page + "&ipp=" + ipp)
                .send(new CookedResponseDelegate(delegate));
    }

    public static void getInquiryResponse(int uid, ResponseCallback delegate) {
        new SakashoRequest().setPath("/v1/inquiry_responses/" + uid).send(new CookedResponseDelegate(delegate));
    }

    /**
     * Sends {"state": state} with method 2 to the same path that getInquiryResponse reads.
     * deleteInquiryResponse uses method 3 on that path.
     */
    public static void setInquiryResponseStatus(int uid, int state, ResponseCallback delegate) {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setPath("/v1/inquiry_responses/" + uid).setMethod(2)
                .setBody(new CookedRequestBody(json.toString()))
                .send(new CookedResponseDelegate(delegate));
    }

    public static void deleteInquiryResponse(int uid, ResponseCallback delegate) {
        new SakashoRequest().setPath("/v1/inquiry_responses/" + uid).setMethod(3).send(new CookedResponseDelegate(delegate));
    }
}
