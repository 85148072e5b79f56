package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Load and save your game's state with this base class.<br>
 * <br>
 * Here's an example:
 * <pre>
 * public class SimpleSaveState extends PersistentState {
 *  	private int value;
 *  	private String a;
 *
 *  	public SimpleSaveState() {
 *  	}
 *  
 *  	public void initState() {
 *  		value = 0;
 *  		a = "a";
 *  	}
 *  
 *  	public void readState(DataInputStream stream) throws IOException {
 *  		value = stream.readInt();
 *  		a = stream.readUTF();
 *  	}
 *  
 *  	public void writeState(DataOutputStream stream) throws IOException {
 *  		stream.writeInt(value);
 *  		stream.writeUTF(a);
 *  	}
 * }
 * </pre>
 */
public abstract class PersistentState {
	/**
	 * Static, so every instance shares one name. StateDatabaseHelper reads it when it is built, so
	 * it must be set before openDatabase runs.
	 */
	protected static String dbName;

	/**
	 * Starts at 1. save replaces it with the id of the row it just inserted, and load reads only
	 * that row.
	 */
	protected long rowId = 1;

	private StateDatabaseHelper dbHelper;

	/**
	 * Sets the database name. Names longer than 32 characters keep only
	 * their last 32 characters.
	 */
	protected final void setDbName(String name) {
		int length = name.length();
		if (length > 32) {
			// Keeps the tail. A 40-character name keeps characters 8 through 39.
			dbName = name.substring(length - 32);
		} else {
			dbName = name;
		}
	}

	/**
	 * Constructor. Should be used only by subclasses.
	 */
	public PersistentState() {
		// The name must be set before openDatabase, because the helper constructor reads dbName.
		// initState runs inside this constructor, before subclass field initializers, which then
		// overwrite what it set.
		setDbName("a.db");
		openDatabase();
	}

	/**
	 * Creates the database helper and initializes the state.
	 * The constructor calls this method.
	 */
	public final void openDatabase() {
		dbHelper = new StateDatabaseHelper();
		initState();
	}

	/**
	 * Stores your application's state using the implement method
	 *
	 * <code>writeState</code> which takes a
	 * <code>java.io.DataOutputStream</code> as an argument. Look at
	 * <code>java.io.DataOutputStream</code> for available options.
	 *
	 * @see #writeState
	 */
	public final void save() {

		DataOutputStream out = null;
		SQLiteDatabase database = null;

		try {
			database = dbHelper.getWritableDatabase();
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			out = new DataOutputStream(blob);
			writeState(out);
			byte[] byteArray = blob.toByteArray();

			ContentValues values = new ContentValues();
			values.put("data", byteArray);
			// there should be only one record
			database.delete("mobilesdk_table", null, null);
			rowId = database.insertOrThrow("mobilesdk_table", null, values);

		} catch (Exception e) {
			// Any failure, including one thrown by writeState, is rethrown as StateException
			// carrying only the message.
			throw new StateException(e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				throw new StateException(e.getMessage());
			}
			try {
				if (database != null) {
					database.close();
				}
			} catch (Exception e) {
				throw new StateException(e.getMessage());
			}
		}
	}

	/**
	 * Loads your application's state using your implementation of
	 *
	 * <code>readState</code> which takes a
	 * <code>java.io.DataInputStream</code> as an argument. Look at
	 * <code>java.io.DataInputStream</code> for available options.
	 *
	 * @see #readState
	 */
	public final void load() {

		DataInputStream in = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;

		try {
			database = dbHelper.getReadableDatabase();
			// rowId is a long, so concatenating it yields a plain integer literal.
			cursor = database
					.rawQuery("SELECT data FROM mobilesdk_table WHERE ROWID = "
							+ rowId, null);
			int columnIndex = cursor.getColumnIndex("data");
			// On an empty result the cursor stays unpositioned. getBlob then throws
			// CursorIndexOutOfBoundsException, which is treated below as no saved state.
			cursor.moveToFirst();
			byte[] byteArray = cursor.getBlob(columnIndex);

			ByteArrayInputStream blob = new ByteArrayInputStream(byteArray);
			in = new DataInputStream(blob);
			readState(in);

		} catch (CursorIndexOutOfBoundsException e) {
			// No stored row, so fall back to the initial state instead of failing.
			initState();

		} catch (Exception e) {
			throw new StateException(e.getMessage());

		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				throw new StateException(e.getMessage());
			}
			if (cursor != null) {
				cursor.close();
			}
			try {
				if (database != null) {
					database.close();
				}
			} catch (Exception e) {
				throw new StateException(e.getMessage());
			}
		}
	}

	/**
	 * Override this and store your state's data into the provided
	 * <code>java.io.DataOutputStream</code>. Look at
	 * <code>java.io.DataOutputStream</code> for available methods that the
	 * <code>java.io.DataOutputStream</code> offers.
	 *
	 * @param out
	 *            A <code>java.io.DataOutputStream</code> that you can write
	 *            your state's variables to.
	 * @throws IOException
	 */
	public abstract void writeState(DataOutputStream out) throws IOException;

	/**
	 * Override this and read your state's variables from the provided
	 * <code>java.io.DataInputStream</code>. This method is called by load().
	 * Look at
	 * <code>java.io.DataInputStream</code> for methods that the
	 * <code>java.io.DataInputStream</code> offers for reading your state from
	 * the stream. Keep in mind that data read from the stream must be read in
	 * the same format as in writeState(DataOutputStream out)
	 *
	 * @param in
	 *            A <code>java.io.DataInputStream</code> that you can read your
	 *            state's variables from.
	 * @throws IOException
	 */
	public abstract void readState(DataInputStream in) throws IOException;

	/**
	 * Override this and initialize your state's instance variables. Called
	 * when the database is opened and when load() finds no stored data
	 * about your state.
	 */
	public abstract void initState();
}
