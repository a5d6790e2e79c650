/*
 * Holds the screen for writing and publishing a bit. A bit is a title with an optional image,
 * video, document or audio attachment, a sharing level and optional friend, SMS and email
 * recipients. Pickers, the camera and helper activities report back through onActivityResult. That
 * method and the prepareSave methods resolve a file path and pass it to setBitContent, which
 * records the content type and path and shows the matching preview controls. The Done menu item
 * runs publishBit, which sends the collected state on a background thread through Bit and opens
 * BitViewActivity when the response says success. A single MediaPlayer, with a Handler polling its
 * position, plays back recorded audio.
 */
package com.alsarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alsarel.storage.AppPreferences;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.Bit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "deprecation" })
public class CreateBitActivity extends Activity {

	// Used as the analytics screen name in onCreate and as the log and exception tag.
	private String TAG = "CreateBitActivity";
    
	//AppPreferences 
    private AppPreferences preferencias;
    // Encoded user id read from preferences in onCreate and passed to BitViewActivity after a
    // successful publish.
    private String USER_ID_ENCODE = null;
	
	// Values stored in bit_content_type; 0 means no attachment, and publishBit then calls the
	// overload without a file.
	private final int BIT_CONTENT_TYPE_IMAGE = 1;
    private final int BIT_CONTENT_TYPE_VIDEO = 2;
    private final int BIT_CONTENT_TYPE_DOCUMENT = 3;
    private final int BIT_CONTENT_TYPE_AUDIO = 4;

    // Request codes for startActivityForResult; each of the eight values from 0 to 7 is distinct,
    // so onActivityResult can tell the callers apart.
    private int REQUEST_CAMERA_IMAGE = 0, SELECT_FILE_IMAGE = 1;
    private int REQUEST_CAMERA_VIDEO = 2, SELECT_FILE_VIDEO = 3;
    private int SELECT_FILE_DOCUMENT = 4;
    private int RECORD_AUDIO = 5;
    private int SELECT_FRIENDS = 6;
    private int SHARE_FRIENDS_SMS_EMAIL = 7;
    
    private EditText txtTitle = null;
    private ImageView ivImage = null;
    
    // Viewer ids chosen in SelectFriendsActivity; the whole list is replaced on each
    // SELECT_FRIENDS result.
    private ArrayList<String> arr_viewer_id_for_friends_share =  new ArrayList<String>();
	// 0 means nothing chosen yet, 1 means all friends, 2 means selected friends. The dialog in
	// selectFriendsLevel sets it, and publishBit uses the selected list only when it is 2.
	private int select_friends_option = 0;
	private ArrayList<String> arr_friends_share_sms =  new ArrayList<String>();
	private ArrayList<String> arr_friends_share_email =  new ArrayList<String>();
    
	private ImageButton btn_sharing_level_private;
    private ImageButton btn_sharing_level_friends;
    private ImageButton btn_sharing_level_public;
    private ImageButton btn_share_sms_email;
    private Button btn_play_video;
    private ImageButton btn_play_stop_audio;
    private SeekBar seekBarAudio;
    // One of the BIT_CONTENT_TYPE values, or 0 until setBitContent is first called;
    // bit_content_file_path below is set in the same call.
    private int bit_content_type = 0;
    private String bit_content_file_path = null;
    private MediaPlayer myAudioPlayer;	
    private boolean isStarted = false;
    // True only while the user drags the seek bar, so position updates made by code do not trigger
    // seekTo.
    private boolean isMoveingSeekBar = false;
    // Records a drag made before playback started, so that startPlay can seek to that spot once
    // the player is prepared.
    private boolean wasMovedSeekBar = false;
    // 1 private, 2 friends, 3 public, set by the three sharing buttons; a value of 1 makes
    // publishBit send no SMS or email recipients.
    private Integer bit_sharing_level = 1;
	// Created in initAudioPlayer on the UI thread; it runs updatePositionRunnable every 250 ms
	// during playback.
	Handler handler;
	
    /** Connection Internet **/
    private InternetConectionAlsaRel obj_internet;
    
