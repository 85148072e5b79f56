/*
 * Holds one string and draws it over the current frame. It first covers the view with a
 * half-transparent black veil, then wraps the text to the view width and draws it line by line.
 * setText swaps the string for later draws without rebuilding the font.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

public class TextOverlay {
    /**
     * Serif at 24 px in opaque white.
     */
    private FontRenderer textFont = TextMetricsFactory.createTextMetrics(Typeface.SERIF, 24, Color.WHITE);
    private String text;

    public TextOverlay(String text) {
        this.text = text;
    }

    public void drawOverlay(Canvas target, View view) {
        Paint pt = new Paint();
        // Alpha 128 lets about half of the frame below show through.
        pt.setColor(Color.argb(128, 0, 0, 0));
        target.drawRect(new Rect(0, 0, view.getWidth(), view.getHeight()), pt);
        String[] lines = TextWrapper.wrapText(this.text, this.textFont, view.getWidth());
        for (int i = 0; i < lines.length; i++) {
            // Lines stack downward from the top edge, one font height apart, with x at the view's
            // center.
            this.textFont.draw(target, lines[i], view.getWidth() / 2, this.textFont.getHeight() * i, 17);
        }
    }

    public void setText(String text) {
        this.text = text;
    }
}
