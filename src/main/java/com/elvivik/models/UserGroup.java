/*
 * Holds one selectable entry of the user's groups, friends and contacts, with checkbox flags, and
 * builds its lists from the JSON the server returns. parseUserGroupFromJSON looks at the optional
 * "Groups", "Friends" and "Contacts" keys in that order, parsing each array element into a Group,
 * User or UserContact created with this object's Context. type records the kind of the last
 * section that held an array. getAllMyGroupsAndFriends only fetches the JSON; turning it into
 * entries is left to the parser.
 */
package com.elvivik.models;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserGroup 
{
	
	private Context mContext = null;
	
	public Integer id;
	public String type;
	public String viewer_id;
	
	public UserContact contact;
	public User friend;
	public Group group;
	
	/**
	 * These lists stay null until the parser finds an array under the matching key, so readers
	 * must check for null.
	 */
	public ArrayList<UserContact> contacts;
	public ArrayList<User> friends;
	public ArrayList<Group> groups;
	
	/**
	 * All three selection flags start false; the constructor sets checked to false again.
	 */
	public Boolean checked=false;
	public Boolean checked_sms=false;
	public Boolean checked_email=false;

	public UserGroup(Context ctx) 
	{
		id=null;
		type=null;
		viewer_id=null;
		mContext = ctx;
		checked=false;
	}
	
	public Integer getId() 
	{
		return id;
	}

	public void setId(Integer id) 
	{
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getViewer_id() {
		return viewer_id;
	}

	public void setViewer_id(String viewer_id) {
		this.viewer_id = viewer_id;
	}

	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
	
	public User getFriend() {
		return friend;
	}

	public void setFriend(User friend) {
		this.friend = friend;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}
	
	public UserContact getContact() {
		return contact;
	}

	public void setContact(UserContact contact) {
		this.contact = contact;
	}

	public Boolean getChecked_sms() {
		return checked_sms;
	}

	public void setChecked_sms(Boolean checked_sms) {
		this.checked_sms = checked_sms;
	}

	public Boolean getChecked_email() {
		return checked_email;
	}

	public void setChecked_email(Boolean checked_email) {
		this.checked_email = checked_email;
	}

	public UserGroup parseUserGroupFromJSON(JSONObject jsonUserGroup) throws JSONException 
	{
		if(jsonUserGroup.has("Groups"))
		{
			// The value is re-tokenized to test whether it is an array; a present key holding
			// anything else, such as an object or a plain string, is skipped, leaving groups and
			// type unchanged.
			Object jsonGroups = 	new JSONTokener(jsonUserGroup.getString("Groups")).nextValue();
			
			if(jsonGroups instanceof JSONArray)//you have groups
			{
				JSONArray jsonArrayGroups = jsonUserGroup.getJSONArray("Groups");
				ArrayList<Group> mGroups = new ArrayList<Group>();
				
				for (int i = 0; i < jsonArrayGroups.length(); i++) 
				{
					Group obj_group = new Group(mContext);				
					// Every element must be a JSON object with the fields Group expects; a
					// JSONException here abandons the whole parse, keeping any lists already
					// assigned.
					obj_group.parseGroupFromJSON(jsonArrayGroups.getJSONObject(i));
				
					mGroups.add(obj_group);
				}
				
				groups=mGroups;
				// Later sections overwrite this: when both "Groups" and "Contacts" hold arrays,
				// type ends as "CONTACT".
				type="GROUP";
			}
		}
		
		
		//Friends
		if(jsonUserGroup.has("Friends"))
		{
			Object jsonFriends = 	new JSONTokener(jsonUserGroup.getString("Friends")).nextValue();
			
			if(jsonFriends instanceof JSONArray)//you have friends
			{
				JSONArray jsonArrayFriends = jsonUserGroup.getJSONArray("Friends");
				ArrayList<User> mUsers = new ArrayList<User>();
				
				for (int i = 0; i < jsonArrayFriends.length(); i++) 
				{
					User obj_user = new User(mContext);				
					obj_user.parseUserFromJSON(jsonArrayFriends.getJSONObject(i));
					mUsers.add(obj_user);
				}
				
				friends=mUsers;
				type="FRIEND";
			}
		}
		
		
	
		//Contacts
		if(jsonUserGroup.has("Contacts"))
		{
			Object jsonContact = 	new JSONTokener(jsonUserGroup.getString("Contacts")).nextValue();
			
			if(jsonContact instanceof JSONArray)//you have contacts
			{
				JSONArray jsonArrayContacts = jsonUserGroup.getJSONArray("Contacts");
				ArrayList<UserContact> mUserContacts = new ArrayList<UserContact>();
				
				for (int i = 0; i < jsonArrayContacts.length(); i++) 
				{
					UserContact obj_user_contact = new UserContact(mContext);				
					obj_user_contact.parseUserContactFromJSON(jsonArrayContacts.getJSONObject(i));
					mUserContacts.add(obj_user_contact);
				}
				
				contacts=mUserContacts;
				// Contacts is checked last, so "CONTACT" wins whenever that key holds an array.
				type="CONTACT";
			}
		}
		
		
		return this;
	}
	
	/**
	 * @return Json response from server
	 */
	public JSONObject getAllMyGroupsAndFriends() {
		AlphaConnect con = new AlphaConnect(mContext);
		JSONObject json = null;
		try {
			
			json = con.connect("friends/all_my_groups_and_friends");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null when connect throws UnsupportedEncodingException; the exception is only printed.
		return json;	
	}
}
