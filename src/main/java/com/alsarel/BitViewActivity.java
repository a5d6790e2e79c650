/*
 * Shows one bit fetched by id. onCreate checks connectivity and takes the bit id from a deep-link
 * URL or from the launching intent's extras, then calls loadBitView. loadBitView fetches the bit's
 * JSON on a worker thread and hands each parsed Bit to renderBitView on the UI thread.
 * renderBitView fills the header, counters, share intent and Like view, shows the single content
 * panel that matches the content type, and ends the loading state set by showProgress. Fields
 * written during rendering, such as bit_title, mShareIntent and bit_content_file_path, are read
 * later by the menu, rebit and full-screen handlers.
 */
package com.alsarel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsarel.library.TimeAgo;
import com.alsarel.listener.UserViewOnClickListener;
import com.alsarel.storage.AppPreferences;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LikeView;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.ExtractUrlHelper;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.helpers.MediaPlayerAudio;
import com.elvivik.models.Bit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("NewApi")
public class BitViewActivity extends Activity{

	/**
	 * Used as the log tag and also as the screen name passed to GAHelper in onCreate.
	 */
	private String TAG = "BitViewActivity";
		
	/**
	 * The signed-in user's id read from AppPreferences; it is compared with the incoming user_id
	 * to tell whether the bit belongs to the viewer, and it is forwarded to RebitActivity.
	 */
	private String USER_ID_ENCODE = null;
	
	private String bit_id;	
	/**
	 * Becomes "private" only when the launching user_id equals the stored one, and stays null
	 * otherwise; onCreateOptionsMenu hides the rebit item for "private".
	 */
	private String mSharingLevel = null;
	
	/**
	 * Swapped with the loading view by showProgress; it is also the parent view for the audio
	 * player and the width used to resize the cover image.
	 */
	private View mBitViewFrameView;
	private View mBitViewLoadingView;
	
	/**
	 * Null until onCreateOptionsMenu runs; setShareIntent checks it, so an intent built before the
	 * menu exists waits in mShareIntent and is attached when the menu is created.
	 */
	private ShareActionProvider mShareActionProvider;
	private Intent mShareIntent;
	
	private AppPreferences preferencias;
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Content code set by setBitContent: 2 for video, 3 for document, 4 for audio; other types
	 * leave it at 0. The path beside it is what the full-screen button opens.
	 */
	private int bit_content_type = 0;
	private String bit_content_file_path = null;
	/**
	 * Null until a bit has rendered; createRebit does nothing while it is null, so a rebit tap
	 * before loading finishes is ignored.
	 */
	private String bit_title = null;
	
