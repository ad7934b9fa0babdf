/*
 * Opens the camera once the preview surface exists and tries each preview frame as a QR code. On
 * the first read it calls getBook, which asks the server for the catalogue containing that book
 * ID. On success it saves the book's name and opens AddOrArrangeActivity with the result. The
 * decoded flag ties these steps together: it stops frame decoding while a lookup is pending and is
 * cleared again if the lookup fails.
 */
package com.cylelia.quyixian.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.activity.AddOrArrangeActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.info.ASInfo;
import com.cylelia.quyixian.info.AddSelectInfo;
import com.cylelia.quyixian.net.ShareUtils;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫：从相机预览帧中识别书的二维码（内容是书的ID），然后进入这本书的添加/整理界面
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * This is set on the first successful read, so later frames are ignored. A failed server
	 * answer or a network error clears it and scanning resumes.
	 */
	private boolean decoded = false;
	private ShareUtils su;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_main);
		su = new ShareUtils(this);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		// The camera is opened only in surfaceCreated, because the preview needs a ready surface
		// to draw on.
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open() opens the first back-facing camera.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The callback is set before preview starts, so every preview frame reaches
		// onPreviewFrame.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame arrives for a
			// released camera. camera is set to null so a second destroy does nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame is read as luminance over its full width and height. This relies on the
		// default preview format beginning with a width × height luminance plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// decode throws a ReaderException subclass for frames without a readable code, so most
			// frames end in the catch below.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			decoded = true;
			getBook(result.getText());
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
		}
	}

	/**
	 * 取扫到的书的书源，进入这本书的添加/整理界面
	 */
	private void getBook(final String bid) {
		// The URL combines the saved http_url prefix, the saved token, action add_selcls and the
		// scanned text as bid.
		String url = su.getString("http_url", "") + "token=" + su.getString("token", "") + "&action=add_selcls&bid="
				+ bid;
		MainActivity.mQueue.add(new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// When State is not "true", decoded is cleared so the next frames are tried
					// again, and Info is shown.
					if (!"true".equals(response.getString("State"))) {
						decoded = false;
						Toast.makeText(getApplication(), response.getString("Info"), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				AddSelectInfo asInfo = new Gson().fromJson(response.toString(), AddSelectInfo.class);
				for (ASInfo book : asInfo.getInfo()) {
					// Book IDs are compared as strings. The last book whose ID equals the scanned
					// text has its name saved under "bookname".
					if (bid.equals(book.getID() + "")) {
						su.saveString("bookname", book.getName());
					}
				}
				Intent intent = new Intent(MipcaActivityCapture.this, AddOrArrangeActivity.class);
				Bundle bundle = new Bundle();
				// The scanned text must be a decimal integer, because parseInt runs on it here.
				bundle.putInt("bid", Integer.parseInt(bid));
				bundle.putString("flag", "true");
				bundle.putString("action", "sweep");
				// AddSelectInfo travels as a Serializable, so it and its ASInfo entries must stay
				// serializable.
				bundle.putSerializable("AddSelectInfo_data", asInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing this screen means Back from the next screen does not return to the
				// scanner.
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				decoded = false;
				Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		}));
	}
}
