/*
 * Robolectric tests check which banner MicroStopwatchActivity puts into linearLayoutAd, telling
 * banners apart by the top-left pixel of their bitmap background. With no active network, the
 * fail-safe banner must be there as soon as resume returns. With a StubAdServer open, the house ad
 * arrives later and is polled for with waitForBanner. The house ad must also come back after pause
 * and resume, and a tap on it must open the market link. With no server open, the fail-safe banner
 * shows and has no click listener.
 */
package rennetec.simple.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import example.adserver.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

	private static final int FAIL_SAFE_ORANGE = 0xFFE08000;

	private static final int HOUSE_AD_BLUE = 0xFF2050D0;

	/** Waits, within a bound, for the banner that MyAdView's thread puts into linearLayoutAd. */
	static View waitForBanner(Activity activity) {
		LinearLayout container = activity.findViewById(R.id.linearLayoutAd);
		// Each pass idles the looper and then sleeps 10 ms, so 500 passes give up after a little
		// over 5 seconds.
		for (int i = 0; i < 500; i++) {
			// Runs tasks queued on the main looper, so a banner posted there from another thread
			// is added before the child count is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (container.getChildCount() > 0) {
				return container.getChildAt(0);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling.
				Thread.currentThread().interrupt();
			}
		}
		// fail throws AssertionError, so the return below is never reached.
		fail("no banner in linearLayoutAd");
		return null;
	}

	private static int color(View banner) {
		// Throws ClassCastException if the background is not a BitmapDrawable.
		return ((BitmapDrawable) banner.getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void noNetworkShowsFailSafeBanner() {
		ActivityController<MicroStopwatchActivity> controller = Robolectric.buildActivity(MicroStopwatchActivity.class)
				.create();
		// Set between create and start, so the start and resume steps that follow see no active
		// default network.
		shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setDefaultNetworkActive(false);
		controller.start().resume();

		// Read at once without waitForBanner, so the fail-safe banner must already be added by the
		// time resume returns.
		LinearLayout container = controller.get().findViewById(R.id.linearLayoutAd);
		assertEquals(FAIL_SAFE_ORANGE, color(container.getChildAt(0)));
	}

	@Test
	public void houseAdFromServerShowsOnEveryResumeAndTapOpensMarketLink() throws Exception {
		// Try-with-resources stops the server when the test ends, freeing the port for later
		// tests.
		try (StubAdServer server = new StubAdServer()) {
			ActivityController<MicroStopwatchActivity> controller = Robolectric.buildActivity(
					MicroStopwatchActivity.class).setup();
			MicroStopwatchActivity activity = controller.get();

			View banner = waitForBanner(activity);
			assertEquals(HOUSE_AD_BLUE, color(banner));
			// performClick returns true only when a click listener is attached.
			assertTrue(banner.performClick());
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse("market://details?id=rennetec.simple.stopwatchpro"), intent.getData());

			// A second pause and resume cycle must show the house ad again.
			controller.pause().resume();
			assertEquals(HOUSE_AD_BLUE, color(waitForBanner(activity)));
		}
	}

	@Test
	public void adServerDownShowsFailSafeBanner() {
		MicroStopwatchActivity activity = MicroStopwatchActivityTest.launch();

		View banner = waitForBanner(activity);
		assertEquals(FAIL_SAFE_ORANGE, color(banner));
		assertFalse(banner.hasOnClickListeners());
	}
}
