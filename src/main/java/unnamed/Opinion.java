package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The players' opinions (feedback) to the game's operator: the categories they may choose, and
 * posting one.
 */
public class Opinion {
    private Opinion() {
    }

    /**
     * The opinion categories, from /v1/opinion/categories.
     */
    public static void getCategories(ResponseCallback delegate) {
        new SakashoRequest().setPath("/v1/opinion/categories").send(new CookedResponseDelegate(delegate));
    }

    /**
     * Posts an opinion. An empty message answers INVALID_ARGUMENT and sends nothing; a null
     * categoryId leaves "category_id" out of the body, e.g. {"category_id":2,"message":"..."}.
     */
    public static void postOpinion(Integer categoryId, String message, ResponseCallback delegate) {
        try {
            ArgValidator.validate(message);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if (categoryId != null) {
                json.put("category_id", categoryId.intValue());
            }
            json.put("message", message);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "System error");
            return;
        }
        new SakashoRequest().setPath("/v1/opinion").setMethod(1).setBody(new CookedRequestBody(json.toString()))
            .send(new CookedResponseDelegate(delegate));
    }
}
