/*
 * Keeps a SQLite database named by R.string.dbname with four tables: the profile row keyed by an
 * autoincrement id, notifications, their field/value extras linked by notification id text, and
 * countries. PROFILE_COLUMNS drives both the profile table's columns when they are created and the
 * order in which getProfile reads them back, so MyProfile receives its values by position. Inserts
 * check for no duplicates, and deletes clear a whole table.
 */
package com.alsarel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alsarel.R;
import com.alsarel.object.MyProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Local SQLite store of the signed-in user's profile row, the loaded notifications with their
 * extras, and the country list. Each call opens the database and closes it again.
 */
public class AccessModel extends SQLiteOpenHelper {

	/**
	 * Profile columns, named as the server's User keys, in the order of MyProfile's constructor
	 * (after id_user, which is the row id). Other keys are ignored.
	 */
	private static final List<String> PROFILE_COLUMNS = Arrays.asList("username", "firstname",
			"lastname", "birth_year", "birth_year_viewer_id", "birth_month", "birth_month_viewer_id",
			"birth_day", "birth_day_viewer_id", "sex", "sex_viewer_id", "birth_city_id",
			"birth_city_id_viewer_id", "birth_state_id", "birth_state_id_viewer_id",
			"birth_country_id", "birth_country_id_viewer_id", "residential_number",
			"residential_number_viewer_id", "mobile_number", "mobile_number_viewer_id",
			"business_number", "business_number_viewer_id", "email", "email_viewer_id", "about_me",
			"about_me_viewer_id", "waiver", "profile_image_id", "profile_image_viewer_id",
			"interests_viewer_id", "profile_image", "viewer_id", "all_friends_viewer_id",
			"statistics_journals_all", "statistics_journals_last_month", "statistics_bits_all",
			"statistics_bits_last_month", "statistics_dreams_all", "statistics_dreams_last_month",
			"statistics_friends_all", "statistics_friends_last_month", "statistics_followers_all",
			"statistics_followers_last_month", "statistics_followings_all",
			"statistics_followings_last_month");

	public AccessModel(Context context) {
		// onCreate runs only when the database file does not exist yet, so while the version stays
		// 1 and onUpgrade does nothing, changes to the tables never reach an installed database.
		super(context, context.getString(R.string.dbname), null, 1);
	}

