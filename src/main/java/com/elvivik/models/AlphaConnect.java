package com.elvivik.models;

import android.content.Context;
import android.util.Log;

import com.alsarel.R;
import com.alsarel.storage.AppPreferences;
import com.elvivik.helpers.AlphaHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one POST request to R.string.site_name + path and parses the JSON reply. The params are
 * form-encoded, or sent as multipart/form-data once a file was added. The stored session is
 * always sent as "session".
 */
public class AlphaConnect {

	private static final String BOUNDARY = "AlphaConnectBoundary";
	private Context mContext;
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private ArrayList<String[]> files = new ArrayList<String[]>();

	public AlphaConnect(Context ctx) {
		mContext = ctx;
	}

	/**
	 * The same name may be added several times (lists such as "emails[]"). A null value is not sent.
	 */
	public void AddParam(String name, String value) {
		if (value != null) {
			params.add(new String[] { name, value });
		}
	}

	/**
	 * path is a local file; it is sent under name with its file name.
	 */
	public void AddFile(String name, String path) {
		files.add(new String[] { name, path });
	}

	/**
	 * Returns the reply as a JSONObject, or null when there is no reply, it is not a JSON object,
	 * or the connection fails.
	 */
	public JSONObject connect(String path) throws UnsupportedEncodingException {
		AddParam("session", new AppPreferences(mContext).getValue(mContext.getString(R.string.session)));
		StringBuilder form = new StringBuilder();
		for (String[] param : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(mContext.getString(R.string.site_name) + path).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			OutputStream out;
			if (files.isEmpty()) {
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				out = con.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
			} else {
				con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				out = con.getOutputStream();
				for (String[] param : params) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param[0]
							+ "\"\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
				}
				for (String[] file : files) {
					File f = new File(file[1]);
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file[0]
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(f);
					AlphaHelper.copyFile(in, out);
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			}
			out.close();

			// A failure status may still carry a JSON reply in the error stream.
			InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			AlphaHelper.copyFile(in, body);
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			Log.e("AlphaConnect", path + " " + e.toString());
		} catch (JSONException e) {
			Log.e("AlphaConnect", path + " " + e.toString());
		}
		return null;
	}
}
