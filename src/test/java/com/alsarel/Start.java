package com.alsarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the program: the backend stand-in, then the launcher activity Load under Robolectric,
 * following every screen that opens. Given -Dalsarel.username and -Dalsarel.password it signs in
 * on LoginActivity.
 * Prints the screen reached and its texts and saves it as target/start.png. Not part of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHarness {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String username = System.getProperty("alsarel.username");
		Activity screen = Robolectric.buildActivity(Load.class).setup().get();
		Intent next;
		while ((next = settle(screen)) != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			if (screen instanceof LoginActivity && username != null) {
				((EditText) screen.findViewById(R.id.username)).setText(username);
				((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("alsarel.password"));
				screen.findViewById(R.id.login).performClick();
				username = null;
			}
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	/** Runs the screen for up to three seconds; returns the activity it starts, if any. */
	private Intent settle(Activity screen) {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
