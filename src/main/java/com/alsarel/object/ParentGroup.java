package com.alsarel.object;

import com.elvivik.models.UserGroup;

import java.util.ArrayList;

/**
 * A named section of the friends lists (groups, friends, contacts) and its rows.
 */
public class ParentGroup {

	private String name;
	private ArrayList<UserGroup> userGroupList;

	public ParentGroup(String name, ArrayList<UserGroup> userGroupList) {
		this.name = name;
		this.userGroupList = userGroupList;
	}

	public String getName() {
		return name;
	}

	public ArrayList<UserGroup> getUserGroupList() {
		return userGroupList;
	}
}
