package com.alsarel;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The recipient pickers' section titles take half a second to read, as on a slow device, so that a
 * loading thread started before the titles are set meets them unset every time, not one time in twenty.
 */
@Implements(Resources.class)
public class ShadowSlowSectionTitles extends ShadowResources {

	@RealObject
	private Resources real;

	@Implementation
	protected String[] getStringArray(int id) throws InterruptedException {
		if (id == R.array.select_friends_item_group) {
			Thread.sleep(500);
		}
		return reflector(ResourcesReflector.class, real).getStringArray(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		String[] getStringArray(int id);
	}
}
