/*
 * Holds one notification as eleven strings: its id, text, image, url, viewed state and date, the
 * related user's id, name, link and image, and a type id. The constructor sets them all at once,
 * and plain getters and setters read or replace each one without checks.
 */
package com.alsarel.object;

public class Notification {

	String id;
	String text;
	String image;
	String url;
	String viewed;
	
	String date;
	String user_id;
	String user_name;
	String user_link;
	String user_image;
	String type_id;

	/**
	 * Arguments are assigned by position and all share the String type, so a swapped pair still
	 * compiles and lands in the wrong fields.
	 */
	public Notification(String id, String text, String image, String url,
			String viewed, String date, String user_id, String user_name,
			String user_link, String user_image, String type_id) {
		super();
		this.id = id;
		this.text = text;
		this.image = image;
		this.url = url;
		// viewed is stored as a String like every other field; no boolean is derived from it here.
		this.viewed = viewed;
		this.date = date;
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_link = user_link;
		this.user_image = user_image;
		this.type_id = type_id;
	}
	
	//GET 
	public String getId() { return id; }
	public String getText() { return text; }
	public String getImage() { return image; }
	public String getUrl() { return url; }
	public String getViewed() { return viewed; }
	public String getDate() { return date; }
	public String getUserId() { return user_id; }
	public String getUserName() { return user_name; }
	public String getUserLink() { return user_link; }
	public String getUserImage() { return user_image; }
	public String getTypeId() { return type_id; }
	
	//SET
	public void setId(String i){ id = i; }
	public void setText(String t){ text = t; }
	public void setImage(String img){image = img;}
	public void setUrl(String u){url = u;}
	public void setViewed(String w){viewed = w;}
	public void setDate(String d){date = d;}
	public void setUserId(String ui){user_id = ui;}
	public void setUserName(String un){user_name = un;}
	public void setUserLink(String ul){user_link = ul;}
	public void setUserImage(String ui){user_image = ui;}
	public void setTypeId(String ti){type_id = ti;}	
	
	
}
