/*
 * Shows one user's bits in a paged ListView that loads more as the user scrolls. onCreate reads
 * user_id and username from the launching Intent and, when offline, swaps in the no-internet
 * layout instead. loadMyBits fetches eight bits per page on a worker thread and posts list changes
 * back with runOnUiThread. Page 1 caches a date query in SharedPreferences that later pages send
 * back, and onDestroy removes it. mIsLoading and the footer view mark a load in progress, and
 * page_last keeps scrolling from requesting an earlier page.
 */
package com.alsarel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsarel.library.EndlessScrollListener;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.Bit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBitsActivity extends Activity {
	
	private ListView list_my_bits;
	private View loadingFooter;
	private String TAG = "MyBitsActivity";	

	private InternetConectionAlsaRel obj_internet;
	
	/**
	 * Holds the latest load thread, which onDestroy interrupts.
	 */
	private Thread tr;
	
	private BitAdapter mAdapter;
	private ArrayList<Bit> mBits;
	
	private View mMyBitsLoadingView;

	private String user_id = null;
	
	/**
	 * True while loadingFooter is meant to be attached; it keeps a second load from adding the
	 * footer twice.
	 */
	private boolean mIsLoading = false;
	/**
	 * Highest page requested so far: with page_last at 3, a callback for page 2 is ignored, while
	 * one for page 4 loads and becomes page_last.
	 */
	private int page_last = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bits);
		
		/** parent*/
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		Bundle bundle = getIntent().getExtras();
		// The Intent must carry extras, and user_id is sent with every page request.
		user_id = bundle.getString("user_id");
		String username = bundle.getString("username");
		
		Log.d(TAG, "user_id "+bundle.getString("user_id"));
		
		setTitle(username);
		
		ActionBar ab = getActionBar();
        ab.setSubtitle(getString(R.string.alpha));
        		
		// Inflated with no parent, since it is only ever attached as a list footer.
		loadingFooter = getLayoutInflater().inflate(R.layout.loading_item, null);
		
		obj_internet = new InternetConectionAlsaRel(this, MyBitsActivity.this);
		
		if (!obj_internet.internetState()) {
			// The list, loading view and adapter are never set up on this path, so no load can
			// start.
			setContentView(R.layout.no_internet);
		} else {
			
			/** elements */
			mMyBitsLoadingView = findViewById(R.id.my_bits_discover_loading);
			list_my_bits = (ListView) findViewById(R.id.list_view_my_bits);
			
			/** scrool control */
			list_my_bits.setOnScrollListener(new EndlessScrollListener() {
				
				@Override
				public void onLoadMore(int page, int totalItemsCount) {
					// Offline scroll events are only logged; page_last is not updated, so the same
					// page can be requested again later.
					if (!obj_internet.internetState()) {
						Log.i(TAG, "No Internet Connection");
					} else {
						if (page >= page_last) {
							loadMyBits(page);
							page_last = page;
						} 												
					}
				}
			});
			
			/** footer loading (scroll): added before setAdapter, as lists before API 19 require, and
			 * counted as the first load's, which starts below */
			mIsLoading = true;
			list_my_bits.addFooterView(loadingFooter);
			
			/** adapter */
			mBits = new ArrayList<Bit>();
			mAdapter = new BitAdapter(this, mBits);
			list_my_bits.setAdapter(mAdapter);
					
			/** validate connection */
			if (obj_internet.internetState())
				loadMyBits(1);
			
			/** click row => open bit page detail */
			list_my_bits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
			 	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					Log.d("Bit View", "click item "+position);
					
					/** the loading footer sits at position mBits.size() and opens nothing */
					if (position >= mBits.size()) {
						return;
					}

					/** open my bits page detail */
					Intent next = new Intent(view.getContext(), BitViewActivity.class);
					
					/** set params */
					next.putExtra("bit_id", mBits.get(position).id);					
					// Both the bit id and its owner's id go to the detail screen.
					next.putExtra("user_id", mBits.get(position).user.id);
					
					/** opet other activity */
					view.getContext().startActivity(next);
			 	}
			});
					
			/** GA */
			GAHelper ga = new GAHelper(this);
			ga.triggerGA(TAG);
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every menu item, including the home/up button, acts as back.
	    item.getItemId();
	    onBackPressed();
	    return true;
	} 
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStar");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		
		SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Dropping the cached date query means the next opening starts again from a fresh page-1
		// query.
		editor.remove("MY_BIT_DATE_QUERY");
		editor.commit();

		if(tr != null){
			tr.interrupt();
			tr = null;
		}
		
	}
	
	public void loadMyBits(final int page) {
		
		if (obj_internet.internetState()) {
			
			//show the loading footer unless a load is already running
			if (!mIsLoading) {
				mIsLoading = true;
				list_my_bits.addFooterView(loadingFooter);			
			}
			
			//first query
			if (page == 1) {
				// Only the first page swaps the list for the full loading view; later pages rely
				// on the footer alone.
				showProgress(true);
			}
			
			final Bit bit = new Bit(this);		
			final Activity activity = this;
			
			tr = new Thread(new Runnable(){ 
				@Override
				public void run() {  
					try {
						
						JSONObject data_bits_json = null;
								
						if (page == 1) {
							
							// Page 1 asks for 8 bits with no date; later pages pass the date
							// cached from page 1, or null if none was stored.
							data_bits_json = bit.getMyBits(user_id, page, 8);
							
						} else {
							
							SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
							String BIT_DATE_QUERY = prefs.getString("MY_BIT_DATE_QUERY", null);
							data_bits_json = bit.getMyBits(user_id, page, 8, BIT_DATE_QUERY);
							
						}
						
						try {
							
							// A reply missing success, count, data or message throws
							// JSONException, and a null reply throws NullPointerException; both
							// end in the outer catch.
							if (data_bits_json.getBoolean("success")) {
								
								int count_data = data_bits_json.getInt("count");
								
								if (count_data > 0) {
									
									//set date query cache
									if (page == 1) {
										
										SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
									    SharedPreferences.Editor editor = prefs.edit();
									    // Stored only from a page-1 reply with a positive count.
									    editor.putString("MY_BIT_DATE_QUERY", data_bits_json.getString("date_query_page_1"));
									    editor.commit();
									    
									} 
									
									final JSONArray arr_obj_bits = data_bits_json.getJSONArray("data");
									
									// mBits, the adapter and the footer are changed only on the UI
									// thread, as ListView requires.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {						
											try {
												/** parses each row of response*/
												for (int i = 0; i < arr_obj_bits.length(); i++) {
													
													final Bit obj_bit = new Bit(activity);							
													
													try {
														// A row that fails to parse is still added, holding
														// whatever its Bit has.
														obj_bit.parseBitFromJSON(arr_obj_bits.getJSONObject(i).getJSONObject("Bit"));														
													} catch (JSONException e) {
														e.printStackTrace();
													}
													
													/** add header and content rows */
													mBits.add(obj_bit);
													// Each bit fills two entries: a page of 8 bits grows
													// mBits by 16, and both positions open the same bit
													// on click.
													mBits.add(obj_bit);
													
												}
												
												mAdapter.notifyDataSetChanged();
												
												mIsLoading = false;
												// Clearing the flag and removing the footer lets the
												// next loadMyBits attach it again.
												list_my_bits.removeFooterView(loadingFooter);

												if (page == 1) {
													showProgress(false);
												}
												
											} catch (Exception e) {
												Log.e("loadBitDiscover", "runOnUiThread "+e.toString());
											}					 
										}
									});	
									
								} else {
									//show message
									mIsLoading = false;
									
									// View changes must run on the UI thread, so removing the
									// footer and hiding the page-1 loading view are posted there.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {					
											list_my_bits.removeFooterView(loadingFooter);
											if (page == 1) showProgress(false);
										}
									});
									
									AlphaHelper.showToast(activity, data_bits_json.getString("message"));

								}				
								
							} else {
								//show message
								mIsLoading = false;
								
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {					
										list_my_bits.removeFooterView(loadingFooter);
										if (page == 1) showProgress(false);
									}
								});
								
								AlphaHelper.showToast(activity, data_bits_json.getString("message"));
								
							}																
							
						} catch (JSONException e) {
							Log.e("data_bits_json","Error parsing data "+e.toString());
							// a reply without one of its keys ends as a failed request below
							throw e;
						}			
						
					} catch (Exception e) {
						// Any failure, including a JSON error rethrown above, clears the loading
						// state and shows the generic error toast.
						Log.e("getMyBitsThread", e.toString());
						//show message
						mIsLoading = false;
						
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {					
								list_my_bits.removeFooterView(loadingFooter);
								if (page == 1) showProgress(false);
							}
						});
						
						AlphaHelper.showToast(activity, getString(R.string.jfb_error));
					}
					
				}  
	        });				
						
			tr.start(); 
			
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// The loading view and the list are switched together: each gets its final visibility
			// at once, then its alpha animates and onAnimationEnd sets the same visibility again.
			mMyBitsLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			mMyBitsLoadingView.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mMyBitsLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});

			list_my_bits.setVisibility(show ? View.GONE : View.VISIBLE);
			list_my_bits.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					list_my_bits.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		} else {
			// Older APIs switch visibility without any animation.
			mMyBitsLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			list_my_bits.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	} 
	
}
