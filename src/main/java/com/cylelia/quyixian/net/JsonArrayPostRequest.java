/*
 * A Volley request that sends a POST with form parameters and delivers the reply parsed as a JSON
 * array. The constructor stores the listener and parameter map, and Volley reads the map through
 * getParams to build the body. It then calls parseNetworkResponse to decode the bytes, and
 * deliverResponse to hand the array to the listener. Charset or JSON failures become a ParseError
 * for the error listener.
 */
package com.cylelia.quyixian.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayPostRequest extends Request<JSONArray> {
	private Map<String, String> mMap;
	private Response.Listener<JSONArray> mListener;

	public JsonArrayPostRequest(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Map map) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(
			NetworkResponse response) {
		Response<JSONArray> result = null;
		try {
			// The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
			// when none is given.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The cache entry built from the response headers lets Volley serve this reply from
			// its cache later.
			result = Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failure kinds are wrapped the same way, so callers see only a ParseError.
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		mListener.onResponse(response);
	}
}
