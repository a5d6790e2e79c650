/*
 * Shows an editing screen for the user's three phone numbers and the viewer level of each. Numbers
 * and viewer ids are read from local storage at start. Tapping a level icon updates a small
 * viewer-id array through a choice dialog. Save sends the fields on a worker thread, then copies
 * the server's returned user record back into local storage. The result reaches the UI thread
 * through a Handler, which shows a toast and closes the spinner.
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
import android.widget.Toast;

import com.alsarel.library.masked.MaskedWatcher;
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

public class MyProfileEditContactNumberActivity extends Activity implements View.OnClickListener {
	
	private String TAG = "MyProfileEditContactNumberActivity";
	
	private InternetConectionAlsaRel obj_internet;
	
	private EditText residential, mobile, business;
	private ImageView viewer_residential, viewer_mobile, viewer_business;
	
	private Button btnSave;
	private ProgressDialog progressDialog;
	
	private String[] viewer_id = null;
	private Bitmap ic_public = null;
	private Bitmap ic_friend = null;
	private Bitmap ic_private = null;
	
	private Thread tr = null;
	private AccessModel am = null;
	private MyProfile profile = null;
	private AppPreferences preferences;
	
	private int id; // Profile ID
	
	/**
	 * Catches anything thrown out of the save thread's run() that its own try/catch did not
	 * handle, so the spinner is still closed and the user sees the error toast.
	 */
	Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread th, Throwable ex) {
			// This runs on the thread that threw, so the toast and the dialog go to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MyProfileEditContactNumberActivity.this, getString(R.string.jfb_error),
							Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
		}
	};
	
	/**
	 * Created when the activity is constructed on the main thread, so it handles messages on that
	 * thread's looper and may touch views. msg.obj holds 1 for success or -1 for failure. Any
	 * other value only closes the spinner.
	 */
	private Handler responseStatus = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The save thread stores a boxed Integer, so toString followed by parseInt recovers
			// the code; a null obj would throw here.
			switch(Integer.parseInt(msg.obj.toString())){
				case -1:
					Toast.makeText(MyProfileEditContactNumberActivity.this, getString(R.string.jfb_error),
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(MyProfileEditContactNumberActivity.this, getString(R.string.save_success),
							Toast.LENGTH_LONG).show();
					// On success the screen closes itself, returning to the previous screen.
					onBackPressed();
					break;
			}
			progressDialog.dismiss();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_edit_contact_number);
			
		// Make AB button listening clicks
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			
		// Check Internet
		obj_internet = new InternetConectionAlsaRel(MyProfileEditContactNumberActivity.this, this);
			
		// Validate if No Internet Connection
		if (!obj_internet.internetState()) {
			// Without a connection the no-internet layout replaces the form and the remaining
			// setup is skipped. The views, listeners and preferences stay null, and no profile is
			// loaded.
			setContentView(R.layout.no_internet);
		} else {
			residential = (EditText) findViewById(R.id.txtepresidential);
			residential.addTextChangedListener(new MaskedWatcher("(###) ###-####"));
			viewer_residential = (ImageView) findViewById(R.id.viewer_residential);
			mobile = (EditText) findViewById(R.id.txtepmobile);
			mobile.addTextChangedListener(new MaskedWatcher("(###) ###-####"));
			viewer_mobile = (ImageView) findViewById(R.id.viewer_mobile);
			business = (EditText) findViewById(R.id.txtepbusiness);
			// The business mask carries an extension part that the residential and mobile masks
			// lack.
			business.addTextChangedListener(new MaskedWatcher("(###) ###-#### ext #####"));
			viewer_business = (ImageView) findViewById(R.id.viewer_business);
			btnSave = (Button) findViewById(R.id.btnsavesettings);
			
			preferences = new AppPreferences(MyProfileEditContactNumberActivity.this);
			am = new AccessModel(this);
			// Indexed by a fixed slot per field. Only slots 7, 8 and 9 (residential, mobile,
			// business) are used by this class.
			viewer_id = new String[12];
			ic_public = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_public);
			ic_friend = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_friend);
			ic_private = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_private);
			
			btnSave.setOnClickListener(this);
			viewer_residential.setOnClickListener(this);
			viewer_mobile.setOnClickListener(this);
			viewer_business.setOnClickListener(this);
			
			// Must run after the bitmaps, preferences and array above exist, because setData reads
			// all three.
			getProfile();
			GAHelper ga = new GAHelper(this);
			ga.triggerGA(TAG);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Requests interruption of any running save and drops the reference; a result already
		// posted to the Handler is still delivered.
		if (tr != null) { // stop working threads
			tr.interrupt();
			tr = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
			
		am = null;
		viewer_id = null;
		profile = null;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnsavesettings:
				// validate() always returns false, so Save always goes straight to updateProfile.
				if(validate()){
					Toast.makeText(MyProfileEditContactNumberActivity.this, getString(R.string.empty_inputs),
							Toast.LENGTH_LONG).show();
				} else {
					updateProfile(parameters(), id);
				}
				break;
			case R.id.viewer_residential:
				// Each icon passes its own slot and the value currently stored there, so the
				// dialog can preselect it.
				selectLevel(7, viewer_residential, viewer_id[7]);
				break;
			case R.id.viewer_mobile:
				selectLevel(8, viewer_mobile, viewer_id[8]);
				break;
			case R.id.viewer_business:
				selectLevel(9, viewer_business, viewer_id[9]);
				break;
		}
	}
	
	/**
	 * Maps the stored viewer id to the dialog's checked row: "1" is row 0, the stored all-friends
	 * id is row 1, the stored private id is row 2. Later matches override earlier ones. With no
	 * match cu stays -1, so no row is checked. For example, a current of "1" opens the dialog with
	 * the first row selected.
	 */
	public void selectLevel(final int vid, final View v, String current) {
		int cu = -1;
		if(current.equals("1"))
			cu = 0;
		if(current.equals(preferences.getValue(getString(R.string.all_friend_viewer_id))))
			cu = 1;
		if(current.equals(preferences.getValue(getString(R.string.viewer_id))))
			cu = 2;
		
		AlertDialog.Builder level = new AlertDialog.Builder(this);
		level.setTitle(getString(R.string.selectlevel));
		// The row order of R.array.level_item must match the case order below, because the
		// position picked is translated straight into an id.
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
		    	}
		        dialog.dismiss();
		    }
		});
		level.show();
	}
	
	/**
	 * Loads the locally stored profile and remembers its id for the later save. Stored numbers
	 * equal to the literal string "null" are shown as empty fields. Each viewer id goes through
	 * setData so the icon and array slot are set together.
	 */
	private void getProfile() {
		profile = am.getProfile();
		id = profile.getId();
		residential.setText(profile.getResidentialNumber().equals("null") ? "" : profile.getResidentialNumber());
		setData(profile.getResidentialViewerId(), viewer_residential, 7);
		mobile.setText(profile.getMobileNumber().equals("null") ? "" : profile.getMobileNumber());
		setData(profile.getMobileViewerId(), viewer_mobile, 8);
		business.setText(profile.getBusinessNumber().equals("null") ? "" : profile.getBusinessNumber());
		setData(profile.getBusinessViewerId(),viewer_business, 9);
	}
	
	/**
	 * Blocks input with a non-cancellable spinner and posts to the network on a separate thread.
	 * The spinner is closed only by responseStatus or uncaughtHandler.
	 */
	private void updateProfile(final ArrayList<NameValuePair> data, final int id) {
		progressDialog = new ProgressDialog(MyProfileEditContactNumberActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		tr = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				User userprofile = new User(MyProfileEditContactNumberActivity.this);
				JSONObject response = userprofile.updateProfile(data);
				try {
					// A null response or any missing JSON key throws inside this try and ends as
					// the -1 failure code.
					if (response.getBoolean("success")) {
						ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
						// Walks every key of data.User and builds the list that am.update writes
						// to local storage for this profile id.
						for (Iterator<?> iterator = response.getJSONObject("data").getJSONObject("User").keys(); iterator.hasNext();) {
							String key = (String) iterator.next();
							// The nested statistics object is flattened into twelve flat pairs
							// named statistics_<group>_<all|last_month>. For example, the journals
							// group gives statistics_journals_all and
							// statistics_journals_last_month.
							if (key.equals("statistics")) {
								values.add(new BasicNameValuePair("statistics_journals_all", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("journals").getString("all")));
								values.add(new BasicNameValuePair("statistics_journals_last_month", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("journals").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_bits_all", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("bits").getString("all")));
								values.add(new BasicNameValuePair("statistics_bits_last_month", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("bits").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_dreams_all", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("dreams").getString("all")));
								values.add(new BasicNameValuePair("statistics_dreams_last_month", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("dreams").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_friends_all", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("friends").getString("all")));
								values.add(new BasicNameValuePair("statistics_friends_last_month", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("friends").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_followers_all", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followers").getString("all")));
								values.add(new BasicNameValuePair("statistics_followers_last_month", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followers").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_followings_all", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followings").getString("all")));
								values.add(new BasicNameValuePair("statistics_followings_last_month", 
										response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followings").getString("last_month")));
							} else 
								if (!key.equals("client_ip")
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
										// Any key not in the exclusion list above is stored under
										// its own name as a string value.
										values.add(new BasicNameValuePair(key, response.getJSONObject("data").getJSONObject("User").getString(key)));
								}
						}
						// Local storage is updated only after the server reports success, so a
						// failed save leaves the stored profile unchanged.
						am.update(values, id);
						msg.obj = 1;
					} else 
						msg.obj = -1;
				} catch (Exception e) {
					e.getStackTrace();
					msg.obj = -1;
				}
				// Handing the code to the UI-thread Handler lets the toast, dialog dismissal and
				// navigation run where views may be touched.
				responseStatus.sendMessage(msg);
			}
		});
		// Set before start() so that an exception escaping run() still reaches the handler.
		tr.setUncaughtExceptionHandler(uncaughtHandler);
		tr.start();
	}
	
	/**
	 * Sends the masked text exactly as shown in each field, next to the viewer id chosen for it.
	 */
	private ArrayList<NameValuePair> parameters() {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("residential_number", residential.getText().toString()));
		values.add(new BasicNameValuePair("residential_number_viewer_id", viewer_id[7]));
		values.add(new BasicNameValuePair("mobile_number", mobile.getText().toString()));
		values.add(new BasicNameValuePair("mobile_number_viewer_id", viewer_id[8]));
		values.add(new BasicNameValuePair("business_number", business.getText().toString()));
		values.add(new BasicNameValuePair("business_number_viewer_id", viewer_id[9]));
		return values;
	}
	
	/**
	 * Picks the icon by comparing against "1" and the two stored preference ids. If nothing
	 * matches, the icon is left unchanged, but the value is still recorded. For example,
	 * setData("1", viewer_mobile, 8) shows the public icon and sets viewer_id[8] to "1".
	 */
	private void setData(String value, View v, int id){
		if(value.equals("1")){
			((ImageView)v).setImageBitmap(ic_public);
		}
		if(value.equals(preferences.getValue(getString(R.string.all_friend_viewer_id)))){
			((ImageView)v).setImageBitmap(ic_friend);
		}
		if(value.equals(preferences.getValue(getString(R.string.viewer_id)))){
			((ImageView)v).setImageBitmap(ic_private);
		}
		viewer_id[id] = value;
	}
	
	private boolean validate() {
		// No Restrictive Check
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home-as-up button, hides the keyboard and leaves the
		// screen.
		AlphaHelper.hideKeyboard(residential);
		onBackPressed();
		
		return true;
	}
	
}
