/*
 * Lets the user pick groups, friends and contacts from a three-section expandable list. It starts
 * from a selection passed in under the intent extra "FRIENDS_SELECTED" and returns the new
 * selection under the same key. onCreate starts the background loader, which fills parentGroupList
 * and posts displayList to the UI thread; displayList builds the adapter, expands every section
 * and hides the spinner. The search callbacks filter that adapter. The Done item walks
 * parentGroupList and encodes each checked item as "viewer_id-<id>" or "contact_id-<id>", the same
 * forms the loader matches to pre-check items.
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
import android.widget.SearchView;

import com.alsarel.object.ParentGroup;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.Group;
import com.elvivik.models.User;
import com.elvivik.models.UserContact;
import com.elvivik.models.UserGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both SearchView listeners so the search box reports query changes and closing
 * straight to this activity.
 */
public class SelectFriendsActivity extends Activity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	
	/**
	 * Also passed to GAHelper.triggerGA in onCreate, not only used for logging.
	 */
	private String TAG = "SelectFriendsActivity";
	/**
	 * Rebuilt in onCreateOptionsMenu, so connectivity is checked again when the menu is created.
	 */
	private InternetConectionAlsaRel obj_internet;
	
	/**
	 * Frame and spinner views that showProgress swaps; they stay null when onCreate takes the
	 * no-internet path.
	 */
	private View mSelectFriendsFrameView;
    private View mSelectFriendsLoadingView;
    
    private UserGroupAdapter listAdapter;
	private ExpandableListView myList;
	/**
	 * Section titles indexed 0, 1 and 2 by the loader for groups, friends and contacts, so the
	 * array needs at least three entries.
	 */
	private String[] navItemGroups;
	
	private SearchView search;
	
	private Thread tr;

	/**
	 * Filled on the worker thread, then handed to the adapter on the UI thread; the Done item
	 * reads check states back from it.
	 */
	private ArrayList<ParentGroup> parentGroupList = new ArrayList<ParentGroup>();
	
	/**
	 * Encoded ids from the caller; the loader checks each item against this list to decide whether
	 * it starts ticked.
	 */
	private ArrayList<String> arr_viewer_id_selected = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_friends);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		obj_internet = new InternetConectionAlsaRel(SelectFriendsActivity.this, this);
		// Without a connection the no-internet layout replaces the screen and nothing else is set
		// up.
		if (! obj_internet.internetState()) {
			setContentView(R.layout.no_internet);
		} else {

	        mSelectFriendsFrameView = findViewById(R.id.select_friends_frame);
	        mSelectFriendsLoadingView = findViewById(R.id.select_friends_loading);

	        // The spinner shows until displayList runs on any loader outcome.
	        showProgress(true);

			Bundle bdl = getIntent().getExtras();
			
			arr_viewer_id_selected = bdl.getStringArrayList("FRIENDS_SELECTED");
			
			// Get the SearchView and set the searchable configuration
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			search = (SearchView) findViewById(R.id.user_group_search);
			search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			search.setIconifiedByDefault(false);
			search.setOnQueryTextListener(this);
			search.setOnCloseListener(this);
			
			// Read before loadUserGroups, because the worker thread indexes this array when it
			// names the sections.
			navItemGroups = getResources().getStringArray(R.array.select_friends_item_group);
	
			// Returns at once; the list appears later, when the thread posts displayList.
			loadUserGroups();
	
			GAHelper ga = new GAHelper(SelectFriendsActivity.this);
			ga.triggerGA(TAG);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		obj_internet = new InternetConectionAlsaRel(SelectFriendsActivity.this, this);
		// The Done item is added only when online, which is the only case where onCreate built the
		// list screen.
		if (obj_internet.internetState())
			getMenuInflater().inflate(R.menu.select_friends, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.select_friends_menu_done:

        		// Selections are read from parentGroupList, the data the adapter was built on,
        		// walking every section and child. Until the list is shown, the selection passed in
        		// goes back unchanged.
        		ArrayList<String> arr_str_selected = listAdapter == null ? arr_viewer_id_selected : new ArrayList<String>();
        		
                // While listAdapter is null the loop body never runs, so the caller's selection is
                // returned as is.
                for (int i = 0; listAdapter != null && i < parentGroupList.size(); i++) {
					for (int j = 0; j < parentGroupList.get(i).getUserGroupList().size(); j++) {
						if (parentGroupList.get(i).getUserGroupList().get(j).getChecked()) {
							// "CONTACT" items get the contact_id- prefix; groups and friends get
							// viewer_id-. For example, a checked friend with viewer id 42 yields
							// "viewer_id-42".
							if (parentGroupList.get(i).getUserGroupList().get(j).getType().equals("CONTACT")) {
								arr_str_selected.add("contact_id-" + parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
								Log.d("SelectFrindsActivity", "contact_id: " + parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
							}
							else {
								arr_str_selected.add("viewer_id-" + parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
								Log.d("SelectFrindsActivity", "viewer_id: " + parentGroupList.get(i).getUserGroupList().get(j).getViewer_id());
							}
								
						}
					}
				}
                
        		Intent passIntent = new Intent();
        		// Same key as the input extra, so the caller can feed the result back in next
        		// time.
        		passIntent.putStringArrayListExtra("FRIENDS_SELECTED", arr_str_selected);
        		setResult(RESULT_OK, passIntent);
        		finish();
                break;

            // Any other item, including the home/up button, behaves like back; no result is set
            // here.
            default://handles the backbutton
                onBackPressed();
        }

        return true;
    }
	
	/**
	 * Expands each group the adapter currently reports; needs myList, so it works only after
	 * displayList has run.
	 */
	private void expandAll() {
		int count = listAdapter.getGroupCount();
		for (int i = 0; i < count; i++){
			myList.expandGroup(i);
		}
	}
	
	/**
	 * Must run on the UI thread; each call builds a new adapter over the current parentGroupList.
	 */
	private void displayList() {

		// display the list
		myList = (ExpandableListView) findViewById(R.id.user_group_list);

		listAdapter = new UserGroupAdapter(this, parentGroupList);

		myList.setAdapter(listAdapter);
		
		expandAll();
		
		showProgress(false);
	}
	
	public void loadUserGroups() {
		final UserGroup user_group = new UserGroup(SelectFriendsActivity.this);
		final Activity activity = this;
		// Shared by the empty, unsuccessful and error paths, so the spinner is always replaced by
		// the list.
		final Runnable showList = new Runnable() {
			public void run() {
				displayList();
			}
		};
		tr = new Thread(new Runnable() {
			public void run() {
				// Runs off the UI thread. The code reads success, count, message and data.groups,
				// data.friends and data.contacts from the reply.
				JSONObject data_user_group_json = user_group.getAllMyGroupsAndFriends();
				
				ArrayList<UserGroup> userGroupList;

				try {
					// An unsuccessful reply shows the list with nothing loaded and toasts the
					// reply's message.
					if (data_user_group_json.getBoolean("success")) {
						// A successful reply with a count of 0 shows the empty list.
						if (data_user_group_json.getInt("count") > 0) {
							userGroupList = new ArrayList<UserGroup>();
							
							// read the array of group objects from the json
							JSONArray arr_obj_groups = data_user_group_json.getJSONObject("data").getJSONArray("groups");
							// Ids run on across the three sections. With 2 groups and 3 friends,
							// the groups get ids 0 and 1, the friends 2, 3 and 4, and the first
							// contact 5.
							for (int i=0; i<arr_obj_groups.length(); i++) {

								Log.i("SelectFriendsActivity", "Object Group = " + arr_obj_groups.getJSONObject(i).toString());
								
								// Get Group from JSON array
								Group obj_group = new Group(getApplicationContext());
								obj_group.parseGroupFromJSON(arr_obj_groups.getJSONObject(i).getJSONObject("Group"));
								
								UserGroup obj_user_group = new UserGroup(getApplicationContext());
								obj_user_group.setId(i);
								obj_user_group.setType("GROUP");
								obj_user_group.setViewer_id(obj_group.getViewer_id());
								obj_user_group.setGroup(obj_group);
								obj_user_group.setChecked(false);
								
								// An item starts ticked only if its encoded id appears in the
								// caller's selection.
								if (arr_viewer_id_selected.size() > 0) {
									if (arr_viewer_id_selected.contains(new String("viewer_id-" + obj_group.getViewer_id())))
										obj_user_group.setChecked(true);
								}
								
								userGroupList.add(obj_user_group);

								Log.i("UserGroupActivity", "Groups = " + userGroupList.toArray().length);
								
							}
							
							// Adding child data
				            ParentGroup parentGroup = new ParentGroup(navItemGroups[0], userGroupList);
				            // The worker thread adds to this list; the UI reads it only after
				            // displayList has been posted.
				            parentGroupList.add(parentGroup);

							// read the array of friend objects from the json
							userGroupList = new ArrayList<UserGroup>();
							JSONArray arr_obj_friends = data_user_group_json.getJSONObject("data").getJSONArray("friends");
							for (int i=0; i<arr_obj_friends.length(); i++) {

								Log.i("SelectFriendsActivity", "Object Friend = " + arr_obj_friends.getJSONObject(i).toString());
								
								// Get Friends from JSON array
								User obj_user = new User(getApplicationContext());
								obj_user.parseUserFromJSON(arr_obj_friends.getJSONObject(i).getJSONObject("User"));
								
								UserGroup obj_user_group = new UserGroup(getApplicationContext());
								// Offset by the group count so friend ids follow the group ids.
								obj_user_group.setId(arr_obj_groups.length() + i);
								obj_user_group.setType("FRIEND");
								obj_user_group.setViewer_id(obj_user.getViewer_id());
								obj_user_group.setFriend(obj_user);
								obj_user_group.setChecked(false);
								
								if (arr_viewer_id_selected.size() > 0) {
									if (arr_viewer_id_selected.contains(new String("viewer_id-" + obj_user.getViewer_id())))
										obj_user_group.setChecked(true);
								}
								
								userGroupList.add(obj_user_group);
								
								Log.i("UserGroupActivity", "Friends = " + userGroupList.toArray().length);
							}
							
							// Adding child data
				            ParentGroup parentGroup1 = new ParentGroup(navItemGroups[1], userGroupList);
				            parentGroupList.add(parentGroup1);
				            
				            // read the array of contact objects from the json
							userGroupList = new ArrayList<UserGroup>();
							JSONArray arr_obj_contacts = data_user_group_json.getJSONObject("data").getJSONArray("contacts");
							for (int i=0; i<arr_obj_contacts.length(); i++) {

								Log.i("SelectFriendsActivity", "Object Contact = " + arr_obj_contacts.getJSONObject(i).toString());
								
								// Get Contacts from JSON array
								UserContact obj_user_contact = new UserContact(getApplicationContext());
								obj_user_contact.parseUserContactFromJSON(arr_obj_contacts.getJSONObject(i).getJSONObject("Contact"));
		
								UserGroup obj_user_group = new UserGroup(getApplicationContext());
								// Offset by both earlier counts so contact ids come after every
								// group and friend id.
								obj_user_group.setId(arr_obj_groups.length() + arr_obj_friends.length() + i);
								obj_user_group.setType("CONTACT");
								// Holds the contact's own id in the viewer_id slot; Done reads it
								// back with the contact_id- prefix because the type is "CONTACT".
								obj_user_group.setViewer_id(obj_user_contact.getId());
								obj_user_group.setContact(obj_user_contact);
								obj_user_group.setChecked(false);
									
								if (arr_viewer_id_selected.size() > 0) {
									if (arr_viewer_id_selected.contains(new String("contact_id-" + obj_user_contact.getId())))
										obj_user_group.setChecked(true);
								}
								
								userGroupList.add(obj_user_group);
								
								Log.i("UserGroupActivity", "Contacts = " + userGroupList.toArray().length);
							}

							// Adding child data
				            ParentGroup parentGroup2 = new ParentGroup(navItemGroups[2], userGroupList);
				            parentGroupList.add(parentGroup2);
				            
							// after all the section is created, display the Expandable List.
				            activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									try {
										displayList();
									} catch (Exception ex) {
										Log.e("loadUserGroups", "runOnUiThread " + ex.toString());
									}
								}	
	
							});
				            // Ends the worker here after the full load.
				            return;
							
						} 
						else {
							activity.runOnUiThread(showList);
						}
						
					}
					else {
						activity.runOnUiThread(showList);
						AlphaHelper.showToast(activity, data_user_group_json.getString("message"));
					}
					
				} catch (Exception e) {
					// No reply (null), or any missing key or bad value in the reply, ends the load
					// here with a toast; the sections that parsed before it are shown.
					Log.e("data_user_group_json", "Error parsing data " + e.toString());
					// Shows whatever parentGroupList holds at this point, which may be an empty
					// list or only the sections built before the error.
					activity.runOnUiThread(showList);
					AlphaHelper.showToast(activity, getString(R.string.jfb_error));
				}
						
			}
		});
		
		// Start Thread
		tr.start();
	}	
		
	@Override
	public boolean onClose() {
		// Passes an empty query to the adapter's filter and then expands again. Returning false
		// leaves the SearchView's own close handling in place.
		listAdapter.filterData("");
		expandAll();
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Filters on every keystroke and re-expands, so each matching section stays open.
		listAdapter.filterData(query);
		expandAll();
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false lets the SearchView also do its default submit handling.
		listAdapter.filterData(query);
		expandAll();
		return false;
	}

    /**
     * Shows the progress UI and hides the friends list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Platform short animation duration, shared by both fades.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Made visible before the fade so a fade-in can be seen. The end listener applies the
            // final visibility again, so a faded-out view ends up GONE.
            mSelectFriendsLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
            mSelectFriendsLoadingView.animate().setDuration(shortAnimTime)
            		.alpha(show ? 1 : 0)
            		.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSelectFriendsLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            // Always the opposite of the spinner: hidden while loading, shown afterwards.
            mSelectFriendsFrameView.setVisibility(show ? View.GONE : View.VISIBLE);
            mSelectFriendsFrameView.animate().setDuration(shortAnimTime)
            		.alpha(show ? 0 : 1)
            		.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSelectFriendsFrameView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mSelectFriendsLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Older platforms swap the two views instantly, with no fade.
            mSelectFriendsFrameView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
	
}
