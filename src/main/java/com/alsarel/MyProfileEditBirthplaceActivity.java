/*
 * Edits the user's birthplace as three linked spinners (country, region and city), each paired
 * with an icon that sets who may see that field. Country names come from local storage through
 * AccessModel, and are fetched first on a background thread when am.checkCountry() reports false.
 * Picking a country starts a region fetch, and the region handler's selection starts a city fetch;
 * each worker fills shared id and name lists and then posts to a Handler on the UI thread. The
 * progress dialog opened in getRegion stays up until the city handler, or an empty region list,
 * closes it. Saving sends the three selected ids with their visibility values, then copies the
 * returned user fields into local storage.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alsarel.json.JsonCity;
import com.alsarel.json.JsonCountries;
import com.alsarel.json.JsonRegion;
import com.alsarel.object.MyProfile;
import com.alsarel.storage.AccessModel;
import com.alsarel.storage.AppPreferences;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.User;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyProfileEditBirthplaceActivity extends Activity implements View.OnClickListener {
	private String TAG = "MyProfileEditBirthplaceActivity";
	/**
	 * Visibility value chosen for each field. Only slots 4, 5 and 6 (country, state, city) are
	 * written by setData and read by onClick and parameters().
	 */
	private String[] viewer_id = null;

	private InternetConectionAlsaRel obj_internet;
	private AppPreferences preferences;
	/**
	 * Decoded once in onCreate and shown by setData on the three level icons.
	 */
	private Bitmap ic_public = null, ic_friend = null, ic_private = null;
	private ProgressDialog progressDialog;
	/**
	 * Most recently started worker. Each load or save replaces it, and onStop interrupts whichever
	 * one it holds.
	 */
	private Thread tr = null;
	private AccessModel am = null;
	private MyProfile profile = null;

	private Spinner country, state, city;
	private ImageView viewer_country, viewer_state, viewer_city;
	private Button btnSave;

	/**
	 * Parallel lists: the name at index i is the label the spinner shows at position i, and the id
	 * at the same index is the value sent or matched against the profile. The region and city
	 * pairs are cleared and refilled by worker threads before their handlers attach them to
	 * adapters.
	 */
	ArrayList<String> idcountry = new ArrayList<String>();
	ArrayList<String> namecountry = new ArrayList<String>();
	ArrayList<String> idregion = new ArrayList<String>();
	ArrayList<String> nameregion = new ArrayList<String>();
	ArrayList<String> idcity = new ArrayList<String>();
	ArrayList<String> namecity = new ArrayList<String>();

	/**
	 * Profile id taken in getProfile and handed through updateProfile to am.update.
	 */
	private int id;

	/**
	 * Runs on the UI thread after the region worker has refilled idregion and nameregion. It binds
	 * the list to the state spinner and installs a listener, so any region selection, including
	 * the one made just below, starts getCity.
	 */
	private Handler regionLoad = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (Integer.parseInt(msg.obj.toString()) == 1) {
				ArrayAdapter<String> adap = new ArrayAdapter<String>(MyProfileEditBirthplaceActivity.this, R.layout.spinner_item_object, nameregion);
				adap.setDropDownViewResource(R.layout.spinner_item_object);
				state.setAdapter(adap);

				state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						getCity(idregion.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
				// Restores the saved region when it is in the new list. For example, a saved state
				// id found at index 3 selects position 3; an empty or unknown id falls back to the
				// first entry.
				if (!profile.getStateId().equals("") && idregion.indexOf(profile.getStateId()) != -1) {
					state.setSelection(idregion.indexOf(profile.getStateId()));
				} else {
					state.setSelection(0);
				}
				// With no region (the request failed) nothing is selected and no city load follows
				// to close the dialog.
				if (idregion.isEmpty()) {
					progressDialog.dismiss();
				}
			}

		};
	};

	/**
	 * Runs on the UI thread after the city worker. It binds the city list, selects the saved city
	 * when present, and closes the dialog, ending the country, region, city sequence.
	 */
	private Handler cityLoad = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A load started before the screen was left ends after onDestroy.
			if (profile == null) {
				return;
			}
			if (Integer.parseInt(msg.obj.toString()) == 1) {
				ArrayAdapter<String> adap = new ArrayAdapter<String>(MyProfileEditBirthplaceActivity.this, R.layout.spinner_item_object, namecity);
				adap.setDropDownViewResource(R.layout.spinner_item_object);
				city.setAdapter(adap);
			}
			// Same rule as for regions: the saved city id's index if found, otherwise position 0.
			if (!profile.getCityId().equals("") && idcity.indexOf(profile.getCityId()) != -1) {
				city.setSelection(idcity.indexOf(profile.getCityId()));
			} else {
				city.setSelection(0);
			}
			progressDialog.dismiss();
		};
	};

	/**
	 * Installed on every worker started by getRegion, getCity and updateProfile, so an exception
	 * thrown there still shows an error and closes the progress dialog.
	 */
	Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread th, Throwable ex) {
			// This runs on the thread that threw, so the toast and the dialog go to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MyProfileEditBirthplaceActivity.this, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
		}
	};

	/**
	 * Receives the outcome of updateProfile. On 1 it shows a success toast and leaves the screen;
	 * on -1 it shows an error toast. Either way it closes the dialog updateProfile opened.
	 */
	private Handler responseStatus = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (Integer.parseInt(msg.obj.toString())) {
			case 1:
				Toast.makeText(MyProfileEditBirthplaceActivity.this, getString(R.string.save_success), Toast.LENGTH_LONG).show();
				onBackPressed();
				break;
			case -1:
				Toast.makeText(MyProfileEditBirthplaceActivity.this, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
				break;
			}
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_edit_birthplace);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		obj_internet = new InternetConectionAlsaRel(this, MyProfileEditBirthplaceActivity.this);
		// Without a connection the layout is swapped and no views are bound, so nothing is loaded
		// and no listeners are set.
		if (!obj_internet.internetState()) {
			setContentView(R.layout.no_internet);
		} else {
			country = (Spinner) findViewById(R.id.spcountry);
			viewer_country = (ImageView) findViewById(R.id.viewer_country);

			state = (Spinner) findViewById(R.id.spregion);
			viewer_state = (ImageView) findViewById(R.id.viewer_state);

			city = (Spinner) findViewById(R.id.spcity);
			viewer_city = (ImageView) findViewById(R.id.viewer_city);

			btnSave = (Button) findViewById(R.id.btnsavesettings);

			viewer_id = new String[12];
			preferences = new AppPreferences(this);
			am = new AccessModel(MyProfileEditBirthplaceActivity.this);

			ic_public = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_public);
			ic_friend = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_friend);
			ic_private = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_private);

			// getProfile reads the country list from local storage, so the list must be stored
			// first. storageCountry fetches it and only then calls getProfile.
			if (!am.checkCountry()) {
				storageCountry();
			} else {
				getProfile();
			}

			btnSave.setOnClickListener(this);
			viewer_country.setOnClickListener(this);
			viewer_state.setOnClickListener(this);
			viewer_city.setOnClickListener(this);

			GAHelper ga = new GAHelper(this);
			ga.triggerGA(TAG);
		}
	}

	/**
	 * Fetches countries on a worker thread through JsonCountries, then hands control back to the
	 * UI thread for getProfile. Errors thrown by getProfile there are logged rather than
	 * propagated.
	 */
	private void storageCountry() {
		final Activity activity = this;
		tr = new Thread(new Runnable() {
			public void run() {
				JsonCountries jni = new JsonCountries(MyProfileEditBirthplaceActivity.this);
				jni.getData();

				// getProfile sets adapters and listeners on views, which must happen on the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							getProfile();
						} catch (Exception e) {
							Log.e("storageCountry", "runOnUiThread " + e.toString());
						}
					}
				});
			};
		});
		tr.start();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (tr != null) {
			tr.interrupt();
			tr = null;
		}
	}

	/**
	 * profile is set to null here, and cityLoad checks it so that a city load finishing after
	 * destruction does nothing.
	 */
	public void onDestroy() {
		super.onDestroy();
		am = null;
		viewer_id = null;
		profile = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsavesettings:
			// validate() returns true when something is missing, so true shows the warning and
			// false goes on to save.
			if (validate()) {
				Toast.makeText(MyProfileEditBirthplaceActivity.this, getString(R.string.empty_inputs), Toast.LENGTH_LONG).show();
			} else {
				updateProfile(parameters(), id);
			}
			break;

		case R.id.viewer_country:
			// Index 4 is the country slot of viewer_id, matching the slot getProfile filled
			// through setData.
			selectLevel(4, viewer_country, viewer_id[4]);
			break;

		case R.id.viewer_state:
			selectLevel(5, viewer_state, viewer_id[5]);
			break;

		case R.id.viewer_city:
			selectLevel(6, viewer_city, viewer_id[6]);
			break;

		}
	}

	/**
	 * Maps the current value to the checked dialog row: "1" gives row 0, the all-friend preference
	 * value row 1, the viewer preference value row 2, and anything else leaves no row checked. If
	 * values coincide, the later check wins. Picking a row stores the matching value in
	 * viewer_id[vid] and updates the icon through setData.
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

		AlertDialog.Builder level = new AlertDialog.Builder(MyProfileEditBirthplaceActivity.this);
		level.setTitle(getString(R.string.selectlevel));
		level.setSingleChoiceItems(R.array.level_item, cu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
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
	 * Loads the stored profile and country list, binds the countries, selects the saved one and
	 * installs the listener. Once laid out, the spinner reports its current selection to that
	 * listener, which starts the first getRegion.
	 */
	private void getProfile() {
		profile = am.getProfile();
		id = profile.getId();

		ArrayList<NameValuePair> cn = am.getCountry();
		namecountry.clear();
		idcountry.clear();
		for (NameValuePair p : cn) {
			namecountry.add(p.getName());
			idcountry.add(p.getValue());
		}

		ArrayAdapter<String> adap = new ArrayAdapter<String>(MyProfileEditBirthplaceActivity.this, R.layout.spinner_item_object, namecountry);
		adap.setDropDownViewResource(R.layout.spinner_item_object);
		country.setAdapter(adap);

		// An empty country id leaves the spinner at its default first item.
		if (!profile.getCountryId().equals("")) {
			country.setSelection(idcountry.indexOf(profile.getCountryId()));
		}

		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				getRegion(idcountry.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Applies the saved visibility values to the icons and fills viewer_id slots 4 to 6, which
		// onClick and parameters() later read.
		setData(profile.getCountryViewerId(), viewer_country, 4);
		setData(profile.getStateViewerId(), viewer_state, 5);
		setData(profile.getCityViewerId(), viewer_city, 6);
	}

	/**
	 * Opens a non-cancelable dialog and fetches the regions of the given country on a worker. It
	 * always posts 1; an exception from JsonRegion reaches exceptionHandler instead, which closes
	 * the dialog.
	 */
	private void getRegion(final String idcountry) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(MyProfileEditBirthplaceActivity.this.getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		tr = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				JsonRegion jn = new JsonRegion(MyProfileEditBirthplaceActivity.this);
				ArrayList<NameValuePair> values = jn.getData(idcountry);
				// Cleared right before refilling, so regions from a previously chosen country do
				// not remain.
				nameregion.clear();
				idregion.clear();
				for (NameValuePair p : values) {
					nameregion.add(p.getName());
					idregion.add(p.getValue());
				}
				msg.obj = 1;
				regionLoad.sendMessage(msg);
			};
		});
		tr.setUncaughtExceptionHandler(exceptionHandler);
		tr.start();
	}

	/**
	 * Opens no dialog of its own and relies on the one from getRegion, which cityLoad closes. Any
	 * exception from JsonCity is swallowed before the lists are cleared, so the city lists keep
	 * their previous contents, and 1 is still posted so the dialog closes.
	 */
	private void getCity(final String idregion) {
		tr = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				JsonCity jn = new JsonCity(MyProfileEditBirthplaceActivity.this);
				try {
					ArrayList<NameValuePair> values = jn.getData(idregion);
					namecity.clear();
					idcity.clear();
					for (NameValuePair p : values) {
						namecity.add(p.getName());
						idcity.add(p.getValue());
					}
				} catch (Exception ex) {

				}
				msg.obj = 1;
				cityLoad.sendMessage(msg);
			};
		});
		tr.setUncaughtExceptionHandler(exceptionHandler);
		tr.start();
	}

	/**
	 * Sends data to the server on a worker. On success it stores the returned user fields locally,
	 * then reports 1 or -1 through responseStatus.
	 */
	private void updateProfile(final ArrayList<NameValuePair> data, int id) {
		progressDialog = new ProgressDialog(MyProfileEditBirthplaceActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		tr = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				User userprofile = new User(MyProfileEditBirthplaceActivity.this);
				JSONObject response = userprofile.updateProfile(data);
				try {
					// A response without success, or one missing any expected key, ends as -1.
					if (response.getBoolean("success")) {
						// Recogiendo parametros
						ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
						Iterator<?> keys = response.getJSONObject("data").getJSONObject("User").keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							// The nested statistics object is flattened into twelve keys named
							// statistics_<group>_all and statistics_<group>_last_month, one pair
							// for each of six groups.
							if (key.equals("statistics")) {
								values.add(new BasicNameValuePair("statistics_journals_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("journals")
										.getString("all")));
								values.add(new BasicNameValuePair("statistics_journals_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("journals")
										.getString("last_month")));
								values.add(new BasicNameValuePair("statistics_bits_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("bits")
										.getString("all")));
								values.add(new BasicNameValuePair("statistics_bits_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("bits")
										.getString("last_month")));
								values.add(new BasicNameValuePair("statistics_dreams_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("dreams")
										.getString("all")));
								values.add(new BasicNameValuePair("statistics_dreams_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics")
										.getJSONObject("dreams").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_friends_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("friends")
										.getString("all")));
								values.add(new BasicNameValuePair("statistics_friends_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics")
										.getJSONObject("friends").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_followers_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followers")
										.getString("all")));
								values.add(new BasicNameValuePair("statistics_followers_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics")
										.getJSONObject("followers").getString("last_month")));
								values.add(new BasicNameValuePair("statistics_followings_all", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followings")
										.getString("all")));
								values.add(new BasicNameValuePair("statistics_followings_last_month", response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics")
										.getJSONObject("followings").getString("last_month")));
							} else {
								// Keys in this list are not stored locally; every other user key
								// is copied as a string under its own name.
								if (key.equals("client_ip") || key.equals("language_id") || key.equals("id") || key.equals("role") || key.equals("created") || key.equals("client_id")
										|| key.equals("notification_setting") || key.equals("modified") || key.equals("facebook_id") || key.equals("status") || key.equals("picture")
										|| key.equals("birth_city_name") || key.equals("birth_state_name") || key.equals("birth_country_name") || key.equals("date_last_login")) {
								} else {
									values.add(new BasicNameValuePair(key, response.getJSONObject("data").getJSONObject("User").getString(key)));
								}
							}
						}

						// Writes the collected values for the profile id passed in, before
						// reporting success to the UI thread.
						am.update(values, id);
						msg.obj = 1;
					} else {
						msg.obj = -1;
					}
				} catch (Exception ex) {
					ex.getStackTrace();
					msg.obj = -1;
				}
				responseStatus.sendMessage(msg);
			};
		});
		tr.setUncaughtExceptionHandler(exceptionHandler);
		tr.start();
	}

	/**
	 * Each spinner's selected position indexes its id list. For example, country position 2 sends
	 * idcountry.get(2). validate() has already rejected an unselected state or city.
	 */
	private ArrayList<NameValuePair> parameters() {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("birth_country_id", idcountry.get(country.getSelectedItemPosition())));
		values.add(new BasicNameValuePair("birth_country_id_viewer_id", viewer_id[4]));

		values.add(new BasicNameValuePair("birth_state_id", idregion.get(state.getSelectedItemPosition())));
		values.add(new BasicNameValuePair("birth_state_id_viewer_id", viewer_id[5]));

		values.add(new BasicNameValuePair("birth_city_id", idcity.get(city.getSelectedItemPosition())));
		values.add(new BasicNameValuePair("birth_city_id_viewer_id", viewer_id[6]));

		return values;
	}

	/**
	 * Returns true when there is an error, i.e. when the state or city spinner has no selection.
	 * The country spinner is not checked.
	 */
	private boolean validate() {
		boolean error = false;
		// A failed region or city load leaves its spinner with no selection (-1).
		if (state.getSelectedItemPosition() == AdapterView.INVALID_POSITION || city.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
			error = true;
		}
		return error;
	}

	/**
	 * Picks the icon by comparing value with "1" and the two preference values. If none matches,
	 * the icon is left unchanged, but the value is still stored in viewer_id[id].
	 */
	private void setData(String value, View v, int id) {
		if (value.equals("1")) {
			((ImageView) v).setImageBitmap(ic_public);
		}
		if (value.equals(preferences.getValue(getString(R.string.all_friend_viewer_id)))) {
			((ImageView) v).setImageBitmap(ic_friend);
		}
		if (value.equals(preferences.getValue(getString(R.string.viewer_id)))) {
			((ImageView) v).setImageBitmap(ic_private);
		}
		viewer_id[id] = value;
	}

	/**
	 * Any menu item, including the home-up arrow enabled in onCreate, returns to the previous
	 * screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
}
