/*
 * Sets up the drawer list and its ActionBarDrawerToggle, starts the MBcastNew alarm, then shows
 * the fragment that the launching intent asks for; an intent later delivered to this instance
 * through onNewIntent switches the fragment the same way. Each switch replaces the content of
 * frame_container with a new fragment instance, marks that row as checked and closes the drawer.
 * The toggle needs syncState after the state restore and every configuration change passed on, so
 * that its icon stays in step with the drawer.
 */
package com.alsarel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alsarel.storage.MBcastNew;

/**
 * Hosts the main fragments in frame_container and switches between them from the navigation list
 * (R.array.nav_drawer_items), a drawer that the action bar's home button opens and closes:
 * 0 my profile, 1 bits, 2 journals, 3 notifications. The String extra "show" picks one; without it
 * the bits are shown.
 */
public class MainActivity extends Activity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,
				getResources().getStringArray(R.array.nav_drawer_items)));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});

		// The two strings are the accessibility descriptions used when the drawer opens and
		// closes.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		new MBcastNew().SetAlarm(this);
		show(getIntent());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onRestoreInstanceState, so the drawer icon matches whether the restored
		// drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		show(intent);
	}

	private void show(Intent intent) {
		String show = intent.getStringExtra("show");
		// The extra is text: "3" shows notifications, text that is not a number throws
		// NumberFormatException, and a number such as "7" falls to the default case and shows the
		// bits.
		displayView(show == null ? 1 : Integer.parseInt(show));
	}

	private void displayView(int position) {
		Fragment fragment;
		// Position 1 has no case of its own; it and any unknown value reach default and build
		// BitsFragment.
		switch (position) {
			case 0:
				fragment = new MyProfileFragment();
				break;
			case 2:
				fragment = new JournalsFragment();
				break;
			case 3:
				fragment = new NotificationsFragment();
				break;
			default:
				fragment = new BitsFragment();
				break;
		}
		// replace removes the current fragment, so picking the row already shown still builds a
		// fresh instance.
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle claims the home button first, so that button opens or closes the drawer
		// instead of going on to super.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == R.id.action_create_bit) {
			startActivity(new Intent(this, CreateBitActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
