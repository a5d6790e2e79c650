/*
 * Holds one user's profile as plain mutable fields: identity and names, birth date and place,
 * phone numbers, email, an about text, profile image references, activity statistics and three
 * friendship flags. The constructor fills every field at once; afterwards setters replace single
 * values and getters read them back. Nothing is validated, parsed or derived, so each getter
 * returns exactly the reference last stored, null included. Many profile values sit next to a
 * matching *_viewer_id string, which the class stores alongside the value without interpreting it.
 */
package com.alsarel.object;

public class MyProfile {
	
	/**
	 * The only int field; apart from the three Boolean flags, every other value, dates and counts
	 * included, is kept as the String it was given.
	 */
	int id_user;
	String uname;
	String fname;
	String lname;
	/**
	 * The birth date is split into year, month and day strings, each with its own viewer id, and
	 * nothing here checks that the three together form a real date.
	 */
	String birth_year;
	String birth_year_viewer_id;
	String birth_month;
	String birth_month_viewer_id;
	String birth_day;
	String birth_day_viewer_id;
	String sex;
	String sex_viewer_id;
	/**
	 * The birth place is held as three id strings for city, state and country, each paired with a
	 * viewer id string.
	 */
	String birth_city_id;
	String birth_city_viewer_id;
	String birth_state_id;
	String birth_state_viewer_id;
	String birth_country_id;
	String birth_country_viewer_id;
	/**
	 * Phone numbers stay strings, so leading zeros, spaces or other characters are kept exactly as
	 * passed in.
	 */
	String residential_number;
	String residential_number_viewer_id;
	String mobile_number;
	String mobile_number_viewer_id;
	String business_number;
	String business_number_viewer_id;
	String email;
	String email_viewer_id;
	String about_me;
	String about_me_viewer_id;
	/**
	 * waiver has no viewer id of its own and is written only by the constructor and setWaiver.
	 */
	String waiver;
	String profile_image_id;
	String profile_image_viewer_id;
	String interests_viewer_id;
	/**
	 * profile_img is a separate field from profile_image_id; setProfileImg writes it from a
	 * parameter named url, and the two are never kept in step here.
	 */
	String profile_img;
	String viewer_id;
	String all_friends_viewer_id;
	
	//Statistics
	String statistics_journals_all;
	/**
	 * Each statistic comes as an all-time and a last-month pair of strings; no arithmetic happens
	 * in this class, so a caller needing numbers must parse them and handle null or non-numeric
	 * text itself.
	 */
	String statistics_journals_last_month;
	String statistics_bits_all;
	String statistics_bits_last_month;
	String statistics_dreams_all;
	String statistics_dreams_last_month;
	String statistics_friends_all;
	String statistics_friends_last_month;
	String statistics_followers_all;
	String statistics_followers_last_month;
	String statistics_followings_all;
	String statistics_followings_last_month;
	
	//Friendship
	Boolean friendship_is_my_friend;
	/**
	 * The friendship flags are boxed Boolean, so each can be null; unboxing a null flag into a
	 * boolean, for example in an if condition, throws NullPointerException.
	 */
	Boolean friendship_is_my_follower;
	Boolean friendship_i_am_following;

