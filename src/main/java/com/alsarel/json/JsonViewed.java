/*
 * Marks one notification as viewed through User.setViewedNotification and, on success, refreshes
 * the stored unread count. getData returns true only when the server confirmed the change.
 */
package com.alsarel.json;

import android.content.Context;
import android.util.Log;

import com.alsarel.R;
import com.alsarel.storage.AppPreferences;
import com.elvivik.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonViewed {
	private JSONObject jObj = null;
	private AppPreferences preferences;

	private Context context;

	public JsonViewed(Context context) {
		this.context = context;
		this.preferences = new AppPreferences(this.context);
	}

	private JSONObject query(String idnotification) {
		User userprofile = new User(this.context);
		return userprofile.setViewedNotification(idnotification);
	}

	public boolean getData(String idnotification) {
		boolean res = false;
		this.jObj = this.query(idnotification);
		if (this.jObj != null) {
			try {
				if (this.jObj.getBoolean("success")) {
					// A second request fetches the new count; if it fails, JsonNewNotifications
					// gives -1 and the string "-1" is saved as the unread count while getData
					// still returns true.
					JsonNewNotifications jnew = new JsonNewNotifications(
							this.context);
					this.preferences
							.saveValue(this.context
									.getString(R.string.count_unread), String
									.valueOf(jnew.getData()));
					res = true;
				}
			} catch (JSONException ex) {
				Log.e("AlsarelJsonNoti", ex.getMessage());
			}
		}
		return res;

	}
}
