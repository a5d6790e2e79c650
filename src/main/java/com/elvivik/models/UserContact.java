/*
 * Holds one address-book contact, fills its fields from a server JSON object, and sends a new
 * contact to the server through AlphaConnect. parseUserContactFromJSON overwrites the fields of
 * the instance it is called on and returns that same instance, so callers can construct and parse
 * in one expression. addUserContact does not read or change those fields; it only needs the
 * Context given at construction.
 */
package com.elvivik.models;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserContact {
	
	public String id;
	public String firstname;
	public String lastname;
	public String email;
	public String phone;
	public String flag_id;
	
	private Context mContext = null;
	
	public UserContact(Context ctx) {
		mContext = ctx;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFlag_id() {
		return flag_id;
	}

	public void setFlag_id(String flag_id) {
		this.flag_id = flag_id;
	}

	public String getFullName() {
		return firstname + " " + lastname;
	}
	
	public UserContact parseUserContactFromJSON(JSONObject jsonUserContact)throws JSONException
	{		
		
		// Each of these keys is required: getString throws JSONException when one is missing, and
		// fields assigned before the failure keep their new values.
		id=jsonUserContact.getString("id");
		firstname=jsonUserContact.getString("firstname");
		lastname=jsonUserContact.getString("lastname");
		email=jsonUserContact.getString("email");
		phone=jsonUserContact.getString("phone");
		
					
		// The flag value is re-read as text so its kind can be checked; only a JSON object sets
		// flag_id, and any other value leaves flag_id as it was (null on a fresh instance).
		Object jsonFlag = new JSONTokener(jsonUserContact.getString("flag")).nextValue();
		if(jsonFlag instanceof JSONObject)//you have a flag
		{
			flag_id=jsonUserContact.getJSONObject("flag").getString("id");
		}
		
		return this;		
	}
	
	/**
	 * @param prenom, nom, email, extention_phone and phone of the contact
	 * @return Json response from server
	 */
	public JSONObject addUserContact(String prenom, String nom, 
			String email, String extention_phone, String phone) {
		
		AlphaConnect con = new AlphaConnect(mContext);
		
		JSONObject json = null;
		try {
			con.AddParam("firstname", prenom);
			con.AddParam("lastname", nom);
			con.AddParam("email", email);
			// Extension and number are joined with no separator, so "+33" and "612345678" are sent
			// as "+33612345678".
			con.AddParam("phone", extention_phone+phone);//we send the full phone number here

			json = con.connect("contacts/add_contact");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null when adding a parameter throws UnsupportedEncodingException; otherwise whatever
		// connect returned.
		return json;
	}

}