	/**
	 * Assigns every parameter to the field of the same name, in declaration order. All parameters
	 * except id_user and the three flags are Strings, so swapping two of them still compiles and
	 * stores values in the wrong fields. For example, passing email_viewer_id before email puts
	 * the viewer id into email.
	 */
	public MyProfile(int id_user, String uname, String fname, String lname,
			String birth_year, String birth_year_viewer_id, String birth_month,
			String birth_month_viewer_id, String birth_day,
			String birth_day_viewer_id, String sex, String sex_viewer_id,
			String birth_city_id, String birth_city_viewer_id,
			String birth_state_id, String birth_state_viewer_id,
			String birth_country_id, String birth_country_viewer_id,
			String residential_number, String residential_number_viewer_id,
			String mobile_number, String mobile_number_viewer_id,
			String business_number, String business_number_viewer_id,
			String email, String email_viewer_id, String about_me,
			String about_me_viewer_id, String waiver,
			String profile_image_id, String profile_image_viewer_id,
			String interests_viewer_id, String profile_img, String viewer_id,
			String all_friends_viewer_id,
			String statistics_journals_all,
			String statistics_journals_last_month,
			String statistics_bits_all, String statistics_bits_last_month,
			String statistics_dreams_all,
			String statistics_dreams_last_month,
			String statistics_friends_all,
			String statistics_friends_last_month,
			String statistics_followers_all,
			String statistics_followers_last_month,
			String statistics_followings_all,
			String statistics_followings_last_month,
			Boolean friendship_is_my_friend,
			Boolean friendship_is_my_follower,
			Boolean friendship_i_am_following) {
		// Calls Object's no-argument constructor, which Java would also run without this line.
		super();
		this.id_user = id_user;
		this.uname = uname;
		this.fname = fname;
		this.lname = lname;
		this.birth_year = birth_year;
		this.birth_year_viewer_id = birth_year_viewer_id;
		this.birth_month = birth_month;
		this.birth_month_viewer_id = birth_month_viewer_id;
		this.birth_day = birth_day;
		this.birth_day_viewer_id = birth_day_viewer_id;
		this.sex = sex;
		this.sex_viewer_id = sex_viewer_id;
		this.birth_city_id = birth_city_id;
		this.birth_city_viewer_id = birth_city_viewer_id;
		this.birth_state_id = birth_state_id;
		this.birth_state_viewer_id = birth_state_viewer_id;
		this.birth_country_id = birth_country_id;
		this.birth_country_viewer_id = birth_country_viewer_id;
		this.residential_number = residential_number;
		this.residential_number_viewer_id = residential_number_viewer_id;
		this.mobile_number = mobile_number;
		this.mobile_number_viewer_id = mobile_number_viewer_id;
		this.business_number = business_number;
		this.business_number_viewer_id = business_number_viewer_id;
		this.email = email;
		this.email_viewer_id = email_viewer_id;
		this.about_me = about_me;
		this.about_me_viewer_id = about_me_viewer_id;
		this.waiver = waiver;
		this.profile_image_id = profile_image_id;
		this.profile_image_viewer_id = profile_image_viewer_id;
		this.interests_viewer_id = interests_viewer_id;
		this.profile_img = profile_img;
		this.viewer_id = viewer_id;
		this.all_friends_viewer_id = all_friends_viewer_id;
		this.statistics_journals_all = statistics_journals_all;
		this.statistics_journals_last_month = statistics_journals_last_month;
		this.statistics_bits_all = statistics_bits_all;
		this.statistics_bits_last_month = statistics_bits_last_month;
		this.statistics_dreams_all = statistics_dreams_all;
		this.statistics_dreams_last_month = statistics_dreams_last_month;
		this.statistics_friends_all = statistics_friends_all;
		this.statistics_friends_last_month = statistics_friends_last_month;
		this.statistics_followers_all = statistics_followers_all;
		this.statistics_followers_last_month = statistics_followers_last_month;
		this.statistics_followings_all = statistics_followings_all;
		this.statistics_followings_last_month = statistics_followings_last_month;
		this.friendship_is_my_friend = friendship_is_my_friend;
		this.friendship_is_my_follower = friendship_is_my_follower;
		this.friendship_i_am_following = friendship_i_am_following;
	}
	
