package jp.obtarel.sakasho.core.http;

import unnamed.JsonRequestBody;

/**
 * The JSON body of a Sakasho API request.
 */
public class CookedRequestBody extends JsonRequestBody {
    public CookedRequestBody(String json) {
        super(json);
    }
}
