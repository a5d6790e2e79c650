// Stand-in for the Facebook Android SDK 3.x Session. It signs nobody in: only a test's call to open(GraphUser) opens it.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Session {

	private static Session active = new Session();

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	GraphUser user;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return active;
	}

	/** Registers the callback on the active session and returns it; it opens nothing. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!active.callbacks.contains(callback)) {
			active.callbacks.add(callback);
		}
		return active;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public SessionState getState() {
		return state;
	}

	/** Opens the session for user and calls the registered callbacks on the main thread. */
	public void open(GraphUser user) {
		this.user = user;
		state = SessionState.OPENED;
		final List<StatusCallback> list = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback c : list) {
					c.call(Session.this, SessionState.OPENED, null);
				}
			}
		});
	}

	/** Closes the session and forgets the user; the next getActiveSession() gives a fresh, unopened one. */
	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		user = null;
		active = new Session();
	}
}
