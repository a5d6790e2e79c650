/*
 * Shows a user's profile screen with name, about text, picture and all-time counts, or a
 * no-internet layout when there is no connection. onCreateView picks the user from the user_id
 * argument, falling back to the stored own id. getProfileInvited then fetches the profile on a
 * worker thread, and loadProfile fills the views on the UI thread. Picking a gallery image runs
 * loadImage, which uploads the file, downloads the returned picture and reports 1 or -1 to the
 * manager handler. Field tr holds whichever worker started last, so onStop can interrupt it.
 */
package com.alsarel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsarel.json.JsonProfileUsers;
import com.alsarel.object.ImageAlpha;
import com.alsarel.object.MyProfile;
import com.alsarel.storage.AccessModel;
import com.alsarel.storage.AppPreferences;
import com.alsarel.storage.MBcastNew;
import com.androidquery.AQuery;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the single onClick routes taps on the picture, bits
 * counts, edit, share and logout views by their view id.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener {
	private TextView about_me, birth,email,
			btnedit,btneditimg;
	private ImageView imgp;
	private String TAG="MyProfileFragment";
	/**
	 * Last worker started by getProfileInvited or loadImage; onStop interrupts it and clears the
	 * reference.
	 */
	private Thread tr=null;
	private TextView statistics_journals_all,statistics_journals_last_month,statistics_bits_all,statistics_bits_last_month,statistics_dreams_all,statistics_dreams_last_month,
	statistics_friends_all,statistics_friends_last_month,statistics_followers_all,statistics_followers_last_month,statistics_followings_all,statistics_followings_last_month;
	private View layout_statistics_bits;
	
	/**
	 * Id of the profile on show: the argument's id when viewing another user, else the stored own
	 * id. myBits passes it on.
	 */
	private String user_id;
	
	private ImageAlpha ip;
	Bundle extras;
	private TextView name;
	Context context;
	Activity activity;
	private AccessModel am;
	private AppPreferences preferences;
	private View mLoginStatusView;
	private ProgressDialog progressDialog;
	/**
	 * Last profile handed to loadProfile; null until the fetch returns, which shareProfile checks
	 * before building anything.
	 */
	private MyProfile profile;
	private ImageButton btnshare;
	/**
	 * File path of the last gallery pick, read from the media store's DATA column.
	 */
	private String imgpath;
	private InternetConectionAlsaRel obj_internet;
	

	// Directorio de tarjeta SD
	String sdCard = Environment.getExternalStorageDirectory().toString();

	public MyProfileFragment() {
	}

	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The profile layout is inflated first so its context can go to the connection check;
		// offline it is replaced by no_internet and none of the fields below are bound.
		View view = inflater.inflate(R.layout.fragment_my_profile, container,
				false);
		
		obj_internet = new InternetConectionAlsaRel(view.getContext(),getActivity());
		if (!obj_internet.internetState()) {
			view = inflater.inflate(R.layout.no_internet,
					container, false);
		} else {
			

			name = (TextView) view.findViewById(R.id.lbl_username);
			about_me = (TextView) view.findViewById(R.id.lbl_about_me);
			imgp = (ImageView) view.findViewById(R.id.profileimg);
			btnedit = (TextView) view.findViewById(R.id.btn_edit_profile);
			mLoginStatusView = view.findViewById(R.id.login_status);
			btnshare = (ImageButton) view.findViewById(R.id.btn_share_profile);
			
			statistics_journals_all=(TextView)view.findViewById(R.id.lbl_statistics_journals_all);

			layout_statistics_bits=view.findViewById(R.id.layout_statistics_bits);
			statistics_bits_all=(TextView)view.findViewById(R.id.lbl_statistics_bits_all);

			statistics_dreams_all=(TextView)view.findViewById(R.id.lbl_statistics_dreams_all);

			statistics_friends_all=(TextView)view.findViewById(R.id.lbl_statistics_friends_all);

			statistics_followers_all=(TextView)view.findViewById(R.id.lbl_statistics_followers_all);

			statistics_followings_all=(TextView)view.findViewById(R.id.lbl_statistics_followings_all);

			activity = getActivity();
			// Preferences, storage and the image helper are built on the application context
			// rather than the activity.
			context = getActivity().getApplicationContext();
			preferences = new AppPreferences(context);
			am = new AccessModel(context);
			ip = new ImageAlpha(context);

			// verificamos si el usuario existe para ver en otro perfil
			Bundle args = getArguments();
			// An argument under the user_id string resource means another user's profile (flag 1,
			// picture from the web); otherwise the own id from preferences is shown with flag 0,
			// picture from the local file.
			if (args != null
					&& args.containsKey(getString(R.string.user_id))) {
				user_id = args.getString(getString(R.string.user_id));
				getProfileInvited(user_id, 1);
			} else {
				user_id = preferences.getValue(getString(R.string.user_id));
				getProfileInvited(user_id,0);
			}

			btnedit.setOnClickListener(this);
			imgp.setOnClickListener(this);
			btnshare.setOnClickListener(this);
			layout_statistics_bits.setOnClickListener(this);
			view.findViewById(R.id.btn_logout).setOnClickListener(this);

			// Reports the screen to analytics under TAG.
			GAHelper ga = new GAHelper(getActivity());
			ga.triggerGA(TAG);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		}
	
		@Override
		public void onStop() {
		super.onStop();
		// Interrupt only flags the worker; a result it still posts is handled, which is why the
		// profile callback checks isAdded.
		if (tr!=null) {
		tr.interrupt();
		tr=null;
		}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops the references to the activity, context and helpers once the fragment is
			// destroyed.
			activity=null;
			context=null;
			ip=null;
			am=null;
			preferences=null;
		}


	/**
	 * A null profile leaves every view as it was. For the own profile (loadpage 0) the picture comes
	 * from the local file under sdCard/alpha; if that file is missing, decodeFile returns null and
	 * the image view is cleared. Another user's picture is fetched from the profile's address.
	 */
	private void loadProfile(MyProfile myprofile,int loadpage) {
		profile = myprofile;
		if (profile != null) {
			// First and last name are joined by one space, e.g. "A" and "B" give "A B".
			name.setText(profile.getFirstName() + " "
					+ profile.getLastName());
			about_me.setText(profile.getAbout());
		
			if (loadpage == 0) {
				Bitmap bmp = BitmapFactory.decodeFile(sdCard + "/"
						+ getString(R.string.alpha) + "/"
						+ getString(R.string.profile_image));
				imgp.setImageBitmap(bmp);
			} else {
				// AQuery loads the picture from getProfileImg into imgp in the background.
				new AQuery(activity).id(imgp).image(profile.getProfileImg());
			}
			
			// Each total goes into its TextView through setText exactly as MyProfile returns it.
			statistics_journals_all.setText(profile.getStatistics_journals_all());

			statistics_bits_all.setText(profile.getStatistics_bits_all());

			statistics_dreams_all.setText(profile.getStatistics_dreams_all());
			
			statistics_friends_all.setText(profile.getStatistics_friends_all());

			statistics_followers_all.setText(profile.getStatistics_followers_all());

			statistics_followings_all.setText(profile.getStatistics_followings_all());
			
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.profileimg:
			// modificamos la foto de perfil
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 1);
			break;

		case R.id.layout_statistics_bits:
			myBits();
			break;
			
		case R.id.btn_edit_profile:
			edit();
			break;
		case R.id.btn_share_profile:
			shareProfile();
			break;
		case R.id.btn_logout:
			logout();
			break;
		
		default:
			break;
		}
	}

	// recibimos la foto de la galeria
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 from the picture tap is handled, and null data, as when no image comes
		// back, is ignored.
		if (requestCode == 1) {
			if (data != null) {
				Uri selectimg = data.getData();
				// Asks the media store for the DATA column of the picked image and reads the file
				// path from the first row.
				String[] pathimgs = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(selectimg,
						pathimgs, null, null, null);
				cursor.moveToFirst();
				int indexcursor = cursor.getColumnIndex(pathimgs[0]);
				imgpath = cursor.getString(indexcursor);
				
				// The upload always goes under the stored own user id, whichever profile is on
				// screen.
				loadImage(imgpath, preferences.getValue(getString(R.string.user_id)));

			}
		}
	}

	
	/**
	 * Steps run in order: close the Facebook session and clear its token, call MBcastNew's
	 * CancelAlarm, wipe preferences, then finish and open LoginActivity. A FacebookException is
	 * only logged, and the steps after it are skipped.
	 */
	private void logout() {
		try {
			Session.getActiveSession().closeAndClearTokenInformation();
			new MBcastNew().CancelAlarm(activity);
			preferences.clearAll();
			activity.finish();
			activity.startActivity(new Intent(activity, LoginActivity.class));
		} catch (FacebookException e) {
			Log.i("error fb", e.getMessage());
		}
	}

	private void edit() {
		Intent i = new Intent(activity, MyProfileEditListActivity.class);
		activity.startActivity(i);
	}

	/**
	 * Shows a spinner that cannot be cancelled, then uploads the file on a worker. If the reply
	 * has success true, it downloads the returned profile_image under the profile_image resource
	 * name. The worker sends 1 on success and -1 on any failure to manager, which dismisses the
	 * dialog.
	 */
	private void loadImage(final String path,final String user) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		tr =new Thread(new Runnable() {

			@Override
			public void run() {
				// msg.obj carries a boxed Integer that manager turns back into an int through
				// toString.
				Message msg = new Message();
				JSONObject response = ip.uploadImageToProfile(path,user);
				try {
					if (response.getBoolean("success")) {
						if (ip.download(response
								.getString("profile_image"),
								context.getString(R.string.profile_image))) {
							msg.obj = 1;
						} else {
							msg.obj = -1;
						}
					} else {
						msg.obj = -1;
					}
				} catch (Exception e) {
					e.getStackTrace();
					msg.obj = -1;
				}
				manager.sendMessage(msg);
			}
		});
		// Handler h covers throwables not caught inside run, such as ones from
		// uploadImageToProfile, which is called before the try block.
		tr.setUncaughtExceptionHandler(h);
		tr.start();
	}

