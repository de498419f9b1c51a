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
        try {
            ArgValidator.checkString(subject);
            ArgValidator.checkString(body);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondWithCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("subject", subject);
            json.put("body", body);
            if (inReplyToUid != null) {
                json.put("in_reply_to_uid", inReplyToUid.intValue());
            }
        } catch (JSONException e) {
            ErrorResponder.respondWithMessage(delegate, "Can't make JSON.");
            return;
        }
        new SakashoRequest().a("/v1/inquiries").a(1)
                .a(new CookedRequestBody(json.toString()))
                .a(new CookedResponseDelegate(delegate));
    }

    /**
     * お問い合わせ回答の件数を取得します。searchQuery narrows them; null counts all.
     */
    public static void getInquiryResponsesNumber(String searchQuery, ResponseCallback delegate) {
        StringBuilder path = new StringBuilder("/v1/inquiry_responses/number");
        if (searchQuery != null) {
            path.append("?search_query=").append(StringUtil.urlEncode(searchQuery));
        }
        new SakashoRequest().a(path.toString()).a(new CookedResponseDelegate(delegate));
    }

    public static void getInquiryResponses(int page, int ipp, ResponseCallback delegate) {
        new SakashoRequest().a("/v1/inquiry_responses?page=" + page + "&ipp=" + ipp)
                .a(new CookedResponseDelegate(delegate));
    }

    public static void getInquiryResponse(int uid, ResponseCallback delegate) {
        new SakashoRequest().a("/v1/inquiry_responses/" + uid).a(new CookedResponseDelegate(delegate));
    }

    public static void setInquiryResponseStatus(int uid, int state, ResponseCallback delegate) {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
        } catch (JSONException e) {
            ErrorResponder.respondWithMessage(delegate, "Can't make JSON.");
            return;
        }
        new SakashoRequest().a("/v1/inquiry_responses/" + uid).a(2)
                .a(new CookedRequestBody(json.toString()))
                .a(new CookedResponseDelegate(delegate));
    }

    public static void deleteInquiryResponse(int uid, ResponseCallback delegate) {
        new SakashoRequest().a("/v1/inquiry_responses/" + uid).a(3).a(new CookedResponseDelegate(delegate));
    }
}
