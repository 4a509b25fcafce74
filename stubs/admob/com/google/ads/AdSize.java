/* Stand-in for the AdMob SDK (com.google.ads), which no registry here serves: only what MyAdView uses. */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