/**
 * Bound to the looper of the thread that builds the fragment. It acts on 1 or -1 in msg.obj and
 * dismisses the dialog after either one.
 */
private Handler manager = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (Integer.parseInt(msg.obj.toString())) {
			case 1:
				// Reloads the picture from the same sdCard/alpha path loadProfile uses for the own
				// profile.
				Bitmap bmp = BitmapFactory.decodeFile(sdCard + "/"
						+ getString(R.string.alpha) + "/"
						+ getString(R.string.profile_image));
				imgp.setImageBitmap(bmp);
				break;
			case -1:
				Toast.makeText(context, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
				break;
			}
			progressDialog.dismiss();
		}
	};

	Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread th, Throwable ex) {
			// It runs on the worker thread, so the toast and the dialog are handled on the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
		}
	};
	

	
	
	
/**
 * flag goes both to JsonProfileUsers.getData and to loadProfile as loadpage: 1 for another user, 0
 * for the own profile. The status view stays visible until the UI-thread callback runs.
 */
private void getProfileInvited(final String user_id, final int flag) {
		
		showProgress(true);
		// The worker keeps its own references, since onDestroy clears these fields.
		final Context context = this.context;
		final Activity activity = this.activity;
		tr = new Thread(new Runnable() {

			@Override
			public void run() {

				JsonProfileUsers jn = new JsonProfileUsers(context, user_id);
				final MyProfile invited = jn.getData(flag);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Nothing is shown once the fragment has left its activity.
						if (!isAdded())
							return;
						loadProfile(invited, flag);
						showProgress(false);
					}
				});
				
			}
			
		});
		tr.start();
	}
	private Handler managerInvited = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MyProfile obj = (MyProfile) msg.obj;
			
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// From API 13 the status view fades to alpha 1 or 0 over the short animation time, with
		// the final visibility set when the fade ends. Older versions just toggle visibility. The
		// view is made visible first so a fade-in can be seen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView
					.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							if (show) {
								mLoginStatusView.setVisibility(View.VISIBLE);
							} else {
								mLoginStatusView.setVisibility(View.GONE);
							}
						}
					});
		} else {
			if (show) {
				mLoginStatusView.setVisibility(View.VISIBLE);

			} else {
				mLoginStatusView.setVisibility(View.GONE);
			}
		}
	}

	  @Override
	    public void onSaveInstanceState(Bundle outState) {
	        // Always call the superclass so it can save the view hierarchy state
	        super.onSaveInstanceState(outState);
	        // Saves showPage as 0 alongside the view state.
	        outState.putInt("showPage", 0);
	 
	       
	    }
	  
	  private void myBits(){
		  // Opens MyBitsActivity for the shown user, passing user_id and the name label's current
		  // text.
		  Intent i=new Intent(activity,MyBitsActivity.class);
			i.putExtra("user_id", user_id);
			i.putExtra("username", name.getText());
			activity.startActivity(i);
	  }
	  
	  /**
	   * Builds plain-text subject and body from the loaded profile and lets the user choose the
	   * target app through a chooser titled share_on. Until the profile has loaded it does nothing.
	   */
	  private void shareProfile() {
			  if (profile == null)
				  return;
			  Intent i = new Intent(android.content.Intent.ACTION_SEND);

			  i.setType("text/plain");

			  i.putExtra(android.content.Intent.EXTRA_SUBJECT, 
			    profile.getFirstName()+" "+profile.getLastName()+" (Example App)");

			  // Body is the full name, a profile link built from getUserName, the lbl_at text,
			  // then the invite text and invite URL from resources.
			  i.putExtra(android.content.Intent.EXTRA_TEXT,
			    profile.getFirstName()+" "+profile.getLastName()+" "+"https://app.example/" +"user/"+profile.getUserName()+" "
			    +getResources().getString(R.string.lbl_at)+ " @ExampleApp\n\n" 
			    + getResources().getString(R.string.invite_app_short) + " " 
			    + getResources().getString(R.string.invite_app_url));

			  startActivity(Intent.createChooser(i, getString(R.string.share_on)));

			 }
	
	
}
