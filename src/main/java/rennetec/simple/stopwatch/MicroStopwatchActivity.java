/*
 * Runs a stopwatch screen with laps: the two buttons switch between the running, stopped and reset
 * flags, a background thread refreshes the elapsed display about every 10 ms while running, and
 * each lap press adds a row with the total time and the gap to the previous lap. Elapsed time is
 * always the wall clock minus stopwatchStart, so resuming after a stop moves stopwatchStart back
 * by the stopped duration. A hue picked in an options overlay tints the display and the lap rows,
 * and it is saved to and loaded from the key/value store, which needs the static instance and
 * helper set in onCreate first. An ad banner is rebuilt on each resume.
 */
package rennetec.simple.stopwatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MicroStopwatchActivity extends Activity {

	/**
	 * Elapsed milliseconds at the last stop, used to resume counting from that point.
	 */
	protected long stopDuration;

	/**
	 * Wall-clock milliseconds that count as zero elapsed; moved back on resume so that counting
	 * continues.
	 */
	protected long stopwatchStart;

	protected MyAdView myAdView;

	/**
	 * The refresh thread uses this as its loop condition, so clearing it ends that thread.
	 */
	protected boolean running = false;

	protected boolean stopped = false;

	/**
	 * Lap times in ms since the start, in order; the last entry also holds the final stop time.
	 */
	protected List<Long> times = new ArrayList<Long>();

	/**
	 * True until a run begins; while the watch is not running it disables the second button.
	 */
	protected boolean reset = true;

	protected static MicroStopwatchActivity instance;

	protected MyDBOpenHelper dbHelper;

	/**
	 * HSV colour with full saturation and value; only the hue is changed and saved, and the lap
	 * rows vary the value for dark shades.
	 */
	protected float[] hsv = new float[] { 180f, 1, 1 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init db
		instance = this;
		// Must run before any DBDictionary call, since those calls reach the helper through
		// instance.
		dbHelper = new MyDBOpenHelper(this, "stopwatch", null, 1);

		// init admob
		MyAdView.context = this;
		myAdView = new MyAdView("YOUR_ADMOB_PUBLISHER_ID", "rennetec.simple.stopwatch");

		// init hsv
		hsv[0] = DBDictionary.getFloat("hue", 180f);

		setContentView(R.layout.main);
		updateButtons();
		updateGUI(0);
	}

	public void stopStopwatch(View view) {
		// While running, this button records a final lap and freezes the watch; otherwise it
		// resets.
		if (running) {
			addNewTime();
			running = false;
			stopped = true;
			// The last recorded time is the moment just stopped, so a stop at 5300 ms gives
			// stopDuration 5300.
			if (times.size() > 0) {
				stopDuration = times.get(times.size() - 1);
			} else {
				stopDuration = 0;
			}
		} else {
			reset();
		}
		updateButtons();
	}

	public void reset() {
		updateGUI(0);
		clearTimes();
		// A fresh list after the rows are cleared makes lap numbering restart at #1.
		times = new ArrayList<Long>();
		reset = true;
		stopped = false;
		running = false;
		stopDuration = 0;

	}

	public void startStopwatch(View view) {
		// While running, the start button records a lap instead.
		if (running) {
			addNewTime();
		} else {
			if (stopped) {
				// Moving the start back by the stopped duration keeps elapsed time continuous:
				// with stopDuration 5300 and the clock at T, the start becomes T−5300 and the
				// display resumes at 00:05.300.
				stopwatchStart = new Date().getTime() - stopDuration;
			} else {
				reset();
				stopwatchStart = new Date().getTime();
			}
			running = true;
			reset = false;
			// One refresh thread per start; it polls running and ends once a stop clears the flag.
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (running) {
						updateGUI();
						try {
							Thread.sleep(10); // in ms
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// After the loop ends, this replaces the last live refresh with the exact
					// recorded stop time, so the display matches the final lap.
					if (times.size() > 0) {
						updateGUI(times.get(times.size() - 1));
					}
				}
			}).start();
			updateButtons();
		}
	}

	public void clearTimes() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout2);
		if (ll != null) {
			ll.removeAllViews();
		}
	}

	public void addNewTime() {
		// A lap is the total elapsed time since the start, which may have been moved back, not the
		// time since the previous lap.
		long diff = new Date().getTime() - stopwatchStart;
		addNewTime(diff);
	}

	public void addNewTime(long diff) {

		times.add(diff);

		// create new view to display times
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.item,
				(ViewGroup) findViewById(R.layout.main));

		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout2);
		ll.addView(v);

		TextView tv = (TextView) v.findViewById(R.id.textView1);
		tv.setText("#" + times.size());

		TextView tv1 = (TextView) v.findViewById(R.id.textView2);
		tv1.setText(formatMillis((int) diff));

		TextView tv2 = (TextView) v.findViewById(R.id.textView3);
		// From the second lap on, shows the gap to the previous one; 12000 after 5300 shows
		// (+00:06.700).
		if (times.size() > 1) {
			// difference to the previous time
			long lastTime = times.get(times.size() - 2);
			long diff2 = diff - lastTime;
			tv2.setText("(+" + formatMillis((int) diff2) + ")");
		} else {
			tv2.setText("");
		}

		// change bg
		if (times.size() % 2 == 0) {
			v.setBackgroundColor(Color.HSVToColor(new float[] { hsv[0],
					hsv[1], 0.2f }));
		} else {
			v.setBackgroundColor(Color.HSVToColor(new float[] { hsv[0],
					hsv[1], 0.3f }));
		}
	}

	/**
	 * The clock is read inside the UI runnable, so the value reflects when it runs; the refresh
	 * thread calls this.
	 */
	public void updateGUI() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// update textview for stopwatch
				TextView tv = (TextView) findViewById(R.id.textView1);
				long diff = new Date().getTime() - stopwatchStart;
				tv.setText(formatMillis((int) diff));
				tv.setTextColor(Color.HSVToColor(new float[] { hsv[0], hsv[1],
						1 }));
			}
		});

	}

	/**
	 * Shows a fixed elapsed value; used for zero on reset and for the final stop time.
	 */
	public void updateGUI(final long diff) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// update textview for stopwatch
				TextView tv = (TextView) findViewById(R.id.textView1);
				tv.setText(formatMillis((int) diff));
				tv.setTextColor(Color.HSVToColor(new float[] { hsv[0], hsv[1],
						1 }));
			}
		});
	}

	/**
	 * Applies the current hue again to the display text and to every lap row, keeping the same
	 * even/odd shading as addNewTime.
	 */
	public void updateColors() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// update textview for stopwatch
				TextView tv = (TextView) findViewById(R.id.textView1);
				tv.setTextColor(Color.HSVToColor(new float[] { hsv[0], hsv[1],
						1 }));

				// update times
				LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout2);
				for (int i = 0; i < ll.getChildCount(); i++) {
					View v = ll.getChildAt(i);
					if ((i + 1) % 2 == 0) {
						v.setBackgroundColor(Color.HSVToColor(new float[] {
								hsv[0], hsv[1], 0.2f }));
					} else {
						v.setBackgroundColor(Color.HSVToColor(new float[] {
								hsv[0], hsv[1], 0.3f }));
					}
				}
			}
		});
	}

	public void updateButtons() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Button b1 = (Button) findViewById(R.id.button1);
				Button b2 = (Button) findViewById(R.id.button2);
				// Stopped with nothing recorded shows start with finish disabled; stopped after a
				// run shows start and reset; running shows stop with finish enabled.
				if (!running) {
					b1.setText(getString(R.string.start));
					if (reset) {
						b2.setEnabled(false);
						b2.setText(getString(R.string.finish));
					} else {
						b2.setEnabled(true);
						b2.setText(getString(R.string.reset));
					}
				} else {
					b1.setText(getString(R.string.stop));
					b2.setEnabled(true);
					b2.setText(getString(R.string.finish));
				}
			}
		});
	}

	/**
	 * Splits milliseconds into hours, minutes, seconds and ms, and shows hours only when nonzero:
	 * 3723456 gives 01:02:03.456, and 65432 gives 01:05.432.
	 */
	public String formatMillis(int millis) {
		int hours = millis / (60 * 60 * 1000);
		int remainingAfterHours = millis - (hours * 60 * 60 * 1000);
		int minutes = remainingAfterHours / (60 * 1000);
		int remainingAfterMinutes = remainingAfterHours - (minutes * 60 * 1000);
		int seconds = remainingAfterMinutes / (1000);
		int remainingAfterSeconds = remainingAfterMinutes % (1000);
		String s = "";
		if (hours > 0) {
			s += twoDigitNumber(hours) + ":";
		}
		s += twoDigitNumber(minutes) + ":";
		s += twoDigitNumber(seconds) + ".";
		s += threeDigitNumber(remainingAfterSeconds);

		return s;
	}

	/**
	 * Zero-pads to two digits; larger values print all their digits.
	 */
	private String twoDigitNumber(int o) {
		String result = "";
		if (o < 10) {
			result = "0" + o;
		} else {
			result = "" + o;
		}
		return result;
	}

	/**
	 * Zero-pads to three digits: 7 gives 007, and 45 gives 045.
	 */
	private String threeDigitNumber(int o) {
		String result = "";
		if (o < 10) {
			result = "00" + o;
		} else if (o < 100) {
			result = "0" + o;
		} else {
			result = "" + o;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAd();
	}

	/** updates the ad view */
	private void loadAd() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutAd);
		// The old banner is cleared before a new one is requested.
		ll.removeAllViews();
		myAdView.createAdView(R.id.linearLayoutAd);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.set_colors:
			gotoOptions(null);
			return true;
		case R.id.remove_ads:
			removeAds(null);
			return true;
		case R.id.simple_timer:
			simpleTimer(null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void gotoOptions(View view) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutOverlay);
		ll.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.options,
				(ViewGroup) findViewById(R.layout.main));
		ll.addView(v);

		// init seekbar
		SeekBar sb = (SeekBar) v.findViewById(R.id.seekBar1);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Slider progress is used directly as the hue in degrees; colours update live, but
				// only submitOptions saves them.
				hsv[0] = progress;
				updateColors();
			}
		});
		// Sets the slider to the current hue; this may fire the listener, which applies the same
		// hue again.
		sb.setProgress((int) hsv[0]);

	}

	public void submitOptions(View view) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutOverlay);
		ll.removeAllViews();

		updateColors();
		// Saves the hue so that onCreate restores it on the next launch.
		DBDictionary.put("hue", hsv[0]);

	}

	public void removeAds(View view) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=rennetec.simple.stopwatchpro"));
		startActivity(goToMarket);
	}

	public void simpleTimer(View view) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=rennetec.simple.timer"));
		startActivity(goToMarket);
		
	}

}
