/*
 * Fills a layout container with one banner view through a chain of fallbacks. With no connected
 * network it shows a bundled image. Otherwise it requests a Google ads banner. If that fails, or
 * if showAdMob is false, it fetches a key/value description from a web endpoint on a background
 * thread, downloads the image named there, and shows it with a click that opens a store link. A
 * failure anywhere on that web path ends with the bundled image. The static context activity must
 * be set before use, because it supplies views, system services and the UI thread; activeAdView
 * holds whichever view is chosen, and displayAdView swaps it into the remembered container.
 */
package rennetec.simple.stopwatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MyAdView {

	/**
	 * Regex matching a literal "-||-", which separates the key:value entries in the server
	 * response.
	 */
	public static final String SEPERATOR = "-\\|\\|-";

	/**
	 * Set by the activity before construction; every view and service lookup goes through it.
	 */
	public static Activity context;

	private HttpClient httpClient = new DefaultHttpClient();

	private HttpContext httpContext = new BasicHttpContext();

	private View activeAdView;

	private AdView adView;

	protected LinearLayout linearLayoutContainer;

	/**
	 * When set, layouts are looked up inside this view rather than in the activity.
	 */
	protected View viewContainer;

	private String myCurrentImageUrl;

	private String myCurrentMarketUrl;

	private String adMobId;

	private String appId;

	/**
	 * When true the ads library is tried first; when false the web ad is fetched directly.
	 */
	protected boolean showAdMob = true;

	public MyAdView(String adMobId, String appId) {
		this.adMobId = adMobId;
		this.appId = appId;
	}

	public void createAdView(int resIdLayout) {
		LinearLayout ll = null;
		if (viewContainer != null) {
			ll = (LinearLayout) viewContainer.findViewById(resIdLayout);
		} else {
			ll = (LinearLayout) context.findViewById(resIdLayout);
		}
		if (ll != null) {
			createAdView(ll);
		}
	}

	public void createAdView(LinearLayout ll) {
		// The container is kept for the listener and thread callbacks that display the ad later.
		linearLayoutContainer = ll;
		if (!isNetworkAvailable()) {
			// failsafe
			activeAdView = createFailsafeAdView();
			displayAdView(linearLayoutContainer);
		} else {
			// network available
			if (!showAdMob) {
				// get ad from my website
				createMyAdView();
			} else {
				// get ad from adMob
				if (adView == null) {
					adView = new AdView(context, AdSize.BANNER, adMobId);
				} else {
					// Any previous banner is destroyed before a new one is made, so each call
					// holds one library view.
					adView.destroy();
					adView = new AdView(context, AdSize.BANNER, adMobId);
				}
				adView.setAdListener(new AdListener() {

					@Override
					public void onReceiveAd(Ad ad) {
						// The banner is shown only once an ad arrives, so a failed request never
						// leaves it empty in the container.
						activeAdView = adView;
						displayAdView(linearLayoutContainer);
					}

					@Override
					public void onPresentScreen(Ad ad) {
					}

					@Override
					public void onLeaveApplication(Ad ad) {

					}

					// Any error code falls back to the web ad.
					@Override
					public void onFailedToReceiveAd(Ad ad,
							AdRequest.ErrorCode errorCode) {
						// get ad from my website
						createMyAdView();
					}

					@Override
					public void onDismissScreen(Ad ad) {
					}
				});
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
			}
		}
	}

	private View createFailsafeAdView() {
		View v = new View(context);
		// Fixed 320 by 50 pixels.
		v.setLayoutParams(new LinearLayout.LayoutParams(320, 50));
		v.setBackgroundResource(R.drawable.banner_rennetec);
		return v;
	}

	private void createMyAdView() {
		// With no container there is nowhere to show a result, so nothing is fetched.
		if (linearLayoutContainer != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String imgUrl = null;
					String marketUrl = null;
					String response = talk();
					if (response != null) {
						// The response is split into entries, then each entry at its first colon
						// only, so values keep their own colons; "market:x:y" gives key market and
						// value "x:y".
						String[] parts = response.split(SEPERATOR);
						for (String part : parts) {
							String[] pair = part.split(":", 2);
							if (pair.length == 2) {
								String key = pair[0];
								String value = pair[1];
								if (key.equals("img")) {
									imgUrl = value;
								} else if (key.equals("market")) {
									marketUrl = value;
									// talk appends a newline to every line, so the trailing
									// newline is removed from the link.
									marketUrl = marketUrl.replace("\n", "");
									// Turns an https store web link into the market scheme so the
									// store app handles it, keeping the "details?id=" part.
									if(marketUrl.startsWith("https://market.android.com/") && marketUrl.contains("details?id=")) {
										marketUrl = marketUrl.replace("https://market.android.com/", "market://");
									}
								}
							}
						}
					}

					// may display ad
					boolean adIsOkay = false;

					if (imgUrl != null) {
						Bitmap bitmap = loadExternalBitmap(imgUrl);
						if (bitmap != null) {

							View v = new View(context);
							v.setLayoutParams(new LinearLayout.LayoutParams(320, 50));
							BitmapDrawable bd = new BitmapDrawable(bitmap);
							v.setBackgroundDrawable(bd);
							// Set on the background thread and read by the UI-thread runnable
							// below.
							activeAdView = v;

							// handle new ad
							myCurrentMarketUrl = marketUrl;

							// add onclick
							if (marketUrl != null) {
								// The handler reads the field, not the local, so it opens the link
								// of the newest ad.
								v.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent goToMarket = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(myCurrentMarketUrl));
										context.startActivity(goToMarket);
									}
								});
							}

							// display new ad
							adIsOkay = true;

							// display on ui thread
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									displayAdView(linearLayoutContainer);
								}
							});
						}
					}

					// Reached when the response, the image entry or the decoded bitmap is missing;
					// the failsafe view is built on the UI thread.
					if (!adIsOkay) {
						// display failsafe ad if there was a problem getting the ad from the server
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								activeAdView = createFailsafeAdView();
								displayAdView(linearLayoutContainer);
							}
						});
					}
				}
			}).start();
		}
	}

	public String talk() {
		String url = "http://adserver.example/ad" + "?x=" + appId + "&z=lol";
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet, httpContext);
			String s = "";
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets its newline back; the whole body is returned, or null on any
				// exception.
				s += line + "\n";
			}
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Bitmap loadExternalBitmap(String url) {
		Bitmap bitmap = null;
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet, httpContext);
			InputStream in = response.getEntity().getContent();
			// decodeStream gives null for data it cannot decode, and the caller treats that as a
			// failure.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void displayAdView(int resId) {
		LinearLayout ll = null;
		if (viewContainer != null) {
			ll = (LinearLayout) viewContainer.findViewById(resId);
		} else {
			ll = (LinearLayout) context.findViewById(resId);
		}
		if (ll != null) {
			displayAdView(ll);
		}
	}

	private void displayAdView(LinearLayout container) {

		// When no view has been chosen yet, the container is left unchanged.
		if (activeAdView != null) {
			container.removeAllViews();
			container.removeView(activeAdView);
			container.removeView(adView);
			// displaying the ad
			container.addView(activeAdView);
		}
	}

	/**
	 * Returns true when any network reports CONNECTED, and false when there is no connectivity
	 * service or no network list.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info;
		if (cm != null) {
			info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
