/*
 * Lets the user edit their birth month, day and year, each with its own visibility level, then
 * saves the change to the server and copies the server's returned user record into local storage.
 * onCreate checks connectivity and binds the views, and getProfile loads the stored profile into
 * the three text fields and, through setData, into the three level icons and the viewer_id slots.
 * Tapping any date field opens a single date picker that fills all three fields, and tapping an
 * icon opens a level chooser for that slot. Save checks for blanks, builds the request from the
 * fields and viewer_id, and updateProfile runs the request on a worker thread that reports back
 * through the responseStatus handler.
 */
package com.alsarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsarel.object.MyProfile;
import com.alsarel.storage.AccessModel;
import com.alsarel.storage.AppPreferences;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyProfileEditBirthdayActivity extends Activity implements
		View.OnClickListener {

	private String TAG = "MyProfileEditBirthdayActivity";
	private TextView txt_day, txt_month, txt_year;
	private ImageView viewer_day, viewer_month, viewer_year;
	private Button btnSave;
	/**
	 * Starting date for the picker; mMonth is zero-based, as DatePickerDialog expects.
	 */
	private int mDay, mMonth, mYear;
	private AppPreferences preferences;
	/**
	 * Visibility ids by slot: 0 is month, 1 is day and 2 is year. setData writes them, and
	 * selectLevel and parameters read them.
	 */
	private String[] viewer_id = null;
	private Bitmap ic_public = null, ic_friend = null, ic_private = null;
	private InternetConectionAlsaRel obj_internet;
	/**
	 * Worker thread of the latest save, cleared in onStop.
	 */
	private Thread tr = null;
	private AccessModel am = null;
	private MyProfile profile = null;
	/**
	 * Profile id taken from getProfile and passed to am.update after a successful save.
	 */
	private int id;
	/**
	 * Created in updateProfile; both result paths dismiss it, so they rely on a save having
	 * started first.
	 */
	private ProgressDialog progressDialog;

	// Define a handler to catch exceptions thrown by threads to show error toast
	// on UI
	Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler() {
		// Runs on the worker thread, so the toast and the dismiss are posted to the UI thread. It
		// is only attached to the save thread.
		public void uncaughtException(Thread th, Throwable ex) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							MyProfileEditBirthdayActivity.this,
							MyProfileEditBirthdayActivity.this
									.getString(R.string.jfb_error), Toast.LENGTH_LONG)
							.show();
					progressDialog.dismiss();
				}
			});
		}
	};

	/**
	 * Created with the activity, so handleMessage runs on the UI thread. msg.obj carries the
	 * Integer 1 or -1 and is read back through toString; any other value only dismisses the
	 * dialog.
	 */
	private Handler responseStatus = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (Integer.parseInt(msg.obj.toString())) {
			case 1:
				Toast.makeText(
						MyProfileEditBirthdayActivity.this,
						MyProfileEditBirthdayActivity.this
								.getString(R.string.save_success),
						Toast.LENGTH_LONG).show();
				// Leaves the screen once the save has succeeded.
				onBackPressed();
				break;
			case -1:
				Toast.makeText(
						MyProfileEditBirthdayActivity.this,
						MyProfileEditBirthdayActivity.this
								.getString(R.string.jfb_error),
						Toast.LENGTH_LONG).show();
				break;
			}

			// Dismissed whatever the outcome.
			progressDialog.dismiss();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_edit_birthday);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		obj_internet = new InternetConectionAlsaRel(this,
				MyProfileEditBirthdayActivity.this);
		// With no connection the offline layout replaces the screen and nothing is bound, so the
		// views, preferences and am stay null.
		if (!obj_internet.internetState()) {
			setContentView(R.layout.no_internet);
		} else {

			txt_month = (TextView) findViewById(R.id.txt_month);
			txt_day = (TextView) findViewById(R.id.txt_day);
			txt_year = (TextView) findViewById(R.id.txt_year);
			viewer_month = (ImageView) findViewById(R.id.viewer_month);
			viewer_day = (ImageView) findViewById(R.id.viewer_day);
			viewer_year = (ImageView) findViewById(R.id.viewer_year);
			btnSave = (Button) findViewById(R.id.btnsavesettings);
			preferences = new AppPreferences(this);
			am = new AccessModel(this);
			viewer_id = new String[12];
			ic_public = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_level_public);
			ic_friend = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_level_friend);
			ic_private = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_level_private);

			btnSave.setOnClickListener(this);
			txt_month.setOnClickListener(this);
			txt_day.setOnClickListener(this);
			txt_year.setOnClickListener(this);
			viewer_month.setOnClickListener(this);
			viewer_day.setOnClickListener(this);
			viewer_year.setOnClickListener(this);

			// Must come after preferences and the three bitmaps are set, because setData compares
			// values against preferences and draws those bitmaps.
			getProfile();
			GAHelper ga = new GAHelper(MyProfileEditBirthdayActivity.this);
			ga.triggerGA(TAG);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (tr != null) {
			tr.interrupt();
			tr = null;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		am = null;
		viewer_id = null;
		profile = null;
	}

	@Override
	public void onClick(View v) {
		// All three date fields open the same dialog, while each icon opens the level chooser for
		// its own slot.
		switch (v.getId()) {
		case R.id.txt_month:
			showDateDialog();
			break;
		case R.id.viewer_month:
			selectLevel(0, viewer_month, viewer_id[0]);
			break;
		case R.id.txt_day:
			showDateDialog();
			break;
		case R.id.viewer_day:
			selectLevel(1, viewer_day, viewer_id[1]);
			break;
		case R.id.txt_year:
			showDateDialog();
			break;
		case R.id.viewer_year:
			selectLevel(2, viewer_year, viewer_id[2]);
			break;
		case R.id.btnsavesettings:
			// validate returns true when any field is blank; in that case only a toast is shown
			// and no request is sent.
			if (validate()) {
				Toast.makeText(
						MyProfileEditBirthdayActivity.this,
						MyProfileEditBirthdayActivity.this
								.getString(R.string.empty_inputs),
						Toast.LENGTH_LONG).show();
			} else {
				updateProfile(this.parameters(), this.id);
			}

			break;

		}

	}

	/**
	 * Maps the current id to a list position: "1" gives 0, the stored all-friend id gives 1, the
	 * stored viewer id gives 2, and anything else gives -1, meaning nothing is preselected. Later
	 * checks override earlier ones. A choice passes the matching id to setData, which updates both
	 * the icon and slot vid.
	 */
	public void selectLevel(int vid, final View v, String current) {
		int cu = -1;
		if (current.equals("1")) {
			cu = 0;
		}
		if (current.equals(preferences
				.getValue(getString(R.string.all_friend_viewer_id)))) {
			cu = 1;
		}
		if (current.equals(preferences
				.getValue(getString(R.string.viewer_id)))) {
			cu = 2;
		}

		// Copied into a final local so the anonymous listener can read it.
		final int viewer_index = vid;
		final AlertDialog.Builder level = new AlertDialog.Builder(this);
		level.setTitle(getString(R.string.selectlevel));
		level.setSingleChoiceItems(R.array.level_item, cu,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						switch (item) {

						case 0:
							setData("1", v, viewer_index);
							break;

						case 1:
							setData(preferences
									.getValue(getString(R.string.all_friend_viewer_id)),
									v, viewer_index);
							break;

						case 2:
							setData(preferences
									.getValue(getString(R.string.viewer_id)),
									v, viewer_index);
							break;
						}
						dialog.dismiss();
					}

				});
		level.show();

	}

	private void getProfile() {

		// Also keeps the profile for its id; every field shown on screen is filled from it.
		profile = am.getProfile();
		id = profile.getId();
		txt_month.setText(profile.getMonth());
		txt_day.setText(profile.getDay());
		txt_year.setText(profile.getYear());
		// The slot indexes here must match the ones onClick and parameters use.
		setData(profile.getMonthViewerId(), viewer_month, 0);
		setData(profile.getDayViewerId(), viewer_day, 1);
		setData(profile.getYearViewerId(), viewer_year, 2);

	}

	/**
	 * Shows a modal spinner, then sends data on a background thread. On success it stores the
	 * server's user fields locally under id before signalling the handler.
	 */
	private void updateProfile(final ArrayList<NameValuePair> data, int id) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		tr = new Thread(new Runnable() {

			@Override
			public void run() {
				// Built once and sent once at the end; each path sets obj to 1 or -1 before that.
				Message msg = new Message();
				User userprofile = new User(MyProfileEditBirthdayActivity.this);
				JSONObject response = userprofile.updateProfile(data);
				try {
					// A false success flag gives -1. A missing key throws and also ends as -1 in
					// the catch.
					if (response.getBoolean("success")) {
						ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
						String key = "";
						for (@SuppressWarnings("rawtypes")
						Iterator iterator = response.getJSONObject("data")
								.getJSONObject("User").keys(); iterator
								.hasNext();) {
							key = (String) iterator.next();
							// Copies every top-level User field as a string, except the listed
							// keys. statistics is nested, so it is flattened below instead of
							// copied.
							if (!key.equals("statistics")
									&& !key.equals("client_ip")
									&& !key.equals("language_id")
									&& !key.equals("id")
									&& !key.equals("role")
									&& !key.equals("created")
									&& !key.equals("client_id")
									&& !key.equals("notification_setting")
									&& !key.equals("modified")
									&& !key.equals("facebook_id")
									&& !key.equals("status")
									&& !key.equals("picture")
									&& !key.equals("birth_city_name")
									&& !key.equals("birth_state_name")
									&& !key.equals("birth_country_name")
									&& !key.equals("date_last_login")) {
								values.add(new BasicNameValuePair(key, response
										.getJSONObject("data")
										.getJSONObject("User").getString(key)));
							}

							// Flattens six groups (journals, bits, dreams, friends, followers,
							// followings), each with all and last_month, into twelve pairs. For
							// example, statistics.journals.all becomes statistics_journals_all.
							if (key.equals("statistics")) {
								values.add(new BasicNameValuePair(
										"statistics_journals_all", response
												.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("journals")
												.getString("all")));

								values.add(new BasicNameValuePair(
										"statistics_journals_last_month",
										response.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("journals")
												.getString("last_month")));

								values.add(new BasicNameValuePair(
										"statistics_bits_all", response
												.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("bits")
												.getString("all")));
								values.add(new BasicNameValuePair(
										"statistics_bits_last_month",
										response.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("bits")
												.getString("last_month")));

								values.add(new BasicNameValuePair(
										"statistics_dreams_all", response
												.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("dreams")
												.getString("all")));
								values.add(new BasicNameValuePair(
										"statistics_dreams_last_month",
										response.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("dreams")
												.getString("last_month")));

								values.add(new BasicNameValuePair(
										"statistics_friends_all", response
												.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("friends")
												.getString("all")));
								values.add(new BasicNameValuePair(
										"statistics_friends_last_month",
										response.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("friends")
												.getString("last_month")));

								values.add(new BasicNameValuePair(
										"statistics_followers_all", response
												.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("followers")
												.getString("all")));
								values.add(new BasicNameValuePair(
										"statistics_followers_last_month",
										response.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("followers")
												.getString("last_month")));

								values.add(new BasicNameValuePair(
										"statistics_followings_all", response
												.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("followings")
												.getString("all")));
								values.add(new BasicNameValuePair(
										"statistics_followings_last_month",
										response.getJSONObject("data")
												.getJSONObject("User")
												.getJSONObject("statistics")
												.getJSONObject("followings")
												.getString("last_month")));
							}

						}
						// The local copy changes only after the server reports success.
						am.update(values, id);
						msg.obj = 1;
					} else {
						msg.obj = -1;
					}

				} catch (Exception e) {
					// Any JSON error, such as a missing statistics group, ends here and is
					// reported as -1.
					e.getStackTrace();
					msg.obj = -1;
				}
				responseStatus.sendMessage(msg);
			}
		});
		// Errors thrown outside the try, by creating the User or by the request itself, reach h,
		// which shows the error toast and dismisses the spinner.
		tr.setUncaughtExceptionHandler(h);
		tr.start();
	}

	/**
	 * Runs only after validate has rejected blank fields. Integer.valueOf normalises the text, so
	 * "07" is sent as "7", and non-numeric text throws NumberFormatException. Pairs are added in
	 * the order month, day, year, each followed by its viewer id.
	 */
	private ArrayList<NameValuePair> parameters() {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		Integer mDay = Integer.valueOf(txt_day.getText().toString());
		Integer mMonth = Integer.valueOf(txt_month.getText().toString());
		Integer mYear = Integer.valueOf(txt_year.getText().toString());
		values.add(new BasicNameValuePair("birth_month", mMonth.toString()));
		values.add(new BasicNameValuePair("birth_month_viewer_id", viewer_id[0]));
		values.add(new BasicNameValuePair("birth_day", mDay.toString()));
		values.add(new BasicNameValuePair("birth_day_viewer_id", viewer_id[1]));
		values.add(new BasicNameValuePair("birth_year", mYear.toString()));
		values.add(new BasicNameValuePair("birth_year_viewer_id", viewer_id[2]));
		return values;
	}

	/**
	 * Here id is the slot index, not the profile id. The icon is picked by comparing value with
	 * "1" and the two stored ids; if none match, the icon stays as it was but the value is still
	 * stored.
	 */
	private void setData(String value, View v, int id) {

		if (value.equals("1")) {
			((ImageView) v).setImageBitmap(ic_public);
		}
		if (value.equals(preferences
				.getValue(getString(R.string.all_friend_viewer_id)))) {
			((ImageView) v).setImageBitmap(ic_friend);
		}
		if (value.equals(preferences.getValue(getString(R.string.viewer_id)))) {
			((ImageView) v).setImageBitmap(ic_private);
		}

		viewer_id[id] = value;

	}

	/**
	 * Trims the text, so a field of only spaces counts as empty. Returns true when the input is
	 * incomplete.
	 */
	private boolean validate() {
		boolean b = false;
		if (txt_day.getText().toString().trim().length() == 0 || txt_month.getText().toString().trim().length() == 0 || txt_year.getText().toString().trim().length() == 0){
			b = true;
		}
		return b;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the home/up button, acts as back.
		onBackPressed();
		return true;
	}

	
	
	private void showDateDialog() {
		final Calendar c = Calendar.getInstance();
		// Empty fields start the picker at today's value; filled fields are parsed.
		if(txt_year.getText().equals("")){
			mYear = c.get(Calendar.YEAR);
		}else{
			mYear = Integer.valueOf(txt_year.getText().toString());
		}
		if(txt_month.getText().equals("")){
			mMonth = c.get(Calendar.MONTH);
		}else{
			// The text holds a 1-based month and the picker a zero-based one, so "3" becomes 2.
			// onDateSet adds the 1 back.
			mMonth = Integer.valueOf(txt_month.getText().toString())-1;
		}
		if(txt_day.getText().equals("")){
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}else{
			mDay = Integer.valueOf(txt_day.getText().toString());
		}
		
		DatePickerDialog dpd = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						txt_month.setText(""+ (monthOfYear + 1));
						txt_day.setText("" + dayOfMonth);
						txt_year.setText("" + year);
					}
				}, mYear, mMonth, mDay);
		// Limits the picker to today or earlier.
		dpd.getDatePicker().setMaxDate(new Date().getTime());
		dpd.show();
	}
	
}
