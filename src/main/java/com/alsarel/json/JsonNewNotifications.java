/*
 * Fetches the number of unread notifications through User.requiredNewNotification; getData returns
 * that count, or -1 when there is no reply, success is false or the reply cannot be read, so a
 * real count of 0 stays distinct from failure.
 */
package com.alsarel.json;

import android.content.Context;
import android.util.Log;

import com.elvivik.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonNewNotifications {
	private JSONObject jObj = null;

	private Context context;

	public JsonNewNotifications(Context context) {
		this.context = context;
	}

	private JSONObject query() {
		User userprofile = new User(this.context);
		return userprofile.requiredNewNotification();
	}

	public int getData() {
		int res = -1;
		this.jObj = this.query();
		if (this.jObj != null) {
			try {
				if (this.jObj.getBoolean("success")) {
					res = Integer.valueOf(this.jObj.getString("count"));
				}
			} catch (JSONException ex) {
				Log.e("AlsarelJsonNoti", ex.getMessage());
			}
		}
		return res;
	}
}
