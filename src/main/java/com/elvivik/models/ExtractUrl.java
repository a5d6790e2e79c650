package com.elvivik.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link preview of a bit.
 */
public class ExtractUrl {

	public String title;
	public String description;
	public String url;
	public String thumbnail;

	/**
	 * The keys title, description, url and thumbnail are required. Returns this.
	 */
	public ExtractUrl parseExtractUrlFromJSON(JSONObject jsonExtractUrl) throws JSONException {
		title = jsonExtractUrl.getString("title");
		description = jsonExtractUrl.getString("description");
		url = jsonExtractUrl.getString("url");
		thumbnail = jsonExtractUrl.getString("thumbnail");
		return this;
	}
}
