/*
 * A Volley request that always POSTs form parameters and parses the reply body as one JSON object.
 * getParams supplies the body, parseNetworkResponse turns the bytes into a JSONObject, and
 * deliverResponse hands that object to the listener. The shared queue in MainActivity.mQueue
 * carries these requests.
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

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends Request<JSONObject> {
	private Map<String, String> mMap;
	private Response.Listener<JSONObject> mListener;

	/**
	 * Always POST; Volley sends the map returned by getParams as the form-encoded request body.
	 */
	public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// This map becomes the form body. A null map makes Volley send no body.
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		Response<JSONObject> result = null;
		try {
			// The charset comes from the Content-Type header; when the header names none, Volley's
			// parseCharset falls back to ISO-8859-1.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Charset and JSON failures become a ParseError, which reaches the error listener
			// instead of the listener.
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Volley calls this only for a successful parse.
		mListener.onResponse(response);
	}
}
