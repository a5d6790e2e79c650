/*
 * Shows a list of four profile edit sections and opens the matching edit activity when one is
 * tapped. Titles and icons come from two parallel resource arrays, which are paired by index into
 * SpinnerNavItem entries and shown through listNavigationAdapter. The tapped position picks the
 * target activity.
 */
package com.alsarel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.SpinnerNavItem;
import com.elvivik.helpers.listNavigationAdapter;

import java.util.ArrayList;

public class MyProfileEditListActivity extends Activity {
	
	private String TAG = "MyProfileEditListActivity";
		
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	private ListView listMenuView;

	private ArrayList<SpinnerNavItem> navItems;
	private listNavigationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_edit_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		navMenuTitles = getResources().getStringArray(R.array.menu_edit_profile_items);
		// getResourceId below returns -1 for an entry that holds no resource.
		navMenuIcons = getResources().obtainTypedArray(R.array.menu_edit_profile_icons);

		listMenuView = (ListView) findViewById(R.id.list_menu_edit_profile);

		navItems = new ArrayList<SpinnerNavItem>();

		// Only the first four entries are read, so both arrays need at least four items, in the
		// same order as the positions in the switch below.
		navItems.add(new SpinnerNavItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
		navItems.add(new SpinnerNavItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
		navItems.add(new SpinnerNavItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
		navItems.add(new SpinnerNavItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
		

		adapter = new listNavigationAdapter(getApplicationContext(), navItems);
		listMenuView.setAdapter(adapter);
		
		listMenuView.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.i("MyProfileEditListActivity",
						"onItemClick: "	+ navMenuTitles[position]);
				
				Intent next;
				// Positions 0 to 3 open general, birthday, birthplace and contact number editing;
				// any other position does nothing.
				switch (position) {
				case 0:
					next = new Intent(MyProfileEditListActivity.this, MyProfileEditGeneralActivity.class);
					startActivity(next);
					break;
				case 1:
					next = new Intent(MyProfileEditListActivity.this, MyProfileEditBirthdayActivity.class);
					startActivity(next);
					break;
				case 2:
					next = new Intent(MyProfileEditListActivity.this, MyProfileEditBirthplaceActivity.class);
					startActivity(next);
					break;
					
				case 3:
					next = new Intent(MyProfileEditListActivity.this, MyProfileEditContactNumberActivity.class);
					startActivity(next);
					break;
					
				default:
					break;
				}
				
				
			}
		});
		
		GAHelper ga = new GAHelper(this);
		ga.triggerGA(TAG);
	
	}
	
	
	/**
	 * Any menu item, including home-up, returns to the previous screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
	    return true;
	}
	
	
}
