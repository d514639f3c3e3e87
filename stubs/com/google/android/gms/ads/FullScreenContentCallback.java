// Stand-in for the Google Mobile Ads SDK, which no registry here serves. No ad network is reachable.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

	public void onAdClicked() {
	}

	public void onAdDismissedFullScreenContent() {
	}

	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}

	public void onAdImpression() {
	}

	public void onAdShowedFullScreenContent() {
	}
}
