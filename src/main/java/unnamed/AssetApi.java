/*
 * Builds the asset list request and offers a callback wrapper that trims an answer down to the
 * asset entries the caller does not already hold. getAssetList forms the path, URL-encoding the
 * optional name, and sends it through SakashoRequest, with CookedResponseDelegate wrapping the
 * caller's callback. AssetListDifferenceDelegate sits between an answer and the caller. It parses
 * the caller's saved list and filters the answer's "assets" array through holds. It then
 * re-encodes the answer and forwards it with the original status and headers.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アセットリストを取得する機能を提供します。
 */
public final class AssetApi {

    private AssetApi() {
    }

    /**
     * アセットリストを取得します。listName is optional: null asks for the default list, and
     * "main" gives "/v2/assets?name=main".
     */
    public static void getAssetList(String listName, ResponseCallback delegate) {
        String path = "/v2/assets";
        if (listName != null) {
            path += "?name=" + StringUtil.urlEncode(listName);
        }
        // No method is set here, so the request's default method applies.
        new SakashoRequest().setPath(path).send(new CookedResponseDelegate(delegate));
    }

    /**
     * Hands on only the entries of the answer's "assets" that the caller's current list (an
     * earlier answer, {"assets":[...]}) does not hold as they are; a null list means all are new.
     * Errors and the callback id pass through.
     */
    public static class AssetListDifferenceDelegate implements ResponseCallback {
        private final String currentAssetListJson;
        private final ResponseCallback delegate;

        public AssetListDifferenceDelegate(String currentAssetListJson, ResponseCallback delegate) {
            this.currentAssetListJson = currentAssetListJson;
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
            // With no saved list this stays empty, so holds finds nothing and every entry of the
            // answer is forwarded.
            JSONArray current = new JSONArray();
            if (currentAssetListJson != null) {
                try {
                    // A saved list that is not a JSON object, or has no "assets" array, ends with
                    // INVALID_JSON before the answer body is read, and no success is forwarded.
                    current = new JSONObject(currentAssetListJson).getJSONArray("assets");
                } catch (JSONException e) {
                    ErrorResponder.sendError(delegate, ErrorCode.INVALID_JSON, null);
                    return;
                }
            }
            try {
                // An answer that is not a JSON object, or lacks an "assets" array, is caught below
                // as RESPONSE_PARSE_ERROR.
                JSONObject answer = new JSONObject(BodyCodec.decode(body));
                JSONArray assets = answer.getJSONArray("assets");
                JSONArray changed = new JSONArray();
                for (int i = 0; i < assets.length(); i++) {
                    // getJSONObject throws on an entry that is not an object, so one such entry
                    // turns the whole answer into RESPONSE_PARSE_ERROR.
                    if (!holds(current, assets.getJSONObject(i))) {
                        changed.put(assets.get(i));
                    }
                }
                // Only the "assets" array is replaced; any other keys of the answer reach the
                // caller unchanged.
                answer.put("assets", changed);
                delegate.onSuccess(statusCode, headers, BodyCodec.encode(answer.toString()));
            } catch (JSONException e) {
                ErrorResponder.sendError(delegate, ErrorCode.RESPONSE_PARSE_ERROR, "Can't parse response JSON");
            }
        }

        /** Whether list holds an entry with the same keys and values as entry. */
        private static boolean holds(JSONArray list, JSONObject entry) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject other = list.optJSONObject(i);
                // Entries with different key counts differ at once, and a non-object entry of the
                // saved list never matches.
                boolean same = other != null && other.length() == entry.length();
                for (java.util.Iterator<String> keys = entry.keys(); same && keys.hasNext(); ) {
                    String key = keys.next();
                    // Values are compared as text, so the number 1 and the string "1" match;
                    // {"name":"a","hash":"x2"} against a saved {"name":"a","hash":"x1"} fails on
                    // hash, so that entry is forwarded.
                    same = String.valueOf(entry.opt(key)).equals(String.valueOf(other.opt(key)));
                }
                if (same) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onError(int statusCode, String message, byte[] body) {
            delegate.onError(statusCode, message, body);
        }

        @Override
        public int getCallbackId() {
            return delegate.getCallbackId();
        }
    }
}