	/**
	 * Passed to the UiLifecycleHelper created in renderBitView; its body is empty, so session
	 * state changes cause no action here.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	    	
	    }
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The bit layout is set first so findViewById works; when offline it is replaced by the
		// no-internet layout, and nothing in the else branch runs.
		setContentView(R.layout.activity_bit_view);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		InternetConectionAlsaRel obj_internet = new InternetConectionAlsaRel(this, this);
		
		if(!obj_internet.internetState()){ 
			
			setContentView(R.layout.no_internet);
			
		}
		else{

			mBitViewFrameView = findViewById(R.id.bit_view_frame);
			mBitViewLoadingView = findViewById(R.id.bit_view_loading);			
			// The loading view stays up until renderBitView finishes or loadFailed runs.
			showProgress(true);
			
			preferencias = new AppPreferences(this);
			USER_ID_ENCODE = preferencias.getValue( getString(R.string.user_id) );
			
			Bundle bundle = getIntent().getExtras();
			String user_id = bundle != null ? bundle.getString("user_id") : null;
			Log.d(TAG, "bit_id " + (bundle != null ? bundle.getString("bit_id") : null));
			
			if( USER_ID_ENCODE.equals( user_id ) ){
				mSharingLevel = "private";
			}		
			
			// A non-null data string means the activity was opened through a URL; the id then
			// comes from that URL and the bit_id extra is not read.
			String data_send_from_other_app = getIntent().getDataString();
			if( data_send_from_other_app != null ){
				Log.d(TAG, "url = " + data_send_from_other_app);	
				
				// browsable_app_url_short_bit_view
				if( data_send_from_other_app.contains( getString(R.string.browsable_app_url_short_bit_view) ) ){					
					// The three prefix checks run in order and each later match overwrites bit_id;
					// if no prefix matches, bit_id stays null. The prefix is removed with replace,
					// leaving the trailing id.
					bit_id = data_send_from_other_app.replace( getString(R.string.browsable_app_url_short_bit_view), "");
				}
				// browsable_app_url_bit_view
				if( data_send_from_other_app.contains( getString(R.string.browsable_app_url_bit_view) ) ){					
					bit_id = data_send_from_other_app.replace( getString(R.string.browsable_app_url_bit_view), "");
				}
				// browsable_app_schema_url_bit_view	
				if( data_send_from_other_app.contains( getString(R.string.browsable_app_schema_url_bit_view) ) ){					
					bit_id = data_send_from_other_app.replace( getString(R.string.browsable_app_schema_url_bit_view), "");
					
					// Only the schema form drops a query string: for a remainder of "42?ref=x",
					// indexOf("?") returns 2 and substring keeps "42".
					int query_start = bit_id.indexOf("?");
					if( query_start >= 0 ){
						bit_id = bit_id.substring(0, query_start);
					}
					
				}
				Log.d(TAG, "bit_id get other app = " + bit_id);
			}
			else{
				bit_id = bundle != null ? bundle.getString("bit_id") : null;
			}
			
			// Returns at once; the fetch and render happen asynchronously.
			loadBitView(bit_id);
			
			/**
			 * Send Hit to GA
			 */
			GAHelper ga = new GAHelper( this );
			ga.triggerGA( TAG );	
			
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.bit_view, menu);
		
		// Own bits, marked "private" in onCreate, hide the rebit action; every other case shows
		// it.
		MenuItem item_rebit = menu.findItem(R.id.menu_item_rebit);
		if( mSharingLevel != null && mSharingLevel.equals("private") ){
			item_rebit.setVisible(false);
		}
		else{
			item_rebit.setVisible(true);
		}
		
		MenuItem item = menu.findItem( R.id.menu_item_share );
		
		// A bit rendered before the menu was created hands its share intent over here.
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();
		// If the bit renders after this point, setShareIntent attaches its intent directly
		// instead.
		if (mShareIntent != null) {
			mShareActionProvider.setShareIntent( mShareIntent );
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards results to the Facebook lifecycle helper. That helper is created in
	    // renderBitView.
	    uiHelper.onActivityResult(requestCode, resultCode, data, null);
	}	 	
	
	/** Call to update the share intent */
	private void setShareIntent(String subject, String text) {
		
	    // Builds a plain-text ACTION_SEND intent and stores it in a field so the menu can pick it
	    // up even if it is created later.
	    mShareIntent = new Intent();
	    mShareIntent.setAction(Intent.ACTION_SEND);
	    mShareIntent.setType("text/plain");
	    mShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);	
	    mShareIntent.putExtra(Intent.EXTRA_TEXT,    text);
	    if (mShareActionProvider != null) {
	    	mShareActionProvider.setShareIntent( mShareIntent );
	    }
	    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
	    // The share item is handled by its action provider, so nothing is done here. Any other id,
	    // including home/up, falls to default and acts as back.
	    switch (menuItem.getItemId()) {
	        case R.id.menu_item_rebit:
	        	createRebit();
	            break;
	            
	        case R.id.menu_item_share:
	            break;	            
	            
	        default:
	        	onBackPressed();
	            break;
	    }
	    
	    return true;
	    
	}

	/**
	 * Opens RebitActivity with the viewer's id, the bit id and the title; this needs a rendered
	 * bit.
	 */
	private void createRebit() {
		
		if( bit_title != null ){
			
			Intent intent = new Intent(this, RebitActivity.class);
			intent.putExtra("user_id", USER_ID_ENCODE );
			intent.putExtra("bit_id", bit_id );
			intent.putExtra("bit_title", bit_title );
			startActivity(intent);
		
		}
		
	}

	private void setBitContent( int type, String file_path ) {
		this.bit_content_type = type;
		this.bit_content_file_path = file_path;
	}

	/**
	 * The request runs on its own thread, and every view change is sent through runOnUiThread
	 * because views may only be changed from the UI thread. The loadFailed runnable is shared by
	 * every failure path.
	 */
	public void loadBitView( final String bit_id ){

		final Bit bit = new Bit(this);
		final Activity  activity = this;
		// A fetch that shows no bit ends the loading view too.
		final Runnable loadFailed = new Runnable() {
			public void run() {
				showProgress( false );
			}
		};
		
		Thread getBitViewThread = new Thread() {
			@Override
			public void run() {
				
		        try  {
		        	
		        	JSONObject data_bit_view_json;
		            data_bit_view_json = bit.getBitView(bit_id);
		            
		            try{

						// A false success flag skips rendering and shows the server's message.
						// Each element of "data" is rendered in turn into the same views, so with
						// several elements the last one rendered is what remains.
						if( data_bit_view_json.getBoolean("success") ){
							
				    		JSONArray arr_obj_bits =  data_bit_view_json.getJSONArray("data"); 		

				    		for(int i = 0; i < arr_obj_bits.length(); i++) {
				    			
				    			// Each element gets its own final Bit so the posted runnable
				    			// captures it. A parse error is only logged, and the partly filled
				    			// Bit is still rendered; if that render throws, the catch below
				    			// ends loading and shows the generic error.
				    			final Bit obj_bit = new Bit( getApplicationContext() );
				    			
				    			try {
									obj_bit.parseBitFromJSON( arr_obj_bits.getJSONObject(i).getJSONObject("Bit") );
								} 
				    			catch (JSONException e) {
									e.printStackTrace();
								}	

			        			runOnUiThread(new Runnable() {
			        			    public void run() {
			            		    	
			        			    	try{
			        			    		
			        			    		renderBitView( obj_bit );
			        			    		
			        			    	}
			        			    	catch(Exception e){
			        			    	    Log.e("loadBitView", "runOnUiThread " + e.toString());
			        			    	    loadFailed.run();
			        			    	    AlphaHelper.showToast( activity, getString(R.string.jfb_error) );
			        			        }
			        			    	
			        			    }
			        			});
			        			
				    		}		    			
							
						}
				    	else{
				    		runOnUiThread( loadFailed );
					  		AlphaHelper.showToast( activity, data_bit_view_json.getString("message") );
				    	}
						
				    } 
					catch (JSONException e) {
				        // Covers a missing success, data or message field in the response.
				        Log.e("data_bit_view_json","Error parsing data "+e.toString());
				        runOnUiThread( loadFailed );
				        AlphaHelper.showToast( activity, getString(R.string.jfb_error) );
				    }				
		        
		        }  
		        catch(Exception e){
		            // Any failure in fetching or reading the response ends here: the loading view
		            // goes and the generic error is shown.
		            Log.e("getBitViewThread", e.toString());
		            runOnUiThread( loadFailed );
		            AlphaHelper.showToast( activity, getString(R.string.jfb_error) );
		        }
		        
		    }
			
		};
		
		getBitViewThread.start();	
		
	}	
	
	@SuppressLint({ "Override", "Override", "Override", "Override" })
	private void renderBitView(final Bit obj_bit) {
        
		/**
		 * Render Activity
		 */ 
		TextView txtBitUserName = (TextView) findViewById(R.id.bit_user_name);
		ImageView imgBitUserPicture = (ImageView) findViewById(R.id.bit_user_picture); 
		TextView txtBitDate =  (TextView) findViewById(R.id.bit_item_date);
		
    	// The avatar is loaded through AQuery with memory and file caching and a progress
    	// indicator. The callback swaps in a rounded-corner copy of the bitmap.
    	String user_picture_url = obj_bit.user.picture;
		
    	AQuery aq = new AQuery(this);    	    
    	aq.id(imgBitUserPicture).progress(this).image(user_picture_url, true, true, 0, 0, new BitmapAjaxCallback() {

    	    @Override
    	    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

    	    	iv.setImageBitmap( AlphaHelper.getRoundedCornerBitmap(bm) );
    	    	
    	    }
    	    
    	});
    	
		txtBitUserName.setText( obj_bit.user.getFullName(18) );
    	
		// The avatar and the name both open the same user view for the bit's author.
		imgBitUserPicture.setOnClickListener( new UserViewOnClickListener( obj_bit.user ) );	
		txtBitUserName.setOnClickListener( new UserViewOnClickListener( obj_bit.user ) );	
		
    	TimeAgo timeago = new TimeAgo( this );
    	txtBitDate.setText(timeago.timeAgo(obj_bit.created));		
    	
    	TextView txtBitTitle = (TextView) findViewById(R.id.bit_title );
    	ImageView imgBitCover = (ImageView) findViewById(R.id.bit_cover);
		TextView txtBitItemFile = (TextView) findViewById(R.id.bit_item_file_info);
    	ImageView imgBitSharingLevelIcon = (ImageView) findViewById(R.id.bit_item_sharing_level_icon);
		TextView txtBitItemCountComments = (TextView) findViewById(R.id.bit_item_count_comments);
		TextView txtBitItemCountVisits = (TextView) findViewById(R.id.bit_item_count_visits);	
		
		txtBitTitle.setText( obj_bit.title );
		// Kept for createRebit, which needs a loaded title.
		bit_title = obj_bit.title;
		
    	// The short link (short prefix plus id) goes into the share text. bit_url prefers the slug
    	// and falls back to the id, and it becomes the Like view's object id.
    	String bit_url_short = getResources().getString( R.string.browsable_app_url_short_bit_view ) + obj_bit.id;
    	String bit_url = null;
		if( obj_bit.slug != null ){
			bit_url = "https://bitshare.example/bit/" + obj_bit.slug;
		}
		else{
			bit_url = "https://bitshare.example/bit/" + obj_bit.id;
		}
    	
    	String str_bit_title = obj_bit.title.replaceAll("https?://\\S+\\s?", "");
    	
		setShareIntent(  "AlsaRel: " + str_bit_title, "#AlsaRel " + str_bit_title + " " + bit_url_short + " " + getResources().getString(R.string.lbl_at) + " @BitShareTeam\n\n" + getResources().getString(R.string.invite_app_short) +" "+ getResources().getString(R.string.invite_app_url));
		
		// The file info line appears only when a readable size is present, as "size | extension".
		if( ! obj_bit.bit_content_file_size_readable.equals("") ){
			txtBitItemFile.setText( obj_bit.bit_content_file_size_readable + " | " +  obj_bit.bit_content_file_extension );
			txtBitItemFile.setVisibility( View.VISIBLE );
		}
		else{
			txtBitItemFile.setVisibility( View.GONE );
		}
		
		// Level 1 shows the global icon and 2 the friends icon; any other value shows the private
		// icon.
		if( obj_bit.sharing_level == 1 ){
			imgBitSharingLevelIcon.setImageResource( R.drawable.global_icon );
		}
		else if( obj_bit.sharing_level == 2 ){
			imgBitSharingLevelIcon.setImageResource( R.drawable.friends_icon );
		}
		else{
			imgBitSharingLevelIcon.setImageResource( R.drawable.private_icon );
		}
		
		txtBitItemCountVisits.setText(""+obj_bit.count_visits);
		txtBitItemCountComments.setText(""+obj_bit.count_comments);
		txtBitItemCountComments.setOnClickListener( new CountCommentsOnClickListener(obj_bit) );
		
		View frameMediaPlayerAudio = findViewById( R.id.frame_media_player_audio );
		WebView webViewPdf = (WebView) findViewById( R.id.web_view_pdf );
		View videoPlayer = findViewById( R.id.frame_video_player );
		
		// All four content panels are hidden first, so only the one matching the type becomes
		// visible. A null content type leaves all of them hidden.
		imgBitCover.setVisibility( View.GONE );
		frameMediaPlayerAudio.setVisibility( View.GONE );
		webViewPdf.setVisibility( View.GONE );
		videoPlayer.setVisibility( View.GONE );
		
		if( obj_bit.bit_content_type != null ){
			if( obj_bit.bit_content_type.equals("Video") ){
				
				videoPlayer.setVisibility( View.VISIBLE );				
				
				Drawable imgBitFileIcon = getResources().getDrawable( R.drawable.ic_bit_video );
				txtBitItemFile.setCompoundDrawablesWithIntrinsicBounds( imgBitFileIcon , null, null, null);
				
				setBitContent( 2, obj_bit.bit_content_file_url_download );
				
				showVideoPlayer( obj_bit.bit_content_file_url_download );
				
			}
			else if( obj_bit.bit_content_type.equals("Document") ){
				
				webViewPdf.setVisibility( View.VISIBLE );				
			
				Drawable imgBitFileIcon = getResources().getDrawable( R.drawable.ic_bit_document );
				txtBitItemFile.setCompoundDrawablesWithIntrinsicBounds( imgBitFileIcon , null, null, null);
				
				// The converted document URL is used when non-empty; otherwise the original
				// download URL is used.
				if( ! obj_bit.bit_content_file_url_download_converted.equals("") ){
					
					setBitContent( 3, obj_bit.bit_content_file_url_download_converted );
					
					showPdfView( obj_bit.bit_content_file_url_download_converted );
				}
				else{
					
					setBitContent( 3, obj_bit.bit_content_file_url_download );
					
					showPdfView( obj_bit.bit_content_file_url_download );
				}			
				
			}
			else if( obj_bit.bit_content_type.equals("Audio") ){
				
				frameMediaPlayerAudio.setVisibility( View.VISIBLE );				
				
				Drawable imgBitFileIcon = getResources().getDrawable( R.drawable.ic_bit_headphones );
				txtBitItemFile.setCompoundDrawablesWithIntrinsicBounds( imgBitFileIcon , null, null, null);
				
				setBitContent( 4, obj_bit.bit_content_file_url_download );
				
				// The audio player is built on the whole frame view rather than the audio panel.
				new MediaPlayerAudio(mBitViewFrameView,  obj_bit.bit_content_file_url_download );
				
			}
			else{
				
				imgBitCover.setVisibility( View.VISIBLE );
				
				Drawable imgBitFileIcon = getResources().getDrawable( R.drawable.ic_bit_camera );
				txtBitItemFile.setCompoundDrawablesWithIntrinsicBounds( imgBitFileIcon , null, null, null);
				
				// Load Image
				String cover_url = obj_bit.cover;
		    	
		    	aq.id(imgBitCover).progress(this).image(cover_url, true, true, 0, 0, new BitmapAjaxCallback() {

		    	    @Override
		    	    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

		    	    	iv.setImageBitmap( bm );
		    	    	
		    	    	final ImageView view_image = iv;				
		    			// post defers the resize until the frame has been laid out; a width of 0
		    			// means it is not measured yet, and the resize is skipped.
		    			mBitViewFrameView.post(new Runnable() {
		    			    @Override
		    			    public void run() {
		    			    	
		    			    	if( mBitViewFrameView.getWidth() > 0 ){
		    			    		AlphaHelper.getResizeImage(view_image, ( mBitViewFrameView.getWidth() ) );
		    			    	}
		    			    	
		    			    }

		    			});    	    	
		    	    	
		    	    	// Adds zoom and pan gestures to the cover image once its bitmap is set.
		    	    	new PhotoViewAttacher( iv );
		    	    	
		    	    }
		    	    
		    	});
				
			}			
			
		}
		
		/**
		 * Extract URL
		 */ 
		View layout_extract_url = findViewById(R.id.layout_extract_url);
		// Fills the extracted-link area from the bit's extract_url.
		new ExtractUrlHelper( layout_extract_url,  obj_bit.extract_url );
				
		// Created only here, so the lifecycle helper exists only after a bit has rendered.
		uiHelper = new UiLifecycleHelper(this, callback);			
		LikeView likeView= (LikeView) findViewById(R.id.likefb);
		likeView.setObjectId(bit_url);
				
		// Rendering is complete, so the loading view fades out and the bit frame fades in.
		showProgress( false );
		
	}

	/**
	 * Shows the progress UI and hides the bit view.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {

		
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Visibility is set before each alpha animation and again when it ends. With
			// show=false, the loading view is marked GONE while its alpha goes to 0, and the frame
			// is marked VISIBLE while its alpha goes to 1.
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			mBitViewLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			mBitViewLoadingView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBitViewLoadingView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});

			mBitViewFrameView.setVisibility(show ? View.GONE : View.VISIBLE);
			mBitViewFrameView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBitViewFrameView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mBitViewLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			mBitViewFrameView.setVisibility(show ? View.GONE : View.VISIBLE);
		}		
		
	}	

	public void showPdfView( String url ) { 

		// An indeterminate dialog the user cannot cancel; onPageFinished dismisses it, and it is
		// shown again for each link followed inside the WebView.
		final ProgressDialog progDailog = ProgressDialog.show(
				BitViewActivity.this,
				getResources().getString(R.string.loading),
				getResources().getString(R.string.loading_dialog_message),
				true);
		progDailog.setCancelable(false);
		
		WebView webView = (WebView)findViewById(R.id.web_view_pdf);
		
		// JavaScript is enabled and the page opens in wide-viewport overview mode so the whole
		// page fits the view width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode( true );
		webView.getSettings().setUseWideViewPort( true );

		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				progDailog.show();
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progDailog.dismiss();
			}

		});
		
		String GoogleDocs = "https://docs.google.com/gview?embedded=true&url=";
		// The document URL is encoded so it passes as a single query parameter to the Google Docs
		// embedded viewer.
		webView.loadUrl( GoogleDocs + Uri.encode( url ) );
	}
	
	/**
	 * 
	 * Videoview 
	 * 
	 */
	public void showVideoPlayer( String url ) {
		
		VideoView video = (VideoView)findViewById(R.id.bit_view_video_player);
		
		Log.i("Video Path", "url = " + url );
		
		Uri uri = Uri.parse( url );
		
		// The custom controller is anchored to the video view and adds a full-screen button.
		MediaController mc = new ConstantAnchorMediaController(this, video);

		video.setMediaController(mc);
		// Playback starts right after the URI is set; start takes effect once the stream is
		// prepared.
		video.setVideoURI(uri);
		
		video.start();
		
	}

	/**
	 * The constructor anchors through super.setAnchorView, so the base anchoring runs without this
	 * class's override. The override does not call super; it only adds a full-screen button each
	 * time it is called.
	 */
	public class ConstantAnchorMediaController extends MediaController {

	    public ConstantAnchorMediaController(Context context, View anchor) {
	        super(context);
	        super.setAnchorView(anchor);
	    }

	    @Override
	    public void setAnchorView(View view) {
	    	
	    	// Create button 
	    	ImageButton fullScreen = new ImageButton( view.getContext() );
	    	fullScreen.setImageResource( R.drawable.ic_av_full_screen );

	    	    // Button layout; place it into the top right of the screen
	    	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	    // The button sits at the top right of the controller's frame.
	    	    params.gravity = Gravity.RIGHT | Gravity.TOP;

	    	    // Make the button transparent
	    	    fullScreen.setBackgroundResource(android.R.color.transparent);

	    	    fullScreen.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						
						// Reads bit_content_file_path at click time and opens it in another app as
						// video/mp4.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( bit_content_file_path ));
						i.setDataAndType(Uri.parse( bit_content_file_path ), "video/mp4");
						startActivity(i);
						
					}
	    	    });

	    	    addView(fullScreen, params);

	    }
	    
	}
	
	/**
	 * Opens the comments screen for the bit with its id and its author's id. The Bit is captured
	 * when renderBitView builds this listener.
	 */
	public class CountCommentsOnClickListener implements View.OnClickListener {

	    private Bit obj_bit;

	    public CountCommentsOnClickListener( Bit objbit ) {
	        obj_bit = objbit;
	    }

	    @Override
	    public void onClick(View v) {
	    	
	    	Intent next = new Intent(BitViewActivity.this, BitCommentsActivity.class);				
			next.putExtra( "bit_id", obj_bit.id );
			next.putExtra( "user_id", obj_bit.user.id );
			BitViewActivity.this.startActivity(next);
	    	
	    }
	    
	}	
    
}
