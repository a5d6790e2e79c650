/*
 * Lets the user edit their stored profile and choose, for each of twelve fields, who may see it.
 * onCreate fills the form from the local AccessModel profile. When no countries are stored yet, it
 * first downloads the country list on a worker thread. Picking a country starts a background
 * region load; its handler fills the region spinner, and choosing a region starts a city load. The
 * progress dialog opened for regions is closed by the city handler, or by the region handler when
 * no region came back. Saving validates the form, sends it through User.updateProfile on another
 * thread, writes the returned user fields back into AccessModel and reports the result through
 * responseStatus, while worker threads share the name and id lists and the single tr field with
 * the UI thread.
 */
package com.alsarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alsarel.json.JsonCity;
import com.alsarel.json.JsonCountries;
import com.alsarel.json.JsonRegion;
import com.alsarel.object.MyProfile;
import com.alsarel.storage.AccessModel;
import com.alsarel.storage.AppPreferences;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.models.User;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyProfileFragmentEditActvity extends Activity implements View.OnClickListener{

	private EditText fname;
	private EditText lname;
	private EditText byear;
	private EditText mobile;
	private EditText residential;
	private EditText business;
	private EditText email;
	private EditText aboutme;
	private Spinner sex;
	private Spinner country;
	private Spinner state;
	private Spinner city;
	private Button btnSave;
	private AppPreferences preferences;
	private ProgressDialog progressDialog;
	private ImageView viewer_month;
	private ImageView viewer_day;
	private ImageView viewer_year;
	private ImageView viewer_sex;
	private ImageView viewer_country;
	private ImageView viewer_state;
	private ImageView viewer_city;
	private ImageView viewer_residential;
	private ImageView viewer_mobile;
	private ImageView viewer_business;
	private ImageView viewer_email;
	private ImageView viewer_about;
	private Spinner spmonth;
	private Spinner spday;
	private int id;
	
	/**
	 * Holds the visibility value chosen for each field, indexed 0 month, 1 day, 2 year, 3 sex, 4
	 * country, 5 state, 6 city, 7 residential, 8 mobile, 9 business, 10 email and 11 about.
	 * setData writes it, and parameters sends each slot as the matching *_viewer_id.
	 */
	private String[] viewer_id=null;
	/**
	 * Decoded once in onCreate and reused by setData for every field's visibility icon.
	 */
	private Bitmap ic_public=null;
	private Bitmap ic_friend=null;
	private Bitmap ic_private=null;
	/**
	 * Holds only the most recently started worker thread. storageCountry, getRegion, getCity and
	 * updateProfile each overwrite it, and onStop interrupts whichever one is current.
	 */
	private Thread tr=null;
	/**
	 * Parallel lists: the name at index i is the spinner label, and the id at the same index is
	 * what parameters sends, so each pair must be filled together. The region and city lists are
	 * refilled on worker threads and read on the UI thread by the handlers.
	 */
	ArrayList<String> idcountry= new ArrayList<String>();
	ArrayList<String> namecountry= new ArrayList<String>();
	ArrayList<String> idregion= new ArrayList<String>();
	ArrayList<String> nameregion= new ArrayList<String>();
	ArrayList<String> idcity= new ArrayList<String>();
	ArrayList<String> namecity= new ArrayList<String>();
	private AccessModel am=null;
	private MyProfile profile=null;
	/**
	 * Runs on the UI thread after getRegion's worker posts 1. It rebuilds the state adapter from
	 * nameregion, and its selection listener chains into getCity for the chosen region id.
	 */
	private Handler regionLoad= new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			if(Integer.parseInt(msg.obj.toString())==1)
			{
		 		ArrayAdapter<String> adap=new  ArrayAdapter<String>(MyProfileFragmentEditActvity.this,R.layout.spinner_item_object,nameregion);
		 		adap.setDropDownViewResource(R.layout.spinner_item_object);
		 		state.setAdapter(adap);
		 		state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						getCity(idregion.get(position));
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
						
					}
				});
		 		// Preselects the stored state when present. For example, idregion of 10, 12, 15
		 		// with stored state 12 selects position 1; a missing id selects position 0.
		 		if(idregion.indexOf(profile.getStateId())!=-1)
				 state.setSelection(idregion.indexOf(profile.getStateId()));
		 		else
		 		state.setSelection(0);
		 		// With no region (the request failed) no city load follows to close the dialog.
		 		if(idregion.isEmpty())
		 			progressDialog.dismiss();
			}
		}
	};
	/**
	 * Fills the city spinner after getCity's worker posts. getCity catches its own errors, so a
	 * failed fetch still arrives here with the city lists as the fetch left them, and the dialog
	 * opened by getRegion is dismissed either way.
	 */
	private Handler cityLoad= new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// A load started before the screen was left ends after onDestroy.
			if(profile==null)
				return;
			if(Integer.parseInt(msg.obj.toString())==1)
			{
		 		ArrayAdapter<String> adap=new  ArrayAdapter<String>(MyProfileFragmentEditActvity.this,R.layout.spinner_item_object,namecity);
		 		adap.setDropDownViewResource(R.layout.spinner_item_object);
		 		city.setAdapter(adap);
			}
		 		// Preselects the stored city when its id is in idcity, else the first entry.
		 		if(idcity.indexOf(profile.getCityId())!=-1)
					 city.setSelection(idcity.indexOf(profile.getCityId())); 
		 		else
					 city.setSelection(0);
			        progressDialog.dismiss();
		}
	};
	
	
	/**
	 * Attached to the region, city and update threads. An uncaught exception there shows the
	 * generic error and closes the progress dialog; since the dialogs are not cancelable, it would
	 * otherwise stay up.
	 */
	Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler() {
		
		@Override
		public void uncaughtException(Thread th, Throwable ex) {
			// This runs on the thread that threw, so the toast and the dialog go to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MyProfileFragmentEditActvity.this, MyProfileFragmentEditActvity.this.getString(R.string.jfb_error),Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
		}
	};
	
	/**
	 * Receives updateProfile's result on the UI thread. 1 shows a success toast and opens
	 * MainActivity with the extra show set to "0", and -1 shows the error string; the dialog is
	 * dismissed in both cases.
	 */
	private Handler responseStatus= new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(Integer.parseInt(msg.obj.toString()))
			{
			case 1:
				Toast.makeText(MyProfileFragmentEditActvity.this, "successful", Toast.LENGTH_LONG).show();
				Intent i= new Intent(MyProfileFragmentEditActvity.this,MainActivity.class);
				i.putExtra("show", "0");
				startActivity(i);
				break;
			case -1:
			 Toast.makeText(MyProfileFragmentEditActvity.this, MyProfileFragmentEditActvity.this.getString(R.string.jfb_error),Toast.LENGTH_LONG).show();
			 break;
			}
			progressDialog.dismiss();
			
			
		}
	};

	/**
	 * Binds every field together with its visibility icon and registers this activity as the click
	 * listener for the save button and the icons, so onClick dispatches by view id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_profile_edit);
	     getActionBar().setDisplayHomeAsUpEnabled(true);
	     getActionBar().setHomeButtonEnabled(true);
		
		fname=(EditText)findViewById(R.id.txtefname);
		lname=(EditText)findViewById(R.id.txtelname);
		spmonth=(Spinner)findViewById(R.id.spmonth);
		viewer_month=(ImageView)findViewById(R.id.viewer_month);
		spday=(Spinner)findViewById(R.id.spday);
		viewer_day=(ImageView)findViewById(R.id.viewer_day);
		byear=(EditText)findViewById(R.id.txteyear);
		viewer_year=(ImageView)findViewById(R.id.viewer_year);
		sex=(Spinner)findViewById(R.id.spgender);
		viewer_sex=(ImageView)findViewById(R.id.viewer_gender);
		country=(Spinner)findViewById(R.id.spcountry);
		viewer_country=(ImageView)findViewById(R.id.viewer_country);
		state=(Spinner)findViewById(R.id.spregion);
		viewer_state=(ImageView)findViewById(R.id.viewer_state);
		city=(Spinner)findViewById(R.id.spcity);
		viewer_city=(ImageView)findViewById(R.id.viewer_city);
		residential=(EditText)findViewById(R.id.txtepresidential);
		viewer_residential=(ImageView)findViewById(R.id.viewer_residential);
		mobile=(EditText)findViewById(R.id.txtepmobile);
		viewer_mobile=(ImageView)findViewById(R.id.viewer_mobile);
		business=(EditText)findViewById(R.id.txtepbusiness);
		viewer_business=(ImageView)findViewById(R.id.viewer_business);
		email=(EditText)findViewById(R.id.txteemail);
		viewer_email=(ImageView)findViewById(R.id.viewer_email);
		aboutme=(EditText)findViewById(R.id.txteditaboutme);
		viewer_about=(ImageView)findViewById(R.id.viewer_about);
		btnSave=(Button)findViewById(R.id.btnsavesettings);
		preferences= new AppPreferences(this);
		am= new AccessModel(this);
		// When am.checkCountry reports no stored countries, storageCountry downloads them and sets
		// tr, which keeps the profile from loading before the country spinner has data.
		if(!am.checkCountry())
		{
			storageCountry();
		}
		// Twelve slots, one per field index used by setData and onClick; the array must exist
		// before getProfile calls setData.
		viewer_id= new String[12];
		ic_public=BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_public);
		ic_friend=BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_friend);
		ic_private=BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_private);
		
		btnSave.setOnClickListener(this);
		viewer_month.setOnClickListener(this);
		viewer_day.setOnClickListener(this);
		viewer_year.setOnClickListener(this);
		viewer_sex.setOnClickListener(this);
		viewer_country.setOnClickListener(this);
		viewer_state.setOnClickListener(this);
		viewer_city.setOnClickListener(this);
		viewer_residential.setOnClickListener(this);
		viewer_mobile.setOnClickListener(this);
		viewer_business.setOnClickListener(this);
		viewer_mobile.setOnClickListener(this);
		viewer_email.setOnClickListener(this);
		viewer_about.setOnClickListener(this);
		// With no countries stored yet, storageCountry runs getProfile once they are.
		if(tr==null)
			getProfile();
		
	}
	/**
	 * Fetches countries through JsonCountries on a worker thread, then returns to the UI thread to
	 * run getProfile, which needs am.getCountry to have rows. An exception thrown by getProfile
	 * there is only logged.
	 */
	private void storageCountry()
	{
		tr=new Thread(new  Runnable() {
			
			@Override
			public void run() {
				
				JsonCountries jni=new JsonCountries(MyProfileFragmentEditActvity.this);
				 jni.getData();
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							getProfile();
						} catch (Exception e) {
							Log.e("storageCountry", "runOnUiThread " + e.toString());
						}
					}
				});
			}
		});
		tr.start();
		
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Keeps the soft keyboard closed each time the form comes back to the front.
		AlphaHelper.hideKeyboard(fname);
	}
	/**
	 * if activity has process, so you can hard stop process on onStop() method
	 * 
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// Only the thread held in tr receives the interrupt; clearing the field drops the
		// reference to it.
		if(tr!=null)
		{
			tr.interrupt();
			tr=null;
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Nulling profile makes cityLoad return early when a thread that is still running posts to
		// it after the screen is gone.
		am=null;
		viewer_id=null;
		profile=null;
	}
	/**
	 * Maps each visibility icon to its fixed index in viewer_id and passes the current value, so
	 * the dialog can mark it. The save button instead validates and sends the form with the
	 * profile id read in getProfile.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.viewer_month:
			selectLevel(0, viewer_month, viewer_id[0]);
			break;
		case R.id.viewer_day:
			selectLevel(1, viewer_day, viewer_id[1]);
			break;
		case R.id.viewer_year:
			selectLevel(2, viewer_year, viewer_id[2]);
			break;
		case R.id.btnsavesettings:
			// validate returns true when something is missing, so true here means do not save.
			if(validate())
				Toast.makeText(this, "please fill data", Toast.LENGTH_LONG).show();
			else
			updateProfile(parameters(),id);
			break;
		case R.id.viewer_country:
			selectLevel(4, viewer_country, viewer_id[4]);
			break;
		case R.id.viewer_state:
			selectLevel(5, viewer_state, viewer_id[5]);
			break;
		case R.id.viewer_city:
			selectLevel(6, viewer_city, viewer_id[6]);
			break;
		case R.id.viewer_residential:
			selectLevel(7, viewer_residential, viewer_id[7]);
			break;
		case R.id.viewer_mobile:
			selectLevel(8, viewer_mobile, viewer_id[8]);
			break;
		case R.id.viewer_business:
			selectLevel(9, viewer_business, viewer_id[9]);
			break;
		case R.id.viewer_gender:
			selectLevel(3, viewer_sex, viewer_id[3]);
			break;
		case R.id.viewer_email:
			selectLevel(10, viewer_email, viewer_id[10]);
			break;
		case R.id.viewer_about:
			selectLevel(11, viewer_about, viewer_id[11]);
			break;
		}
		
	}
	/**
	 * Shows a single-choice dialog over R.array.level_item, whose positions 0, 1 and 2 map to
	 * public "1", the stored all-friends id and the stored own viewer id. The chosen value goes
	 * through setData, which updates both the icon and viewer_id[vid].
	 */
	public void selectLevel(final int vid,final View v,String current)
	{
		// cu is the pre-checked row, and a value matching none of the three leaves -1, so no row
		// is checked. The checks run in order, so a later match overrides an earlier one.
		int cu=-1;
		if(current.equals("1"))
			cu=0;
		if(current.equals(preferences.getValue(getString(R.string.all_friend_viewer_id))))
		cu=1;
		if(current.equals(preferences.getValue(getString(R.string.viewer_id))))
			cu=2;
		AlertDialog.Builder level= new AlertDialog.Builder(this);
		level.setTitle(getString(R.string.selectlevel));
		level.setSingleChoiceItems(R.array.level_item,cu, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				switch(item)
				{
				case 0:
					setData("1",v,vid);					
					break;
				case 1:
					setData(preferences.getValue(getString(R.string.all_friend_viewer_id)), v,vid);
					break;
				case 2:
					setData(preferences.getValue(getString(R.string.viewer_id)), v,vid);
					break;
				}
				dialog.dismiss();
			}
		});
		level.show();
	}
	/**
	 * Copies the locally stored profile into the form and records each field's visibility through
	 * setData. It also builds the country spinner and registers its listener, which is what starts
	 * the region and city chain.
	 */
	private void getProfile()
	{
		profile=am.getProfile();
		id=profile.getId();
		fname .setText(profile.getFirstName());
		lname .setText(profile.getLastName());
		// Spinner positions start at 0 while months and days start at 1, so month "3" selects
		// position 2. Both values must parse as integers.
		spmonth.setSelection(Integer.valueOf(profile.getMonth())-1);
		setData(profile.getMonthViewerId(), viewer_month,0);
		spday.setSelection(Integer.valueOf(profile.getDay())-1);
		setData(profile.getDayViewerId(), viewer_day,1);
		byear .setText(profile.getYear());
		setData(profile.getYearViewerId(), viewer_year,2);
		// A sex value other than these three strings leaves the spinner at its current position.
		if(profile.getSex().equals("Male"))
		sex.setSelection(0);
		else if(profile.getSex().equals("Female"))
		sex.setSelection(1);
		else if(profile.getSex().equals("Other"))
		sex.setSelection(2);
		setData(profile.getSexViewerId(), viewer_sex,3);
		// Both country lists are cleared before refilling, so a repeated call does not append
		// duplicate entries.
		ArrayList<NameValuePair> cn=am.getCountry();
		namecountry.clear();
	    idcountry.clear();
		for(NameValuePair p: cn)
		{
			namecountry.add(p.getName());
			idcountry.add(p.getValue());
		}
		ArrayAdapter<String> adap=new  ArrayAdapter<String>(this,R.layout.spinner_item_object,namecountry);
 		adap.setDropDownViewResource(R.layout.spinner_item_object);
 		country.setAdapter(adap);
		country.setSelection(idcountry.indexOf(profile.getCountryId()));
		 // Each selection reloads regions, and through regionLoad also cities, for the chosen
		 // country's id.
		 country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long id) {
					getRegion(idcountry.get(position));
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
					
				}
			});
		setData(profile.getCountryViewerId(), viewer_country,4);
		setData(profile.getStateViewerId(), viewer_state,5);
		setData(profile.getCityViewerId(), viewer_city,6);
		// A stored text of "null" is shown as an empty field; the same holds for the other phone
		// numbers and the about text.
		residential .setText(profile.getResidentialNumber().equals("null")?"":profile.getResidentialNumber());
		setData(profile.getResidentialViewerId(), viewer_residential,7);
		mobile .setText(profile.getMobileNumber().equals("null")?"":profile.getMobileNumber());
		setData(profile.getMobileViewerId(), viewer_mobile,8);
		business .setText(profile.getBusinessNumber().equals("null")?"":profile.getBusinessNumber());
		setData(profile.getBusinessViewerId(), viewer_business,9);
		email .setText(profile.getEmail());
		setData(profile.getEmailViewerId(), viewer_email,10);
		aboutme.setText(profile.getAbout().equals("null")?"":profile.getAbout());
	    setData(profile.getAboutViewerId(), viewer_about,11);
		
	}
	/**
	 * Shows a non-cancelable spinner dialog that stays up through the city load that follows. The
	 * worker replaces nameregion and idregion and posts 1 to regionLoad, unless an exception
	 * reaches h first.
	 */
	private void getRegion(final String idcountry)
	{
		 progressDialog= new ProgressDialog(this);
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.setMessage(getString(R.string.loading));
		 progressDialog.setCancelable(false);
		 progressDialog.show();

		tr=new Thread(new  Runnable() {
			
			@Override
			public void run() {
				Message msg= new Message();
				JsonRegion jn=new JsonRegion(MyProfileFragmentEditActvity.this);
				ArrayList<NameValuePair> values= jn.getData(idcountry);
				// The lists are cleared and refilled on the worker while the state adapter on
				// screen still refers to nameregion; regionLoad sets a new adapter afterwards.
				nameregion.clear();
				idregion.clear();
				for(NameValuePair p: values)
				{
					nameregion.add(p.getName());
					idregion.add(p.getValue());
				}
				msg.obj=1;
				regionLoad.sendMessage(msg);
			}
		});
		tr.setUncaughtExceptionHandler(h);
		tr.start();
	}
    /**
     * Opens no dialog of its own and relies on the one getRegion opened, which cityLoad dismisses.
     * Any exception from the fetch is caught, so cityLoad is always notified.
     */
    private void getCity(final String idregion)
    {
    	tr=new Thread(new  Runnable() {
			
			@Override
			public void run() {
				Message msg= new Message();
				JsonCity jn=new JsonCity(MyProfileFragmentEditActvity.this);
				try{
				ArrayList<NameValuePair> values= jn.getData(idregion);
				namecity.clear();
				idcity.clear();
				for(NameValuePair p: values)
				{
					namecity.add(p.getName());
					idcity.add(p.getValue());
				}
				}catch(Exception ex)
				{
					
				}
				msg.obj=1;
				cityLoad.sendMessage(msg);
			}
		});
    	tr.setUncaughtExceptionHandler(h);
		tr.start();
    }
    /**
     * Posts the form through User.updateProfile on a worker thread. When the response's success is
     * true, it copies the fields of data.User into name/value pairs and stores them with am.update
     * under the given id, so the local profile matches what the server returned.
     */
    private void updateProfile(final ArrayList<NameValuePair> data,final int id)
	{
		
    	 progressDialog= new ProgressDialog(this);
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.setMessage(getString(R.string.loading));
		 progressDialog.setCancelable(false);
		 progressDialog.show();
		tr=new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg= new Message();
				User userprofile= new User(MyProfileFragmentEditActvity.this);
				JSONObject response=userprofile.updateProfile(data);
				
				try{					
				if(response.getBoolean("success"))
				{
					ArrayList<NameValuePair> values= new ArrayList<NameValuePair>();
				   // Reading data.User throws when it is missing, and the catch below turns that
				   // into -1.
				   Iterator<?> keys=response.getJSONObject("data").getJSONObject("User").keys();
				    while(keys.hasNext())
				    {
				    	String key=(String) keys.next();
				    	// The nested statistics object is flattened into twelve pairs, all and
				    	// last_month for each of journals, bits, dreams, friends, followers and
				    	// followings; for example, statistics.bits.all becomes
				    	// statistics_bits_all.
				    	if(key.equals("statistics"))
				    	{
				    		values.add(new BasicNameValuePair("statistics_journals_all",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("journals").getString("all")));
				    		values.add(new BasicNameValuePair("statistics_journals_last_month",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("journals").getString("last_month")));
				    		
				    		values.add(new BasicNameValuePair("statistics_bits_all",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("bits").getString("all")));
				    		values.add(new BasicNameValuePair("statistics_bits_last_month",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("bits").getString("last_month")));
				    		
				    		values.add(new BasicNameValuePair("statistics_dreams_all",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("dreams").getString("all")));
				    		values.add(new BasicNameValuePair("statistics_dreams_last_month",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("dreams").getString("last_month")));
				    		
				    		values.add(new BasicNameValuePair("statistics_friends_all",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("friends").getString("all")));
				    		values.add(new BasicNameValuePair("statistics_friends_last_month",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("friends").getString("last_month")));
				    		
				    		values.add(new BasicNameValuePair("statistics_followers_all",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followers").getString("all")));
				    		values.add(new BasicNameValuePair("statistics_followers_last_month",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followers").getString("last_month")));
				    		values.add(new BasicNameValuePair("statistics_followings_all",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followings").getString("all")));
				    		values.add(new BasicNameValuePair("statistics_followings_last_month",response.getJSONObject("data").getJSONObject("User").getJSONObject("statistics").getJSONObject("followings").getString("last_month")));
				    	}
				    	else
				    	{
				    	// Every other key is copied as a string, except the listed keys, which are
				    	// left out of the local update.
				    	if(!key.equals("client_ip") && !key.equals("language_id") && !key.equals("id") && !key.equals("role") && !key.equals("created") && !key.equals("client_id") && !key.equals("notification_setting") && !key.equals("modified") && !key.equals("facebook_id") && !key.equals("status") && !key.equals("picture") && !key.equals("picture") && !key.equals("picture") && !key.equals("birth_city_name") && !key.equals("birth_state_name") && !key.equals("birth_country_name"))
				    		values.add(new BasicNameValuePair(key,response.getJSONObject("data").getJSONObject("User").getString(key)));
				    	}
				    }
				  am.update(values, id);
				  // 1 tells responseStatus the save succeeded, and -1 means the server answered
				  // with success false or the response could not be read.
				  msg.obj=1;
				}
				else
				{
				  msg.obj=-1;
				}
				}catch(Exception ex)
				{
					ex.getStackTrace();
					msg.obj=-1;
				}
				// Sent from the worker thread and handled on the UI thread by responseStatus.
				responseStatus.sendMessage(msg);
			}
		});
		tr.setUncaughtExceptionHandler(h);
		tr.start();
	
	}

	/**
	 * Builds the request body in the server's key names, pairing every value with its *_viewer_id
	 * from viewer_id. Country, state and city ids are looked up by each spinner's selected
	 * position in the parallel id lists, so those lists must match the adapters shown.
	 */
	private ArrayList<NameValuePair> parameters()
	{
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		Log.i("month", String.valueOf(spmonth.getSelectedItemPosition()));
		Log.i("day", String.valueOf(spday.getSelectedItemPosition()));
		values.add(new BasicNameValuePair("firstname",fname.getText().toString()));
		values.add(new BasicNameValuePair("lastname",lname.getText().toString()));
		values.add(new BasicNameValuePair("birth_month",spmonth.getSelectedItem().toString()));
		values.add(new BasicNameValuePair("birth_month_viewer_id",viewer_id[0]));
		values.add(new BasicNameValuePair("birth_day",spday.getSelectedItem().toString()));
		values.add(new BasicNameValuePair("birth_day_viewer_id",viewer_id[1]));
		values.add(new BasicNameValuePair("birth_year",byear.getText().toString()));
		values.add(new BasicNameValuePair("birth_year_viewer_id",viewer_id[2]));
		// Maps the spinner label to a one-letter code, for example Female to f; a label matching
		// none of the three adds no sex pair at all.
		if(sex.getSelectedItem().toString().equals("Female"))
		values.add(new BasicNameValuePair("sex","f"));
		if(sex.getSelectedItem().toString().equals("Male"))
		values.add(new BasicNameValuePair("sex","m"));
		if(sex.getSelectedItem().toString().equals("Other"))
		values.add(new BasicNameValuePair("sex","o"));
		
		values.add(new BasicNameValuePair("sex_viewer_id",viewer_id[3]));
		// idregion and idcity are indexed by position here; validate has already rejected a state
		// or city spinner with no selection.
		values.add(new BasicNameValuePair("birth_country_id",idcountry.get(country.getSelectedItemPosition())));
		values.add(new BasicNameValuePair("birth_country_id_viewer_id",viewer_id[4]));
		values.add(new BasicNameValuePair("birth_state_id",idregion.get(state.getSelectedItemPosition())));
		values.add(new BasicNameValuePair("birth_state_id_viewer_id",viewer_id[5]));
		values.add(new BasicNameValuePair("birth_city_id",idcity.get(city.getSelectedItemPosition())));
		values.add(new BasicNameValuePair("birth_city_id_viewer_id",viewer_id[6]));
		values.add(new BasicNameValuePair("residential_number",residential.getText().toString()));
		values.add(new BasicNameValuePair("residential_number_viewer_id",viewer_id[7]));
		values.add(new BasicNameValuePair("mobile_number",mobile.getText().toString()));
		values.add(new BasicNameValuePair("mobile_number_viewer_id",viewer_id[8]));
		values.add(new BasicNameValuePair("business_number",business.getText().toString()));
		values.add(new BasicNameValuePair("business_number_viewer_id",viewer_id[9]));
		values.add(new BasicNameValuePair("email",email.getText().toString()));
		values.add(new BasicNameValuePair("email_viewer_id",viewer_id[10]));
		values.add(new BasicNameValuePair("about_me",aboutme.getText().toString()));
		values.add(new BasicNameValuePair("about_me_viewer_id",viewer_id[11]));
		
		return values;
		
		
	}
	/**
	 * Picks the icon by comparing the value against public "1", the all-friends preference and the
	 * own viewer preference, in that order, so a later match wins. A value matching none of them
	 * leaves the icon as it was, and v must be an ImageView.
	 */
	private void setData(String value,View v,int id)
	{
		
		if(value.equals("1"))
		{
			((ImageView) v).setImageBitmap(ic_public);
		}
		if(value.equals(preferences.getValue(getString(R.string.all_friend_viewer_id))))
		{
			((ImageView) v).setImageBitmap(ic_friend);
		}
		if(value.equals(preferences.getValue(getString(R.string.viewer_id))))
		{
			((ImageView) v).setImageBitmap(ic_private);
		}
		// The value is stored even when it matched no icon, so parameters still sends it
		// unchanged.
		viewer_id[id]=value;
	}
	
	
	/**
	 * Returns true when first name, last name or email is blank after trimming, or when a failed
	 * region or city load left its spinner with no selection (-1). onClick treats true as "do not
	 * save" and asks the user to fill data.
	 */
	private boolean validate()
	{
		if(fname.getText().toString().trim().length()==0 || lname.getText().toString().trim().length()==0 || email.getText().toString().trim().length()==0 || state.getSelectedItemPosition()==AdapterView.INVALID_POSITION || city.getSelectedItemPosition()==AdapterView.INVALID_POSITION)
		{
			return true;
		}
		return false;
	}
	/**
	 * Any menu item, including the home-as-up arrow enabled in onCreate, hides the keyboard and
	 * acts as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlphaHelper.hideKeyboard(fname);
		onBackPressed();
		return true;
	}

}
