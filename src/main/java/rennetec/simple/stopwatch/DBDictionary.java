/*
 * Stores string key/value pairs in the "dictionary" SQLite table, reached through the helper held
 * by the activity's static instance, so that instance must be set before any call. Typed getters
 * read the stored string and parse it, and return the caller's fail-safe value when the key is
 * absent or the text doesn't parse. Typed put overloads turn the value into its string form and
 * pass it to the string put, which updates an existing row or inserts a new one.
 */
package rennetec.simple.stopwatch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBDictionary {

	public static String getString(final String KEY) {
		return getString(KEY, null);
	}

	/**
	 * Only the first matching row is read; with no row the fail-safe comes back, which is null for
	 * the one-argument overload.
	 */
	public static String getString(final String KEY, final String FAIL_SAFE) {
		String result = FAIL_SAFE;
		SQLiteDatabase db = MicroStopwatchActivity.instance.dbHelper
				.getWritableDatabase();
		Cursor c = db.query("dictionary", new String[] { "value" }, "key = ?",
				new String[] { KEY }, null, null, null);
		if (c.moveToFirst()) {
			result = c.getString(0);
		}
		c.close();
		return result;
	}

	public static boolean getBoolean(final String KEY, final boolean FAIL_SAFE) {
		boolean result = FAIL_SAFE;
		try {
			// parse string
			String s = getString(KEY);
			if (s != null) {
				result = Boolean.parseBoolean(s);
			}
		} catch (Exception ex) {
			// exception may occur
		}
		return result;
	}

	public static float getFloat(final String KEY, final float FAIL_SAFE) {
		float result = FAIL_SAFE;
		try {
			// parse string
			String s = getString(KEY);
			// A missing key passes null to parseFloat, which throws, and the catch leaves the
			// fail-safe in place; for example getFloat("hue", 180f) returns 180 before any hue has
			// been saved.
			result = Float.parseFloat(s);
		} catch (Exception ex) {
			// exception may occur
		}
		return result;
	}

	public static int getInt(final String KEY, final int FAIL_SAFE) {
		int result = FAIL_SAFE;
		try {
			// parse string
			String s = getString(KEY);
			result = Integer.parseInt(s);
		} catch (Exception ex) {
			// exception may occur
		}
		return result;
	}

	public static long getLong(final String KEY, final long FAIL_SAFE) {
		long result = FAIL_SAFE;
		try {
			// parse string
			String s = getString(KEY);
			result = Long.parseLong(s);
		} catch (Exception ex) {
			// exception may occur
		}
		return result;
	}

	public static void put(final String KEY, final String VALUE) {
		SQLiteDatabase db = MicroStopwatchActivity.instance.dbHelper
				.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("value", VALUE);
		// The row is checked for first because key is the table's primary key, so a second insert
		// of the same key would be rejected instead of replacing the value.
		if (getString(KEY) != null) {
			db.update("dictionary", cv, "key = ?", new String[] { KEY });
		} else {
			cv.put("key", KEY);
			db.insert("dictionary", "NULL", cv);
		}
	}

	public static void put(final String KEY, final boolean VALUE) {
		put(KEY, Boolean.toString(VALUE));
	}

	public static void put(final String KEY, final float VALUE) {
		put(KEY, Float.toString(VALUE));
	}

	public static void put(final String KEY, final int VALUE) {
		put(KEY, Integer.toString(VALUE));
	}

	public static void put(final String KEY, final long VALUE) {
		put(KEY, Long.toString(VALUE));
	}
}
