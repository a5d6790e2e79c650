package com.elvivik.models;

import android.content.Context;

import com.alsarel.R;
import com.alsarel.library.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one bit with its author and link preview, and sends the bit requests, each through a new
 * AlphaConnect built on the stored context.
 */
public class Bit {

	public String id;
	public User user;
	public Date modified;
	public Date created;
	public int sharing_level;
	public String title;
	public String cover;
	public String slug;
	public int count_visits;
	public int count_comments;
	public String bit_content_type;
	public String bit_content_file_url_download;
	public String bit_content_file_url_download_converted;
	public String bit_content_file_size_readable;
	public String bit_content_file_extension;
	public ExtractUrl extract_url;
	private Context mContext = null;

	public Bit(Context ctx) {
		mContext = ctx;
	}

	/**
	 * slug and bit_content_type are null when absent or JSON null; extract_url is null when
	 * "ExtractUrl" is. Every other key is required. Returns this.
	 */
	public Bit parseBitFromJSON(JSONObject jsonBit) throws JSONException {
		id = jsonBit.getString("id");
		user = new User(mContext).parseUserFromJSON(jsonBit.getJSONObject("User"));
		modified = DateUtils.parseDate(jsonBit.getString("modified"));
		created = DateUtils.parseDate(jsonBit.getString("created"));
		sharing_level = jsonBit.getInt("sharing_level");
		title = jsonBit.getString("title");
		cover = jsonBit.getString("cover");
		slug = jsonBit.isNull("slug") ? null : jsonBit.getString("slug");
		count_visits = jsonBit.getInt("count_visits");
		count_comments = jsonBit.getInt("count_comments");
		bit_content_type = jsonBit.isNull("bit_content_type") ? null : jsonBit.getString("bit_content_type");
		bit_content_file_url_download = jsonBit.getString("bit_content_file_url_download");
		bit_content_file_url_download_converted = jsonBit.getString("bit_content_file_url_download_converted");
		bit_content_file_size_readable = jsonBit.getString("bit_content_file_size_readable");
		bit_content_file_extension = jsonBit.getString("bit_content_file_extension");
		extract_url = jsonBit.isNull("ExtractUrl") ? null : new ExtractUrl().parseExtractUrlFromJSON(jsonBit.getJSONObject("ExtractUrl"));
		return this;
	}

	/**
	 * @param page and limit of the first page of the discover feed
	 * @return Json response from server
	 */
	public JSONObject getBitsForDiscover(int page, int limit) {
		return getBitsForDiscover(page, limit, null);
	}

	/**
	 * @param page, limit and date_query (the "date_query_page_1" of page 1; null is not sent)
	 * @return Json response from server
	 */
	public JSONObject getBitsForDiscover(int page, int limit, String date_query) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("page", String.valueOf(page));
			con.AddParam("limit", String.valueOf(limit));
			con.AddParam("date_query", date_query);
			json = con.connect("bits/discover");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Never returns null: BitsFragment reads the reply outside any catch, so a failed request
	 * gives {success:false, message}.
	 * @param date_query : the bits newer than this are returned
	 * @return Json response from server
	 */
	public JSONObject getBitsForDiscoverNews(String date_query) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("date_query", date_query);
			json = con.connect("bits/discover_news");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (json == null) {
			HashMap<String, Object> failure = new HashMap<String, Object>();
			failure.put("success", false);
			failure.put("message", mContext.getString(R.string.jfb_error));
			json = new JSONObject(failure);
		}
		return json;
	}

	/**
	 * @param user_id, page and limit of the first page of the user's bits
	 * @return Json response from server
	 */
	public JSONObject getMyBits(String user_id, int page, int limit) {
		return getMyBits(user_id, page, limit, null);
	}

	/**
	 * @param user_id, page, limit and date_query (null is not sent)
	 * @return Json response from server
	 */
	public JSONObject getMyBits(String user_id, int page, int limit, String date_query) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("user_id", user_id);
			con.AddParam("page", String.valueOf(page));
			con.AddParam("limit", String.valueOf(limit));
			con.AddParam("date_query", date_query);
			json = con.connect("bits/user_bits");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @param bit_id : the ID for bit
	 * @return Json response from server
	 */
	public JSONObject getBitView(String bit_id) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("bit_id", bit_id);
			json = con.connect("bits/view");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Publishes a bit without a file.
	 * @return Json response from server
	 */
	public JSONObject publishBit(String title, int sharing_level, ArrayList<String> viewerIds,
			ArrayList<String> emails, ArrayList<String> sms) {
		return publishBit(title, sharing_level, viewerIds, emails, sms, 0, null);
	}

	/**
	 * @param content_type : 0 sends no file; 1 image, 2 video, 3 document or 4 audio sends
	 * content_file_path as "file"
	 * @return Json response from server
	 */
	public JSONObject publishBit(String title, int sharing_level, ArrayList<String> viewerIds,
			ArrayList<String> emails, ArrayList<String> sms, int content_type, String content_file_path) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("title", title);
			con.AddParam("sharing_level", String.valueOf(sharing_level));
			for (String viewer_id : viewerIds) {
				con.AddParam("viewer_ids[]", viewer_id);
			}
			for (String email : emails) {
				con.AddParam("emails[]", email);
			}
			for (String number : sms) {
				con.AddParam("sms[]", number);
			}
			if (content_type != 0) {
				con.AddParam("content_type", String.valueOf(content_type));
				con.AddFile("file", content_file_path);
			}
			json = con.connect("bits/publish");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @param bit_id : the bit to share again, title : the new title
	 * @return Json response from server
	 */
	public JSONObject publishReBit(String bit_id, String title) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("bit_id", bit_id);
			con.AddParam("title", title);
			json = con.connect("bits/rebit");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
}
