/*
 * Creates the single dictionary table, with key as primary key and a non-null value, when the
 * database is first made and again on any version upgrade; errors from execSQL, such as the table
 * already existing, are ignored.
 */
package rennetec.simple.stopwatch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {

	public MyDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			String createDictionary = "CREATE TABLE dictionary (key VARCHAR(50) PRIMARY KEY, value VARCHAR(1024) NOT NULL);";
			db.execSQL(createDictionary);
		} catch (Exception e) {

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			String createDictionary = "CREATE TABLE dictionary (key VARCHAR(50) PRIMARY KEY, value VARCHAR(1024) NOT NULL);";
			db.execSQL(createDictionary);
		} catch (Exception e) {

		}
	}
}