	/**
	 * The getters below hand back the stored references directly with no defaults, so a field
	 * never given a value returns null, and id_user returns 0.
	 */
	public int getId() { return id_user; }
	public String getUserName() { return uname; }
	public String getFirstName() { return fname; }
	public String getLastName() { return lname; }	
	public String getYear() { return birth_year; }
	public String getYearViewerId(){ return birth_year_viewer_id; }
	public String getMonth() { return birth_month; }
	public String getMonthViewerId(){ return birth_month_viewer_id; }
	public String getDay() { return birth_day; }
	public String getDayViewerId(){ return birth_day_viewer_id; }
	public String getSex() { return sex; }
	public String getSexViewerId(){ return sex_viewer_id; }
	/**
	 * getCityId, getStateId and getCountryId read the birth_city_id, birth_state_id and
	 * birth_country_id fields even though their names drop the birth prefix.
	 */
	public String getCityId() { return birth_city_id; }
	public String getCityViewerId(){ return birth_city_viewer_id; }
	public String getStateId() { return birth_state_id; }
	public String getStateViewerId() { return birth_state_viewer_id; }
	public String getCountryId() { return birth_country_id; }
	public String getCountryViewerId() { return birth_country_viewer_id; }
	/**
	 * The phone getters read residential_number, mobile_number and business_number; their ViewerId
	 * partners read the matching *_number_viewer_id fields.
	 */
	public String getResidentialNumber() { return residential_number; }
	public String getResidentialViewerId() { return residential_number_viewer_id; }
	public String getMobileNumber() { return mobile_number; }
	public String getMobileViewerId() { return mobile_number_viewer_id; }
	public String getBusinessNumber() { return business_number; }
	public String getBusinessViewerId() { return business_number_viewer_id; }
	public String getEmail() { return email; }
	public String getEmailViewerId(){ return email_viewer_id; }
	public String getAbout() { return about_me; }
	public String getAboutViewerId() { return about_me_viewer_id; }
	public String getProfileImageId() { return profile_image_id; }
	/**
	 * getProfileImageIdViewerId reads profile_image_viewer_id, the same field that setProfileVId
	 * writes.
	 */
	public String getProfileImageIdViewerId() { return profile_image_viewer_id; }
	/**
	 * getInterestsViewerId reads interests_viewer_id, which is the field that setInterestsId
	 * writes, despite the setter's shorter name.
	 */
	public String getInterestsViewerId() { return interests_viewer_id; }
	public String getProfileImg() { return profile_img; }
	public String getViewerId() { return viewer_id; }
	/**
	 * getAllFriendViewerId pairs with setFriendVId; both use all_friends_viewer_id.
	 */
	public String getAllFriendViewerId() { return all_friends_viewer_id; }
	
	
	
	//SET DATA
	public void setId(int i){ id_user = i; }
	/**
	 * Each setter overwrites one field with no checks, so changing a value leaves its matching
	 * viewer id as it was unless that is set too.
	 */
	public void setUserName(String un){uname = un;}
	public void setFirstName(String fn){fname = fn;}
	public void setLastName(String ln){lname = ln;}	
	/**
	 * setYear, setMonth and setDay each replace one part of the birth date; changing a whole date
	 * takes all three calls.
	 */
	public void setYear(String y){birth_year = y;}
	public void setYearVId(String vid){birth_year_viewer_id = vid;}
	public void setMonth(String m){birth_month = m;}
	public void setMonthVId(String vid){birth_month_viewer_id = vid;}
	public void setDay(String d){birth_day = d;}
	public void setDayVId(String vid){birth_day_viewer_id = vid;}
	public void setSex(String s){sex = s;}
	public void setSexVId(String vid){sex_viewer_id = vid;}
	/**
	 * setCity, setState and setCountry take id strings and store them in birth_city_id,
	 * birth_state_id and birth_country_id.
	 */
	public void setCity(String id){birth_city_id = id;}
	public void setCityVId(String vid){birth_city_viewer_id = vid;}
	public void setState(String id){birth_state_id = id;}
	public void setStateVId(String vid){birth_state_viewer_id = vid;}
	public void setCountry(String id){birth_country_id = id;}
	public void setCountryVId(String vid){birth_country_viewer_id = vid;}
	/**
	 * setResidential, setMobile and setBusiness replace the three phone number strings; each has a
	 * VId setter for its viewer id.
	 */
	public void setResidential(String number){residential_number = number;}
	public void setResidentialVId(String vid){residential_number_viewer_id = vid;}
	public void setMobile(String number){mobile_number = number;}
	public void setMobileVId(String vid){mobile_number_viewer_id = vid;}
	public void setBusiness(String number){business_number = number;}
	public void setBusinessVId(String vid){business_number_viewer_id = vid;}
	public void setEmail(String e){email = e;}
	public void setEmailVId(String vid){email_viewer_id = vid;}
	public void setAbout(String a){about_me = a;}
	public void setAboutVId(String vid){about_me_viewer_id = vid;}
	public void setWaiver(String w){waiver = w;}
	/**
	 * setProfileId writes profile_image_id and setProfileVId writes profile_image_viewer_id;
	 * neither touches profile_img.
	 */
	public void setProfileId(String id){profile_image_id = id;}
	public void setProfileVId(String vid){profile_image_viewer_id = vid;}
	/**
	 * Stores into interests_viewer_id; there is no separate interests value field in this class.
	 */
	public void setInterestsId(String id){interests_viewer_id = id;}
	public void setProfileImg(String url){profile_img = url;}
	/**
	 * viewer_id is a profile-wide string, separate from all the per-field viewer ids above.
	 */
	public void setViewerId(String id){viewer_id = id;}
	public void setFriendVId(String vid){all_friends_viewer_id = vid;}

