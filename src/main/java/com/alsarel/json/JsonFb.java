/*
 * Logs in with a Facebook id through User.loginFacebook and, on success, copies the session and
 * the user fields of the reply into AppPreferences. getData returns 1 on success, 2 when the
 * server refuses the id with one of two known messages, and -1 for no reply, any other refusal or
 * a JSONException.
 */
package com.alsarel.json;

import android.content.Context;
import android.util.Log;

import com.alsarel.R;
import com.alsarel.storage.AppPreferences;
import com.elvivik.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFb {
	
	private JSONObject jObj = null;
	private String fbid;
	
	private AppPreferences preferences;
	
	private Context context;
	
	public JsonFb(Context context, String fbid) {
		this.context = context;
		this.fbid = fbid;
		this.preferences = new AppPreferences(this.context);
	}
	
	private JSONObject query(){
		User userprofile = new User(this.context);
		return userprofile.loginFacebook(this.fbid);
	}
	
	public int getData() {
		int res = -1;
		this.jObj = this.query();
		if (this.jObj!=null) {
			try {
				if( this.jObj.getBoolean("success")){
					// Values are saved one by one, so if a later key such as "notifications" is
					// missing, the keys saved before it stay in preferences while the result is
					// -1.
					this.preferences.saveValue(
							this.context.getString(R.string.session), 
							this.jObj.getString("session")
					);
					this.preferences.saveValue(
							this.context.getString(R.string.user_id), 
							this.jObj.getJSONObject("data").getJSONObject("User").getString("id")
					);
					this.preferences.saveValue(
							this.context.getString(R.string.user_name), 
							this.jObj.getJSONObject("data").getJSONObject("User").getString("username")
					);
					this.preferences.saveValue(
							this.context.getString(R.string.viewer_id), 
							this.jObj.getJSONObject("data").getJSONObject("User").getString("viewer_id")
					);
					this.preferences.saveValue(
							this.context.getString(R.string.all_friend_viewer_id), 
							this.jObj.getJSONObject("data").getJSONObject("User").getString("all_friends_viewer_id")
					);
					this.preferences.saveValue(
							this.context.getString(R.string.count_unread), 
							this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("notifications").getString("unread")
					);
					res = 1;
				} else if (this.jObj.getString("message").equals("The facebook_id not exist") ||
						   this.jObj.getString("message").equals("Login incorrect.")) {
					res = 2;
				}
			} catch (JSONException ex) {
				Log.e("AlsarelJsonFBLOG",
						ex.getMessage());
			}
		}
		return res;
		
	}
}
