/*
 * Robolectric tests drive MicroStopwatchActivity through its buttons, its options menu and the
 * colour overlay. button1 switches between Start and Stop, while button2 reads Finish (disabled
 * until the timer has been started) and Reset once finished. Recorded times go into activity.times
 * and into numbered rows in linearLayout2. The timer text and the row backgrounds share one hue,
 * shown with value 1 for the text and 0.3 and 0.2 for alternate rows. The hue saved from the
 * overlay carries over to the next launch. launch is also used by AdBannerTest and
 * DBDictionaryTest.
 */
package rennetec.simple.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MicroStopwatchActivityTest {

	static MicroStopwatchActivity launch() {
		// The launch intent is resolved from the package manager, so the manifest's launcher entry
		// is checked before setup runs the full lifecycle up to resume.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("rennetec.simple.stopwatch");
		assertEquals(MicroStopwatchActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MicroStopwatchActivity.class, launcher).setup().get();
	}

	private static String text(View view, int id) {
		// Idles the main looper first, so queued timer ticks and label changes are applied before
		// the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(MicroStopwatchActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Selects an item of the options menu that the activity inflates. */
	private static void selectMenuItem(MicroStopwatchActivity activity, int itemId) {
		// RoboMenu gives onCreateOptionsMenu a menu to inflate into; both calls must return true,
		// or the selection was not handled.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(itemId)));
	}

	private static int color(float hue, float value) {
		// Saturation is fixed at 1, so only hue and value vary between the expected colours.
		return Color.HSVToColor(new float[] { hue, 1, value });
	}

	private static int background(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void launchShowsZeroTimerInStoredHueStartDisabledFinishAndBanner() {
		MicroStopwatchActivity activity = launch();

		View root = activity.getWindow().getDecorView();
		assertEquals("00:00.000", text(root, R.id.textView1));
		assertEquals(color(180, 1), ((TextView) activity.findViewById(R.id.textView1)).getCurrentTextColor());
		assertEquals("Start", text(root, R.id.button1));
		assertEquals("Finish", text(root, R.id.button2));
		assertFalse(activity.findViewById(R.id.button2).isEnabled());
		assertNotNull(AdBannerTest.waitForBanner(activity));
	}

	@Test
	public void startRunsTimerAndStopRecordsNumberedRowsWithDiffInAlternatingShades() throws Exception {
		MicroStopwatchActivity activity = launch();
		View root = activity.getWindow().getDecorView();

		click(activity, R.id.button1);
		assertEquals("Stop", text(root, R.id.button1));
		Thread.sleep(50);
		// After 50 ms of running, the display must have moved off zero.
		assertNotEquals("00:00.000", text(root, R.id.textView1));
		click(activity, R.id.button1);
		Thread.sleep(50);
		click(activity, R.id.button1);
		click(activity, R.id.button2);

		LinearLayout rows = activity.findViewById(R.id.linearLayout2);
		// Start, stop, start and finish leave three rows.
		assertEquals(3, rows.getChildCount());
		View first = rows.getChildAt(0);
		View second = rows.getChildAt(1);
		assertEquals("#1", text(first, R.id.textView1));
		assertTrue(text(first, R.id.textView2).matches("00:00\\.\\d{3}"));
		assertEquals("", text(first, R.id.textView3));
		assertEquals("#2", text(second, R.id.textView1));
		// Row two shows times[1] formatted, and its third column shows the gap to row one; row one
		// has no earlier time, so that column is empty.
		assertEquals(activity.formatMillis(activity.times.get(1).intValue()), text(second, R.id.textView2));
		assertEquals("(+" + activity.formatMillis((int) (activity.times.get(1) - activity.times.get(0))) + ")",
				text(second, R.id.textView3));
		// Row shades alternate: the first row uses value 0.3 and the second 0.2.
		assertEquals(color(180, 0.3f), background(first));
		assertEquals(color(180, 0.2f), background(second));
	}

	@Test
	public void finishStopsStartResumesFromStoppedTimeAndResetClears() throws Exception {
		MicroStopwatchActivity activity = launch();
		View root = activity.getWindow().getDecorView();
		LinearLayout rows = activity.findViewById(R.id.linearLayout2);

		click(activity, R.id.button1);
		Thread.sleep(50);
		click(activity, R.id.button2);
		long stoppedAt = activity.times.get(0);
		Thread.sleep(50);
		// The display stays frozen at the finished time even after another 50 ms.
		assertEquals(activity.formatMillis((int) stoppedAt), text(root, R.id.textView1));
		assertEquals("Start", text(root, R.id.button1));
		assertEquals("Reset", text(root, R.id.button2));

		click(activity, R.id.button1);
		click(activity, R.id.button2);
		assertEquals(2, rows.getChildCount());
		// After Start, the timer carries on from the stopped time instead of from zero, so the
		// next recorded time is at least stoppedAt.
		assertTrue(activity.times.get(1) >= stoppedAt);

		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		// button2 now reads Reset, and a click on it clears the rows, zeroes the display and
		// disables Finish again.
		click(activity, R.id.button2);
		assertEquals(0, rows.getChildCount());
		assertEquals("00:00.000", text(root, R.id.textView1));
		assertEquals("Finish", text(root, R.id.button2));
		assertFalse(activity.findViewById(R.id.button2).isEnabled());
	}

	@Test
	public void formatShowsHoursOnlyFromOneHourOn() {
		MicroStopwatchActivity activity = launch();

		assertEquals("00:00.007", activity.formatMillis(7));
		assertEquals("59:59.999", activity.formatMillis(3599999));
		// Hours appear only from 3600000 ms on. For example, 36123045 is 10 h (36000000) plus 2
		// min (120000) plus 3 s (3000) plus 45 ms.
		assertEquals("01:00:00.000", activity.formatMillis(3600000));
		assertEquals("10:02:03.045", activity.formatMillis(36123045));
	}

	@Test
	public void colorsOverlayRecoloursAtOnceAndSavedHueIsShownAtNextLaunch() throws Exception {
		MicroStopwatchActivity activity = launch();
		click(activity, R.id.button1);
		click(activity, R.id.button1);
		click(activity, R.id.button2);
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();

		selectMenuItem(activity, R.id.set_colors);
		LinearLayout overlay = activity.findViewById(R.id.linearLayoutOverlay);
		SeekBar seekBar = overlay.findViewById(R.id.seekBar1);
		// The seek bar opens at the stored hue of 180 on a 0 to 360 range.
		assertEquals(180, seekBar.getProgress());
		assertEquals(360, seekBar.getMax());

		// Moving the seek bar recolours the timer text and every row at once, before anything is
		// saved.
		seekBar.setProgress(90);
		LinearLayout rows = activity.findViewById(R.id.linearLayout2);
		assertEquals(color(90, 1), ((TextView) activity.findViewById(R.id.textView1)).getCurrentTextColor());
		assertEquals(color(90, 0.3f), background(rows.getChildAt(0)));
		assertEquals(color(90, 0.2f), background(rows.getChildAt(1)));

		// The Save button is found as the second child of the overlay's first child.
		Button save = (Button) ((ViewGroup) overlay.getChildAt(0)).getChildAt(1);
		assertEquals("Save", save.getText().toString());
		save.performClick();
		// Saving empties the overlay, and the next launch reads hue 90 back from the store.
		assertEquals(0, overlay.getChildCount());

		MicroStopwatchActivity next = launch();
		assertEquals(color(90, 1), ((TextView) next.findViewById(R.id.textView1)).getCurrentTextColor());
	}

	private static void assertMenuOpensMarket(int itemId, String url) {
		// Each call launches its own activity, so the next started intent belongs only to this
		// menu item.
		MicroStopwatchActivity activity = launch();

		selectMenuItem(activity, itemId);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
	}

	@Test
	public void removeAdsOpensProVersionInMarket() {
		assertMenuOpensMarket(R.id.remove_ads, "market://details?id=rennetec.simple.stopwatchpro");
	}

	@Test
	public void simpleTimerOpensTimerInMarket() {
		assertMenuOpensMarket(R.id.simple_timer, "market://details?id=rennetec.simple.timer");
	}
}
