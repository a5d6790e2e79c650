package com.elvivik.models;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Uploads a recorded audio file; the reply's data.id is then attached to a comment.
 */
public class Audio {

	private Context mContext = null;

	public Audio(Context ctx) {
		mContext = ctx;
	}

	/**
	 * @param file_path : the local audio file
	 * @return Json response from server
	 */
	public JSONObject uploadAudio(String file_path) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddFile("file", file_path);
			json = con.connect("audios/upload");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
}
