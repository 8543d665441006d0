package com.lansator.stubs;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the tablet's rule for an app built for API 19, as this one is (its manifest): the
 * context starts a service by action, where Robolectric refuses any implicit service intent.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class Api19Context extends ShadowContextImpl {
	/**
	 * Accepts every intent; Android throws for implicit ones from API 21.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
