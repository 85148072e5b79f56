package unnamed;

import java.util.Vector;

public class TextWrapper {
	/**
	 * Wraps text over multiple lines.<p>
	 * 
	 *       Lines are broken at spaces and newlines. A word that does not fit
	 *       may be broken at a soft hyphen (U+00AD, rendered as '-'), a
	 *       zero-width space (U+200B) or U+0082; these characters are not
	 *       copied into the output. A word wider than the line that has no
	 *       such break point is split.<p>
	 * 
	 * @param text
	 *            The text to wrap
	 * @param font
	 *            The font metrics to use when calculating wrap
	 * @param maxWidth
	 *            The maximum width of a display line.
	 */
	public static final String[] wrapText(String text, FontRenderer font, int maxWidth) {
		// Holds each finished line as a char array.
		Vector vector = new Vector(10);
		int len = text.length();
		// Empty text gives one empty line.
		if (len == 0) {
			vector.addElement(text.toCharArray());
		} else {
			StringBuffer b = new StringBuffer();
			int lastSpaceIdx = 0;
			int lengthBeforeSpace = 0;
			int currentLineStartIdx = 0;
			char[] curLine = null;
			char c = 0;
			for (int i = 0; i < len; ++i) {
				boolean addCharacter = true;
				boolean lineOver = false;
				c = text.charAt(i);
				if ((c == '\n' || c == '\u0082' || c == '\u200B' || c == '\u00AD')) {
					addCharacter = false;
				}
				if (addCharacter) {
					b.append(c);
				}
				// A word ends at a space, a newline or the last character. The trailing space is
				// not measured.
				if (c == ' ' || i == len - 1 || c == '\n') {
					curLine = new char[b.length() - (c == ' ' ? 1 : 0)];
					if (curLine.length != 0) {
						b.getChars(0, curLine.length, curLine, 0);
					}
					if (font.measure(curLine, 0, curLine.length) > maxWidth) {
						// There is no earlier word boundary on this line, so look back for a break
						// character or split the word.
						if (lastSpaceIdx == 0) {
							int stepped = 0;
							boolean foundLineBreak = false;
							for (int back = 0; back < i - currentLineStartIdx - lastSpaceIdx; ++back) {
								if ((text.charAt(i - back) == '\u0082'
										|| text.charAt(i - back) == '\u200B' || text
										.charAt(i - back) == '\u00AD')) {
									if (text.charAt(i - back) == '\u00AD') {
										char[] hyphen = new char[] { '-' };
										// The soft hyphen is used only if the added '-' still
										// fits.
										if (font.measure(hyphen, 0, hyphen.length) <= maxWidth
												- font.measure(
														curLine,
														0,
														b.length() - stepped)) {
											b.delete(b.length() - stepped, b.length());
											b.append('-');
											i -= back;
											foundLineBreak = true;
											break;
										}
										continue;
									} else {
										if (font.measure(curLine, 0, b.length() - stepped) <= maxWidth) {
											b.delete(b.length() - stepped, b.length());
											i -= back;
											foundLineBreak = true;
											break;
										}
										continue;
									}
								}
								stepped++;
							}
							if (!foundLineBreak) {
								for (int j = lastSpaceIdx; j < b.length() - lengthBeforeSpace - 1; j++) {
									if (font.measure(curLine, 0, j) > maxWidth) {
										b.delete(j - 1, i - currentLineStartIdx + 1);
										i = currentLineStartIdx + (j - 1) - 1;
									}
								}
							}
						} else {
							// Drops the last word and resumes just after the preceding space.
							b.delete(lengthBeforeSpace, b.length());
							i = lastSpaceIdx;
						}
						lineOver = true;
					} else if (i != len - 1 && c != '\n') {
						// Records the space's index and the buffer length before it as the
						// fallback break.
						lastSpaceIdx = i;
						lengthBeforeSpace = b.length() - 1;
					} else {
						lineOver = true;
					}
				}

				if (lineOver) {
					curLine = new char[b.length()];
					if (curLine.length != 0) {
						b.getChars(0, curLine.length, curLine, 0);
					}
					b = new StringBuffer();
					vector.addElement(curLine);
					lastSpaceIdx = 0;
					// The next line starts after the character that ended this one, so a final
					// newline adds no empty line.
					currentLineStartIdx = i + 1;
					lengthBeforeSpace = 0;
				}
			}
		}

		String[] returnVal = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			returnVal[i] = new String((char[]) vector.elementAt(i));
		}
		return returnVal;
	}
}
