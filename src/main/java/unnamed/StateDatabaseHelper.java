/*
 * SQLite helper for the database named by PersistentState.dbName at schema version 1, holding one
 * blob table. dbName is read at construction, so it must be set first. An upgrade drops and
 * recreates the table, discarding saved data.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Simple database helper class.
 */
class StateDatabaseHelper extends SQLiteOpenHelper {

    StateDatabaseHelper() {
        super(GameActivity.getInstance(), PersistentState.dbName, null, 1);
    }

    public void onCreate(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE mobilesdk_table (data BLOB);");
    }

    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS mobilesdk_table");
        this.onCreate(database);
    }

}
