// Stand-in for the BeeFramework's model base (the framework is not served): posts form fields
// (files as multipart parts) on a background thread, then hands the JSON reply to the model and
// its listeners on the main thread. A reply that is not JSON reaches them as null.
package com.BeeFramework.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.external.androidquery.callback.AjaxStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel implements BusinessResponse {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	protected Context mContext;
	protected ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
	}

	public void addResponseListener(BusinessResponse listener) {
		if (!businessResponseArrayList.contains(listener)) {
			businessResponseArrayList.add(listener);
		}
	}

	/** Hands a reply on to every listener; a model that overrides it fills its fields first. */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseArrayList)) {
			listener.OnMessageResponse(url, jo, status);
		}
	}

	/** Posts params to url; a File value goes as a multipart part. */
	public void post(final String url, final Map<String, Object> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jo = null;
				AjaxStatus status;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					byte[] body = encode(params, conn);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					String text = in == null ? "" : new String(read(in), "UTF-8");
					status = new AjaxStatus(code, conn.getResponseMessage());
					try {
						jo = new JSONObject(text);
					} catch (JSONException e) {
						jo = null;
					}
				} catch (Exception e) {
					status = new AjaxStatus(-1, String.valueOf(e));
				}
				final JSONObject reply = jo;
				final AjaxStatus done = status;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						try {
							OnMessageResponse(url, reply, done);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}, "bee-request").start();
	}

	private static byte[] encode(Map<String, Object> params, HttpURLConnection conn) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean multipart = false;
		for (Object value : params.values()) {
			multipart |= value instanceof File;
		}
		if (!multipart) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			return form.toString().getBytes("UTF-8");
		}
		String boundary = "----bee" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"")
					.getBytes("UTF-8"));
			if (e.getValue() instanceof File) {
				File file = (File) e.getValue();
				out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				out.write(read(in));
			} else {
				out.write(("\r\n\r\n" + e.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
