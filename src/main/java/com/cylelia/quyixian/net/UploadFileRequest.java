/*
 * Volley request that sends one file and optional text fields as a multipart POST and delivers the
 * decoded response body as a String. The constructor builds the whole multipart entity once.
 * Volley then reads that entity's content type through getBodyContentType and its bytes through
 * getBody, so both describe the same boundary. parseNetworkResponse decodes the reply with the
 * charset named in its headers, and deliverResponse passes the text to the listener.
 */
package com.cylelia.quyixian.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * POSTs the file as the multipart/form-data part "file", with each of params (when given) as a
 * text part, and hands the response body on as a String.
 */
public class UploadFileRequest extends Request<String> {
	private Response.Listener<String> mListener;
	private HttpEntity mEntity;

	public UploadFileRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, File file, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.addBinaryBody("file", file);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addTextBody(entry.getKey(), entry.getValue(),
						ContentType.create("text/plain", "UTF-8"));
			}
		}
		mEntity = builder.build();
	}

	@Override
	public String getBodyContentType() {
		// The content type carries the multipart boundary, which must match the one getBody
		// writes, so it is read from the same entity.
		return mEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			mEntity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("UploadFileRequest: %s", e.toString());
		}
		// When writing fails, the error is only logged, and whatever bytes were written before the
		// failure are sent.
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
