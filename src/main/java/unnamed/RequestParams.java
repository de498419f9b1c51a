/*
 * Collects what is needed to build one Apache HttpClient request: method, ordered query pairs,
 * headers, URL suffix and an optional body. buildRequest turns these into a GET, POST, PUT or
 * DELETE against a base URL and appends the pairs as a UTF-8 query string. Custom writeObject and
 * readObject carry the body's bytes and content type through Java serialization.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;

/**
 * Request parameters to be sent to the HTTP client
 */
public final class RequestParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked transient because the entity is written and read by hand in writeObject and
	 * readObject.
	 */
	private transient HttpEntity entity;

	private String method;
	private ArrayList<StringPair<String, String>> params = new ArrayList<StringPair<String, String>>();
	/**
	 * Keyed by header name, so adding the same name twice keeps the last value; iteration order is
	 * unspecified.
	 */
	private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<String, String>();
	private String urlSuffix = "";

	public final void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public final HttpEntity getEntity() {
		return entity;
	}

	public final String getUrlSuffix() {
		return urlSuffix;
	}

	public final void addParam(String key, String value) {
		params.add(new StringPair<String, String>(key, value));
	}

	/**
	 * Returns the live list, so a caller that adds to it changes the query buildRequest produces.
	 */
	public final ArrayList<StringPair<String, String>> getParams() {
		return params;
	}

	public final void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	public final String getMethod() {
		// An unset method reads as GET, which matches buildRequest's fallback.
		if (method == null) {
			return "GET";
		} else {
			return method;
		}
	}

	public final HttpUriRequest buildRequest(String baseUrl) {

		// step 1: build url
		StringBuffer url = new StringBuffer(baseUrl);
		url.append(urlSuffix);
		// Pairs go into the query even for POST and PUT, e.g. suffix "/x" with a=1 and b=2 gives
		// baseUrl + "/x?a=1&b=2".
		if (params != null && params.size() != 0) {
			url.append("?");
			try {
				url.append(encodeParams());
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Unsupported encoding used while encoding");
			}
		}
		HttpUriRequest request = null;
		// The comparison is case-sensitive, so "post" builds a GET.
		if ("POST".equals(method)) {
			request = withEntity(new HttpPost(url.toString()), entity);
		} else if ("PUT".equals(method)) {
			request = withEntity(new HttpPut(url.toString()), entity);
		} else if ("DELETE".equals(method)) {
			// DELETE carries no body even when an entity is set.
			request = new HttpDelete(url.toString());
		} else {
			request = new HttpGet(url.toString());
		}

		// step 2: add headers
		if (headers.size() > 0) {
			Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
			Map.Entry<String, String> header = null;
			while (it.hasNext()) {
				header = it.next();
				// setHeader replaces any header of the same name already on the request.
				request.setHeader(header.getKey(), header.getValue());
			}
		}

		return request;
	}

	private String encodeParams() throws UnsupportedEncodingException {
		StringBuilder encodedParams = new StringBuilder();

		for (StringPair<String, String> param : params) {
			encodedParams.append(URLEncoder.encode(param.name, "UTF-8"));
			encodedParams.append("=");
			// Spaces encode as "+", e.g. "a b" becomes "a+b".
			encodedParams.append(URLEncoder.encode(param.value, "UTF-8"));
			encodedParams.append("&");
		}

		// Remove trailing "&".
		encodedParams.deleteCharAt(encodedParams.length() - 1);

		return encodedParams.toString();
	}

	private static HttpEntityEnclosingRequestBase withEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
		if (entity != null) {
			request.setEntity(entity);
		}
		return request;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (entity != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Writes the body as a byte array, then its content type with writeUTF; null marks no
			// body. readObject must read these in the same order.
			entity.writeTo(baos);
			out.writeObject(baos.toByteArray());
			baos.close();
			out.writeUTF(entity.getContentType().getValue());
		} else {
			out.writeObject(null);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
		in.defaultReadObject();
		byte[] buffer = (byte[]) in.readObject();
		if (buffer != null) {
			// The body comes back as a BasicHttpEntity over the stored bytes, whose stream can be
			// consumed only once.
			entity = new BasicHttpEntity();
			((BasicHttpEntity)entity).setContentType(in.readUTF());
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			((BasicHttpEntity)entity).setContent(bais);
			// Closing a ByteArrayInputStream has no effect, so the entity can still read it.
			bais.close();
		}
	}
}
