/*
 * Runs the password sign-in on a worker thread and hands the JSON reply back through the
 * statusLogin Handler, which saves the session fields into AppPreferences before leaving the
 * screen. The Facebook button opens a session through the SDK and leaves only once the SDK reports
 * it opened. The login_status view is shown while the request runs and hidden when the reply
 * arrives, whatever the outcome.
 */
package com.alsarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alsarel.storage.AppPreferences;
import com.elvivik.models.User;
import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONObject;

/**
 * Sign-in screen: username or e-mail and password through users/login, or the Facebook session.
 * On success it stores what JsonFb stores and goes back to Load, which opens MainActivity.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText txtUsername;
	private EditText txtPassword;
	private View mLoginStatusView;
	private AppPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		preferences = new AppPreferences(this);
		txtUsername = (EditText) findViewById(R.id.username);
		txtPassword = (EditText) findViewById(R.id.password);
		mLoginStatusView = findViewById(R.id.login_status);

		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.loginfb).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login:
				login(txtUsername.getText().toString(), txtPassword.getText().toString());
				break;

			case R.id.loginfb:
				// Load resolves an opened session through the backend.
				Session.openActiveSession(this, true, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// Any state other than opened, including one carrying an exception, keeps
						// the user on this screen.
						if (state.isOpened()) {
							backToLoad();
						}
					}
				});
				break;
		}
	}

	private void login(final String username, final String password) {
		mLoginStatusView.setVisibility(View.VISIBLE);
		// The request blocks, so it runs on its own thread; views are touched only later, in the
		// Handler.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				// If login returns null, json.getBoolean below throws, and the catch reports it as
				// the jfb_error toast.
				msg.obj = new User(LoginActivity.this).login(username, password);
				statusLogin.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built as a field initializer while the activity is created on the main thread, so its
	 * messages run on that thread's looper.
	 */
	private Handler statusLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoginStatusView.setVisibility(View.GONE);
			JSONObject json = (JSONObject) msg.obj;
			try {
				// A success reply must carry data.User with every key read below; a missing key
				// throws after the earlier keys were already saved, and the user sees jfb_error.
				if (json.getBoolean("success")) {
					JSONObject user = json.getJSONObject("data").getJSONObject("User");
					save(R.string.session, json.getString("session"));
					save(R.string.user_id, user.getString("id"));
					save(R.string.user_name, user.getString("username"));
					save(R.string.viewer_id, user.getString("viewer_id"));
					save(R.string.all_friend_viewer_id, user.getString("all_friends_viewer_id"));
					save(R.string.count_unread, user.getJSONObject("notifications").getString("unread"));
					backToLoad();
				} else {
					Toast.makeText(LoginActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(LoginActivity.this, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The key stored is the string resource's text, so any reader must look the value up by that
	 * same text.
	 */
	private void save(int key, String value) {
		preferences.saveValue(getString(key), value);
	}

	/**
	 * Load sits under this screen when the app starts, but not after a sign-out; CLEAR_TOP covers both.
	 */
	private void backToLoad() {
		startActivity(new Intent(this, Load.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}