	// Builds the screen and wires every control. When there is no connection, the no-internet
	// layout replaces the content and none of the views, preferences, player or handler are set
	// up.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_bit);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		/** Check Internet Connection **/
    	obj_internet = new InternetConectionAlsaRel(CreateBitActivity.this, CreateBitActivity.this);
    	if(!obj_internet.internetState()){
    		setContentView(R.layout.no_internet);
    	}else{
			// Preferences, views and listeners exist only in this branch, so later code that uses
			// them depends on the connection check having passed here.
			preferencias = new AppPreferences(this);
			USER_ID_ENCODE = preferencias.getValue(getString(R.string.user_id));
	        
	        txtTitle = (EditText) findViewById(R.id.txtTitle);
	        ivImage = (ImageView) findViewById(R.id.ivBitImage);
	        
	        ImageButton btnAddImage = (ImageButton) findViewById(R.id.btnBitCreateAddImage);
	        ImageButton btnAddVideo = (ImageButton) findViewById(R.id.btnBitCreateAddVideo);
	        ImageButton btnAddAudio = (ImageButton) findViewById(R.id.btnBitCreateAddAudio);
	        ImageButton btnAddDocument = (ImageButton) findViewById(R.id.btnBitCreateAddDocument);
	        btn_play_video = (Button) findViewById(R.id.btn_bit_create_play_video);
	        btn_play_stop_audio = (ImageButton) findViewById(R.id.btn_bit_create_play_stop_audio);
	        seekBarAudio = (SeekBar) findViewById(R.id.seek_bar_audio_status);
	        btn_sharing_level_private = (ImageButton) findViewById(R.id.btn_sharinglevel_private);
	        btn_sharing_level_friends = (ImageButton) findViewById(R.id.btn_sharinglevel_friends);
	        btn_sharing_level_public = (ImageButton) findViewById(R.id.btn_sharinglevel_public);
	        btn_share_sms_email = (ImageButton) findViewById(R.id.btn_share_sms_email);
	        
	        // SMS/email sharing starts disabled, matching the initial private level, and every
	        // preview control stays hidden until setBitContent shows the one that fits.
	        btn_share_sms_email.setEnabled(false);
	        btn_play_video.setVisibility(View.GONE);
	        btn_play_stop_audio.setVisibility(View.GONE);
	        seekBarAudio.setVisibility(View.GONE);
	        
	        btnAddImage.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		selectImage();
	        	}
	        });
	        
	        btnAddVideo.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		AlphaHelper.hideKeyboard(txtTitle);
	        		selectVideo();
	        	}
	        });
	        
	        btnAddAudio.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		AlphaHelper.hideKeyboard(txtTitle);
	        		recordAudio();
	        	}
	        });
	        
	        btnAddDocument.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		AlphaHelper.hideKeyboard(txtTitle);
	        		selectDocument();
	        	}
	        });
	        
	        // Each sharing button highlights its own icon and darkens the other two. Only the
	        // private level disables the SMS/email button, because publishBit drops those
	        // recipients at level 1.
	        btn_sharing_level_private.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		btn_sharing_level_private.setImageResource(R.drawable.ic_sharing_level_private);
	           		btn_sharing_level_friends.setImageResource(R.drawable.ic_sharing_level_friends_dark);
	           		btn_sharing_level_public.setImageResource(R.drawable.ic_sharing_level_public_dark);
	        		bit_sharing_level = 1;
	        		btn_share_sms_email.setEnabled(false);
					btn_share_sms_email.setImageResource(R.drawable.ic_share_sms_email_dark);
	        	}
	        });
	        
	        btn_sharing_level_friends.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		btn_sharing_level_private.setImageResource(R.drawable.ic_sharing_level_private_dark);
	           		btn_sharing_level_friends.setImageResource(R.drawable.ic_sharing_level_friends);
	           		btn_sharing_level_public.setImageResource(R.drawable.ic_sharing_level_public_dark);
	           		bit_sharing_level = 2;
	           		// Choosing the friends level also asks whether to share with all friends or
	           		// with selected ones.
	           		selectFriendsLevel();
	        		btn_share_sms_email.setEnabled(true);
					btn_share_sms_email.setImageResource(R.drawable.ic_share_sms_email);
	        	}
	        });
	        
	        btn_sharing_level_public.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		btn_sharing_level_private.setImageResource(R.drawable.ic_sharing_level_private_dark);
	           		btn_sharing_level_friends.setImageResource(R.drawable.ic_sharing_level_friends_dark);
	           		btn_sharing_level_public.setImageResource(R.drawable.ic_sharing_level_public);
	        		bit_sharing_level = 3;
	        		btn_share_sms_email.setEnabled(true);
					btn_share_sms_email.setImageResource(R.drawable.ic_share_sms_email);
	        	}
	        });
	        
	        btn_share_sms_email.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		selectContacts();
	        	}
	        });
	        
	        // setDataAndType replaces the data given to the constructor, so the intent carries the
	        // stored path with an explicit video/mp4 type.
	        btn_play_video.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		if(bit_content_type == BIT_CONTENT_TYPE_VIDEO){
	        			Intent intent_play = new Intent(Intent.ACTION_VIEW,Uri.parse(bit_content_file_path));
	        			intent_play.setDataAndType(Uri.parse(bit_content_file_path), "video/mp4");
	        			startActivity(intent_play);
	        		}
	        	}
	        });
	        
	        btn_play_stop_audio.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		if(bit_content_type == BIT_CONTENT_TYPE_AUDIO){
	        			playAudio();
	        		}
	        	}
	        });
	        
	        // Creates the player and handler once per screen; they are released in onDestroy.
	        initAudioPlayer();
	        seekBarAudio.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);
	        
	        // Get intent, action and MIME type to share from other apps
	        Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();
			
			// Content shared from other apps is routed by MIME type: plain text fills the title,
			// and image, video and application types go to the matching handler. Other types, and
			// actions other than ACTION_SEND, are ignored.
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					handleSendText(intent); // Handle text being sent from other apps
				}else if (type.startsWith("image/")) {
					handleSendImage(intent); // Handle single image being sent from other apps
				}else if (type.startsWith("video/")) {
					handleSendVideo(intent); // Handle single video being sent from other apps
				}else if (type.startsWith("application/")) {
					handleSendDocument(intent); // Handle single document being sent from other apps
				}
			}
			
			GAHelper ga = new GAHelper(CreateBitActivity.this);
			ga.triggerGA(TAG);
		}
	}
	
	// The Done item is inflated only when online, so publishBit cannot be reached from the menu
	// while offline.
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		/** Check Internet Connection **/
    	obj_internet = new InternetConectionAlsaRel(CreateBitActivity.this, CreateBitActivity.this);
    	if(obj_internet.internetState()){
    		getMenuInflater().inflate(R.menu.create_bit, menu);
    	}
        return true;
    }
	
	// Any item other than Done, including the home/up button enabled in onCreate, goes back.
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	  int menuId = menuItem.getItemId();
	  switch (menuId) {
	    case R.id.bit_create_menu_done:
	    	publishBit();
	      break;
	    default:
	    	onBackPressed();
	      break;
	  }
	  return true;
	}
	
	// Records the attachment and resets all four preview controls to hidden before showing the
	// ones for the type. Image and document show the preview image, video adds the play button,
	// and audio shows only the play/stop button and seek bar. Unknown types leave everything
	// hidden.
	private void setBitContent(int type, String file_path){
		bit_content_type = type;
		bit_content_file_path = file_path;
		
		ivImage.setVisibility(View.GONE);
		btn_play_video.setVisibility(View.GONE);
		btn_play_stop_audio.setVisibility(View.GONE);
		seekBarAudio.setVisibility(View.GONE);
		
		if(bit_content_type == BIT_CONTENT_TYPE_IMAGE){
			ivImage.setVisibility(View.VISIBLE);
		}
		else if(bit_content_type == BIT_CONTENT_TYPE_VIDEO){
			ivImage.setVisibility(View.VISIBLE);
			btn_play_video.setVisibility(View.VISIBLE);
		}
		else if(bit_content_type == BIT_CONTENT_TYPE_DOCUMENT){
			ivImage.setVisibility(View.VISIBLE);
		}
		else if(bit_content_type == BIT_CONTENT_TYPE_AUDIO){
			btn_play_stop_audio.setVisibility(View.VISIBLE);
			seekBarAudio.setVisibility(View.VISIBLE);
		}
	}
	
	// An empty title stops here with an error on the field. Otherwise a progress dialog is shown
	// and the request runs on a new thread, so the network call stays off the UI thread.
	private void publishBit(){
    	String mTitle = txtTitle.getText().toString();
    	
    	
        // Check for a valid title.
        if (TextUtils.isEmpty(mTitle)){
        	txtTitle.setError(getString(R.string.error_field_required));
        	txtTitle.requestFocus();
        }
        else{
			AlphaHelper.hideKeyboard(txtTitle);
    		final ProgressDialog dialog = ProgressDialog.show(this, "Living Alpha",getResources().getString(R.string.bit_loading_dialog_message), true);	        		
    		
            // The level, content type and path are copied into locals before the thread starts, so
            // taps made while the request runs do not change these values.
            final int sharing_level = bit_sharing_level;
            // SMS and email recipients go only with the friends and public levels.
            final ArrayList<String> share_email = sharing_level == 1 ? new ArrayList<String>() : arr_friends_share_email;
            final ArrayList<String> share_sms = sharing_level == 1 ? new ArrayList<String>() : arr_friends_share_sms;
            final int content_type = bit_content_type;
            final String content_file_path = bit_content_file_path;
            final Bit bit = new Bit(CreateBitActivity.this);
            final Activity activity = CreateBitActivity.this;
            
    		// The thread builds the viewer list, calls the Bit overload for the content type, and
    		// reads the success flag from the JSON response. Any exception is logged and only
    		// dismisses the dialog.
    		new Thread(){
	    		public void run() {
		    			try{
		    				ArrayList<String> final_arr_viewer_id_for_friends_share = new  ArrayList<String>();
		    				
		    				// Selected friends are used only when option 2 was chosen and at least
		    				// one was returned. In every other case, including private and public
		    				// levels, the list holds the single entry "viewer_id-" followed by the
		    				// stored all-friends viewer id.
		    				if(select_friends_option == 2 && arr_viewer_id_for_friends_share.size() > 0){
		    					final_arr_viewer_id_for_friends_share = arr_viewer_id_for_friends_share;
		    				}else{
		    					final_arr_viewer_id_for_friends_share.add("viewer_id-"+preferencias.getValue(getString(R.string.all_friend_viewer_id)));
		    				}
		    				
		    				
		    				JSONObject data_publish_bit_json = null;
		    				// A content type of 0 means setBitContent was never called, so the
		    				// overload without type and file is used.
		    				if(content_type == 0){
		    					data_publish_bit_json = bit.publishBit(mTitle, sharing_level,final_arr_viewer_id_for_friends_share,share_email,share_sms);
		    				}else{
		    					data_publish_bit_json = bit.publishBit(mTitle, sharing_level, final_arr_viewer_id_for_friends_share, share_email, share_sms, content_type, content_file_path);
		    				}
		    				
		    				try {
			    				Log.d("RESPONSE_JSON", "SUCCESS= " + data_publish_bit_json.getString("success"));
			                    // On success the screen finishes and BitViewActivity opens with
			                    // the returned bit_id; otherwise the server's message is shown and
			                    // the user stays on the form.
			                    if (data_publish_bit_json.getBoolean("success")) {
			                    	Log.i("status ", "valid");
	    	                        dialog.dismiss();
	    	                        AlphaHelper.showToast(activity, getString(R.string.save_success));
	    	                        finish();
	    	                        Intent intent = new Intent(CreateBitActivity.this,BitViewActivity.class);
	    	    	                intent.putExtra("bit_id",data_publish_bit_json.getString("bit_id"));
	    	    	                intent.putExtra("user_id", USER_ID_ENCODE);
	                                startActivity(intent);
		                    	}else {
                                Log.i("status ", "invalid");
                                dialog.dismiss();
                                AlphaHelper.showToast(activity, data_publish_bit_json.getString("message"));
		                    }
						} catch (JSONException e) {
							 Log.e("log_tag", "Error parsing data "+e.toString());
		                     dialog.dismiss();
						}
		    			}catch(Exception e){
		    				Log.e("publishBitThread", (e.getMessage() == null)?"publish failed!":e.getMessage());
		    				dialog.dismiss();
		    			}
	    			}
	    		}.start();
        } 
	}
	
	// Offers camera, library or cancel. The chosen entry is recognised by comparing its text with
	// the same string resources, so the three labels must stay distinct.
	private void selectImage() {
	    final CharSequence[] items = { 
	    		getResources().getString(R.string.take_photo), 
	    		getResources().getString(R.string.choose_from_library),
	    		getResources().getString(R.string.cancel)};
	    AlertDialog.Builder builder = new AlertDialog.Builder(CreateBitActivity.this);
	    builder.setTitle(getResources().getString(R.string.add_photo));
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	            if (items[item].equals(getResources().getString(R.string.take_photo))) {
	                // No output file is passed to the camera, so the result comes back either as a
	                // content Uri or as a bitmap in the "data" extra; onActivityResult handles
	                // both.
	                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	                startActivityForResult(intent, REQUEST_CAMERA_IMAGE);
	            } else if (items[item].equals(getResources().getString(R.string.choose_from_library))) {
	                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                intent.setType("image/*");
	                startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.select_file)),SELECT_FILE_IMAGE);
	            } else if (items[item].equals(getResources().getString(R.string.cancel))) {
	                dialog.dismiss();
	            }
	        }
	    });
	    builder.show();
	}
	
	// Same three-way dialog as selectImage, for recording a video or picking one from the video
	// library.
	private void selectVideo() {
	    final CharSequence[] items = { 
	    		getResources().getString(R.string.record_a_video), 
	    		getResources().getString(R.string.choose_from_library),
	    		getResources().getString(R.string.cancel)};
	    AlertDialog.Builder builder = new AlertDialog.Builder(CreateBitActivity.this);
	    builder.setTitle(getResources().getString(R.string.add_video));
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	            if (items[item].equals(getResources().getString(R.string.record_a_video))) {
	                Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
	                startActivityForResult(intent, REQUEST_CAMERA_VIDEO);
	            } else if (items[item].equals(getResources().getString(R.string.choose_from_library))) {
	                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	                intent.setType("video/*");
	                startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.select_file)),SELECT_FILE_VIDEO);
	            } else if (items[item].equals(getResources().getString(R.string.cancel))) {
	                dialog.dismiss();
	            }
	        }
	    });
	    builder.show();
	}
	
	// Builds a chooser for document files and starts it with SELECT_FILE_DOCUMENT. If no activity
	// can handle it, a toast is shown instead.
	private void selectDocument(){
		final String minmeTypePdf = "application/pdf";
		final String minmeTypeDoc = "application/msword";
		final String minmeTypeDocx = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		final String minmeTypeXls = "application/vnd.ms-excel";
		final String minmeTypeXlsx = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		final String minmeTypePpt = "application/vnd.ms-powerpoint";
		final String minmeTypepptx = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		final String minmeTypeOdt = "application/vnd.oasis.opendocument.text";
		// An intent carries one MIME type, so both intents ask for any type and the generic one
		// lists the accepted document types in EXTRA_MIME_TYPES.
		final String minmeType = "*/*";
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(minmeType);
		intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { minmeTypePdf, minmeTypeDoc, minmeTypeDocx, minmeTypeXls, minmeTypeXlsx, minmeTypePpt, minmeTypepptx, minmeTypeOdt });
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		// Vendor file manager action; it is offered only when an activity resolves it.
		Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
		sIntent.putExtra("CONTENT_TYPE", minmeType);
		sIntent.addCategory(Intent.CATEGORY_DEFAULT);

		Intent chooserIntent;
		// When the vendor picker exists, the chooser is built on it and the generic intent is
		// added through EXTRA_INITIAL_INTENTS, so both appear in one list.
		if (getPackageManager().resolveActivity(sIntent, 0) != null){
		    chooserIntent = Intent.createChooser(sIntent, getResources().getString(R.string.open_file));
		    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });
		} else{
		    chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.open_file));
		}

		try{
			startActivityForResult(chooserIntent, SELECT_FILE_DOCUMENT);
		} catch (ActivityNotFoundException ex){
		    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_suitable_file_manager_was_found), Toast.LENGTH_SHORT).show();
		}
	}
	
	// RecordAudioActivity returns the recording as a Uri, read back in the RECORD_AUDIO branch of
	// onActivityResult.
	private void recordAudio(){
		Intent intent = new Intent(CreateBitActivity.this,RecordAudioActivity.class);
		startActivityForResult(intent, RECORD_AUDIO);
	}
	
	// Only RESULT_OK is handled. A cancelled pick or capture leaves the current attachment and
	// recipient lists as they were. Each branch matches one of the request codes declared above.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 
		// Check which request we're responding to
		if (resultCode== RESULT_OK){
			if (requestCode == REQUEST_CAMERA_IMAGE){  // Get capture image
				// Get the Image from data
				
				Uri selectedImageUri;
				
				// A camera app that saved to the media store returns a Uri; otherwise the small
				// bitmap from the "data" extra is inserted into the media store to get one.
				if(data.getData() != null){
					selectedImageUri = data.getData();
				}
				else{
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					selectedImageUri = getImageUri(getApplicationContext(), photo);
				}
				
				// Everything below works on a real file, so the Uri is first turned into a
				// filesystem path.
				String tempPath = getRealPathFromURI(selectedImageUri);
				File f = new File(tempPath);
				
				try{	
					// Get bitmap rotated and set to the imageview 
					Bitmap bm = AlphaHelper.getBitmapFromFile(f);
					ivImage.setImageBitmap(bm);
					float rotate = AlphaHelper.getOrientationFromExif(f.getAbsolutePath());
					ivImage.setRotation(rotate);
					
					// Captures are kept in a folder named by the alpha string resource under
					// external storage; mkdir runs only when the folder is missing.
					String sdCard = Environment.getExternalStorageDirectory().toString();
					    
					    File alphaDir = new File(sdCard,getResources().getString(R.string.alpha));
					    if (!alphaDir.exists()){
					    	alphaDir.mkdir();
					    }
					    
			        // The name is the current time in milliseconds plus ".jpg", so two captures in
			        // the same millisecond would share a name. Example: "<alpha>/<millis>.jpg",
			        // with full_path "<sdCard>/<alpha>/<millis>.jpg".
			        String file_name = getResources().getString(R.string.alpha) + File.separator +String.valueOf(System.currentTimeMillis()) + ".jpg";
			        String full_path = sdCard + File.separator + file_name;
			        File file = new File (sdCard, file_name);
			        try {
								
				        // A file already under external storage is moved with renameTo. One
				        // elsewhere is copied stream to stream and the source is deleted.
				        if(f.getAbsolutePath().contains(sdCard)){
				        	f.renameTo(file);
				        }
				        else{
				        	InputStream fIn = new FileInputStream(f.getAbsolutePath());
				        	OutputStream fOut = new FileOutputStream(file);
						          
						    AlphaHelper.copyFile(fIn, fOut);
						        
						    fIn.close();
						    fOut.flush();
						    fOut.close();
						        
						    // Delete the captured image 
						    f.delete();
				        }
				        	
					    // Make the media scanner aware of new file added to the library, so that it displays instantly!
					    AlphaHelper.scanFile(CreateBitActivity.this, file.getAbsolutePath());
					    // Both the scan and this helper run after the move or copy, and the bit
					    // then points at the new path under the alpha folder.
					    AlphaHelper.deleteImage(this, f);
					    setBitContent(BIT_CONTENT_TYPE_IMAGE, full_path);
				        
			    	}catch (Exception e) {
						// The inner handler covers moving the file; the outer one below covers
						// loading the bitmap. Both report to analytics and leave the previous
						// attachment in place.
						e.printStackTrace();
						GAHelper ga = new GAHelper(CreateBitActivity.this);
						ga.triggerExceptionGA(TAG, e.toString(),true);
					}
					
				}catch(Exception e){
					e.printStackTrace();
					GAHelper ga = new GAHelper(CreateBitActivity.this);
					ga.triggerExceptionGA(TAG, e.toString(),true);
				}
			}
			else if (requestCode == SELECT_FILE_IMAGE)  {
			    //do something with selected image from gallery
				Uri selectedImageUri = data.getData();
				// Library picks are not moved; prepareSaveImage validates the resolved path and
				// attaches it where it is.
				prepareSaveImage(selectedImageUri);
			} 
			else if (requestCode == REQUEST_CAMERA_VIDEO)  {
				// Same flow as the camera image branch, with a video thumbnail as the preview and
				// ".mp4" as the kept extension.
				Uri selectedVideoUri = data.getData();
				String tempPath = getRealPathFromURI(selectedVideoUri);
				File f = new File(tempPath);
				
				try{
				// Get thumbnail video
					Bitmap bm = ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(),MediaStore.Images.Thumbnails.MINI_KIND);
					ivImage.setImageBitmap(bm);
					
					String sdCard = Environment.getExternalStorageDirectory().toString();
					    
					    File alphaDir = new File(sdCard,getResources().getString(R.string.alpha));
					    if (!alphaDir.exists()){
					    	alphaDir.mkdir();
					    }
					    
			        String file_name = getResources().getString(R.string.alpha) + File.separator +String.valueOf(System.currentTimeMillis()) + ".mp4";
			        String full_path = sdCard + File.separator + file_name;
			        File file = new File (sdCard, file_name);
			        
			        try {
								
				        if(f.getAbsolutePath().contains(sdCard)){
				        	f.renameTo(file);
				        }
				        else{
				        	InputStream fIn = new FileInputStream(f.getAbsolutePath());
				        	OutputStream fOut = new FileOutputStream(file);
						          
						    AlphaHelper.copyFile(fIn, fOut);
						        
						    fIn.close();
						    fOut.flush();
						    fOut.close();
						        
						    // Delete the captured video 
						    f.delete();
				        }
				        	
				        f.renameTo(file);
					    // Make the media scanner aware of new file added to the library, so that it displays instantly!
					    AlphaHelper.scanFile(CreateBitActivity.this, file.getAbsolutePath());
					    AlphaHelper.deleteVideo(this, f);
						// The stored path is the one built under the alpha folder, not the
						// camera's original location.
						setBitContent(BIT_CONTENT_TYPE_VIDEO, full_path);
				        
			    	}catch (Exception e) {
					GAHelper ga = new GAHelper(CreateBitActivity.this);
					ga.triggerExceptionGA(TAG, e.toString(),true);
						e.printStackTrace();
					}
					
				}catch(Exception e){
					GAHelper ga = new GAHelper(CreateBitActivity.this);
					ga.triggerExceptionGA(TAG, e.toString(),true);
					e.printStackTrace();
				}
			}
			else if (requestCode == SELECT_FILE_VIDEO)  {
				 // Get the Video from data
				Uri selectedVideoUri = data.getData();
				// Like library images, picked videos are attached in place after the checks in
				// prepareSaveVideo.
				prepareSaveVideo(selectedVideoUri);				
			}
			else if (requestCode == SELECT_FILE_DOCUMENT)  {
				// Get the Document from data
				Uri selectedDocumentUri = data.getData();
				prepareSaveDocument(selectedDocumentUri);
			}
			else if (requestCode == RECORD_AUDIO)  {
				// Get the audio recorded URI from data
				Uri savedUri = data.getData();
				// setBitContent hides the preview image for audio, so only the play/stop button
				// and seek bar are visible afterwards.
				ivImage.setImageResource(R.drawable.ic_bit_content_audio);
				// getPath takes the path part of the returned Uri; startPlay later passes it to
				// setDataSource.
				setBitContent(BIT_CONTENT_TYPE_AUDIO, savedUri.getPath());
			}
			else if (requestCode == SELECT_FRIENDS)  {
				// Get the friends array from data
				Bundle bundle = data.getExtras();
				// The returned list replaces the previous selection; selectFriendsLevel passes the
				// current one in, so the picker can start from it.
				arr_viewer_id_for_friends_share = bundle.getStringArrayList("FRIENDS_SELECTED");
				// Builds a log line by joining the ids with commas, each followed by one, e.g. ids
				// a and b give "a,b,".
				String listString = "";
				for (String s : arr_viewer_id_for_friends_share)
				{
				    listString += s + ",";
				}
				Log.i(TAG,"Share with friends:"+listString);
			}
			else if (requestCode == SHARE_FRIENDS_SMS_EMAIL)  {
				// Get the friends array from data
				Bundle bundle = data.getExtras();
				// Both recipient lists are replaced together from the ShareSmsEmailActivity
				// result; publishBit reads them only when the sharing level is not 1.
				arr_friends_share_sms =  bundle.getStringArrayList("FRIENDS_SELECTED_SMS");
				arr_friends_share_email = bundle.getStringArrayList("FRIENDS_SELECTED_EMAIL");
				String listString = "";
				for (String s : arr_friends_share_sms)
				{
				    listString += s + ",";
				}
				Log.i(TAG,"Share with friends SMS:"+listString);
				listString = "";
				for (String s : arr_friends_share_email)
				{
				    listString += s + ",";
				}
				Log.i(TAG,"Share with friends EMAIL:"+listString);
			}
		}
	}
	
	// Inserts the bitmap into the media store under the title "Alpha-Bit tmp" and parses the
	// returned location string into a Uri. The camera image branch uses this when the camera
	// returned only a bitmap.
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    	String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Alpha-Bit tmp", null);
    	
    	return Uri.parse(path);
    }
		

	// Reads the DATA column of the first row for the Uri; the query, column lookup and cursor read
	// are not guarded.
	public String getPath(Uri uri){
    	String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		
	    cursor.moveToFirst();
		
		return cursor.getString(column_index);  
    }
	
	// Falls back to the Uri's own path when the resolver returns no cursor. Otherwise the DATA
	// column of the first row is used, or null when the provider gives no file path.
	private String getRealPathFromURI(Uri contentURI) {
	    Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
	    String result;
	    
	    if (cursor == null) { // No content provider row, use the URI path itself
	        result = contentURI.getPath();
	    } else { 
	        cursor.moveToFirst(); 
	        // MediaStore images, video and audio share the same "_data" column name, so this
	        // lookup serves video and document Uris as well.
	        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	        result = idx == -1 ? null : cursor.getString(idx); 
	        cursor.close();
	    }
	    
	    return result;
	}
	
	private void prepareSaveImage(Uri selectedImageUri){
		String tempPath = getRealPathFromURI(selectedImageUri);
	    
		// A picked image is refused when it has no resolved path, or the path starts with "http" or
		// lies in the app data directory; only then is a toast shown instead of attaching it.
		if(tempPath == null || tempPath.substring(0,4).equals("http") || isInAppDataDir(tempPath)){
			Toast.makeText(this,getResources().getString(R.string.image_not_valid),Toast.LENGTH_LONG).show();
		}
		else{
	    	Bitmap bm;
			try {
				bm = AlphaHelper.getBitmapFromUri(this, selectedImageUri);
				ivImage.setImageBitmap(bm);
				float rotate = AlphaHelper.getOrientationFromExif(tempPath);
				ivImage.setRotation(rotate);
				setBitContent(BIT_CONTENT_TYPE_IMAGE, tempPath);
			
			} catch (FileNotFoundException e) {
				Toast.makeText(this,getResources().getString(R.string.file_not_found),Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	
	// Applies the same refusal test as prepareSaveImage: no path, a path starting with "http", or
	// a path inside the app data directory gives a toast. Any other path is attached in place with
	// a thumbnail preview.
	private void prepareSaveVideo(Uri selectedVideoUri){
		String tempPath = getRealPathFromURI(selectedVideoUri);
		
		if(tempPath == null || tempPath.substring(0,4).equals("http") || isInAppDataDir(tempPath)){
			Toast.makeText(this,getResources().getString(R.string.video_not_valid),Toast.LENGTH_LONG).show();
		}
		else{
			// The thumbnail is read from the resolved path, not the Uri.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(tempPath,MediaStore.Images.Thumbnails.MINI_KIND);
			ivImage.setImageBitmap(bitmap);
			setBitContent(BIT_CONTENT_TYPE_VIDEO,tempPath);
		}
	}
	
	// Documents get a fixed icon instead of a preview, and the same refusal test as images and
	// videos.
	private void prepareSaveDocument(Uri selectedDocumentUri){
		String tempPath = getRealPathFromURI(selectedDocumentUri);
		// The document picker's providers give no file path: their document is read into a copy.
		if(tempPath == null){
			tempPath = copyDocument(selectedDocumentUri);
		}
		
		if(tempPath == null || tempPath.substring(0,4).equals("http") || isInAppDataDir(tempPath)){
			Toast.makeText(this,getResources().getString(R.string.docuemnt_not_valid),Toast.LENGTH_LONG).show();
		}
		else{	
			ivImage.setImageResource(R.drawable.ic_bit_document);
			// Resets any rotation an earlier image attachment left on the shared preview view.
			ivImage.setRotation(0f);
			setBitContent(BIT_CONTENT_TYPE_DOCUMENT, tempPath);
		}
	}
	
	// Copies a document that only its provider can read to "<alpha dir>/<time>.<extension of its
	// type>", as the camera branches keep their captures; null when it cannot be read.
	private String copyDocument(Uri uri){
		// Ensures the alpha folder exists; mkdir simply returns false when it is already there.
		File alphaDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.alpha));
		alphaDir.mkdir();
		// The extension comes from the provider's MIME type, e.g. "application/pdf" gives "pdf"
		// and the name "<millis>.pdf". An unknown type yields null, and the file is saved with no
		// extension.
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
		File file = new File(alphaDir, String.valueOf(System.currentTimeMillis()) + (extension == null ? "" : "." + extension));
		try {
			// Reading through the content resolver works without a file path. Any failure to open
			// or copy is caught and yields null, which prepareSaveDocument then refuses.
			InputStream fIn = getContentResolver().openInputStream(uri);
			OutputStream fOut = new FileOutputStream(file);
			AlphaHelper.copyFile(fIn, fOut);
			fIn.close();
			fOut.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// Tells whether a path resolves to the app's private data directory or lies below it. A null
	// path gives false.
	private boolean isInAppDataDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			// Canonical paths resolve "." and ".." segments and symbolic links, so a path written
			// with ".." or through a link is compared by where it really leads.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended before the prefix test so that a sibling directory sharing
			// the name prefix does not match. For example, with dataDir
			// "/data/user/0/com.alsarel", "/data/user/0/com.alsarel2/a.jpg" gives false and
			// "/data/user/0/com.alsarel/a.jpg" gives true.
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// A path whose canonical form cannot be computed counts as inside, so callers refuse
			// it.
			return true;
		}
	}
	
	// The player and its position updates end with the screen.
	@Override
	protected void onDestroy() {
		// myAudioPlayer and handler are created together in initAudioPlayer, only when onCreate
		// found a connection. The null check therefore also guards the handler.
		super.onDestroy();
		if (myAudioPlayer != null) {
			handler.removeCallbacks(updatePositionRunnable);
			myAudioPlayer.release();
		}
	}
	
	// Creates the looper-bound handler and the one MediaPlayer this screen reuses for every
	// playback. onCompletion resets it when a clip ends.
	private void initAudioPlayer() {
	    handler = new Handler();
		
	    myAudioPlayer = new MediaPlayer();
	    myAudioPlayer.setOnCompletionListener(onCompletion);
	    myAudioPlayer.setOnErrorListener(onError);
	}
	
	// The single audio button has three states. While playing, it pauses and stops position
	// polling. When started but paused, it resumes and restarts polling. Otherwise, after
	// completion, a failed start or on first use, it loads the file through startPlay.
	public void playAudio(){
		 //if playing, pause the media player
        if (myAudioPlayer.isPlaying()) {
        	Log.i("myAudioPlayer: ","isPlaying");
        	handler.removeCallbacks(updatePositionRunnable);
        	myAudioPlayer.pause();
        	btn_play_stop_audio.setImageResource(R.drawable.ic_media_play);
        } 
        //if started and in pause press to continue
        else if(isStarted){
        	Log.i("myAudioPlayer: ","isStarted");
        	myAudioPlayer.start();
        	btn_play_stop_audio.setImageResource(R.drawable.ic_media_pause);
        	updatePosition();
        }
        //if not started, start
        else {
        	Log.i("myAudioPlayer: ","startPlay");
        	startPlay();
        }
	}
	
	// Returns the player to its idle state, loads the current path synchronously and starts it. On
	// any load error a toast is shown and isStarted stays false, so the next tap tries again. On
	// success the seek bar maximum becomes the duration in milliseconds, so progress values and
	// seekTo share one scale.
	private void startPlay() {
	    Log.i("Selected: ", bit_content_file_path);
	        	
	    myAudioPlayer.stop();
	    myAudioPlayer.reset();
	    try {
	      	myAudioPlayer.setDataSource(bit_content_file_path);
	      	myAudioPlayer.prepare();
	      	myAudioPlayer.start();
	      	 //if the seek bar was moved before starting, seek to its position
			if(wasMovedSeekBar){
				// The progress was set while dragging before playback, in the same millisecond
				// scale as the duration.
				myAudioPlayer.seekTo(seekBarAudio.getProgress());
				wasMovedSeekBar = false;
			}
	    } catch (IllegalArgumentException e) {
	      	e.printStackTrace();
	      	Toast.makeText(this, R.string.jfb_error, Toast.LENGTH_LONG).show();
	      	return;
	    } catch (IllegalStateException e) {
	      	e.printStackTrace();
	      	Toast.makeText(this, R.string.jfb_error, Toast.LENGTH_LONG).show();
	      	return;
	    } catch (IOException e) {
	      	e.printStackTrace();
	      	Toast.makeText(this, R.string.jfb_error, Toast.LENGTH_LONG).show();
	      	return;
	    }
		
	    //on audio prepared
	    seekBarAudio.setMax(myAudioPlayer.getDuration()); //total duration
	    btn_play_stop_audio.setImageResource(R.drawable.ic_media_pause);
	    updatePosition();
	    isStarted = true;
	}
	  
	// Called on completion. It resets the player and the seek bar to 0 and clears isStarted, so
	// the next tap reloads the file from the beginning.
	private void stopPlay() {
	    myAudioPlayer.stop();
	    myAudioPlayer.reset();    
	    btn_play_stop_audio.setImageResource(R.drawable.ic_media_play);
	    handler.removeCallbacks(updatePositionRunnable);
	    seekBarAudio.setProgress(0);
		    
	    isStarted = false;
	}
	
	private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
	    public void onCompletion(MediaPlayer mp) {
	      	stopPlay();
	    }
	};
	
	// Returning false makes MediaPlayer call the completion listener after an error, so playback
	// errors also end in stopPlay.
	private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
	    public boolean onError(MediaPlayer mp, int what, int extra) {
	      	//when error happens
	      	return false;
	    }
	};
	
	// Polls the player position into the seek bar and reschedules itself 250 ms later, until
	// removeCallbacks stops it.
	private void updatePosition(){
	    // Removing first keeps at most one pending update, even when playAudio and startPlay both
	    // call this.
	    handler.removeCallbacks(updatePositionRunnable);	
		seekBarAudio.setProgress(myAudioPlayer.getCurrentPosition());
		handler.postDelayed(updatePositionRunnable, 250);
	}
	
	//Runnable that updates the position
	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};
	
	// Only changes made while the user is dragging seek the player; the setProgress calls from
	// updatePosition arrive with the flag false and are ignored.
	SeekBar.OnSeekBarChangeListener seekBarOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
                isMoveingSeekBar = false;
        }       
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
                isMoveingSeekBar = true;
        }       
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                 if(isMoveingSeekBar){
                       myAudioPlayer.seekTo(progress);
                       wasMovedSeekBar = true;
                 }
        }
	};
     
     
    // Offers the options from the select_friends_options array as a single-choice list. The first
    // option sets all friends. The second sets selected friends and opens SelectFriendsActivity,
    // whose result lands in the SELECT_FRIENDS branch.
    public void selectFriendsLevel(){
    	
    	// Maps the stored option to a list index: option 1 checks index 0, option 2 checks index
    	// 1, and option 0 gives -1, which leaves nothing checked.
    	int checked_item = select_friends_option-1;
    	
    	AlertDialog.Builder level = new AlertDialog.Builder(this);
        
        // Setting Dialog Title
        level.setTitle(getString(R.string.select_friends_title));
        
        level.setSingleChoiceItems(R.array.select_friends_options, checked_item, new DialogInterface.OnClickListener() {
        	      
	        public void onClick(DialogInterface dialog, int item) {
	              
	        	switch (item)
	            {
		            case 0 : 
		        		select_friends_option = 1;
		            break;
		            
		            case 1 :
		        		select_friends_option = 2;
		            	Intent intent = new Intent(CreateBitActivity.this,SelectFriendsActivity.class);
		            	intent.putStringArrayListExtra("FRIENDS_SELECTED", arr_viewer_id_for_friends_share);
		        		startActivityForResult(intent, SELECT_FRIENDS);
		            break;
		            
		            default: 
		            break;
	            }
	        	
	        	dialog.dismiss();
	    	}
        });
        
        level.show();
    }
    
    // Opens the SMS/email picker with the current recipient lists; the SHARE_FRIENDS_SMS_EMAIL
    // branch of onActivityResult stores what it returns.
    public void selectContacts(){
    	
    	Intent intent = new Intent(CreateBitActivity.this,ShareSmsEmailActivity.class);
    	intent.putStringArrayListExtra("FRIENDS_SELECTED_SMS", arr_friends_share_sms);
    	intent.putStringArrayListExtra("FRIENDS_SELECTED_EMAIL", arr_friends_share_email);
		startActivityForResult(intent, SHARE_FRIENDS_SMS_EMAIL);
    }
    
    //------------------------------------------- Handle Intent to Share in Create Bit
    
    void handleSendText(Intent intent) {
		// Shared text becomes the bit title; a missing EXTRA_TEXT leaves the title empty.
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			Log.i("sharedText to share from other apps: ",sharedText);
			// Update UI to reflect text being shared
			txtTitle.setText(sharedText);
		}
	}
    
    // The shared stream Uri goes through the same validation as a library pick; when EXTRA_STREAM
    // is missing nothing is attached.
    void handleSendImage(Intent intent) {
			Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imageUri != null) {
			Log.i("imageUri to share from other apps: ",imageUri.toString());	
			// Update UI to reflect image being shared
			prepareSaveImage(imageUri);
			}
	}
    
    // The shared video Uri goes through prepareSaveVideo's path checks and thumbnail, exactly like
    // a picked video.
    void handleSendVideo(Intent intent) {
		Uri videoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (videoUri != null) {
		Log.i("videoUri to share from other apps: ",videoUri.toString());	
		// Update UI to reflect video being shared
		prepareSaveVideo(videoUri);
		}
	}
    
    // The shared document goes through prepareSaveDocument, which copies it under the alpha folder
    // when no file path can be resolved.
    void handleSendDocument(Intent intent) {
		Uri documentUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (documentUri != null) {
		Log.i("documentUri to share from other apps: ",documentUri.toString());	
		// Update UI to reflect document being shared
		prepareSaveDocument(documentUri);
		}
	}
}
