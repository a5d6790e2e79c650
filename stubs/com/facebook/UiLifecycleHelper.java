// Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper; there is no login UI, so it does nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	/** The last argument stands for the SDK's FacebookDialog.Callback. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Object facebookDialogCallback) {
	}
}
