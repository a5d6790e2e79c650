/*
 * Edits the signed-in user's profile and the visibility level of each profile field. On every
 * resume, getProfile fills the views from the local store, and the country spinner starts a chain:
 * getRegion loads regions on a worker thread, regionLoad fills the state spinner, its selection
 * starts getCity, and cityLoad fills the city spinner and closes the progress dialog. The
 * twelve-slot viewer_id array is written by setData (from the stored profile or from selectLevel)
 * and read by parameters when the user saves. updateProfile sends those values on a worker thread,
 * writes the returned user record to the local store, and responseStatus then swaps in
 * MyProfileFragment. The parallel id/name lists are filled on worker threads and read on the UI
 * thread only after the matching message is handled.
 */
package com.alsarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alsarel.json.JsonCity;
import com.alsarel.json.JsonRegion;
import com.alsarel.object.MyProfile;
import com.alsarel.storage.AccessModel;
import com.alsarel.storage.AppPreferences;
import com.elvivik.models.User;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the click listener for the save button and for every visibility icon, so one onClick
 * routes all of them by view id.
 */
public class MyProfileFragmentEdit extends Fragment implements View.OnClickListener{
	
	/**
	 * Set in onStart and cleared in onStop, so code that runs between those calls can rely on
	 * them.
	 */
	Activity activity;
	/**
	 * The application context is used for preferences, adapters, toasts and data access objects,
	 * not for dialogs, which take the activity.
	 */
	Context context;
	private EditText fname,lname,byear,residential,mobile,business,email,aboutme;
	private Spinner bmonth,bday,sex,country,state,city;
	private Button btnSave;
	private ImageView viewer_month,viewer_day,viewer_year,viewer_sex,viewer_country,viewer_state,viewer_city,viewer_residential,viewer_mobile,viewer_business,viewer_email,viewer_about;
	private AppPreferences preferences;
	/**
	 * Slots 0 to 11 hold the visibility id for month, day, year, sex, country, state, city,
	 * residential, mobile, business, email and about, in that order; "1" is public and the other
	 * two levels are ids read from preferences.
	 */
	private String[]viewer_id=null;
	/**
	 * Decoded in onStart and shown by setData to mark the public, friends or private level.
	 */
	private Bitmap ic_public=null,ic_friend=null,ic_private=null;
	/**
	 * Holds only the most recently started background thread, because getRegion, getCity and
	 * updateProfile each overwrite it; onStop interrupts that one.
	 */
	private Thread worker=null;
	/**
	 * Profile id read in getProfile and passed to updateProfile to key the local update.
	 */
	private int id;
	/**
	 * Shared by the region/city chain and by saving: getRegion and updateProfile each create one,
	 * getCity reuses the one from getRegion, and the handlers dismiss it.
	 */
	private ProgressDialog progressDialog;
	public void onCreate( Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		// Only looks up views here; listeners and data are attached in onStart and onResume.
		View view = inflater.inflate(R.layout.fragment_my_profile_edit, container, false);
		fname=(EditText) view.findViewById(R.id.txtefname);
		lname=(EditText) view.findViewById(R.id.txtelname);
		bmonth=(Spinner) view.findViewById(R.id.spmonth);
		viewer_month=(ImageView) view.findViewById(R.id.viewer_month);
		bday=(Spinner) view.findViewById(R.id.spday);
		viewer_day=(ImageView) view.findViewById(R.id.viewer_day);
		byear=(EditText) view.findViewById(R.id.txteyear);
		viewer_year=(ImageView) view.findViewById(R.id.viewer_year);
		sex=(Spinner) view.findViewById(R.id.spgender);
		viewer_sex=(ImageView) view.findViewById(R.id.viewer_gender);
		country=(Spinner) view.findViewById(R.id.spcountry);
		viewer_country=(ImageView) view.findViewById(R.id.viewer_country);
		state=(Spinner) view.findViewById(R.id.spregion);
		viewer_state=(ImageView) view.findViewById(R.id.viewer_state);
		city=(Spinner) view.findViewById(R.id.spcity);
		viewer_city=(ImageView) view.findViewById(R.id.viewer_city);
		residential=(EditText) view.findViewById(R.id.txtepresidential);
		viewer_residential=(ImageView) view.findViewById(R.id.viewer_residential);
		mobile=(EditText) view.findViewById(R.id.txtepmobile);
		viewer_mobile=(ImageView) view.findViewById(R.id.viewer_mobile);
		business=(EditText) view.findViewById(R.id.txtepbusiness);
		viewer_business=(ImageView) view.findViewById(R.id.viewer_business);
		email=(EditText) view.findViewById(R.id.txteemail);
		viewer_email=(ImageView) view.findViewById(R.id.viewer_email);
		aboutme=(EditText) view.findViewById(R.id.txteditaboutme);
		viewer_about=(ImageView) view.findViewById(R.id.viewer_about);
		btnSave=(Button) view.findViewById(R.id.btnsavesettings);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Fields cleared by onStop are rebuilt here, so a stop/start cycle restores them before
		// onResume reads them.
		activity=getActivity();
		context=getActivity().getApplicationContext();
		preferences=new AppPreferences(context);
		accessModel=new AccessModel(context);
		// A new array on each start; getProfile then fills every slot before any icon click or
		// save reads it.
		viewer_id=new String[12];
		ic_public = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_level_public);
		ic_friend = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_level_friend);
		ic_private = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_level_private);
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
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume writes the stored values back into the views and restarts the
		// region/city chain.
		getProfile();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Nulling profile is the signal regionLoad and cityLoad check to drop a result that
		// arrives after the stop.
		accessModel=null;
		viewer_id=null;
		activity=null;
		context=null;
		profile=null;
		// Interrupting only sets the thread's interrupt flag; a message posted afterward is still
		// handled and is dropped by the profile null check.
		if(worker!=null){
			worker.interrupt();
			worker=null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Each visibility icon maps to a fixed slot of viewer_id; gender is slot 3 even though its
		// case comes later in the switch.
		switch (v.getId()) {
		case R.id.viewer_month:
			selectLevel(0, viewer_month,viewer_id[0]);
			break;
		case R.id.viewer_day:
			selectLevel(1, viewer_day,viewer_id[1]);
			break;
		case R.id.viewer_year:
			selectLevel(2, viewer_year,viewer_id[2]);
			break;
		case R.id.btnsavesettings:
			// Saving reads the region and city ids by spinner position, so it depends on the
			// region and city lists having loaded.
			updateProfile(parameters(), id);				
			break;
		case R.id.viewer_country:
			selectLevel(4, viewer_country,viewer_id[4]);
			break;
		case R.id.viewer_state:
			selectLevel(5, viewer_state,viewer_id[5]);
			break;
		case R.id.viewer_city:
			selectLevel(6, viewer_city,viewer_id[6]);
			break;
		case R.id.viewer_residential:
			selectLevel(7, viewer_residential,viewer_id[7]);
			break;
		case R.id.viewer_mobile:
			selectLevel(8, viewer_mobile,viewer_id[8]);
			break;
		case R.id.viewer_business:
			selectLevel(9, viewer_business,viewer_id[9]);
			break;
		case R.id.viewer_gender:
			selectLevel(3, viewer_sex,viewer_id[3]);
			break;
		case R.id.viewer_email:
			selectLevel(10, viewer_email,viewer_id[10]);
			break;
		case R.id.viewer_about:
			selectLevel(11, viewer_about,viewer_id[11]);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a single-choice dialog of the three levels with the current one checked, and passes
	 * the chosen level's id to setData, which updates both the icon v and slot vid. current must
	 * be non-null because equals is called on it.
	 */
	public void selectLevel(final int vid,final View v,String current){
		
		// Stays -1, so no item is checked, when current matches none of the three ids.
		int checked=-1;
		if(current.equals("1"))
			checked=0;
		// The checks are not chained with else, so if the two preference ids and "1" overlap, the
		// last match wins.
		if(current.equals(preferences.getValue(context.getString(R.string.all_friend_viewer_id))))
			checked=1;
		if(current.equals(preferences.getValue(context.getString(R.string.viewer_id))))
			checked=2;
		AlertDialog.Builder level = new AlertDialog.Builder(activity);
		level.setTitle(context.getString(R.string.selectlevel));
		// The items of level_item are taken to be in the order public, friends, private, matching
		// positions 0, 1 and 2.
		level.setSingleChoiceItems(R.array.level_item, checked, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {		
					switch (item) {
					case 0:
						setData("1", v,vid);
						break;
					case 1:
						setData(preferences.getValue(context.getString(R.string.all_friend_viewer_id)),v,vid);
						break;
					case 2:
						setData(preferences.getValue(context.getString(R.string.viewer_id)), v,vid);
						break;
					default:
						break;
					}
					// The dialog closes after any tap; a position outside 0 to 2 changes nothing.
					dialog.dismiss();
				}
			});
			level.show();
	}
	
	
	/**
	 * Non-null from getProfile until onStop; the load handlers read its stored state and city ids
	 * to pick their spinner positions.
	 */
	private MyProfile profile=null;
	private AccessModel accessModel=null;
	private void getProfile(){
		// Reads from the local store on the UI thread; no dialog or worker is involved for this
		// step.
		profile=accessModel.getProfile();
		id=profile.getId();
		fname.setText(profile.getFirstName());
		lname.setText(profile.getLastName());
		// The month and day spinners list 1 to 12 and 1 to 31, so "3" is position 2.
		bmonth.setSelection(Integer.valueOf(profile.getMonth())-1);
		setData(profile.getMonthViewerId(), viewer_month, 0);
		bday.setSelection(Integer.valueOf(profile.getDay())-1);
		setData(profile.getDayViewerId(), viewer_day,1);
		byear.setText(profile.getYear());
		setData(profile.getYearViewerId(), viewer_year,2);
		// A sex value other than "Male" or "Female" leaves the spinner where it is, while its
		// visibility slot is still set.
		if(profile.getSex().equals("Male"))
			sex.setSelection(0);
		else if(profile.getSex().equals("Female"))
			sex.setSelection(1);
		setData(profile.getSexViewerId(), viewer_sex,3);
		// Countries come from the local store; the lists are cleared first so each resume does not
		// append duplicates.
		ArrayList<NameValuePair> countries=accessModel.getCountry();
		namecountry.clear();
		idcountry.clear();
		for (NameValuePair j : countries) {
			namecountry.add(j.getName());								
			idcountry.add(j.getValue());	
		}
		// Spinner position i shows namecountry[i], and idcountry[i] is the id used for that
		// position.
		ArrayAdapter<String> array=new ArrayAdapter<String>(context, R.layout.spinner_item_object ,namecountry);
		array.setDropDownViewResource(R.layout.spinner_item_object);
		country.setAdapter(array);
		// The selection callback comes later, during layout, so the listener set below still
		// receives it and starts the first region load.
		country.setSelection(idcountry.indexOf(profile.getCountryId()));
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Every country change starts a new region load with its own progress dialog.
				getRegion(idcountry.get(position));				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		setData(profile.getCountryViewerId(), viewer_country,4);
		// The state and city icons are set now, although their spinners fill only after the region
		// and city loads.
		setData(profile.getStateViewerId(), viewer_state,5);
		setData(profile.getCityViewerId(), viewer_city,6);
		// A stored text value of "null" is shown as an empty field; residential, mobile, business
		// and about all use this rule.
		residential.setText(profile.getResidentialNumber().equals("null")?"":profile.getResidentialNumber());
		setData(profile.getResidentialViewerId(), viewer_residential,7);
		mobile.setText(profile.getMobileNumber().equals("null")?"":profile.getMobileNumber());
		setData(profile.getMobileViewerId(), viewer_mobile,8);
		business.setText(profile.getBusinessNumber().equals("null")?"":profile.getBusinessNumber());
		setData(profile.getBusinessViewerId(), viewer_business,9);
		email.setText(profile.getEmail());
		setData(profile.getEmailViewerId(), viewer_email,10);
		aboutme.setText(profile.getAbout().equals("null")?"":profile.getAbout());
		setData(profile.getAboutViewerId(), viewer_about,11);
		
	}
	/**
	 * Parallel lists: the same index gives one country's id and name.
	 */
	ArrayList<String> idcountry =new ArrayList<String>();
	ArrayList<String> namecountry =new ArrayList<String>();
	/**
	 * The parameter idcountry hides the list field of the same name inside this method.
	 */
	private void getRegion(final String idcountry){
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();		
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				// Any exception from this fetch is not caught here, so it reaches
				// exceptionHandler, which shows an error and closes the dialog.
				JsonRegion regionJson = new JsonRegion(context);						
				ArrayList<NameValuePair> values = regionJson.getData(idcountry);				
				// The lists are refilled on the worker thread, and the message is sent only after
				// filling, so regionLoad reads the complete lists.
				nameregion.clear();
				idregion.clear();
				for (NameValuePair j : values){
					nameregion.add(j.getName());								
					idregion.add(j.getValue());	
				}
				// Message 1 is the only value sent here; the handlers read it back through
				// toString and parseInt.
				msg.obj=1;
				regionLoad.sendMessage(msg);
			}
		});
		worker.setUncaughtExceptionHandler(exceptionHandler);
		worker.start();		
	}
	/**
	 * Parallel region lists, indexed by state spinner position.
	 */
	ArrayList<String> idregion =new ArrayList<String>();
	ArrayList<String> nameregion =new ArrayList<String>();
	/**
	 * A Handler made with no looper binds to the looper of the thread that constructs the
	 * fragment, and its messages are handled there.
	 */
	private Handler regionLoad=new Handler(){
		public void handleMessage(Message msg) {
			// A load that ends after onStop is dropped; onResume starts the chain again.
			if(profile==null){
				progressDialog.dismiss();
				return;
			}
			if(Integer.parseInt(msg.obj.toString())==1){
				ArrayAdapter<String> array=new ArrayAdapter<String>(context, R.layout.spinner_item_object ,nameregion);
				array.setDropDownViewResource(R.layout.spinner_item_object);
				// Setting the adapter and selection makes the state listener start getCity, which
				// leaves the dialog open until cityLoad.
				state.setAdapter(array);
				state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						getCity(idregion.get(position));
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}	});
				// Uses the stored state id if this country's regions contain it; after the user
				// picks another country it is absent, so position 0 is chosen.
				if(idregion.indexOf(profile.getStateId())!=-1)
					state.setSelection(idregion.indexOf(profile.getStateId()));
				else
					state.setSelection(0);
				// With no region (the request failed) no city load follows to close the dialog.
				if(idregion.isEmpty())
					progressDialog.dismiss();
			}
		};		
	};
	/**
	 * Parallel city lists, indexed by city spinner position.
	 */
	ArrayList<String> idcity =new ArrayList<String>();
	ArrayList<String> namecity =new ArrayList<String>();
	/**
	 * Opens no dialog of its own and relies on the one from getRegion still showing; the parameter
	 * hides the idregion field.
	 */
	private void getCity(final String idregion){
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				JsonCity cityJson = new JsonCity(context);
				// A failed fetch is swallowed and the message is still sent, so cityLoad runs and
				// closes the dialog; lists not yet cleared keep their previous contents.
				try{
					ArrayList<NameValuePair> values = cityJson.getData(idregion);				
					namecity.clear();
					idcity.clear();
					for (NameValuePair j : values){
						namecity.add(j.getName());								
						idcity.add(j.getValue());	
					}
				}catch(Exception e){}			
				msg.obj=1;
				cityLoad.sendMessage(msg);
			}
		});
		worker.setUncaughtExceptionHandler(exceptionHandler);
		worker.start();		
	}
	
	private Handler cityLoad=new Handler(){
		public void handleMessage(Message msg) {
			if(profile==null){
				progressDialog.dismiss();
				return;
			}
			if(Integer.parseInt(msg.obj.toString())==1){				
				ArrayAdapter<String> array=new ArrayAdapter<String>(context, R.layout.spinner_item_object ,namecity);
				array.setDropDownViewResource(R.layout.spinner_item_object);
				city.setAdapter(array);					
			}
			// Same fallback as the state spinner: the stored city if it is in the list, otherwise
			// the first city.
			if(idcity.indexOf(profile.getCityId())!=-1)
				city.setSelection(idcity.indexOf(profile.getCityId()));
			else
				city.setSelection(0);
			// Closes the dialog opened by getRegion, ending the country to region to city chain.
			progressDialog.dismiss();			
		};		
	};
	
	/**
	 * Called on the worker thread that failed; on the UI thread it dismisses the shared progress
	 * dialog so the non-cancelable spinner does not stay open.
	 */
	Thread.UncaughtExceptionHandler exceptionHandler=new Thread.UncaughtExceptionHandler() {
		// Runs on the failing worker thread, so the toast and dismissal are moved to the UI
		// thread.
		public void uncaughtException(Thread th, Throwable ex) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
		}
	};
	
	/**
	 * Sends data on a worker thread, then reports 1 or -1 to responseStatus; id keys the local
	 * update on success.
	 */
	private void updateProfile(final ArrayList<NameValuePair> data,final int id){
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();		
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				User userprofile=new User(context);
				// A null response or a missing key makes a call below throw, which the catch turns
				// into -1.
				JSONObject response= userprofile.updateProfile(data);
				try {
					if(response.getBoolean("success")){
						ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
						// Walks the keys of data.User. The statistics object is flattened into
						// twelve pairs named statistics_<group>_<all or last_month>, so
						// statistics.bits.last_month becomes statistics_bits_last_month.
						Iterator<?> itr = response.getJSONObject("data").getJSONObject("User").keys();
						while(itr.hasNext()) {
						   String key = (String) itr.next();
						   if(key.equals("statistics")){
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
						   }else if(!key.equals("client_ip")&&!key.equals("language_id")&&!key.equals("id")&&!key.equals("role")&&!key.equals("created")&&!key.equals("client_id")&&!key.equals("notification_setting")&&!key.equals("modified")){	    
						   	   if(!key.equals("facebook_id")&&!key.equals("status")&&!key.equals("picture")&&!key.equals("picture")&&!key.equals("picture")){
						   			  if(!key.equals("birth_city_name")&&!key.equals("birth_state_name")&&!key.equals("birth_country_name"))
						   				  values.add(new BasicNameValuePair(key,response.getJSONObject("data").getJSONObject("User").getString(key)));
						   	   }
						   }
						}
						// The local copy is updated on the worker thread before the success
						// message is sent.
						accessModel.update(values, id);
						msg.obj=1;
					}else{
						msg.obj=-1;
					}
				}catch(Exception e){
					e.getStackTrace();
					msg.obj=-1;
				}
				responseStatus.sendMessage(msg);
			}
		});
		worker.setUncaughtExceptionHandler(exceptionHandler);
		worker.start();		
	}
	
	/**
	 * 1 shows success and replaces this fragment in frame_container with MyProfileFragment; -1
	 * shows the error text.
	 */
	private Handler responseStatus=new Handler(){
		public void handleMessage(Message msg) {
			switch(Integer.parseInt(msg.obj.toString())){
			case 1:
				Toast.makeText(context, "successful", Toast.LENGTH_LONG).show();
				MyProfileFragment fragment = new MyProfileFragment();
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.frame_container, fragment);
				fragmentTransaction.commit();
				break;
			case -1:
				Toast.makeText(context, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
				break;
			default:
				break;	
			}
			// Runs for every result, so the non-cancelable dialog from updateProfile always closes
			// here.
			progressDialog.dismiss();			
		};		
	};
	
	/**
	 * Builds the request pairs from the current views and viewer_id. Month and day send the
	 * spinner's text, such as "3", not its position.
	 */
	private ArrayList<NameValuePair> parameters(){
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("firstname",fname.getText().toString()));
		values.add(new BasicNameValuePair("lastname",lname.getText().toString()));
		values.add(new BasicNameValuePair("birth_month",bmonth.getSelectedItem().toString()));		
		values.add(new BasicNameValuePair("birth_month_viewer_id",viewer_id[0]));
		values.add(new BasicNameValuePair("birth_day",bday.getSelectedItem().toString()));
		values.add(new BasicNameValuePair("birth_day_viewer_id",viewer_id[1]));
		values.add(new BasicNameValuePair("birth_year",byear.getText().toString()));
		values.add(new BasicNameValuePair("birth_year_viewer_id",viewer_id[2]));
		// Only "Female" and "Male" map to "f" and "m"; any other selection sends no sex pair at
		// all.
		if(sex.getSelectedItem().toString().equals("Female"))
			values.add(new BasicNameValuePair("sex","f"));
		if(sex.getSelectedItem().toString().equals("Male"))
			values.add(new BasicNameValuePair("sex","m"));
		values.add(new BasicNameValuePair("sex_viewer_id",viewer_id[3]));
		int countryIndex = country.getSelectedItemPosition();
		countryIndex++;
		// Country, state and city ids are looked up by spinner position in the parallel lists, so
		// each list must hold an entry at the selected position.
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
	// shows the icon of the privacy level and stores the level for field slot vid
	private void setData(String viewerid, View v,int vid){
		if(viewerid.equals("1"))
			((ImageView) v).setImageBitmap(ic_public);
		if(viewerid.equals(preferences.getValue(context.getString(R.string.all_friend_viewer_id))))
			((ImageView) v).setImageBitmap(ic_friend);
		if(viewerid.equals(preferences.getValue(context.getString(R.string.viewer_id))))
			((ImageView) v).setImageBitmap(ic_private);
		// Stored even when no level matched, in which case the icon keeps its previous image.
		viewer_id[vid]=viewerid;
	}
	

	
}
