/*
 * Reads text assets through the activity's asset manager. openAsset drops one leading slash from
 * the name; readLinesFromAsset passes that stream to readLines, which decodes UTF-8 and splits it
 * into lines. The colon helpers split a "key: value" line into trimmed parts and return null when
 * the line has no colon.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class IoUtils {

	public static final DataInputStream openAsset(String name) {
		InputStream is = null;
		try {
			if (name.charAt(0) == '/') {
				name = name.substring(1);
			}
			is = GameActivity.getInstance().getAssets().open(name);
		} catch (IOException e) {
			System.out.print("IOUtil - file not found");
		}
		return new DataInputStream(is);
	}

	public static String[] readLines(InputStream is) {
		Vector buff = null;
		InputStreamReader in = null;
		String[] toReturn = null;
		int i = 0;
		try {
			in = new InputStreamReader(is, "UTF-8");
			StringBuffer line = null;
			buff = new Vector();
			line = new StringBuffer();
			i = in.read();
			// Reads one char at a time and splits only on '\n', so a '\r' before it stays at the
			// end of the line.
			while (i != -1) {
				char c = (char) i;
				try {
					if (c == '\n') {
						buff.addElement(line.toString());
						line = new StringBuffer();
					} else {
						line.append(c);
					}
					i = in.read();
				} catch (EOFException e) {
					break;
				}
			}
			// Keeps a final line that has no newline after it; text ending in '\n' adds no empty
			// last line.
			if (line.length() > 0) {
				buff.addElement(line.toString());
			}
			// Empty input gives a zero-length array, not null.
			toReturn = new String[buff.size()];
			buff.copyInto(toReturn);
		} catch (Exception e) {
			// returns null when the stream cannot be read
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// eat it!
				}
			}
		}
		return toReturn;
	}

	public static String[] readLinesFromAsset(String name) {
		String[] toReturn = null;
		DataInputStream dis = null;
		try {
			if (name.charAt(0) == '/') {
				name = name.substring(1);
			}
			dis = openAsset(name);
			toReturn = readLines(dis);
		} catch (Exception e) {
			// returns null on failure
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
					// eat it
				}
			}
		}
		return toReturn;
	}

	public static final String getValueAfterColon(String source) {
		if (source.indexOf(":") >= 0) {
			// indexOf finds the first colon, so "a: b:c" gives "b:c" here and "a" from
			// getKeyBeforeColon.
			return source.substring(source.indexOf(":") + 1, source.length())
					.trim();
		} else {
			return null;
		}
	}

	public static final String getKeyBeforeColon(String source) {
		if (source.indexOf(":") >= 0) {
			return source.substring(0, source.indexOf(":")).trim();
		} else {
			return null;
		}
	}
}
