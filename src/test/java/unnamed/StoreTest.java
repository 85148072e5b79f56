/*
 * Checks how the settings load from the activity's a.db SQLite database. With the database
 * deleted, load sets changed fields back to their initial values. A record in mobilesdk_table
 * whose data is a single byte makes load throw StateException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

/** Loading the saved settings from the SQLite store. */
public class StoreTest extends GameHost {

	@Test
	public void anEmptyStoreLoadsTheInitialStateAndAShortRecordFails() {
		start();
		activity.deleteDatabase("a.db");
		game.settings.layout = 2;
		game.settings.showLanguagePanel = false;
		game.settings.load();
		assertEquals(0, game.settings.layout);
		assertTrue(game.settings.showLanguagePanel);
		SQLiteDatabase database = activity.openOrCreateDatabase("a.db", Context.MODE_PRIVATE, null);
		ContentValues values = new ContentValues();
		values.put("data", new byte[] { 1 });
		database.insert("mobilesdk_table", null, values);
		database.close();
		assertThrows(StateException.class, () -> game.settings.load());
	}
}
