/*
 * Tests for the static DBDictionary store: typed puts read back as the same type, a second put to
 * a key replaces its value, and a missing key gives null or the default passed in. A stored value
 * that does not parse as the requested number type also gives that default.
 */
package rennetec.simple.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBDictionaryTest {

	/**
	 * Launching the activity opens the store that the static DBDictionary calls below work on.
	 */
	@Before
	public void launchOpensTheStore() {
		MicroStopwatchActivityTest.launch();
	}

	@Test
	public void typedPutsAreReadBackAndASecondPutUpdates() {
		DBDictionary.put("flag", true);
		DBDictionary.put("hue", 42.5f);
		DBDictionary.put("laps", 3);
		// This value is above the int range, so it checks that longs are kept without truncation.
		DBDictionary.put("start", 12345678901L);
		assertTrue(DBDictionary.getBoolean("flag", false));
		assertEquals(42.5f, DBDictionary.getFloat("hue", 0f), 0f);
		assertEquals(3, DBDictionary.getInt("laps", 0));
		assertEquals(12345678901L, DBDictionary.getLong("start", 0L));

		DBDictionary.put("laps", 4);
		assertEquals(4, DBDictionary.getInt("laps", 0));
	}

	@Test
	public void missingKeyOrUnparsableValueGivesFailSafe() {
		assertNull(DBDictionary.getString("missing"));
		assertEquals("none", DBDictionary.getString("missing", "none"));
		assertTrue(DBDictionary.getBoolean("missing", true));
		assertEquals(180f, DBDictionary.getFloat("missing", 180f), 0f);

		DBDictionary.put("word", "many");
		// "many" is not a number, so the int, long and float getters return the given fallback
		// rather than throwing.
		assertEquals(7, DBDictionary.getInt("word", 7));
		assertEquals(7L, DBDictionary.getLong("word", 7L));
		assertEquals(180f, DBDictionary.getFloat("word", 180f), 0f);
	}
}
