/*
 * Fetches one page of notifications through User.requiredNotification, stores each one and its
 * extra fields through AccessModel, and returns them as Notification objects. The constructor
 * fixes page and limit and query sends them. getData walks the "data" array and, for each item,
 * writes the database row, then the extras, then adds the object to the list.
 */
package com.alsarel.json;

import android.content.Context;
import android.util.Log;

import com.alsarel.object.ImageAlpha;
import com.alsarel.object.Notification;
import com.alsarel.storage.AccessModel;
import com.elvivik.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonNotification {
	private static final String TAG_MAIN = "data";
	private static final String TAG_EXTRA = "notification_extra";

	private JSONObject jObj = null;
	private JSONArray node = null;
	private AccessModel am;
	private ImageAlpha ip;

	private String page;
	private String limit;

	private Context context;

	public JsonNotification(Context context, String page, String limit) {
		this.context = context;
		this.page = page;
		this.limit = limit;
		this.am = new AccessModel(this.context);
		this.ip = new ImageAlpha(this.context);
	}

	private JSONObject query() {
		User userprofile = new User(this.context);
		return userprofile.requiredNotification(this.page, this.limit);
	}

	public ArrayList<Notification> getData() {
		this.jObj = this.query();
		// The list comes back empty when the reply is null or success is false, and null when any
		// JSONException occurs.
		ArrayList<Notification> notifi = new ArrayList<Notification>();
		if (this.jObj != null) {
			try {
				if (this.jObj.getBoolean("success")) {
					node = this.jObj.getJSONArray(TAG_MAIN);
					// Each pass handles one whole notification; a page whose "data" array is empty
					// gives an empty list.
					for (int x = 0; x < node.length(); x++) {
						JSONObject item_node = node.getJSONObject(x);
						// Each item is written to storage before its Notification object is built,
						// so a failure later in the same item, such as a missing
						// "notification_extra" array, leaves the row stored while getData returns
						// null.
						this.am.registerNotification(
								item_node.getJSONObject("notification")
										.getString("id"),
								item_node.getJSONObject("notification")
										.getString("text"),
								item_node.getJSONObject("notification")
										.getString("image"),
								item_node.getJSONObject("notification")
										.getString("url_link"),
								item_node.getJSONObject("notification")
										.getString("viewed"),
								item_node.getJSONObject("notification")
										.getString("date"),
								item_node.getJSONObject("notification")
										.getJSONObject("user_sender").getString(
												"user_id"),
								item_node.getJSONObject("notification")
										.getJSONObject("user_sender").getString(
												"user_name"),
								item_node.getJSONObject("notification")
										.getJSONObject("user_sender").getString(
												"url_link_to_user_profile"),
								item_node.getJSONObject("notification")
										.getJSONObject("user_sender").getString(
												"image"),
								item_node.getJSONObject("notification")
										.getJSONObject("notification_type")
										.getString("id"));
						
						// Read before the object is built, so an item without this array throws
						// before anything of it reaches the list.
						JSONArray extra = item_node.getJSONObject("notification").getJSONArray("notification_extra");
						
						Notification n = new Notification (
								item_node.getJSONObject("notification")
								  .getString("id"),
								  item_node.getJSONObject("notification")
								  .getString("text"),
								  item_node.getJSONObject("notification")
								  .getString("image"),
								  item_node.getJSONObject("notification")
								  .getString("url_link"),
								  item_node.getJSONObject("notification")
								  .getString("viewed"),
								  item_node.getJSONObject("notification")
								  .getString("date"),
								  item_node.getJSONObject("notification")
								  .getJSONObject("user_sender").getString(
								  	"user_id"),
								  item_node.getJSONObject("notification")
								  .getJSONObject("user_sender").getString(
								    "user_name"),
								    item_node.getJSONObject("notification")
										.getJSONObject("user_sender").getString(
												"url_link_to_user_profile"),
										item_node.getJSONObject("notification")
										.getJSONObject("user_sender").getString(
												"image"),
										item_node.getJSONObject("notification")
										.getJSONObject("notification_type")
										.getString("id")
								);
						
						// Each extra is stored under the notification's id as a field/value pair;
						// an empty array stores nothing for that notification.
						for (int j = 0; j<extra.length();j++ ) {
							JSONObject item_extra = extra.getJSONObject(j);

							this.am.registerExtra(item_node.getJSONObject("notification").getString("id"), item_extra.getString("field"), item_extra.getString("value"));
						}

						notifi.add(n);
					}
				}
			} catch (JSONException ex) {
				Log.e("AlsarelJsonNoti", ex.getMessage());
				// Items from earlier in the page have already been stored and stay stored; only
				// the returned list is discarded.
				notifi = null;
			}
		}
		return notifi;
	}
}
