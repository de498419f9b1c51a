/*
 * Delivers HTTP outcomes to overridable callbacks, on the creating thread's Looper when there is
 * one. handleResponse and the post methods build a Message with code 0 for success, 1 for failure,
 * 2 for start and 3 for finish. deliverMessage either queues it on the Handler or dispatches it at
 * once on the calling thread. dispatchMessage unpacks the payload and calls onSuccess, onFailure
 * or onFinish; start has no callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class ResponseHandler {
	private Handler handler;

	/**
	 * Create this on a thread with a Looper, such as the main thread, to get callbacks there;
	 * otherwise they run on whichever thread posts them.
	 */
	public ResponseHandler() {
		// set up a new Handler if we're able to
		// needed for calling back to UI thread
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				@Override
				public final void handleMessage(Message msg) {
					ResponseHandler.this.dispatchMessage(msg);
				}
			};
		}
	}

	protected final void postFailure(Throwable e, String responseBody, RequestParams requestParams) {
		// The array order must match the unpacking in case 1; requestParams is carried but not
		// passed to onFailure.
		deliverMessage(obtainMessage(1, new Object[] { e, responseBody, requestParams }));
	}

	protected final void postStart() {
		deliverMessage(obtainMessage(2, null));
	}

	protected final void postFinish() {
		deliverMessage(obtainMessage(3, null));
	}

	protected final void dispatchMessage(Message msg) {
		Object[] response;

		switch (msg.what) {
		case 0:
			onSuccess((String) msg.obj);
			break;
		case 1:
			response = (Object[]) msg.obj;
			onFailure(((Throwable) response[0]), (String) response[1]);
			break;
		case 2:
			break;
		case 3:
			onFinish();
			break;
		default:
			break;
		}
	}

	private void deliverMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			dispatchMessage(msg);
		}
	}

	private Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			msg = new Message();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	final void handleResponse(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity entity = null;
			HttpEntity received = response.getEntity();
			if (received != null) {
				// Copies the content into memory before it is turned into a string.
				entity = new BufferedHttpEntity(received);
			}
			// A response with no entity leaves entity null, which EntityUtils.toString rejects;
			// the catch then posts a failure with a null body, which JsonResponseHandler reports
			// as NETWORK_UNAVAILABLE.
			responseBody = EntityUtils.toString(entity);
		} catch(Exception e){
			postFailure(e, null, null);
			return;
		}

		// Status 300 or more, e.g. 404, becomes an HttpResponseException together with the body;
		// anything lower counts as success.
		if(status.getStatusCode()>=300){
			postFailure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody, null);
		} else {
			deliverMessage(obtainMessage(0, responseBody));
		}
	}


	public void onFinish(){

	}

	public void onSuccess(String responseBody){

	}

	public void onFailure(Throwable error, String responseBody ){

	}
}
