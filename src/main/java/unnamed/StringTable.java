/*
 * Static table of lines read from a text asset; load replaces it, and getString indexes it by
 * zero-based line.
 */
package unnamed;

public class StringTable {

	private static String[] strings;
	private static StringTable instance;

	private StringTable() {
	}

	public static String getString(int which) {
		return strings[which];
	}

	public static void load(String name) {
		if (instance == null) {
			instance = new StringTable();
		}
		strings = IoUtils.readLinesFromAsset(name);
	}
}
