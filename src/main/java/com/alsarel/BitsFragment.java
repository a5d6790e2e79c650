/*
 * Shows a paged list of bits that grows at both ends. Scrolling near the bottom fetches older
 * pages on a background thread. Pulling down waits five seconds, then fetches bits newer than a
 * stored query date and puts them at the top. Page 1 stores the server's date_query_page_1 under
 * BIT_DATE_QUERY, and later pages send it back. Each refresh stores date_query under
 * BIT_DATE_QUERY_NEWS, and the first refresh falls back to BIT_DATE_QUERY. onDestroy removes both
 * keys, list changes are posted to the UI thread, and mIsLoading, the loading footer and the
 * progress view mark a page fetch in progress.
 */
package com.alsarel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own pull-to-refresh listener. When the device is offline at creation, onCreateView
 * returns the no-internet layout, and the list, adapter, loading view and refresh layout fields
 * are never set.
 */
public class BitsFragment extends Fragment implements OnRefreshListener{
	
	private String TAG = "BitsFragment"; 
	
    /**
     * The same list instance is handed to mAdapter, so adding here and notifying the adapter is
     * how rows appear. In the shown code it is changed only from runnables on the UI thread: pages
     * append to it and refreshes prepend to it.
     */
    private ArrayList<Bit> mBits;
	private BitAdapter mAdapter;
	private ListView list_bits;
	/**
	 * This row is shown under the list while a page loads. It is added when a fetch starts with
	 * mIsLoading false, and removed on every outcome of that fetch.
	 */
	private View loadingFooter;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Set when a fetch starts and cleared when its result is handled. It does not block a second
	 * fetch; it only keeps the footer from being added twice.
	 */
	private boolean mIsLoading = false;
	private View mBitDiscoverLoadingView;
	
	/**
	 * Outcome of the last loadBitDiscoverNews call. It is written on the refresh worker thread and
	 * read in onPostExecute to choose between notifying the adapter and toasting
	 * statusMessageLoadBitDicover.
	 */
	private boolean statusLoadBitDicover = false;
	private String statusMessageLoadBitDicover = "";
	
	/**
	 * Holds the most recent paging thread only; onDestroy interrupts it.
	 */
	private Thread tr;
	
