/*
 * Static helpers for ARGB pixel arrays: getPixels copies a bitmap into a row-major int array, and
 * setAlpha overwrites every entry's alpha byte.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapUtils {
	public static void setAlpha(int alpha, int[] pixels) {
		int len = pixels.length;
		for (int i = 0; i < len; i++) {
			// Masking first drops the old alpha, so the OR leaves only the new one.
			pixels[i] &= 0xffffff;
			pixels[i] |= (alpha << 24);
		}
	}

	public static int[] getPixels(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pix = new int[w * h];
		image.getPixels(pix, 0, w, 0, 0, w, h);
		return pix;
	}
}
