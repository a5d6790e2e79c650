package com.elvivik.helpers;

import android.app.Activity;

import com.alsarel.AlsaRelApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends hits through the application's global tracker. The activity's Application must be an
 * AlsaRelApplication, or the cast throws.
 */
public class GAHelper {
	
	Activity activity;
	
	public GAHelper(Activity a){
		activity = a;
	}
	
	public void triggerGA(String path){
		Tracker t = ((AlsaRelApplication) activity.getApplication()).getTracker(AlsaRelApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(path);
	    t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Sends a screen view for path first, then the exception. type_exception decides whether it is
	 * reported as fatal.
	 */
	public void triggerExceptionGA(String path, String message, Boolean type_exception){
		
		Tracker t = ((AlsaRelApplication) activity.getApplication()).getTracker(AlsaRelApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(path);
	    t.send(new HitBuilders.AppViewBuilder().build());

        t.send(new HitBuilders.ExceptionBuilder()
            .setDescription(message)
            .setFatal(type_exception)
            .build());

	}
}
