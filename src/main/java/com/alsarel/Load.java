/*
 * Startup screen that decides where the user goes on each resume. A non-empty stored session value
 * goes straight to MainActivity. Otherwise an open Facebook session has its user fetched and
 * stored in preferences, and the manager handler then starts a worker thread whose status code
 * statusLogin turns into the next screen. With no open session, LoginActivity is started. Worker
 * threads post their results through Handlers, so screen changes happen on the thread that created
 * those Handlers.
 */
package com.alsarel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alsarel.json.JsonCountries;
import com.alsarel.json.JsonFb;
import com.alsarel.json.JsonFbJoinUs;
import com.alsarel.json.JsonNewNotifications;
import com.alsarel.storage.AccessModel;
import com.alsarel.storage.AppPreferences;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

public class Load extends Activity{
	
	/**
	 * Holds only the most recently started worker; each starter overwrites it, and onStop
	 * interrupts that one.
	 */
	private Thread tr = null;
	private AppPreferences preferences;
	private AccessModel am;
	private View mLoginStatusView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.load);
		
	}	
	
	@Override
	protected void onStart() {
		super.onStart();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();			
		
		Log.i("load","onresumen");
		
		// Created on every resume, before any callback or worker that reads it can start.
		preferences = new AppPreferences(this);
		am = new AccessModel(this);
		
		mLoginStatusView = findViewById(R.id.login_status);
		
		if (!preferences.getValue(this.getString(R.string.session)).equals("")) {
			startActivity(new Intent(Load.this, MainActivity.class));
			// Finishing removes this screen from the back stack once a stored session is found.
			finish();
		} else {
			showProgress(true);
			Session session = Session.getActiveSession();
		    if (session != null && session.isOpened()) {
		        // if the session is already open, fetch the Facebook user
		   	    onSessionStateChange(session, session.getState(), null);
		    } else {
		    	// Load is not finished here, so coming back from login resumes it and the session
		    	// checks run again.
		    	startActivity(new Intent(Load.this, LoginActivity.class));
		    }
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();		
		Log.i("load","onstop");
		
		if(tr != null){
			// interrupt only sets the thread's interrupt flag; the Runnables here do not check it.
			tr.interrupt();
			tr = null;
		}
		
	}
	
		
	private void onSessionStateChange(Session session, SessionState state, Exception exception){
		if(state.isOpened()){
			 Request.newMeRequest(session, new Request.GraphUserCallback() {
				 
				@Override
		        public void onCompleted(GraphUser user, Response response) {
		            // Nothing follows a null user, so the progress view stays shown and no screen
		            // is opened.
		            if(user != null){
		            	
		            	preferences.saveValue(Load.this.getString(R.string.ufb_id), user.getId());
		     			preferences.saveValue(Load.this.getString(R.string.ufb_fname), user.getFirstName());
		     			preferences.saveValue(Load.this.getString(R.string.ufb_lname), user.getLastName());
		     			// "email" and "birthday" are absent when not shared; saving null removes the
		     			// stored value, which then reads as "".
		     			preferences.saveValue(Load.this.getString(R.string.ufb_email), (String) user.asMap().get("email"));
		     			preferences.saveValue(Load.this.getString(R.string.ufb_birthday), (String) user.asMap().get("birthday"));	     			
		            	Message msg = new Message();
		     			msg.obj = user.getId();
		     			// The id goes through manager so that loginFbStatus runs on the looper
		     			// manager was created on.
		     			manager.sendMessage(msg);
		     			
		            }
		        }
		    }).executeAsync();
		}else if(state.isClosed()){
		}
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; this field is set
	 * when the activity is constructed.
	 */
	private Handler manager = new Handler(){
		@Override
		 public void handleMessage(Message msg) {
			String valor = (String) msg.obj;
			loginFbStatus(valor);
		}
	};
	
	public void loginFbStatus(final String fbid){
		tr = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				JsonFb jn = new JsonFb(Load.this,fbid);
				// getData blocks until its request finishes, which is why it runs off the UI
				// thread; its int is boxed into msg.obj for statusLogin.
				int response = jn.getData();
				msg.obj = response;
				statusLogin.sendMessage(msg);
			}
		});
	
		tr.start();
	}
	
	/**
	 * Json Join Us through FB
	 * */
	private void joinUsFB(){
		tr = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				JsonFbJoinUs jni = new JsonFbJoinUs(Load.this);
				int response = jni.getData();
				msg.obj = response;
				statusLogin.sendMessage(msg);
			}
		});
		
		tr.start();
	}
	
	
	/**
	 * Json Get Countries
	 * */
	private void storageCountry(){
		tr = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				JsonCountries jni = new JsonCountries(Load.this);
				int response = jni.getData();
				msg.obj = response;
				statusLogin.sendMessage(msg);
			}
		});		
		tr.start();
	}
	
	
	/**
	 * Json Notifications 
	 * */
	private void newNotification(){
		tr = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				JsonNewNotifications jnew = new JsonNewNotifications(Load.this);
				int response = jnew.getData();
				// The unread count is stored as its decimal string before the count is sent on.
				preferences.saveValue(getApplicationContext().getString(R.string.count_unread), String.valueOf(response));
				msg.obj = response;
				statusLogin.sendMessage(msg);
			}
		});
		
		tr.start();
	}
	
	private Handler statusLogin = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			// msg.obj holds a boxed Integer; toString and parseInt turn it back into an int.
			int r = Integer.parseInt(msg.obj.toString());			
			// 2 starts the join-us request, -1 shows an error and returns to login, and every
			// other value (1 is a successful login or sign-up) opens MainActivity.
			switch (r) {
				case 2:
					
					// The join-us result returns through this same handler. For example, a login
					// status of 2 starts joinUsFB, and a reply of 1 then falls to default and
					// opens MainActivity.
					joinUsFB();
					
					break;
				 
				case -1:
					Toast.makeText(Load.this, Load.this.getString(R.string.jfb_error), Toast.LENGTH_LONG ).show();
					startActivity(new Intent(Load.this, LoginActivity.class));	
					break;
					
				default:				
					
					startActivity(new Intent(Load.this, MainActivity.class));
					break;
			}
			
		}
		
	};
	
	/**
	 * Shows or hides the progress UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			
			mLoginStatusView.setVisibility(View.VISIBLE);
			// The view is made visible before fading so a fade-in can be seen; onAnimationEnd sets
			// the final visibility once alpha reaches 1 or 0.
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha( (show)? 1 : 0).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginStatusView.setVisibility(show ? View.VISIBLE: View.GONE);
						}
			});
			
		// Before Honeycomb MR2
		} else {
			mLoginStatusView.setVisibility((show) ? View.VISIBLE : View.GONE);
		}
	}
	
}
