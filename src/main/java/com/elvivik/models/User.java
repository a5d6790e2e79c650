package com.elvivik.models;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one user's profile fields and sends the user and notification requests, each through a new
 * AlphaConnect built on the stored context.
 */
public class User {
	
	public String id;
	public String viewer_id;
	public String username;
	public String firstname;
	public String lastname;
	public String picture;	
	public String email;
	public String mobile_number;
	private Context mContext = null;
	
	public User(Context ctx) {
		mContext = ctx;
	}

	public String getViewer_id() {
		return viewer_id;
	}

	public void setViewer_id(String viewer_id) {
		this.viewer_id = viewer_id;
	}

	/**
	 * A null name part is printed as "null" by string concatenation.
	 */
	public String getFullName(){		
		return firstname+" "+lastname;
	}
	
	/**
	 * The length must not be negative, or substring throws. The result can be two characters
	 * longer than the length because ".." is added after cutting. For example, "Jane Smithson" (13
	 * chars) with length 10 gives "Jane Smith.." (12 chars).
	 */
	public String getFullName(int length){
		String str_full_name=new String(firstname+" "+lastname);
		if(str_full_name.length()>length){
		  str_full_name = str_full_name.substring(0, length) +"..";
		}
		return str_full_name;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile_number() 
	{
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) 
	{
		this.mobile_number = mobile_number;
	}
	
	/**
	 * The keys id, username, firstname, lastname and picture are required, and a missing one
	 * throws JSONException. Fields already set before the throw keep their new values. Returns
	 * this so it can be chained after the constructor.
	 */
	public User parseUserFromJSON(JSONObject jsonUser)throws JSONException
	{		
		
		id=jsonUser.getString("id");
		username=jsonUser.getString("username");
		firstname=jsonUser.getString("firstname");
		lastname=jsonUser.getString("lastname");
		picture=jsonUser.getString("picture");
		// The optional keys are only read when present. When absent, the field keeps its previous
		// value and is not cleared.
		if(jsonUser.has("viewer_id")){
			viewer_id=jsonUser.getString("viewer_id");
		}
		if(jsonUser.has("email")){			
			email=jsonUser.getString("email");
		}
		if(jsonUser.has("mobile_number")){
			mobile_number=jsonUser.getString("mobile_number");
		}
		return this;		
	}


	/**
	 * @param username_email and password 
	 * @return Json response from server
	 */
	public JSONObject login(String username_email, String password) {
		// Each call builds its own connection, so parameters never carry over from one request to
		// another.
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {

			con.AddParam("username", username_email);
			con.AddParam("password", password);
			json = con.connect("users/login");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This is null when the UnsupportedEncodingException was caught. Otherwise it is whatever
		// connect returned. Every request method below follows this pattern.
		return json;
	}
	
	/**
	 * @param id_facebook : the Facebook ID for user
	 * @return Json response from server
	 */
	public JSONObject loginFacebook(String id_facebook) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {

			con.AddParam("facebook_id", id_facebook);
			json = con.connect("users/login_facebook");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param data contains the signup user informations 
	 * @return Json response from server
	 */
	public JSONObject joinUs(ArrayList<NameValuePair> data) {
		// Null data throws here. Empty data is only logged, and the request is still sent with no
		// parameters.
		if (data.isEmpty()){
			Log.e("Parameter data", "data is empty");
		}
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			// Every pair is passed to AddParam in list order.
			for (NameValuePair name_value_pair : data) {
				con.AddParam(name_value_pair.getName(),
						name_value_pair.getValue());
			}

			json = con.connect("users/signup_mobile");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param data contains the update user informations 
	 * @return Json response from server
	 */
	public JSONObject updateProfile(ArrayList<NameValuePair> data) {
		// Same contract as joinUs: null throws, and empty is logged but still sent.
		if (data.isEmpty()){
			Log.e("Parameter data", "data is empty");
		}
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			for (NameValuePair name_value_pair : data) {
				con.AddParam(name_value_pair.getName(),
						name_value_pair.getValue());
			}

			json = con.connect("users/save_profile_information");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param user_id : the ID for user
	 * @return Json response from server
	 */
	public JSONObject requiredProfileUsers(String user_id) {
		
		
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {

			// The ID becomes the last path segment, e.g. "users/get_user_info/42". addFriend,
			// follow and unfollow build their paths the same way.
			json = con.connect("users/get_user_info/"+user_id);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param Page : the page to fetch
	 * @param Limit : the number of notifications per page
	 * @return Json response from server
	 */
	public JSONObject requiredNotification(String Page, String Limit) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			// Page and limit are passed as strings and are not checked here.
			con.AddParam("page", Page);
			con.AddParam("limit",Limit);
			json = con.connect("notifications/view_all");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param id_notification : the ID for notification
	 * @return Json response from server
	 */
	public JSONObject setViewedNotification(String id_notification) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("notification_id", id_notification);
			json = con.connect("notifications/mark_as_viewed");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @return Json response from server
	 */
	public JSONObject requiredNewNotification() {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			json = con.connect("notifications/get_count_new_notifications");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @return Json response from server
	 */
	public JSONObject requiredCountry() {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			json = con.connect("search/get_countries");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param id_country : the ID for country
	 * @return Json response from server
	 */
	public JSONObject requiredRegion(String id_country) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("country_id", id_country);
			json = con.connect("search/get_regions");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param id_region : the ID for region
	 * @return Json response from server
	 */
	public JSONObject requiredCity(String id_region) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			con.AddParam("region_id", id_region);
			json = con.connect("search/get_cities");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param User_id : the ID for User
	 * @return Json response from server
	 */
	public JSONObject addFriend(String User_id) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			json = con.connect("friends/add_friend/"+User_id);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param User_id : the ID for User
	 * @return Json response from server
	 */
	public JSONObject follow(String User_id) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			json = con.connect("users/follow/"+User_id);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * @param User_id : the ID for User
	 * @return Json response from server
	 */
	public JSONObject unfollow(String User_id) {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			json = con.connect("users/unfollow/"+User_id);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
}