	/**
	 * join puts the type after every name but the last, and the trailing literal completes that
	 * last one: ("username", "firstname") gives "username TEXT DEFAULT '', firstname TEXT DEFAULT
	 * ''".
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every profile column defaults to "", so getters of keys never sent are not null.
		db.execSQL("CREATE TABLE profile (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TextUtils.join(" TEXT DEFAULT '', ", PROFILE_COLUMNS) + " TEXT DEFAULT '')");
		// Notification rows have no key, so storing the same id twice keeps two rows.
		db.execSQL("CREATE TABLE notification (id TEXT, text TEXT, image TEXT, url_link TEXT, viewed TEXT, date TEXT, "
				+ "user_id TEXT, user_name TEXT, url_link_to_user_profile TEXT, user_image TEXT, type_id TEXT)");
		// Extras are tied to notifications only by matching id text, with no constraint;
		// deleteNotificationAndExtra clears both tables together.
		db.execSQL("CREATE TABLE notification_extra (notification_id TEXT, field TEXT, value TEXT)");
		db.execSQL("CREATE TABLE country (id TEXT, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private ContentValues profileValues(ArrayList<NameValuePair> values) {
		ContentValues cv = new ContentValues();
		for (NameValuePair p : values) {
			// Names that are not profile columns, such as id, are skipped so that the insert or
			// update never names a missing column; for a repeated name the last value wins, since
			// put overwrites.
			if (PROFILE_COLUMNS.contains(p.getName())) {
				cv.put(p.getName(), p.getValue());
			}
		}
		return cv;
	}

	public void registerProfile(ArrayList<NameValuePair> values) {
		// Adds a new row on every call; if none of the names is a profile column, the values are
		// empty and, with a null nullColumnHack, SQLite rejects the insert.
		getWritableDatabase().insert("profile", null, profileValues(values));
		close();
	}

	public void update(ArrayList<NameValuePair> values, int id) {
		// Only the columns given change; the others keep their stored values.
		getWritableDatabase().update("profile", profileValues(values), "id = ?", new String[] { String.valueOf(id) });
		close();
	}

	public void deleteProfile() {
		getWritableDatabase().delete("profile", null, null);
		close();
	}

	public boolean checkExistProfile(String username) {
		Cursor c = getReadableDatabase().query("profile", new String[] { "id" }, "username = ?",
				new String[] { username }, null, null, null);
		// A plain = match, so the username must match exactly, including letter case.
		boolean exists = c.getCount() > 0;
		c.close();
		close();
		return exists;
	}

	/**
	 * Returns the stored profile (friendship flags false), or null when there is none.
	 */
	public MyProfile getProfile() {
		// Ordered by id with limit 1, so when several rows exist the earliest stored one is
		// returned.
		Cursor c = getReadableDatabase().query("profile", null, null, null, null, null, "id", "1");
		MyProfile profile = null;
		if (c.moveToFirst()) {
			String[] v = new String[PROFILE_COLUMNS.size()];
			for (int i = 0; i < v.length; i++) {
				// Each column is looked up by name, so v[i] follows PROFILE_COLUMNS whatever the
				// table's column order: v[0] is username and v[45] is
				// statistics_followings_last_month.
				v[i] = c.getString(c.getColumnIndex(PROFILE_COLUMNS.get(i)));
			}
			// The 46 values are positional, so a new column has to be added to PROFILE_COLUMNS and
			// to this call at the same index.
			profile = new MyProfile(c.getInt(c.getColumnIndex("id")), v[0], v[1], v[2], v[3], v[4],
					v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16],
					v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24], v[25], v[26], v[27],
					v[28], v[29], v[30], v[31], v[32], v[33], v[34], v[35], v[36], v[37], v[38],
					v[39], v[40], v[41], v[42], v[43], v[44], v[45], false, false, false);
		}
		c.close();
		close();
		return profile;
	}

	public void registerNotification(String id, String text, String image, String url_link,
			String viewed, String date, String user_id, String user_name,
			String url_link_to_user_profile, String user_image, String type_id) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("text", text);
		cv.put("image", image);
		cv.put("url_link", url_link);
		cv.put("viewed", viewed);
		cv.put("date", date);
		cv.put("user_id", user_id);
		cv.put("user_name", user_name);
		cv.put("url_link_to_user_profile", url_link_to_user_profile);
		cv.put("user_image", user_image);
		cv.put("type_id", type_id);
		getWritableDatabase().insert("notification", null, cv);
		close();
	}

	public void registerExtra(String notification_id, String field, String value) {
		ContentValues cv = new ContentValues();
		cv.put("notification_id", notification_id);
		cv.put("field", field);
		cv.put("value", value);
		getWritableDatabase().insert("notification_extra", null, cv);
		close();
	}

	/**
	 * The extras of one notification as field/value pairs, in the order they were stored.
	 */
	public ArrayList<NameValuePair> getExtra(String notification_id) {
		return pairs(getReadableDatabase().query("notification_extra", new String[] { "field", "value" },
				"notification_id = ?", new String[] { notification_id }, null, null, "rowid"));
	}

	public void deleteNotificationAndExtra() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("notification", null, null);
		db.delete("notification_extra", null, null);
		close();
	}

	public void registerCountry(String id, String name) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		getWritableDatabase().insert("country", null, cv);
		close();
	}

	/**
	 * The countries in the order they were stored, each as name = country name, value = id.
	 */
	public ArrayList<NameValuePair> getCountry() {
		// pairs reads columns 0 and 1 by position, so selecting name before id is what makes the
		// name the pair's name.
		return pairs(getReadableDatabase().query("country", new String[] { "name", "id" }, null, null,
				null, null, "rowid"));
	}

	public boolean checkCountry() {
		// Limit 1 is enough, since only whether any row exists is tested.
		Cursor c = getReadableDatabase().query("country", new String[] { "id" }, null, null, null, null, null, "1");
		boolean stored = c.getCount() > 0;
		c.close();
		close();
		return stored;
	}

	public void deleteCountry() {
		getWritableDatabase().delete("country", null, null);
		close();
	}

	private ArrayList<NameValuePair> pairs(Cursor c) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// The cursor starts before the first row, so this loop also covers an empty result and
		// returns an empty list.
		while (c.moveToNext()) {
			list.add(new BasicNameValuePair(c.getString(0), c.getString(1)));
		}
		c.close();
		// Closes both the cursor and the database, so a caller must not use the cursor after
		// handing it in.
		close();
		return list;
	}
}
