/*
 * Wraps an HttpResponse and turns its body into a JSONArray only when asked, folding both read and
 * parse failures into ResponseException.
 */
package com.melvetro.gc.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

/**
 * HTTP应答，按需把内容读成文本或JSON
 */
public class Response {
	private HttpResponse mResponse;

	public Response(HttpResponse response) {
		mResponse = response;
	}

	/**
	 * 应答内容解析为JSON数组
	 */
	public JSONArray asJSONArray() throws ResponseException {
		String body = null;
		try {
			HttpEntity entity = mResponse.getEntity();
			// A missing entity becomes an empty string. That string fails JSON parsing and is
			// reported as not a JSON array.
			body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			return new JSONArray(body);
		} catch (IOException e) {
			throw new ResponseException("read failed", e);
		} catch (JSONException e) {
			// The message includes the body text that failed to parse.
			throw new ResponseException("not a JSON array: " + body, e);
		}
	}
}
