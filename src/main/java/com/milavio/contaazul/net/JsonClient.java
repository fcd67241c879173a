/*
 * Sends a request through HttpManager, reads the whole response body as UTF-8 text, and parses it
 * as a JSON object or array. A JSON or I/O failure prints its stack trace and yields null, so
 * callers check for null.
 */
package com.milavio.contaazul.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a request and parses its body as JSON; null when the call or the parse fails.
 */
public class JsonClient {

	public static JSONObject getJsonObject(HttpUriRequest request) {
		try {
			return new JSONObject(getBody(request));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JSONArray getJsonArray(HttpUriRequest request) {
		try {
			return new JSONArray(getBody(request));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getBody(HttpUriRequest request) throws IOException {
		HttpEntity entity = HttpManager.execute(request).getEntity();
		// A response without an entity gives the empty string. Parsing that throws JSONException,
		// so the caller receives null.
		if (entity == null)
			return "";
		InputStream is = entity.getContent();
		String body = convertStreamToString(is);
		// Closing the content stream after reading releases the pooled connection for other
		// requests.
		is.close();
		return body;
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, then decodes all the bytes at
	 * once. A UTF-8 character split between two chunks is therefore still decoded whole.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1)
			bos.write(buffer, 0, n);
		return bos.toString("UTF-8");
	}
}
