/*
 * Loads a user's profile through User.requiredProfileUsers and builds a MyProfile from the
 * "data"."User" object of the reply. When invited is 0 it also downloads the profile image through
 * ImageAlpha and, if no profile with that username is stored yet, writes the profile fields into
 * local storage through AccessModel. Any other invited value only builds the object. getData
 * returns null when there is no reply, success is false or any expected key is missing.
 */
package com.alsarel.json;

import android.content.Context;
import android.util.Log;

import com.alsarel.R;
import com.alsarel.object.ImageAlpha;
import com.alsarel.object.MyProfile;
import com.alsarel.storage.AccessModel;
import com.elvivik.models.User;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonProfileUsers {
	private JSONObject jObj = null;
	private AccessModel am;
	private ImageAlpha ip;

	/**
	 * Id of the user whose profile is requested; it is fixed at construction, so one instance
	 * always asks for the same profile.
	 */
	private String user_id;

	private Context context;

	public JsonProfileUsers(Context context, String user_id) {
		this.context = context;
		this.user_id = user_id;
		this.am = new AccessModel(this.context);
		this.ip = new ImageAlpha(this.context);
	}

	private JSONObject query() {
		User userprofile = new User(this.context);
		return userprofile.requiredProfileUsers(this.user_id);
	}

	/**
	 * invited selects the mode: 0 adds the image download and the local save, and any other value
	 * skips both.
	 */
	public MyProfile getData(int invited) {
		MyProfile myprofile = null;
		this.jObj = this.query();
		if (this.jObj != null) {
			try {
				if (this.jObj.getBoolean("success")) {
					if(invited==0){
					// The image is saved under the name from R.string.profile_image, and since the
					// download happens before the MyProfile is built, it still runs when a later
					// key is missing and getData returns null.
					String imagen_name = this.context
							.getString(R.string.profile_image);
					this.ip.download(this.jObj.getJSONObject("data")
							.getJSONObject("User").getString("profile_image"),
							imagen_name);
					}
					// The three flags stay false when the reply has no "friendship" object; when
					// it has one, all three keys must be present or a JSONException ends the call
					// with null.
					Boolean friendship_is_my_friend = false;
					Boolean friendship_is_my_follower = false;
					Boolean friendship_i_am_following = false;
					// has() guards only the friendship object; "statistics" and its six groups are
					// read without a check, so a reply lacking any of them returns null.
					if(this.jObj.getJSONObject("data").getJSONObject("User").has("friendship")){
						friendship_is_my_friend = this.jObj.getJSONObject("data")
								.getJSONObject("User").getJSONObject("friendship")
								.getBoolean("is_my_friend");
						friendship_is_my_follower = this.jObj.getJSONObject("data")
								.getJSONObject("User").getJSONObject("friendship")
								.getBoolean("is_my_follower");
						friendship_i_am_following = this.jObj.getJSONObject("data")
								.getJSONObject("User").getJSONObject("friendship")
								.getBoolean("i_am_following");
					}
					// The arguments are positional, so each empty string and each value must keep
					// its place in the MyProfile constructor; the birth fields go in year, month,
					// day order and the statistics in all/last_month pairs for journals, bits,
					// dreams, friends, followers and followings.
					myprofile = new MyProfile(
							1,
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("username"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("firstname"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("lastname"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User")
									.getString("birth_year"),
							"",
							this.jObj.getJSONObject("data")
									.getJSONObject("User")
									.getString("birth_month"),
							"",
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("birth_day"),
							"",
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("sex"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("sex_viewer_id"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("email"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("email_viewer_id"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("about_me"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("about_me_viewer_id"),
							"",
							"",
							"",
							"", 
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getString("profile_image"),
							"",
							"",
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("journals").getString("all"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("journals").getString("last_month"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("bits").getString("all"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("bits").getString("last_month"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("dreams").getString("all"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("dreams").getString("last_month"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("friends").getString("all"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("friends").getString("last_month"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("followers").getString("all"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("followers").getString("last_month"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("followings").getString("all"),
							this.jObj.getJSONObject("data")
									.getJSONObject("User").getJSONObject("statistics").getJSONObject("followings").getString("last_month"),
											friendship_is_my_friend,
											friendship_is_my_follower,
											friendship_i_am_following);
					if(invited==0){
						// The local copy is written only once per username: if checkExistProfile
						// finds it, nothing is saved even when the server values have changed.
						if(!this.am.checkExistProfile(this.jObj.getJSONObject("data").getJSONObject("User").getString("username"))){
							ArrayList<NameValuePair> array = new ArrayList<NameValuePair>();

							@SuppressWarnings("unchecked")
							Iterator <String> keys = this.jObj.getJSONObject("data").getJSONObject("User").keys();
							while( keys.hasNext() ) {
							     String key = keys.next();
							     if (!key.equals("friendship")) {
							     if (key.equals("statistics")) {
							     	 // Each pair name joins group and period, so
							     	 // statistics.journals.all is stored as
							     	 // statistics_journals_all.
							     	 array.add(new BasicNameValuePair("statistics_journals_all",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"journals").getString("all")));
							     	 array.add(new BasicNameValuePair("statistics_journals_last_month",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"journals").getString("last_month")));
							     	 array.add(new BasicNameValuePair("statistics_bits_all",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"bits").getString("all")));
							     	 array.add(new BasicNameValuePair("statistics_bits_last_month",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"bits").getString("last_month")));
							     	 array.add(new BasicNameValuePair("statistics_dreams_all",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"dreams").getString("all")));
							     	 array.add(new BasicNameValuePair("statistics_dreams_last_month",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"dreams").getString("last_month")));
							     	 array.add(new BasicNameValuePair("statistics_friends_all",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"friends").getString("all")));
							     	 array.add(new BasicNameValuePair("statistics_friends_last_month",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"friends").getString("last_month")));
							     	 array.add(new BasicNameValuePair("statistics_followers_all",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"followers").getString("all")));
							     	 array.add(new BasicNameValuePair("statistics_followers_last_month",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"followers").getString("last_month")));
							     	 array.add(new BasicNameValuePair("statistics_followings_all",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"followings").getString("all")));
							     	 array.add(new BasicNameValuePair("statistics_followings_last_month",this.jObj.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject(
												"followings").getString("last_month")));
							     }
							     else if (key.equals("client_ip")||key.equals("language_id")||key.equals("id")||
							     		 key.equals("role")||key.equals("created")||key.equals("client_id")||
							     		 key.equals("notification_setting")||key.equals("modified")||key.equals("facebook_id")||
							     		 key.equals("status")||key.equals("picture")||key.equals("birth_city_name")||
							     		 key.equals("birth_state_name")||key.equals("birth_country_name")||key.equals("date_last_login")){
							     }
							     else {
										// Any other key is stored with getString, so its value is
										// saved in string form.
										array.add(new BasicNameValuePair(key, this.jObj
											.getJSONObject("data").getJSONObject("User").getString(key)));
									}
							     }
							}
							// The stored profile is removed only after the pair list is complete,
							// so a JSONException while collecting the pairs leaves the earlier
							// profile in storage.
							this.am.deleteProfile();
							this.am.registerProfile(array);
						}
					} 
				} else {
					// The Log.i tags return1, return2 and return3 tell which of the three null
					// paths was taken.
					Log.i("return1", "null");
					myprofile = null;
				}
			} catch (JSONException ex) {
				Log.i("return2", "null");
				Log.e("AlsarelJsonNoti", ex.getMessage());
				myprofile = null;
			}
		} else {
			Log.i("return3", "null");
			myprofile = null;
		}

		return myprofile;
	}

}
