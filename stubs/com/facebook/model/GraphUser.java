// Stand-in for the Facebook Android SDK 3.x GraphUser: a test builds the user it signs in.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

	private final String id;
	private final String firstName;
	private final String lastName;
	private final Map<String, Object> map = new HashMap<String, Object>();

	/** birthday is "MM/DD/YYYY". */
	public GraphUser(String id, String firstName, String lastName, String email, String birthday) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		map.put("email", email);
		map.put("birthday", birthday);
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Map<String, Object> asMap() {
		return map;
	}
}