	/**
	 * The statistics accessors below map one to one onto the statistics fields, each getter
	 * returning and each setter replacing a single string.
	 */
	public String getStatistics_journals_all() {
		return statistics_journals_all;
	}

	public void setStatistics_journals_all(String statistics_journals_all) {
		this.statistics_journals_all = statistics_journals_all;
	}

	public String getStatistics_journals_last_month() {
		return statistics_journals_last_month;
	}

	public void setStatistics_journals_last_month(
			String statistics_journals_last_month) {
		this.statistics_journals_last_month = statistics_journals_last_month;
	}

	public String getStatistics_bits_all() {
		return statistics_bits_all;
	}

	public void setStatistics_bits_all(String statistics_bits_all) {
		this.statistics_bits_all = statistics_bits_all;
	}

	public String getStatistics_bits_last_month() {
		return statistics_bits_last_month;
	}

	public void setStatistics_bits_last_month(String statistics_bits_last_month) {
		this.statistics_bits_last_month = statistics_bits_last_month;
	}

	public String getStatistics_dreams_all() {
		return statistics_dreams_all;
	}

	public void setStatistics_dreams_all(String statistics_dreams_all) {
		this.statistics_dreams_all = statistics_dreams_all;
	}

	public String getStatistics_dreams_last_month() {
		return statistics_dreams_last_month;
	}

	public void setStatistics_dreams_last_month(String statistics_dreams_last_month) {
		this.statistics_dreams_last_month = statistics_dreams_last_month;
	}

	public String getStatistics_friends_all() {
		return statistics_friends_all;
	}

	public void setStatistics_friends_all(String statistics_friends_all) {
		this.statistics_friends_all = statistics_friends_all;
	}

	public String getStatistics_friends_last_month() {
		return statistics_friends_last_month;
	}

	public void setStatistics_friends_last_month(
			String statistics_friends_last_month) {
		this.statistics_friends_last_month = statistics_friends_last_month;
	}

	public String getStatistics_followers_all() {
		return statistics_followers_all;
	}

	public void setStatistics_followers_all(String statistics_followers_all) {
		this.statistics_followers_all = statistics_followers_all;
	}

	public String getStatistics_followers_last_month() {
		return statistics_followers_last_month;
	}

	public void setStatistics_followers_last_month(
			String statistics_followers_last_month) {
		this.statistics_followers_last_month = statistics_followers_last_month;
	}

	public String getStatistics_followings_all() {
		return statistics_followings_all;
	}

	public void setStatistics_followings_all(String statistics_followings_all) {
		this.statistics_followings_all = statistics_followings_all;
	}

	public String getStatistics_followings_last_month() {
		return statistics_followings_last_month;
	}

	public void setStatistics_followings_last_month(
			String statistics_followings_last_month) {
		this.statistics_followings_last_month = statistics_followings_last_month;
	}

	/**
	 * Returns the Boolean object as stored, so the result may be null and should be compared with
	 * Boolean.TRUE or checked before unboxing.
	 */
	public Boolean getFriendship_is_my_friend() {
		return friendship_is_my_friend;
	}

	/**
	 * Accepts null as well as true or false; a null stored here later comes back unchanged from
	 * the getter.
	 */
	public void setFriendship_is_my_friend(Boolean friendship_is_my_friend) {
		this.friendship_is_my_friend = friendship_is_my_friend;
	}

	public Boolean getFriendship_is_my_follower() {
		return friendship_is_my_follower;
	}

	public void setFriendship_is_my_follower(Boolean friendship_is_my_follower) {
		this.friendship_is_my_follower = friendship_is_my_follower;
	}

	public Boolean getFriendship_i_am_following() {
		return friendship_i_am_following;
	}

	public void setFriendship_i_am_following(Boolean friendship_i_am_following) {
		this.friendship_i_am_following = friendship_i_am_following;
	}	
	
}
