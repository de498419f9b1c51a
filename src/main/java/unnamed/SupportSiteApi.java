/*
 * Builds support-site page addresses for the game and answers them as a JSON body. Each public
 * getter checks its arguments, then calls the private url(), sometimes through named(), which
 * URL-encodes one path segment. url() requests a new token from /v1/support_site/token with
 * setMethod(1) and appends it to SakashoSystem.getSSSBaseUrl() plus the page. It then hands
 * {"url": ...} to the caller's ResponseCallback. Arguments that fail ArgValidator are answered
 * with ErrorCode.INVALID_ARGUMENT and no request is sent. Locale and time zone go to a separate
 * endpoint, and those answers pass through unchanged.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サポートサイト (SSS) のページ URL を取得する API です。
 * Each URL is a page under SakashoSystem.getSSSBaseUrl() with a support-site token, fresh from
 * the game server, that lets the page know the player: the answer is {"url": ...}.
 */
public class SupportSiteApi {
    private static final String TAG = "SupportSiteApi";

    private SupportSiteApi() {
    }

    /**
     * サポートサイト用のトークンを取得します: {"token": ...}。
     */
    public static void getToken(ResponseCallback delegate) {
        // The caller's callback is wrapped only by CookedResponseDelegate, so it receives the
        // token answer itself, not the rewritten {"url": ...} body that url() produces.
        new SakashoRequest().setPath("/v1/support_site/token").setMethod(1).send(new CookedResponseDelegate(delegate));
    }

    public static void getInformationUrl(ResponseCallback delegate) {
        // Every URL getter starts its own token request, so two getters called back to back ask
        // for two tokens.
        url("/information", delegate);
    }

    public static void getInquiryUrl(ResponseCallback delegate) {
        url("/inquiry", delegate);
    }

    public static void getOpinionUrl(ResponseCallback delegate) {
        url("/opinion", delegate);
    }

    public static void getCampaignUrl(ResponseCallback delegate) {
        url("/campaign", delegate);
    }

    public static void getInviteCodeUrl(ResponseCallback delegate) {
        url("/invite_code", delegate);
    }

    public static void getMyInviteCodeUrl(ResponseCallback delegate) {
        url("/invite_code/mine", delegate);
    }

    public static void getCommonTemplateUrl(String name, ResponseCallback delegate) {
        named("/common_template/", name, "", delegate);
    }

