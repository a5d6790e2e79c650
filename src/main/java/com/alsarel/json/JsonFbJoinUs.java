/*
 * Registers a new account from Facebook profile values already stored in AppPreferences, then
 * saves the returned session and user fields back into the same preferences. query reads the five
 * stored values, parameters turns them into the form fields sent through User.joinUs, and getData
 * reports 1 on success and -1 otherwise.
 */
package com.alsarel.json;

import android.content.Context;
import android.util.Log;

import com.alsarel.R;
import com.alsarel.storage.AppPreferences;
import com.elvivik.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFbJoinUs {

	private JSONObject jObj = null;
	private AppPreferences preferences;
	
	private Context context;
	
	public JsonFbJoinUs(Context context) {
		this.context = context;
		this.preferences = new AppPreferences(this.context);
	}
	
	/**
	 * The stored values are read afresh on each call, so they must be saved before getData runs.
	 */
	private JSONObject query() {
		User userprofile = new User(this.context);
		return userprofile.joinUs(this.parameters(
			this.preferences.getValue(this.context.getString(R.string.ufb_fname)),
			this.preferences.getValue(this.context.getString(R.string.ufb_lname)),
			this.preferences.getValue(this.context.getString(R.string.ufb_email)),
			this.preferences.getValue(this.context.getString(R.string.ufb_birthday)),
			this.preferences.getValue(this.context.getString(R.string.ufb_id))
		));
	}
	
	public int getData() {
		int res = -1;
		try {
			// Only the ArrayIndexOutOfBoundsException from splitting the birthday is caught here;
			// the date is not checked in any other way.
			this.jObj = this.query();
		} catch (ArrayIndexOutOfBoundsException ex) {
			// A birthday without month, day and year sends no request.
			return res;
		}
		if (this.jObj!=null) {
			try {
				if( this.jObj.getBoolean("success")){
					// Keys are saved in order, so a missing later key leaves the earlier ones in
					// preferences while the result is -1. The unread count is not among the saved
					// values.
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
					res = 1;
				}
			} catch (JSONException ex) {
				Log.e("AlsarelJsonJoinUs",
						ex.getMessage());
			}
		}
		return res;
		
	}
	
	/**
	 * Builds eleven pairs in a fixed order: username, firstname, lastname, email, password, the
	 * three birth fields, sex, waiver and facebook_id.
	 */
	private ArrayList<NameValuePair> parameters(String ufbfname, String ufblname, String ufbemail, String ufbbrith, String ufbid) {
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The first name is sent both as username and as firstname.
		parameters.add(new BasicNameValuePair(
			"username", 
			ufbfname
		));
		parameters.add(new BasicNameValuePair(
			"firstname", 
			ufbfname
		));
		parameters.add(new BasicNameValuePair(
			"lastname", 
			ufblname
		));
		parameters.add(new BasicNameValuePair(
			"email", 
			ufbemail
		));
		parameters.add(new BasicNameValuePair(
			"password", 
			""
		));
		
		// The birthday must have at least three "/"-separated parts in month/day/year order.
		// "07/14/1990" gives birth_month 07, birth_day 14, birth_year 1990. Fewer parts throw
		// ArrayIndexOutOfBoundsException, on which getData returns -1.
		String [] array = ufbbrith.split("/");
		// The split parts are read as month/day/year, but the pairs are added in day, month, year
		// order.
		parameters.add(new BasicNameValuePair(
			"birth_day", 
			array[1].toString()
		));
		parameters.add(new BasicNameValuePair(
			"birth_month", 
			array[0].toString()
		));
		parameters.add(new BasicNameValuePair(
			"birth_year", 
			array[2].toString()
		));
		parameters.add(new BasicNameValuePair(
			"sex", 
			"o"
		));
		parameters.add(new BasicNameValuePair(
			"waiver", 
			"Y"
		));
		parameters.add(new BasicNameValuePair(
			"facebook_id", 
			ufbid
		));
		
		return parameters;
	}
	
}
