/*
 * Builds FontRenderer instances as TextPainter objects; the default is the system typeface at size
 * 16 in black.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;

public final class TextMetricsFactory {
	public static final FontRenderer defaultTextMetrics() {
		return createTextMetrics(Typeface.DEFAULT, 16, Color.BLACK);
	}

	public static final FontRenderer createTextMetrics(Typeface face,
			int fontSize, int color) {
		// Each call returns a new object; nothing is cached.
		return new TextPainter(face, fontSize, color);
	}
}
