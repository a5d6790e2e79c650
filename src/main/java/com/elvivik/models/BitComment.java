package com.elvivik.models;

import android.content.Context;

import com.alsarel.library.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one comment of a bit and sends the comment requests. A comment built without a context
 * can only be parsed.
 */
public class BitComment {

	public String id;
	public String subject;
	public Date created;
	public User user;
	public String audio;
	private Context mContext = null;

	public BitComment() {
	}

	public BitComment(Context ctx) {
		mContext = ctx;
	}

	/**
	 * audio is null when absent or JSON null; every other key is required. Returns this.
	 */
	public BitComment parseBitCommentFromJSON(JSONObject jsonBitComment) throws JSONException {
		id = jsonBitComment.getString("id");
		subject = jsonBitComment.getString("subject");
		created = DateUtils.parseDate(jsonBitComment.getString("created"));
		user = new User(mContext).parseUserFromJSON(jsonBitComment.getJSONObject("User"));
		audio = jsonBitComment.isNull("audio") ? null : jsonBitComment.getString("audio");
		return this;
	}

	/**
	 * @param bit_id : the ID for bit
	 * @return Json response from server
	 */
	public JSONObject getBitComments(String bit_id) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("bit_id", bit_id);
			json = con.connect("comments/get_comments");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @param bit_id and subject (the comment text)
	 * @return Json response from server
	 */
	public JSONObject addComment(String bit_id, String subject) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("bit_id", bit_id);
			con.AddParam("subject", subject);
			json = con.connect("comments/add_comment");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @param bit_id and audio_id (the data.id of Audio.uploadAudio)
	 * @return Json response from server
	 */
	public JSONObject addCommentAudio(String bit_id, String audio_id) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("bit_id", bit_id);
			con.AddParam("audio_id", audio_id);
			json = con.connect("comments/add_comment_audio");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @param comment_id : the ID for comment
	 * @return Json response from server
	 */
	public JSONObject deleteComment(String comment_id) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("comment_id", comment_id);
			json = con.connect("comments/delete_comment");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
}