    public static void getRemainingForCurrencyIdsUrl(int[] ids, ResponseCallback delegate) {
        try {
            // A rejected id array is answered at once with INVALID_ARGUMENT, and no token is
            // requested.
            ArgValidator.validate(ids);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // The page already holds '?', so url() joins the token with '&', giving
        // "/currency/remaining?currency_ids=<joined ids>&token=<token>".
        url("/currency/remaining?currency_ids=" + BodyCodec.join(ids, ","), delegate);
    }

    public static void getConstrainedPlayerDataUrl(ResponseCallback delegate) {
        url("/constrained_player_data", delegate);
    }

    public static void getConstrainedPlayerDataEditUrl(String label, ResponseCallback delegate) {
        // The suffix follows the encoded label unencoded, so label "hp" gives
        // "/constrained_player_data/" + encoded "hp" + "/edit".
        named("/constrained_player_data/", label, "/edit", delegate);
    }

    public static void getCustomizedInformationUrl(ResponseCallback delegate) {
        url("/customized_information", delegate);
    }

    public static void getOriginalTemplateUrl(String name, ResponseCallback delegate) {
        named("/original_template/", name, "", delegate);
    }

    /**
     * The offender's name and the extra content are optional; null leaves them out of the URL.
     */
    public static void getViolationReportUrl(int offenderPlayerId, String offenderPlayerName,
            String violationContentExtra, ResponseCallback delegate) {
        // The id is always sent and opens the query, so url() later appends the token with '&'.
        StringBuilder page = new StringBuilder("/violation_report?offender_player_id=").append(offenderPlayerId);
        if (offenderPlayerName != null) {
            // Free text passes through StringUtil.urlEncode so that it is carried as one query
            // value.
            page.append("&offender_player_name=").append(StringUtil.urlEncode(offenderPlayerName));
        }
        if (violationContentExtra != null) {
            page.append("&violation_content_extra=").append(StringUtil.urlEncode(violationContentExtra));
        }
        url(page.toString(), delegate);
    }

    public static void getGuildBbsThreadUrl(ResponseCallback delegate) {
        url("/guild_bbs/thread", delegate);
    }

    /**
     * サポートサイトで表示に使うロケールとタイムゾーンを設定します。
     */
    public static void setLocaleAndTimeZone(String locale, String timeZone, ResponseCallback delegate) {
        // Both values must pass; if either fails, INVALID_ARGUMENT is sent and no JSON is built.
        try {
            ArgValidator.validate(locale);
            ArgValidator.validate(timeZone);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("locale", locale);
            json.put("time_zone", timeZone);
        } catch (JSONException e) {
            // This path reports a plain message instead of an ErrorCode, unlike the argument check
            // above.
            ErrorResponder.sendError(delegate, "Can't make JSON.");
            return;
        }
        // setMethod(2) with the body {"locale": ..., "time_zone": ...}; the server's answer
        // reaches the caller unchanged.
        new SakashoRequest().setPath("/v1/support_site/locale").setMethod(2)
                .setBody(new CookedRequestBody(json.toString()))
                .send(new CookedResponseDelegate(delegate));
    }

    public static void getLocaleAndTimeZone(ResponseCallback delegate) {
        // There is no setMethod call, so the request uses SakashoRequest's default method on the
        // same path the setter writes to.
        new SakashoRequest().setPath("/v1/support_site/locale").send(new CookedResponseDelegate(delegate));
    }

    public static void getQuestionnaireListUrl(ResponseCallback delegate) {
        url("/questionnaire", delegate);
    }

    public static void getQuestionnaireDetail(String uniqueKey, ResponseCallback delegate) {
        // Despite the name, this answers a page URL through named() and url(), not the
        // questionnaire's content.
        named("/questionnaire/", uniqueKey, "", delegate);
    }

    public static void getInformationDetail(String keyName, ResponseCallback delegate) {
        // Like the questionnaire getter, this answers a {"url": ...} body for the information page
        // named by the key.
        named("/information/", keyName, "", delegate);
    }

    public static void getInformationTop(ResponseCallback delegate) {
        url("/information/top", delegate);
    }

    public static void getHierarchicalCategoryOpinion(ResponseCallback delegate) {
        url("/opinion/hierarchical_category", delegate);
    }

    /** A page named by a checked, escaped path segment, e.g. "/original_template/" + name. */
    private static void named(String prefix, String name, String suffix, ResponseCallback delegate) {
        // The name is checked before it is encoded; a rejection is answered with INVALID_ARGUMENT
        // and url() is never called.
        try {
            ArgValidator.validate(name);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // Each prefix passed in ends with '/', so the encoded segment follows directly and the
        // suffix ("" or "/edit") comes last.
        url(prefix + StringUtil.urlEncode(name) + suffix, delegate);
    }

    /**
     * Gets a token, then answers the page's URL with it: for example "/inquiry" gives
     * {"url": "<SSS base>/inquiry?token=<token>"}.
     */
    private static void url(final String page, final ResponseCallback delegate) {
        // The caller's callback is reached only from this token request's answer, once, through
        // the wrapper below.
        new SakashoRequest().setPath("/v1/support_site/token").setMethod(1).send(new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                JSONObject json = JsonUtil.parseBody(body);
                // A body that is not JSON and one without "token" both end here with a null token
                // and are answered as INVALID_RESPONSE.
                String token = json != null ? JsonUtil.getString(json, "token", null) : null;
                if (token == null) {
                    ErrorResponder.sendError(delegate, ErrorCode.INVALID_RESPONSE, null);
                    return;
                }
                // '?' or '&' is chosen by whether the page already has a query: "/inquiry" gives
                // "/inquiry?token=", while "/violation_report?offender_player_id=5" gives
                // "...=5&token=". The token itself is encoded too.
                String url = SakashoSystem.getSSSBaseUrl() + page + (page.indexOf('?') < 0 ? '?' : '&')
                        + "token=" + StringUtil.urlEncode(token);
                JSONObject answer = new JSONObject();
                try {
                    answer.put("url", url);
                } catch (JSONException e) {
                    // a String value cannot fail
                }
                // The token response's status code and headers are reused for the rewritten body.
                delegate.onSuccess(statusCode, headers, BodyCodec.encode(answer.toString()));
            }

            @Override
            public void onError(int statusCode, String message, byte[] body) {
                // Token-request failures pass to the caller unchanged, including the raw error
                // body.
                delegate.onError(statusCode, message, body);
            }

            @Override
            public int getCallbackId() {
                // Forwarding the caller's id makes the wrapper identify as the caller's own
                // callback.
                return delegate.getCallbackId();
            }
        }));
    }
}
