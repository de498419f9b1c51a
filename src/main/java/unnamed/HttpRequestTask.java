/*
 * Runs one prepared HttpURLConnection off the main thread and reports the outcome to the request's
 * handler. performRequest, called from doInBackground, writes the body if output was enabled and
 * reads the response, or the error stream on failure. It always disconnects, and it keeps the
 * bytes and any throwable in fields. onPostExecute then turns these into onSuccess or onFailure
 * with a status code and headers.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpRequestTask extends AsyncTask {
    private static final String logTag = "HttpRequestTask";
    private HttpURLConnection connection;
    private HttpRequestParams params;
    /**
     * Filled from the input stream, or from the error stream after a failure; it stays null when
     * neither gave a stream.
     */
    private byte[] responseBody;
    /**
     * The throwable caught during the request; it reaches the handler only when no body was read.
     */
    private Throwable error;

    public HttpRequestTask(HttpURLConnection connection, HttpRequestParams requestParams) {
        if(connection == null || requestParams == null) {
            return;
        }

        this.connection = connection;
        this.params = requestParams;
    }

    @Override
    protected Void doInBackground(Object[] params) {
        return performRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        HttpResponseHandler handler = this.params.getHandler();
        new StringBuilder("onPostExecute result=").append(result).append(", handler=").append(handler)
                .append(", exception=").append(this.error).append(", response=").append(this.responseBody);
        if (handler != null) {
            // Any body, even one from the error stream, means a response arrived. Codes below 300
            // count as success, for example 204, and 300 or above go to onFailure with the body
            // and a null error.
            if (this.responseBody != null) {
                try {
                    int code = this.connection.getResponseCode();
                    if (300 > code) {
                        handler.onSuccess(code, toHeaders(this.connection.getHeaderFields()), this.responseBody);
                    } else {
                        handler.onFailure(code, toHeaders(this.connection.getHeaderFields()), this.responseBody, null);
                    }
                } catch (Exception e) {
                }
            } else {
                // With no body, the code stays 0 if it cannot be read. The request's own headers
                // are passed back in place of response headers.
                int code = 0;
                try {
                    code = this.connection.getResponseCode();
                } catch (IOException e) {
                }
                handler.onFailure(code, this.params.getHeaders(), null, this.error);
            }
        }
    }

    private Void performRequest() {
        this.error = null;

        try {
            byte[] content = this.params.getBody();

            // Output is enabled only by openConnection, and only for a POST or PUT with a
            // non-empty body.
            if (this.connection.getDoOutput() && content != null && content.length != 0) {
                OutputStream out = this.connection.getOutputStream();
                out.write(content);
                out.flush();
                out.close();
            }

            // getInputStream throws for error statuses such as 404, which sends control to the
            // catch block and its error-stream read.
            this.responseBody = readStream(this.connection.getInputStream());
        } catch (Throwable th) {
            this.error = th;
            // on failure the response body, if any, is read from the error stream
            try {
                this.responseBody = readStream(this.connection.getErrorStream());
                new StringBuilder("ResponseCode ").append(this.connection.getResponseCode());
            } catch (IOException e) {
            }
        } finally {
            // Runs on success and failure alike, after any body has been copied into memory.
            this.connection.disconnect();
        }
        return null;
    }

    /**
     * Flattens the multi-valued header map into one ResponseHeader per value, so two Set-Cookie
     * values give two entries; HttpURLConnection lists its status line under a null key.
     */
    private static ResponseHeader[] toHeaders(Map<String, List<String>> headerFields) {
        List<ResponseHeader> headers = new ArrayList<ResponseHeader>();
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            String key = entry.getKey();
            for (String value : entry.getValue()) {
                headers.add(new ResponseHeader(key, value));
            }
        }
        return headers.toArray(new ResponseHeader[]{});
    }

    /**
     * Copies the whole stream into a byte array in chunks of up to 1024 bytes. It returns null for
     * a null stream, which getErrorStream gives when there is no error body.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        byte[] result = null;

        if (inputStream == null) {
            return result;
        }

        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, len);
        }
        bis.close();
        result = bos.toByteArray();

        return result;
    }
}
