package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elvivik.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class JournalsTest extends AppHarness {

	private static final String APP = "com.alpha.myalphajournals";

	@Test
	public void journalsOpensTheInstalledApp() throws Exception {
		// Installing the package and giving it a MAIN/LAUNCHER activity is what makes the app
		// count as installed.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = APP;
		pm.installPackage(info);
		ComponentName launcher = new ComponentName(APP, APP + ".Home");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);

		MainActivity main = journals();
		assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutTheAppAcceptOpensTheStoreAndCancelTheWebPage() throws Exception {
		MainActivity main = journals();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(ask).isCancelable());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the dialog button posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + APP, store.getDataString());

		// Picking the row again brings the dialog back for the cancel path.
		shadowOf((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.layout_app_journals).getVisibility());
		WebView web = (WebView) main.findViewById(R.id.webViewJournals);
		assertEquals("https://journals-site.example/shares/discoverfb", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void withoutAStoreAcceptShowsTheWebPage() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity main = journals();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) main.findViewById(R.id.webViewJournals);
		assertEquals("https://journals-site.example/shares/discoverfb", shadowOf(web).getLastLoadedUrl());
	}

	/** Signed in as alice, the app started from Load, the journals row picked in the navigation. */
	private MainActivity journals() throws Exception {
		// A real login against the harness server supplies the session that Load finds in
		// preferences.
		prefs().saveValue(RuntimeEnvironment.getApplication().getString(R.string.session),
				new User(RuntimeEnvironment.getApplication()).login("alice", "alice123").getString("session"));
		MainActivity main = next(Robolectric.buildActivity(Load.class).setup().get(), MainActivity.class);
		shadowOf((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
