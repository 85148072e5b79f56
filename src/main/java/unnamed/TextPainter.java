/*
 * FontRenderer backed by one anti-aliased Paint. The constructor fixes the typeface, size and
 * color and records the ascent as the line height. Both measure overloads sum per-character widths
 * from Paint.getTextWidths. draw either splits the text at newlines and draws each line at
 * advancing baselines, or draws a single line aligned by flag bits.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextPainter extends FontRenderer {
    private Paint paint = new Paint();

    protected TextPainter(Typeface typeface, int size, int color) {
        this.paint.setTypeface(typeface);
        this.paint.setTextSize(size);
        this.paint.setColor(color);
        this.paint.setAntiAlias(true);
        setAlignment(0);
        setSpacing(1);
        // ascent is negative above the baseline, so negating it gives a positive height in pixels.
        setSize(size, (int) (-this.paint.ascent()));
    }

    @Override
    public int measure(String text, int startIdx, int length) {
        float[] widths = new float[text.length()];
        int width = 0;
        // The substring only checks the bounds, and throws when they fall outside the text. Widths
        // come from the whole string and only the segment's entries are summed. Each step
        // truncates to int, so 5.6 and 5.6 give 5, then 10.
        String segment = text.substring(startIdx, startIdx + length);
        this.paint.getTextWidths(text, widths);
        for (int i = 0; i < segment.length(); i++) {
            width = (int) (width + widths[startIdx + i]);
        }
        return width;
    }

    @Override
    public int measure(char[] text, int startIdx, int length) {
        float[] widths = new float[text.length];
        int width = 0;
        // Only length entries are filled. The rest stay 0, so summing the whole array adds just
        // the measured run.
        this.paint.getTextWidths(text, startIdx, length, widths);
        for (int i = 0; i < text.length; i++) {
            width = (int) (width + widths[i]);
        }
        return width;
    }

    @Override
    public void draw(Canvas target, String text, int x, int y, int alignment) {
        int ridx = 0;
        // Splits only when a newline appears after index 0. This path ignores the alignment flags
        // and the ascent shift, and treats y as the first line's baseline.
        if (text.indexOf('\n') > 0) {
            int dx = text.length();
            int idx = 0;
            while (ridx != dx) {
                ridx = text.indexOf('\n', idx);
                if (-1 == ridx) {
                    ridx = dx;
                }
                String line = text.substring(idx, ridx);
                target.drawText(line, x, y, this.paint);
                y += this.spacing + this.height;
                idx = ridx + 1;
            }
            return;
        }
        Paint.Align ali = Paint.Align.LEFT;
        // Bit 1 centers and bit 8 right-aligns, with bit 1 winning. For example, 17 has bit 1 set,
        // so it centers.
        if ((alignment & 1) != 0) {
            ali = Paint.Align.CENTER;
        } else if ((alignment & 8) != 0) {
            ali = Paint.Align.RIGHT;
        }
        this.paint.setTextAlign(ali);
        // y is taken as the top of the text. Subtracting the negative ascent moves the baseline
        // down by the ascent.
        target.drawText(text, x, y - ((int) this.paint.ascent()), this.paint);
    }
}
