// Stand-in for the StartApp ads SDK, which no registry here serves. It shows nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {

	public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
	}
}
