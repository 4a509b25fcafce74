/* Stand-in for the AdMob SDK (com.google.ads), which no registry here serves: only what MyAdView uses. */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NETWORK_ERROR
	}
}
