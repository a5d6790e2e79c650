package com.elvivik.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group of friends; its viewer_id is what a bit is shared with.
 */
public class Group {

	public String id;
	public String name;
	public String viewer_id;

	/**
	 * A group sends no requests, so the context is not kept.
	 */
	public Group(Context ctx) {
	}

	public String getName() {
		return name;
	}

	public String getViewer_id() {
		return viewer_id;
	}

	/**
	 * The keys id, name and viewer_id are required. Returns this.
	 */
	public Group parseGroupFromJSON(JSONObject jsonGroup) throws JSONException {
		id = jsonGroup.getString("id");
		name = jsonGroup.getString("name");
		viewer_id = jsonGroup.getString("viewer_id");
		return this;
	}
}
