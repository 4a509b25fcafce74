/*
 * Stand-in for the AdMob SDK (com.google.ads), which no registry here serves: only what MyAdView uses.
 * No ad network is reachable here, so loadAd reports onFailedToReceiveAd, as the real SDK does offline.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {

	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
		}
	}

	public void destroy() {
	}
}
