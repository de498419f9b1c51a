/*
 * Turns a raw response body into a JSON value and sends the outcome to the subclass. onSuccess
 * classifies objects through isError and reads an error from an "error"/"error_msg" pair, from an
 * "Error" object with Code and Message, or else from the whole body. Parse failures and HTTP
 * failures both pass through onFailure, which reports SERVER_ERROR when a body exists and
 * NETWORK_UNAVAILABLE when it is null.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the body and routes it. Objects that are not errors go to onUnexpectedResponse; errors,
 * failures and bodies that are not objects go to onResult.
 */
public abstract class JsonResponseHandler extends ResponseHandler {
	private Object pending;

	@Override
	public final void onSuccess(String response) {
		try{
			Object jsonResponse = parseJson(response);
			if (jsonResponse instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) jsonResponse;
				// For example {"success":false,"error":3,"error_msg":"x"} is an error by its
				// "success" key and yields ApiError(3, "x").
				if (!isError(jsonObject)) {
					onUnexpectedResponse(jsonObject);
				} else if (jsonObject.has("error")) {
					// optInt gives 0 when the value is not numeric, e.g. "error":true; a missing
					// error_msg makes getString throw, which sends the body to onFailure.
					int errorCode = jsonObject.optInt("error");
					String errorMsg = jsonObject.getString("error_msg");
					onResult(new ApiError(errorCode, errorMsg), jsonObject);
				} else if (jsonObject.has("Error")) {
					JSONObject errorObj = jsonObject.getJSONObject("Error");
					// Code is read as a string and then parsed as a decimal integer.
					int errorCode = Integer.parseInt(errorObj.getString("Code"));
					String errorMsg = errorObj.getString("Message");
					onResult(new ApiError(errorCode, errorMsg), jsonObject);
				} else {
					String errorMsg = jsonObject.toString();
					onResult(new ApiError(0, errorMsg), jsonObject);
				}
			} else if (jsonResponse instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray)jsonResponse;
				try{
					new RuntimeException("Unexpectedly received an object response");
					// Arrays are wrapped under the key "array" so onResult still receives an
					// object.
					onResult(new ApiError(ErrorCode.INVALID_DATA), new JSONObject().put("array", jsonArray));
				}catch(JSONException e){
					new RuntimeException("Unexpectedly received an object response");
					onResult(new ApiError(ErrorCode.INVALID_DATA), new JSONObject());
				}
			} else {
				// Reached for bare strings, numbers, booleans and JSON null.
				onResult(new ApiError(ErrorCode.INVALID_DATA), new JSONObject());
			}
		}catch(JSONException e){
			// Malformed bodies and a null body both arrive here.
			onFailure(e, response);
		}
	}

	public void onUnexpectedResponse(JSONObject response) {
		new RuntimeException("Unexpectedly received an object response");
		onResult(new ApiError(ErrorCode.INVALID_DATA), response);
	}

	@Override
	public void onFailure(Throwable e, String response) {
		// A non-null body means the server answered, e.g. a status of 300 or more from
		// handleResponse; the body is passed on when it parses as an object.
		if(response != null){
			try{
				Object jsonResponse = parseJson(response);
				if (jsonResponse instanceof JSONObject) {
					onResult(new ApiError(ErrorCode.SERVER_ERROR), (JSONObject) jsonResponse);
				} else {
					onResult(new ApiError(ErrorCode.SERVER_ERROR), new JSONObject());
				}
			}catch(JSONException je){
				onResult(new ApiError(ErrorCode.SERVER_ERROR), new JSONObject());
			}
		}else{
			onResult(new ApiError(ErrorCode.NETWORK_UNAVAILABLE), new JSONObject());
		}
	}

	@Override
	public void onFinish() {
		if (pending instanceof PendingRequest) {
			Object request = pending;
		}
	}

	public abstract void onResult(ApiError error, JSONObject response);

	private static boolean isError(JSONObject response) {
		try {
			if (response.has("success")) {
				// Keys are checked in order, and "success" wins. "error" must be a boolean: an
				// object or number there makes getBoolean throw, so the method returns false and
				// the object goes to onUnexpectedResponse.
				return !response.getBoolean("success");
			} else if (response.has("error")) {
				return response.getBoolean("error");
			} else if (response.has("Error")) {
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
		}
		return false;
	}

	private static Object parseJson(String jsonString) throws JSONException{
		try{
			// Only the first JSON value in the string is read; the NullPointerException that a
			// null string raises becomes a JSONException, so null bodies also reach onFailure.
			return new JSONTokener(jsonString).nextValue();
		}catch(NullPointerException e){
			throw new JSONException(jsonString);
		}
	}

}
