/*
 * Shadows NetworkInfo so that getTypeName names a type instead of returning null.
 */
package com.eltaro.app.JS;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A phone's network names its type ("WIFI", "MOBILE"), which Robolectric's default one leaves null. */
@Implements(NetworkInfo.class)
public class PhoneNetwork extends ShadowNetworkInfo {

	@Implementation
	protected String getTypeName() {
		// TYPE_WIFI gives "WIFI"; every other type, TYPE_MOBILE included, gives "MOBILE".
		return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
