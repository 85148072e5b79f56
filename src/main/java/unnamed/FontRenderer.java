package unnamed;

import android.graphics.Canvas;

/**
 * Provides the basic parameters used by every font renderer instance.
 */
public abstract class FontRenderer {

    /**
     * Bit values meant to be combined. These fields are static but not final, so they can be
     * reassigned.
     */
    public static byte ALIGN_LEFT   = 1;
    public static byte ALIGN_RIGHT  = 2;
    public static byte ALIGN_TOP    = 4;
    public static byte ALIGN_BOTTOM = 8;

    protected int alignment;

    protected int spacing;

    protected int offset;

    /** Cached glyph height */
    protected short height;

    /** Cached maximum glyph width */
    protected short width;

    protected FontRenderer() {
        // Alignment 1 equals ALIGN_LEFT. Spacing defaults to one.
        this.alignment = 1;
        this.spacing = 1;
        this.offset = 0;
    }

    /**
     * Measures <tt>length</tt> characters of the string, starting at <tt>start</tt>.
     *
     * @param string The string to measure.
     * @param start The starting character.
     * @param length The desired length.
     *
     * @return The computed value.
     */
    public abstract int measure(String string, int start, int length);

    /**
     * Measures <tt>length</tt> characters of the array, starting at <tt>start</tt>.
     *
     * @param string The array of characters to measure.
     * @param start The starting character.
     * @param length The desired length.
     *
     * @return The computed value.
     */
    public abstract int measure(char[] string, int start, int length);

    /**
     * Measures the whole string.
     *
     * @param string The string to measure.
     *
     * @return The computed value.
     */
    public int measure(String string) {
        // string must be non-null. It is measured in full from index 0.
        return this.measure(string, 0, string.length());
    }

    /**
     * Returns the glyph height.
     *
     * @return The glyph height.
     */
    public short getHeight() {
        return this.height;
    }

    /**
     * Specifies the alignment to use when rendering text.
     *
     * @param alignment The alignment to use.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Specifies dimensions.
     *
     * @param h The glyph height.
     * @param w The maximum glyph width.
     */
    protected void setSize(int h, int w) {
        // The short casts truncate values above 32767.
        this.height = (short) h;
        this.width = (short) w;
    }

    /**
     * Draws the given string using the given canvas, at the given position.
     *
     * @param canvas The canvas to draw the string into.
     * @param string The string to draw.
     * @param x The x position.
     * @param y The y position.
     * @param anchor The anchor point for the text.
     */
    public abstract void draw(Canvas canvas, String string, int x, int y, int anchor);

    /**
     * Set the spacing.
     *
     * @param spacing The new spacing.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
