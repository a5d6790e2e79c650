/*
 * Lets the user pick friends and contacts for SMS and email sharing and returns the picks to the
 * caller. onCreate checks connectivity, restores the incoming selections and calls loadUserGroups.
 * Its worker thread parses the server reply into a Friends group and a Contacts group, and
 * displayList shows them on the UI thread. Selections travel as strings prefixed "viewer_id-" or
 * "contact_id-": each row is matched against them while loading, and getSelectedItems rebuilds
 * them from the rows' flags before Done returns them and before a reload after adding a contact,
 * so picks survive the reload.
 */
package com.alsarel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SearchView;

import com.alsarel.object.ParentGroup;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.User;
import com.elvivik.models.UserContact;
import com.elvivik.models.UserGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareSmsEmailActivity extends Activity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	/**
	 * Also the screen name sent to GAHelper at the end of onCreate.
	 */
	private String TAG = "ShareSmsEmailActivity";
	private ContactsAdapter listAdapter;
    private ExpandableListView myList;
    private ArrayList<ParentGroup> parentGroupList = new ArrayList<ParentGroup>();
    private String[] navItemGroups;
    private SearchView search;
    /**
     * Holds the most recently started loading thread; each loadUserGroups call replaces it.
     */
    private Thread tr;
    
    /**
     * Selected ids as prefixed strings such as "viewer_id-12" or "contact_id-7"; they start as the
     * caller's extras and getSelectedItems replaces them wholesale.
     */
    private ArrayList<String> arr_viewer_id_selected_sms = new ArrayList<String>();
    private ArrayList<String> arr_viewer_id_selected_email = new ArrayList<String>();
    
    private View mSelectFriendsFrameView;
	private View mSelectFriendsLoadingView;

    /**
     * Request code for AddContactActivity, checked again in onActivityResult.
     */
    public int ADD_CONTACT = 1;

    private InternetConectionAlsaRel obj_internet;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_sms_email);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		obj_internet = new InternetConectionAlsaRel(this, this);
        // When offline, the no-internet layout replaces the screen and none of the views, search
        // or loading below is set up; onCreateOptionsMenu makes the same check.
        if (!obj_internet.internetState())
        {
            setContentView(R.layout.no_internet);
        }else{
	        mSelectFriendsFrameView = findViewById(R.id.share_sms_email_frame);
	        mSelectFriendsLoadingView = findViewById(R.id.select_friends_loading);
	        
	        ImageButton btn_add_contact = (ImageButton)findViewById(R.id.btn_add_contact);
	        
	        // The spinner stays up until displayList hides it after the load.
	        showProgress(true);
	
	        Bundle bundle = getIntent().getExtras();
	        // Each key is guarded by hasExtra, so a missing key keeps the empty list from the
	        // field initializer.
	        if(getIntent().hasExtra("FRIENDS_SELECTED_SMS"))
	        {
	        	arr_viewer_id_selected_sms = bundle.getStringArrayList("FRIENDS_SELECTED_SMS");
	        }
	        if(getIntent().hasExtra("FRIENDS_SELECTED_EMAIL"))
	        {
	        	arr_viewer_id_selected_email = bundle.getStringArrayList("FRIENDS_SELECTED_EMAIL");
	        }
	
	        // Get the search widget from the layout
	        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        search = (SearchView) findViewById(R.id.user_group_search);
	        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	        // Not iconified, so the query field shows at once instead of behind a search icon.
	        search.setIconifiedByDefault(false);
            search.setOnQueryTextListener(this);
            search.setOnCloseListener(this);
	
	        // Group titles are taken from this array by position; loadUserGroups reads entries 0
	        // to 2, so it needs at least three.
	        navItemGroups = getResources().getStringArray(R.array.select_friends_item_group);
	
	        // Load UserGroups
            loadUserGroups();
	        
	        // The add-contact screen returns to onActivityResult, which reloads the list filtered
	        // to the new name.
	        btn_add_contact.setOnClickListener	(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		Intent intent = new Intent(ShareSmsEmailActivity.this, AddContactActivity.class);
		    		startActivityForResult(intent, ADD_CONTACT);
		    	}
		    });

	        
	        GAHelper ga = new GAHelper(this);
	        ga.triggerGA(TAG);
        }
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Checked again because onCreate may have shown the offline layout; the Done menu is then
    	// left out, while returning true still lets the menu be created.
    	obj_internet = new InternetConectionAlsaRel(this, this);
    	if (obj_internet.internetState())
        {
    		getMenuInflater().inflate(R.menu.share_sms_email, menu);
        }
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            // Done first copies the rows' flags into the two lists, then returns them under the
            // same extra keys the caller passed in.
            case R.id.share_sms_email_menu_done:
            	getSelectedItems();
                Intent passIntent = new Intent();
                passIntent.putStringArrayListExtra("FRIENDS_SELECTED_SMS", arr_viewer_id_selected_sms);
                passIntent.putStringArrayListExtra("FRIENDS_SELECTED_EMAIL", arr_viewer_id_selected_email);
                setResult(RESULT_OK, passIntent);
                finish();
                break;

            // Any other item, including the home/up button enabled in onCreate, goes back without
            // setting RESULT_OK.
            default:
                onBackPressed();
                break;
        }

        return true;
    }
    
    /**
     * Opens every group of the current adapter; the search callbacks call it after each filter so
     * matches are not hidden in a collapsed group.
     */
    private void expandAll() {
		int count = listAdapter.getGroupCount();
		for (int i = 0; i < count; i++){
		   myList.expandGroup(i);
		}
	}
    
    /**
     * Builds a fresh adapter over the current parentGroupList each time, so a reload also drops
     * any filter the old adapter held.
     */
    private void displayList() {
		// display the list
		myList = (ExpandableListView) findViewById(R.id.user_group_list);		
		listAdapter = new ContactsAdapter(ShareSmsEmailActivity.this, parentGroupList);
		myList.setAdapter(listAdapter);
        expandAll();
        
        showProgress(false);
	}

    
    /**
     * Loads with an empty query, so nothing is typed into the search field afterwards.
     */
    public void loadUserGroups(){
    	loadUserGroups("");
    }
    /**
     * Loads friends and contacts on a worker thread into a new list of a Friends group and a
     * Contacts group, which replaces parentGroupList and is shown on the UI thread. A count of 0
     * shows the empty list. With no reply, an error reply or one that cannot be parsed, a toast
     * says so and the list shown before stays.
     */
    public void loadUserGroups(final String str_query){
    	final UserGroup user_group = new UserGroup(this);
    	final Activity activity = this;
    	// A failed load shows the list as it stands: empty at first, the shown one on a reload.
    	final Runnable showList = new Runnable() {
    		public void run() {
    			displayList();
    		}
    	};
    	tr = new Thread(new Runnable() {
    		@Override
    		public void run() {
    	    	JSONObject data_user_group_json = user_group.getAllMyGroupsAndFriends();
    	    	// Built apart from parentGroupList, so Done reads the list on screen until this one
    	    	// replaces it.
    	    	final ArrayList<ParentGroup> newParentGroupList = new ArrayList<ParentGroup>();
    			try {
    				if (data_user_group_json.getBoolean("success")) {
    				   if(data_user_group_json.getInt("count") > 0){

    					   ArrayList<UserGroup> userGroupList = new ArrayList<UserGroup>();
    					     
    	  				   ParentGroup parentGroup = new ParentGroup(navItemGroups[0], userGroupList);
    					     
						   JSONArray arr_obj_friends =data_user_group_json.getJSONObject("data").getJSONArray("friends");
						   for (int i = 0; i < arr_obj_friends.length() ; i++){
							   Log.i("SelectFriendsActivity", "Object Friend = "+ arr_obj_friends.getJSONObject(i).toString() );
							   User obj_user = new User(getApplicationContext());
							   obj_user.parseUserFromJSON(arr_obj_friends.getJSONObject(i).getJSONObject("User"));
							   
							   UserGroup obj_user_group = new UserGroup(getApplicationContext());
								// A friend's id is its index, 0 to friends minus one; contacts
								// continue after them.
								obj_user_group.setId(i);
							     obj_user_group.setType("FRIEND");
							     obj_user_group.setViewer_id(obj_user.getViewer_id());
							     obj_user_group.setFriend(obj_user);
							     obj_user_group.setChecked(false);
							     obj_user_group.setChecked_sms(false);
							     obj_user_group.setChecked_email(false);
							 
							     // Restore the selections passed in as "viewer_id-<id>"
							     if(arr_viewer_id_selected_sms.size() > 0 && arr_viewer_id_selected_sms.contains(new String("viewer_id-"+obj_user.getViewer_id())))
							     {
							     	obj_user_group.setChecked_sms(true);
							     }
							     if(arr_viewer_id_selected_email.size() > 0 && arr_viewer_id_selected_email.contains(new String("viewer_id-"+obj_user.getViewer_id())))
							     {
							     	obj_user_group.setChecked_email(true);
							     }
							     userGroupList.add(obj_user_group);
							     
							     Log.i("UserGroupActivity", "Friends = " + userGroupList.toArray().length);
						   }
						   
						   // The Friends group is added here, after its rows, titled with
						   // navItemGroups[1]; the Contacts group takes entry 2 below.
						   parentGroup = new ParentGroup(navItemGroups[1], userGroupList);
				     	   newParentGroupList.add(parentGroup);
				     	   
				     	   userGroupList =  new ArrayList<UserGroup>();
				     	   JSONArray arr_obj_contacts =data_user_group_json.getJSONObject("data").getJSONArray("contacts");
						   for (int i = 0; i < arr_obj_contacts.length() ; i++){
							   Log.i("SelectFriendsActivity", "Object Contact = "+ arr_obj_contacts.getJSONObject(i).toString() );
							   UserContact obj_user_contact = new UserContact(getApplicationContext());
							   obj_user_contact.parseUserContactFromJSON(arr_obj_contacts.getJSONObject(i).getJSONObject("Contact"));
							   
							   UserGroup obj_user_group = new UserGroup(getApplicationContext());
							     // Contact ids follow the friends: with 3 friends the contacts get
							     // 3, 4, 5, so no id is shared across the two groups.
							     obj_user_group.setId(arr_obj_friends.length() + i);
							     obj_user_group.setType("CONTACT");
							     // The contact's own id is stored as viewer_id; the CONTACT type
							     // is what makes getSelectedItems give it the "contact_id-"
							     // prefix.
							     obj_user_group.setViewer_id(obj_user_contact.getId());
							     obj_user_group.setContact(obj_user_contact);
							     obj_user_group.setChecked(false);
							     obj_user_group.setChecked_sms(false);
							     obj_user_group.setChecked_email(false);
							     // The same restore as for friends, matched with the "contact_id-"
							     // prefix instead.
							     if(arr_viewer_id_selected_sms.size() > 0 && arr_viewer_id_selected_sms.contains(new String("contact_id-"+obj_user_contact.getId())))
							     {
							     	obj_user_group.setChecked_sms(true);
							     }
							     if(arr_viewer_id_selected_email.size() > 0 && arr_viewer_id_selected_email.contains(new String("contact_id-"+obj_user_contact.getId())))
							     {
							     	obj_user_group.setChecked_email(true);
							     }
							     userGroupList.add(obj_user_group);
							     
							     Log.i("UserGroupActivity", "Contacts = " + userGroupList.toArray().length);
						   }
						   
						   parentGroup = new ParentGroup(navItemGroups[2], userGroupList);
				     	   newParentGroupList.add(parentGroup);
				     	   
						   // The swap and the display run on the UI thread, since views may only
						   // be touched there.
						   activity.runOnUiThread(new Runnable() {
							   public void run() {
								   parentGroupList = newParentGroupList;
								   try{
									   displayList();
									   
									   // After a contact is added, its name is submitted into the
									   // search view, whose submit callback filters the new
									   // adapter to that name.
									   if(!str_query.equals(""))
									   {
										   search.setQuery(str_query, true);
									   }
								   		
								   }catch (Exception e) {
									   Log.e("loadUserGroups", "runOnUiThread " + e.toString());
								   }
							   }
						  });
    					      
    				   }else{
    					   // Nothing to list: the empty list ends the spinner, and a contact can be added.
    					   activity.runOnUiThread(new Runnable() {
    						   public void run() {
    							   parentGroupList = newParentGroupList;
    							   displayList();
    						   }
    					   });
    				   }
    				   
    				}else{
    					// showList hides the spinner over whatever list is current, and the
    					// server's message is shown as a toast.
    					activity.runOnUiThread(showList);
    					AlphaHelper.showToast(activity, data_user_group_json.getString("message"));
    				}
    			}catch (Exception e) {
					// No reply (null) or one that cannot be parsed
					Log.e("data_user_group_json", "Error parsing data "+ e.toString());
					activity.runOnUiThread(showList);
					AlphaHelper.showToast(activity, getString(R.string.jfb_error));
				}
    		}
    	});
    	// The thread starts and onCreate carries on; the spinner covers the screen until a
    	// UI-thread call reaches displayList.
    	tr.start();
    }
    
    @Override
    public boolean onClose() {
        // Closing the search clears the filter and reopens all groups.
        listAdapter.filterData("");
        expandAll();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters on every keystroke; returning false leaves the SearchView's own handling in
        // place.
        listAdapter.filterData(query);
        expandAll();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        listAdapter.filterData(query);
        expandAll();
        return false;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The fade lasts the platform's short animation time.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			mSelectFriendsLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			mSelectFriendsLoadingView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Once the fade ends, the final visibility is set again.
					mSelectFriendsLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});

			mSelectFriendsFrameView.setVisibility(show ? View.GONE : View.VISIBLE);
			mSelectFriendsFrameView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mSelectFriendsFrameView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mSelectFriendsLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			mSelectFriendsFrameView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode == ADD_CONTACT) {
					
					// Saves the current ticks into the selection lists first, since the reload
					// rebuilds every row's flags from those lists.
					getSelectedItems();
					
					Bundle bundle = data.getExtras();
					String firstname = bundle.getString("firstname");
					String lastname = bundle.getString("lastname");
					
					// The query is the first name, or "first last" when both are set: "Ana" and ""
					// give "Ana", "Ana" and "Ruiz" give "Ana Ruiz", and an empty first name gives
					// "", which reloads without a filter.
					String str_query = firstname;
					if(!firstname.equals("") && !lastname.equals("")){
						str_query = firstname + " " + lastname;
					}
					
					loadUserGroups(str_query);
				}
				break;
		}
	}
    
    /**
     * Replaces the stored selections with every row in parentGroupList whose SMS or email flag is
     * set. CONTACT rows get the "contact_id-" prefix and all other types get "viewer_id-". Until
     * the list is first shown, the selections passed in are kept.
     */
    public void getSelectedItems() {
    	if (listAdapter == null) return;
    	ArrayList<String> arr_str_selected_sms = new ArrayList<String>();
    	ArrayList<String> arr_str_selected_email = new ArrayList<String>();
    	// Walks every group and row; a friend with viewer id 12 ticked for both SMS and email
    	// yields "viewer_id-12" in both lists.
    	for (int i = 0; i < parentGroupList.size(); i++){
    		for (int j = 0; j < parentGroupList.get(i).getUserGroupList().size(); j++){    			
    			if(parentGroupList.get(i).getUserGroupList().get(j).getChecked_sms()){
    				if(parentGroupList.get(i).getUserGroupList().get(j).getType().equals("CONTACT"))
    				{
    					arr_str_selected_sms.add("contact_id-" + parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
    					Log.d("SelectFrindsSmsActivity", "contact_id: "+ parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
    				}else{
    					arr_str_selected_sms.add("viewer_id-" + parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
    					Log.d("SelectFrindsSmsActivity", "viewer_id: "+ parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
    				}
    			}
    			if(parentGroupList.get(i).getUserGroupList().get(j).getChecked_email()){
    				if(parentGroupList.get(i).getUserGroupList().get(j).getType().equals("CONTACT"))
    				{
    					arr_str_selected_email.add("contact_id-" + parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
    					Log.d("SelectFrindsEmailActivity", "contact_id: "+ parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
    				}else{
    					arr_str_selected_email.add("viewer_id-" + parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
    					Log.d("SelectFrindsEmailActivity", "viewer_id: "+ parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
    				}
    			}
    		}
    	}
    	// The old lists are replaced, not merged, so a row unticked since loading drops out.
    	arr_viewer_id_selected_sms = arr_str_selected_sms;
    	arr_viewer_id_selected_email = arr_str_selected_email;
    }
}
