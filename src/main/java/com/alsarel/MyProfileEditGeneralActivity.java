/*
 * Lets the user edit the general profile fields (first and last name, sex, email and about text)
 * and a visibility level for sex, email and about. onCreate fills the form from the locally stored
 * profile through getProfile. getProfile uses setData to set each level icon and to record that
 * field's viewer id in the shared viewer_id array, at slots 3, 10 and 11. Tapping a level icon
 * opens selectLevel, and its choice goes back through setData. Save runs validate, builds request
 * pairs with parameters, then updateProfile sends them on a worker thread, copies the returned
 * user fields into local storage and reports back through the responseStatus handler.
 */
package com.alsarel;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alsarel.object.MyProfile;
import com.alsarel.storage.AccessModel;
import com.alsarel.storage.AppPreferences;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.User;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyProfileEditGeneralActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Also passed to GAHelper.triggerGA as the screen name.
	 */
	private String TAG = "MyProfileEditGeneralActivity";
	
	private InternetConectionAlsaRel obj_internet;
	private EditText fname, lname, email, aboutme;
	private ImageView viewer_sex, viewer_email, viewer_about;
	private Button btnSave;
	private Spinner sex;
	private AppPreferences preferences;
	/**
	 * Holds the current viewer id per field, indexed by the slot number passed to setData; of its
	 * 12 slots only 3 (sex), 10 (email) and 11 (about) are used here, and parameters reads the
	 * same three.
	 */
	private String[] viewer_id = null;
	private Bitmap ic_public = null, ic_friend = null, ic_private = null;
	/**
	 * Worker thread of the current save; onStop interrupts it and clears the reference.
	 */
	private Thread tr = null;
	private ProgressDialog progressDialog;
	private AccessModel am = null;
	/**
	 * Profile id read in getProfile and passed to am.update after a successful save.
	 */
	private int id;
	private MyProfile profile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_edit_general);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		obj_internet = new InternetConectionAlsaRel(this, this);
		// Without a connection only the no_internet layout is shown, so no views are bound and
		// neither the listeners nor getProfile run.
		if (!obj_internet.internetState()) {
			setContentView(R.layout.no_internet);
		} else {
			
			fname = (EditText) findViewById(R.id.txt_firstname);
			lname = (EditText) findViewById(R.id.txt_lastname);
			
			sex = (Spinner) findViewById(R.id.spgender);
			viewer_sex = (ImageView) findViewById(R.id.viewer_gender);
			
			email = (EditText) findViewById(R.id.txt_email);
			viewer_email = (ImageView) findViewById(R.id.viewer_email);
			
			aboutme = (EditText) findViewById(R.id.txt_about_me);
			viewer_about = (ImageView) findViewById(R.id.viewer_about);
			
			btnSave = (Button) findViewById(R.id.btnsavesettings);
			
			preferences = new AppPreferences(this);
			
			am = new AccessModel(this);
			
			// Sized 12 so the fixed slots 3, 10 and 11 are in range.
			viewer_id = new String[12];
			ic_public = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_public);
			ic_friend = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_friend);
			ic_private = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_private);
			
			
			this.btnSave.setOnClickListener(this);
			this.viewer_sex.setOnClickListener(this);
			this.viewer_email.setOnClickListener(this);
			this.viewer_about.setOnClickListener(this);
			
			// Must come after preferences, am, the views and the bitmaps are set, because
			// getProfile and setData use all of them.
			getProfile();
			GAHelper ga = new GAHelper(this);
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
	
	@Override
    public void onDestroy()
    {
        super.onDestroy();
        am = null;
        viewer_id = null;
        profile = null;
    }

	public void onClick(View v) {
		switch (v.getId()){
		
			case R.id.btnsavesettings: 
				// validate returns true when a required field is empty, so a true result only
				// shows the empty-inputs toast and nothing is sent.
				if (validate()) {
					Toast.makeText(this, getString(R.string.empty_inputs), Toast.LENGTH_LONG).show();
				} else {
					updateProfile(parameters(), id);
				}
				break;
			
			case R.id.viewer_gender:
				// Each icon passes its own slot, so the chosen id lands in the viewer_id entry
				// that parameters later sends for that field.
				selectLevel(3, viewer_sex, viewer_id[3]);
				break;
				
				
			case R.id.viewer_email:
				selectLevel(10, viewer_email, viewer_id[10]);
				break;
				
			case R.id.viewer_about:
				selectLevel(11, viewer_about, viewer_id[11]);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Maps the current id to the dialog's preselected row: "1" is row 0, the stored all-friend
	 * viewer id is row 1 and the stored viewer id is row 2, while -1 preselects no row. The checks
	 * run in order, so if two ids are equal the later row wins. Picking a row passes the matching
	 * id to setData and then dismisses the dialog.
	 */
	public void selectLevel(final int vid, final View v, String current) {
		
		int cu = -1;	
		if (current.equals("1")) {
			cu = 0;
		}
		if (current.equals(preferences.getValue(getString(R.string.all_friend_viewer_id)))) {
			cu = 1;
		}
		if (current.equals(preferences.getValue(getString(R.string.viewer_id)))) {
			cu = 2;
		}
		
		AlertDialog.Builder level = new AlertDialog.Builder(this);
		level.setTitle(getString(R.string.selectlevel));
		level.setSingleChoiceItems(R.array.level_item, cu, new DialogInterface.OnClickListener() {
			

			public void onClick(DialogInterface dialog, int item) {
				switch(item){
					case 0:
						setData("1", v, vid);
						break;
						
					case 1:
						setData(preferences.getValue(getString(R.string.all_friend_viewer_id)), v, vid);
						break;
					
					case 2:
						setData(preferences.getValue(getString(R.string.viewer_id)), v, vid);
						break;
						
					default:
						break;
				}
				dialog.dismiss();
			}
		});
		level.show();
			
	}
	
	private void getProfile(){
		profile = am.getProfile();
		id = profile.getId();
		fname.setText(profile.getFirstName());
		lname.setText(profile.getLastName());
		// A sex value other than "m", "f" or "o" leaves the spinner at its default item.
		if (profile.getSex().equals("m")) {
			sex.setSelection(0);
		} else if (profile.getSex().equals("f")) {
			sex.setSelection(1);
		} else if (profile.getSex().equals("o")) {
			sex.setSelection(2);
		}
		setData(profile.getSexViewerId(), viewer_sex, 3);
		
		email.setText(profile.getEmail());
		setData(profile.getEmailViewerId(), viewer_email, 10);
		
		// An about value of the literal text "null" is shown as an empty field.
		aboutme.setText(profile.getAbout().equals("null") ? "" : profile.getAbout());
		setData(profile.getAboutViewerId(), viewer_about, 11);
	}
	
	/**
	 * Shows a non-cancelable spinner and runs the request off the UI thread. The dialog is
	 * dismissed either by responseStatus or, if run lets a throwable escape, by h.
	 */
	private void updateProfile(final ArrayList<NameValuePair> data, final int id) {
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		tr = new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				User userprofile = new User(MyProfileEditGeneralActivity.this);
				JSONObject response = userprofile.updateProfile(data);
				try {
					if (response.getBoolean("success")) {
						ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
						// On success every key of data.User is copied into values for am.update.
						// The nested statistics object is flattened into twelve pairs: six kinds,
						// each with an all and a last_month count. The keys in the skip list below
						// are left out.
						Iterator<?> keys = response.getJSONObject("data").getJSONObject("User").keys();
						while(keys.hasNext()) {
							String key = (String)keys.next();
							if (key.equals("statistics")){
								values.add(new BasicNameValuePair("statistics_journals_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("journals").getString("all")));
								values.add(new BasicNameValuePair("statistics_journals_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("journals").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_bits_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("bits").getString("all")));
								values.add(new BasicNameValuePair("statistics_bits_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("bits").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_dreams_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("dreams").getString("all")));
								values.add(new BasicNameValuePair("statistics_dreams_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("dreams").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_friends_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("friends").getString("all")));
								values.add(new BasicNameValuePair("statistics_friends_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("friends").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_followers_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followers").getString("all")));
								values.add(new BasicNameValuePair("statistics_followers_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followers").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_followings_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followings").getString("all")));
								values.add(new BasicNameValuePair("statistics_followings_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followings").getString("last_month")));
							} else if (key.equals("client_ip") || key.equals("language_id") || key.equals("id") || key.equals("role") || key.equals("created") || key.equals("client_id") || key.equals("notification_setting") || key.equals("modified") || key.equals("facebook_id") || key.equals("status") || key.equals("picture") || key.equals("birth_city_name") || key.equals("birth_state_name") || key.equals("birth_country_name") || key.equals("date_last_login")) {
								continue;
							} else {
								values.add(new BasicNameValuePair(key, response.getJSONObject("data").getJSONObject("User").getString(key)));
							}
						}
						// Local storage is written on the worker thread before the result message
						// is posted.
						am.update(values, id);
						msg.obj = 1;						
					} else {
						msg.obj = -1;
					}
				} catch (Exception e) {
					e.getStackTrace();
					msg.obj = -1;
				}
				// responseStatus was created with the activity on the UI thread, so its toasts and
				// the dialog dismissal run there.
				responseStatus.sendMessage(msg);
			}

		});
		// h only sees throwables that escape run, such as Errors, because exceptions are caught
		// inside it.
		tr.setUncaughtExceptionHandler(h);
		tr.start();

	}
	
	Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler() {
	    public void uncaughtException(Thread th, Throwable ex) {
	    	// This runs on the thread that threw, so the toast and the dialog go to the UI thread.
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			Toast.makeText(MyProfileEditGeneralActivity.this, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
	    			progressDialog.dismiss();
	    		}
	    	});
	    }
	};

	/**
	 * msg.obj holds 1 or -1, and its string form is parsed back to an int. On 1 the success toast
	 * shows and the screen closes through onBackPressed. The progress dialog is dismissed for
	 * every value.
	 */
	private Handler responseStatus = new Handler() {
		public void handleMessage(Message msg) {
			switch (Integer.parseInt(msg.obj.toString())) {
				case -1:
					Toast.makeText(MyProfileEditGeneralActivity.this, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
					break;

				case 1:
					Toast.makeText(MyProfileEditGeneralActivity.this, getString(R.string.save_success), Toast.LENGTH_LONG).show();
					onBackPressed();
					break;

				default:
					break;
			}
			progressDialog.dismiss();
		}
	
	};
	
	/**
	 * The sex code comes from the spinner's displayed text: "Female" gives f, "Male" gives m and
	 * "Other" gives o. Any other label adds no sex pair at all.
	 */
	private ArrayList<NameValuePair> parameters() {

		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();	
		values.add(new BasicNameValuePair("firstname", fname.getText().toString()));
		values.add(new BasicNameValuePair("lastname", lname.getText().toString()));
		if (sex.getSelectedItem().toString().equals("Female")) {
			values.add(new BasicNameValuePair("sex", "f"));
		} 
		if (sex.getSelectedItem().toString().equals("Male")) {
			values.add(new BasicNameValuePair("sex", "m"));
		} 
		if (sex.getSelectedItem().toString().equals("Other")) {
			values.add(new BasicNameValuePair("sex", "o"));
		}
		values.add(new BasicNameValuePair("sex_viewer_id", viewer_id[3]));
		values.add(new BasicNameValuePair("email", email.getText().toString()));
		values.add(new BasicNameValuePair("email_viewer_id", viewer_id[10]));
		values.add(new BasicNameValuePair("about_me", aboutme.getText().toString()));
		values.add(new BasicNameValuePair("about_me_viewer_id", viewer_id[11]));
		return values;
		
		
	}
	
	/**
	 * Picks the icon by comparing value with "1" and the two stored viewer ids. A value matching
	 * none keeps the current icon but is still stored in viewer_id[id]. When ids coincide, a later
	 * match overwrites an earlier icon.
	 */
	private void setData(String value, View v, int id) {
		if (value.equals("1")){
			((ImageView)v).setImageBitmap(this.ic_public);
		}
		
		if (value.equals(preferences.getValue(getString(R.string.all_friend_viewer_id)))) {
			((ImageView)v).setImageBitmap(this.ic_friend);
		}
		
		if (value.equals(preferences.getValue(getString(R.string.viewer_id)))) {
			((ImageView)v).setImageBitmap(this.ic_private);
		}
		
		viewer_id[id] = value;	
	}
	
	/**
	 * Returns true, meaning invalid, when the first name, last name or email is empty after
	 * trimming; the about text may be empty.
	 */
	private boolean validate() {
		boolean error = false;
		if (fname.getText().toString().trim().length() == 0 || lname.getText().toString().trim().length() == 0 || email.getText().toString().trim().length() == 0){
			error = true;
		}
		
		return error;
	}
	
	/**
	 * Any menu item, including home-up, hides the keyboard and goes back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlphaHelper.hideKeyboard(fname);
		onBackPressed();
	    return true;
	}

}
