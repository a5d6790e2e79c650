/*
 * Downloads the country list through User.requiredCountry and replaces the locally stored
 * countries with it through AccessModel. getData returns 1 only when the reply had success true
 * and every item was stored, and -1 otherwise.
 */
package com.alsarel.json;

import android.content.Context;
import android.util.Log;

import com.alsarel.storage.AccessModel;
import com.elvivik.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCountries {
	private static final String TAG_MAIN = "data";

	private JSONObject jObj = null;
	private JSONArray node = null;
	private User userprofile = null;
	private AccessModel am;
	
	private Context context;
	
	public JsonCountries(Context context) {
		this.context = context;
		this.am = new AccessModel(this.context);
		this.userprofile = new User(this.context);
	}

	private JSONObject queryCountry() {
		return this.userprofile.requiredCountry();
	}
	
	public int getData() {
		int res = -1;
		this.jObj = this.queryCountry();
		if (this.jObj!=null) {
			try {
				if (this.jObj.getBoolean("success")) {
                    node = this.jObj.getJSONArray(TAG_MAIN);
                    // The old rows are removed before any new item is read, so a JSONException on
                    // item 3 of 10 leaves only items 0 to 2 stored while getData returns -1.
                    am.deleteCountry();
                    for (int x = 0; x < node.length(); x++) {
                    	JSONObject item_node = node.getJSONObject(x);
                	    am.registerCountry(
                	    		item_node.getString("id"),
                	    		item_node.getString("name")
                	    	);
                    }
                    res = 1;
				}
			} catch (JSONException ex) {
				Log.e("AlsarelJsonCountry",
						ex.getMessage());
			}
		}
		return res;
	}
}
