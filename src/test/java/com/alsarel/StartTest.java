package com.alsarel;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppHarness {

	@Test
	public void signInWithPasswordReachesMain() {
		Load load = Robolectric.buildActivity(Load.class).setup().get();
		LoginActivity login = next(load, LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("alice123");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("1", pref(R.string.user_id));
		Load again = next(login, Load.class);
		MainActivity main = next(again, MainActivity.class);
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof BitsFragment);
	}
}
