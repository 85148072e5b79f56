/*
 * Checks TextWrapper.wrapText and the IoUtils line and colon helpers on plain inputs. MONO
 * measures ten pixels a character, so a width of 100 holds ten characters.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Wrapping text to a width, and reading lines and key: value pairs. */
public class TextTest {
	/** Ten pixels a character. */
	static final FontRenderer MONO = new FontRenderer() {
		public int measure(String string, int start, int length) {
			return length * 10;
		}

		public int measure(char[] string, int start, int length) {
			return length * 10;
		}

		public void draw(Canvas canvas, String string, int x, int y, int anchor) {
		}
	};

	@Test
	public void wrapsAtSpacesAtASoftHyphenAndInsideAnOverLongWord() {
		// "aaaa bbbb" fits at 90 pixels, while adding " cccc" would make 140. The soft hyphen
		// breaks a twelve-letter word and shows a hyphen, and fifteen letters with no break point
		// split after ten.
		assertArrayEquals(new String[] { "aaaa bbbb", "cccc" }, TextWrapper.wrapText("aaaa bbbb cccc", MONO, 100));
		assertArrayEquals(new String[] { "aaaaaa-", "bbbbbb" }, TextWrapper.wrapText("aaaaaa\u00ADbbbbbb", MONO, 100));
		assertArrayEquals(new String[] { "aaaaaaaaaa", "aaaaa" }, TextWrapper.wrapText("aaaaaaaaaaaaaaa", MONO, 100));
	}

	@Test
	public void readsLinesAndKeyValuePairs() {
		byte[] text = "version: 1.0\ncopyright: a:b\n\nlast é".getBytes(StandardCharsets.UTF_8);
		String[] lines = IoUtils.readLines(new ByteArrayInputStream(text));
		assertArrayEquals(new String[] { "version: 1.0", "copyright: a:b", "", "last é" }, lines);
		// Empty lines are kept, but a trailing newline adds no empty last line. The value after
		// the first colon drops the space after it, and without a colon the value is null.
		assertArrayEquals(new String[] { "", "a" }, IoUtils.readLines(new ByteArrayInputStream("\na\n".getBytes())));
		assertEquals("version", IoUtils.getKeyBeforeColon(lines[0]));
		assertEquals("a:b", IoUtils.getValueAfterColon(lines[1]));
		assertNull(IoUtils.getValueAfterColon("no colon"));
	}
}
