/*
 * Hands ad and install-tracking events to AdTracker.send as a label and a string payload; the
 * event methods return nothing and take no callback. getDuid is the only method that answers: it
 * wraps AdTracker.getDuid in {"duid": ...} and gives it to the callback as a 200 body encoded by
 * BodyCodec.
 */
package unnamed;

import adtracking.AdTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad and install-tracking events, handed to the tracking SDK; they answer nothing. Only the
 * device id (DUID) is answered, on the callback.
 */
public final class AdApi {
    private static final String TAG = "AdApi";

    private AdApi() {
    }

    public static void sendLaunchEvent(String payloadJson) {
        AdTracker.send("launch", payloadJson);
    }

    public static void sendResumeEvent(String payloadJson) {
        AdTracker.send("resume", payloadJson);
    }

    public static void sendAnalyticsEvent(String eventId, String payloadJson) {
        // The label is "analytics " followed by the event id, so an eventId of "level_up" gives
        // "analytics level_up".
        AdTracker.send("analytics " + eventId, payloadJson);
    }

    public static void setLaunchUrl(String url) {
        AdTracker.send("launch_url", url);
    }

    public static void sendLaunchEventWithoutBrowserTracking(String payloadJson) {
        AdTracker.send("launch without browser tracking", payloadJson);
    }

    /**
     * The Fox variants send the same events under labels that begin with "install-tracking ".
     */
    public static void sendLaunchEventWithFox(String payloadJson) {
        AdTracker.send("install-tracking launch", payloadJson);
    }

    public static void setLaunchUrlWithFox(String url) {
        AdTracker.send("install-tracking launch_url", url);
    }

    public static void sendResumeEventWithFox(String payloadJson) {
        AdTracker.send("install-tracking resume", payloadJson);
    }

    /** Answers {"duid": the tracker's device id}. */
    public static void getDuid(ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("duid", AdTracker.getDuid());
        } catch (JSONException e) {
            // On a JSONException the callback gets only the error and no success.
            ErrorResponder.sendError(callback, "Can't make JSON.");
            return;
        }
        callback.onSuccess(200, new ResponseHeader[0], BodyCodec.encode(json.toString()));
    }
}
