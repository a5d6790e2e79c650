/*
 * Asks the server, through User.requiredCity, for the cities of one region and turns the JSON
 * reply into a list of name/id pairs. getData calls queryCity, then reads the "success" flag and
 * the "data" array of the reply. jObj and node only hold the last reply between calls.
 */
package com.alsarel.json;

import android.content.Context;
import android.util.Log;

import com.elvivik.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCity {
	private static final String TAG_MAIN = "data";

	private JSONObject jObj = null;
	private JSONArray node = null;
	private User userprofile = null;
	
	private Context context;
	
	public JsonCity(Context context) {
		this.context = context;
		this.userprofile = new User(this.context);
	}

	private JSONObject queryCity(String idregion) {
		return this.userprofile.requiredCity(idregion);
	}
	
	public ArrayList<NameValuePair> getData(String idregion) throws JSONException {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		this.jObj = this.queryCity(idregion);
		try {
			if (this.jObj!=null) {
				// The ("None","0") entry comes first whenever a reply arrives, so a reply with
				// success false still yields a one-entry list, while a null reply yields an empty
				// list.
				values.add(new BasicNameValuePair("None","0"));
				if (this.jObj.getBoolean("success")) {
                    node = this.jObj.getJSONArray(TAG_MAIN);
                    for (int x = 0; x < node.length(); x++) {
                    	JSONObject item_node = node.getJSONObject(x);
                	    
                	    values.add(new BasicNameValuePair(
                	    		item_node.getString("name"),
                	    		item_node.getString("id")
                	    	));
                    }
				}
			}
		} catch (JSONException ex) {
			// A malformed item ends the loop here, and the pairs added before it, "None" included,
			// are still returned.
			Log.e("AlsarelJsonCountry",
					ex.getMessage());
		}
		return values;
	}
}