	private InternetConectionAlsaRel obj_internet;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.fragment_bits, container, false);
		
		
		// Inflated with no parent so that it can later be attached with addFooterView.
		loadingFooter = inflater.inflate(R.layout.loading_item, null);
		
		obj_internet = new InternetConectionAlsaRel(rootView.getContext(), 
				getActivity());
		
	    // When offline, the no-internet layout replaces the root, and none of the list setup below
	    // runs.
	    if (!obj_internet.internetState()){
			rootView = inflater.inflate(
					R.layout.no_internet, container, false);
		}else{
		
			mBitDiscoverLoadingView = rootView.findViewById(R.id.bit_discover_loading);
			
			
			list_bits = (ListView) rootView.findViewById(R.id.list_view_bits);
			
			// EndlessScrollListener calls onLoadMore with the next page number as the user nears
			// the end. Each call starts another fetch unless the device is offline.
			list_bits.setOnScrollListener(new EndlessScrollListener() {
			   @Override
			   public void onLoadMore(int page, int totalItemsCount) {
			
					
			    if (!obj_internet.internetState()){
			    	Log.i("BitsFragment","No Internet Connection");
			    }else{
			    	
			    	
			    	loadBitDiscover(page);
			    
			    	
			   }
			  }
			});

			
			mBits = new ArrayList<Bit>();
			
			
			if (obj_internet.internetState()){
				// Page 1 starts before mAdapter exists. Its results are applied in a runnable
				// posted to the UI thread, which cannot run until onCreateView has returned and
				// the adapter has been set.
				loadBitDiscover(1);
			}
			
		
			
			mAdapter = new BitAdapter(rootView.getContext(), mBits);
			list_bits.setAdapter(mAdapter);
			
	
			
			// To listen for a bit
			list_bits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
	
					Log.d("Bit View","click item " + position);
	
					// The loading footer sits at position mBits.size() and opens nothing.
					if (position >= mBits.size()) {
						return;
					}
					// The detail screen receives the bit's id and its author's id.
					Intent in = new Intent(view.getContext(), BitViewActivity.class);
					in.putExtra("bit_id", mBits.get(position).id);
					in.putExtra("user_id", mBits.get(position).user.id);
					
					view.getContext().startActivity(in);
				}
			});
	
			
			/**
			* Pull to Refresh
			*/
			mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
			
	
			// We can now setup the PullToRefreshLayout
			ActionBarPullToRefresh.from(getActivity())
	
			//Here we opted to use the ViewGroup and allow this Library to find the chidren views of this wiew 
			.allChildrenArePullable()
			
			
			// We can now complete the setup as desired
			.listener(this)
			.setup(mPullToRefreshLayout);
			
			
			//Triger GA
			GAHelper ga = new GAHelper(getActivity());
			ga.triggerGA(TAG);
	
		}
		
		return rootView;
	
	}

	
	@Override
	public void onStart() {
	  super.onStart();
		
		Log.i("Bits Fragment","onStar");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Bits Fragment","onDestroy");
		
		
		//Delete the date_time query for bits from shared preferences 
		SharedPreferences preferences_shared_bit_time = getActivity().getApplicationContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);   
		
		// Removing both keys means the next instance's page 1 stores a new BIT_DATE_QUERY, and its
		// first refresh falls back to that date.
		SharedPreferences.Editor editor = preferences_shared_bit_time.edit();
		editor.remove("BIT_DATE_QUERY_NEWS");
		editor.remove("BIT_DATE_QUERY");
		editor.commit();
		
		// Delete tread
		if (tr != null){
			// Interrupting does not force the thread to stop. It only ends an interruptible wait
			// inside it.
			tr.interrupt();
			tr = null;
		}
		
		
	}
    
    @Override
    public void onRefreshStarted(View view) {

    	// When offline, the refresh spinner is stopped at once and nothing is fetched.
    	if (!obj_internet.internetState()) {
			Log.i("BitsFragment", "No Internet Connection");
			mPullToRefreshLayout.setRefreshComplete();
		} else {

			if(!mIsLoading){
				mIsLoading = true;
			}
		/**
		* Wait 5 seconds, then load the newer bits
		*/
		
			new AsyncTask<Void, Void, Void>() {
			
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The pause and loadBitDiscoverNews both run on the AsyncTask worker,
						// which keeps the network call off the UI thread. loadBitDiscoverNews
						// posts the new bits itself and leaves only the status fields for
						// onPostExecute.
						Thread.sleep(5000);
						loadBitDiscoverNews();
							
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		
					return null;
				}
		
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// False covers an empty reply and a server failure, and both show the server's
					// message. After a JSON parse error, the fields keep the values from the
					// previous refresh.
					if(statusLoadBitDicover){
						mAdapter.notifyDataSetChanged();
						mIsLoading = false;					
					}else{
						mIsLoading = false;
						AlphaHelper.showToast(getActivity(), statusMessageLoadBitDicover);
					}
					
					// Notify PullToRefreshLayout that the refresh has finished
					mPullToRefreshLayout.setRefreshComplete();
		
				}
			}.execute();

		}// end if obj_inernet


	}
	
	
    /**
     * Fetches one page of 8 bits on a new thread and appends them to mBits on the UI thread. Page
     * 1 shows the full-screen progress view and saves date_query_page_1. Later pages send the
     * saved BIT_DATE_QUERY, which is null if page 1 never saved one. Each outcome (bits, zero
     * count, server failure or exception) ends with the footer removed and mIsLoading false.
     */
    public void loadBitDiscover(final int page){
		
		
		if (obj_internet.internetState()){


			
			if(!mIsLoading){
				mIsLoading = true;
				
				
				// The footer is added only when no fetch is running, so overlapping page loads add
				// it once.
				list_bits.addFooterView(loadingFooter);
	        }
			

			if(page == 1){
				showProgress(true);
			}

			final Bit bit = new Bit(getActivity().getApplicationContext());
			// Kept for the failure report, which may come after the fragment is detached (shown only
			// while it is still added).
			final Activity activity = getActivity();

			final int limit = 8;
			
			tr = new Thread(new Runnable() {
	
				@Override
				public void run() {
					
					try{
						
						JSONObject data_bits_json;
						
						
						// Page 1 is requested without a date. Later pages pass the date that page
						// 1 stored.
						if (page == 1){

							data_bits_json = bit.getBitsForDiscover(page, limit);

						}else{
					    	//Get bit_date_query from shared preferences
					    	SharedPreferences preferences_shared_bit_time = getActivity().getApplicationContext()
					        		.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE); // 0 - for private mode
							
							String BIT_DATE_QUERY =preferences_shared_bit_time.getString("BIT_DATE_QUERY", null);
	
							data_bits_json = bit.getBitsForDiscover(page, limit ,BIT_DATE_QUERY);  	
						}
	
						
						try {
	
							if(data_bits_json.getBoolean("success"))
							{
								// A count of 0 is treated like a failed request: the footer and
								// progress view are removed, and the server's message is toasted.
								if (data_bits_json.getInt("count") > 0){								
									
									if (page == 1){

										//Save date_query in shared preferences
										SharedPreferences preferences_shared_bit_time = getActivity().getApplicationContext()
												.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE); // 0 - for private mode   
										
										SharedPreferences.Editor editor = preferences_shared_bit_time.edit();
										editor.putString("BIT_DATE_QUERY", data_bits_json.getString("date_query_page_1"));
										editor.commit();

									}



									final JSONArray arr_obj_bits = data_bits_json.getJSONArray("data");
				
									// Parsing and adding run in this UI-thread runnable because
									// mBits backs the adapter. A bit whose JSON fails to parse is
									// still added, with only the fields that were set before the
									// failure.
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											
											try{
												
												for(int i= 0; i<arr_obj_bits.length(); i++){
													 

													final Bit obj_bit = new Bit(getActivity().getApplicationContext());

													
													try {
														obj_bit.parseBitFromJSON(arr_obj_bits.getJSONObject(i).getJSONObject("Bit"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													
												
											        mBits.add(obj_bit);
											        mBits.add(obj_bit);	
											        
												}
												mAdapter.notifyDataSetChanged();
												mIsLoading = false;	
												list_bits.removeFooterView(loadingFooter);

												if(page == 1){
													showProgress(false);
												}
										        
											}catch(Exception e){
												Log.e("loadBitDiscover","runOnUiThread " + e.toString());
											}
									    }//end run
									});//end runOnUiThread
									
								}else{
									mIsLoading = false;
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
									
											list_bits.removeFooterView(loadingFooter);
											// The isAdded() check keeps showProgress, which calls
											// getResources(), from running after the fragment is
											// detached; a detached fragment throws there.
											if(page == 1 && isAdded()) showProgress(false);
										}
									});
									

									AlphaHelper.showToast(getActivity(), data_bits_json.getString("message"));
								}

							}else{
								mIsLoading = false;						
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
									
										list_bits.removeFooterView(loadingFooter);
										if(page == 1 && isAdded()) showProgress(false);
									}
								});
								
								AlphaHelper.showToast(getActivity(), data_bits_json.getString("message"));

							}
						} catch (JSONException e) {
							Log.e("data_bits_json","Error parsing data "+e.toString());
							// a reply without one of its keys ends as a failed request below
							throw e;
						}
						
					}catch(Exception e){
						Log.e("getBitsForDiscoverThread",e.toString());
						mIsLoading = false;
						// Uses the activity captured before the thread started, because
						// getActivity() can return null by the time this runs.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								list_bits.removeFooterView(loadingFooter);
								if(isAdded()){
									if(page == 1) showProgress(false);
									AlphaHelper.showToast(activity, getString(R.string.jfb_error));
								}
							}
						});
					}
				}
			});
			
			
	
			tr.start();
		}
	}
    
    /**
     * Runs on the caller's thread, which is the refresh AsyncTask worker, and asks for bits newer
     * than BIT_DATE_QUERY_NEWS. On a reply with a count above zero, it stores the new date_query,
     * builds the bits and posts them to the front of mBits. It then reports the result through
     * statusLoadBitDicover and statusMessageLoadBitDicover.
     */
    public void loadBitDiscoverNews(){
		
		
		if (obj_internet.internetState()){

			Bit bit = new Bit(getActivity().getApplicationContext());

			//Get bit_date_query from shared preferences
	    	SharedPreferences preferences_shared_bit_time = getActivity().getApplicationContext()
	        		.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE); // 0 - for private mode
			String BIT_DATE_QUERY_NEWS =preferences_shared_bit_time.getString("BIT_DATE_QUERY_NEWS", null);
			String BIT_DATE_QUERY = preferences_shared_bit_time.getString("BIT_DATE_QUERY", null);
			
			// The first refresh after page 1 starts from the page-1 date. If neither key is set,
			// null is passed on.
			if(BIT_DATE_QUERY_NEWS == null){
				BIT_DATE_QUERY_NEWS = BIT_DATE_QUERY;
			}
			
			JSONObject data_bits_json = bit.getBitsForDiscoverNews(BIT_DATE_QUERY_NEWS);  	
				
		    try {
	
				if(data_bits_json.getBoolean("success"))
				{
					if (data_bits_json.getInt("count") > 0){

						//Save date_query in shared preferences
						SharedPreferences preferences_shared_bit_time1 = getActivity().getApplicationContext()
								.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE); // 0 - for private mode   
						
						SharedPreferences.Editor editor = preferences_shared_bit_time1.edit();
						editor.putString("BIT_DATE_QUERY_NEWS", data_bits_json.getString("date_query"));
						editor.commit();

						JSONArray arr_obj_bits = data_bits_json.getJSONArray("data");
						final ArrayList<Bit> news = new ArrayList<Bit>();

						// Walks the reply from last to first and inserts each bit at index 0, so
						// the news list ends up in the reply's order. For example, reply [A, B]
						// gives B first, then A in front of it.
						for(int i= arr_obj_bits.length()-1; i>=0; i--){
							 

							Bit obj_bit = new Bit(getActivity().getApplicationContext());

							
							try {
								obj_bit.parseBitFromJSON(arr_obj_bits.getJSONObject(i).getJSONObject("Bit"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
											        
							news.add(0, obj_bit);
							news.add(0, obj_bit);
						}
						// The list the adapter shows is changed only on the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								// Inserting at index 0 puts the whole new batch above every bit
								// already shown.
								mBits.addAll(0, news);
								mAdapter.notifyDataSetChanged();
							}
						});
						
						statusLoadBitDicover = true;
						statusMessageLoadBitDicover = "Success";

						
						
					}else{
						statusLoadBitDicover = false;
						statusMessageLoadBitDicover = data_bits_json.getString("message");
					}

				}else{
										
					statusLoadBitDicover = false;
					statusMessageLoadBitDicover = data_bits_json.getString("message");

				}
			} catch (JSONException e) {
				Log.e("data_bits_json","Error parsing data "+e.toString());
			}
					
		}	

	}
    
	/**
	 * Shows the progress UI and hides the bit list.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On API 13 and later, both views fade over the short animation time. Each visibility is
		// set both before and at the end of its fade, so the hidden view ends GONE. Older versions
		// just swap the visibility.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			
			mBitDiscoverLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			mBitDiscoverLoadingView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBitDiscoverLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});
			
			
			
			list_bits.setVisibility(show ? View.GONE : View.VISIBLE);
			list_bits.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							list_bits.setVisibility(show ? View.GONE : View.VISIBLE);
						}
					});
		} else {
			mBitDiscoverLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			list_bits.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
}
