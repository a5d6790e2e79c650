package com.alsarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsarel.storage.AppPreferences;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elvivik.models.Bit;
import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs each test against a fresh backend stand-in, as the app would run on a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected BackendServer server;
	private HttpServer replier;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start("stubs/backend/seed.json");
	}

	@After
	public void stopBackend() {
		server.stop();
		if (replier != null) {
			replier.stop(0);
		}
		Session.getActiveSession().closeAndClearTokenInformation();
		// The next test is a new app process: image loads still waiting on this one's main looper, and
		// the images it holds, go with it.
		AjaxCallback.cancel();
		BitmapAjaxCallback.clearCache();
	}

	/** In place of the stand-in, a server that answers every call with body. */
	protected void replyToAll(String body) throws IOException {
		server.stop();
		replier = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		replier.createContext("/", x -> {
			byte[] reply = body.getBytes(StandardCharsets.UTF_8);
			x.getRequestBody().readAllBytes();
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		replier.start();
	}

	/** Opens cls with intent while its load fails: toast is shown and the view loading goes. */
	protected void failedLoadEnds(Class<? extends Activity> cls, Intent intent, int loading, String toast) {
		View view = Robolectric.buildActivity(cls, intent).setup().get().findViewById(loading);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> view.getVisibility() == View.GONE);
	}

	protected AppPreferences prefs() {
		return new AppPreferences(RuntimeEnvironment.getApplication());
	}

	protected String pref(int key) {
		return prefs().getValue(RuntimeEnvironment.getApplication().getString(key));
	}

	/** Runs the main looper while worker threads do their calls, until cond holds. */
	protected void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in on LoginActivity as a seed user (password: user + "123"); returns the Load it goes back to. */
	protected Load signIn(String user) {
		LoginActivity login = next(Robolectric.buildActivity(Load.class).setup().get(), LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(user + "123");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		return next(login, Load.class);
	}

	/** Signs in as user and opens CreateBitActivity from MainActivity's menu. */
	protected CreateBitActivity create(String user) {
		MainActivity main = next(signIn(user), MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_create_bit);
		return next(main, CreateBitActivity.class);
	}

	/** Publishes a public text bit as the signed-in user. */
	protected void publish(String title) {
		new Bit(RuntimeEnvironment.getApplication()).publishBit(title, 3, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
	}

	/** Opens BitViewActivity on the given intent, once its bit's title is shown. */
	protected BitViewActivity openBit(Intent i) {
		BitViewActivity a = Robolectric.buildActivity(BitViewActivity.class, i).setup().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.bit_title)).getText().length() > 0);
		return a;
	}

	/** The next activity the given one started, built from its intent. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(cls.getName())) {
			fail("expected " + cls.getSimpleName() + " but got " + i);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
