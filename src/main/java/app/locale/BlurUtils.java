package app.locale;

import android.graphics.Bitmap;

/**
 * Blur of a whole bitmap: three box-blur passes each way, close to a Gaussian blur.
 */
public class BlurUtils {

	/**
	 * Returns a mutable blurred bitmap. With reuse, a mutable source is blurred in place; otherwise a
	 * copy is blurred and the source is left as it was.
	 */
	public static Bitmap blur(Bitmap source, int radius, boolean reuse) {
		// setPixels needs a mutable bitmap, so an immutable source is always copied as ARGB_8888.
		Bitmap bitmap = reuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 blurs nothing but still returns the mutable bitmap.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// each pass is one box of radius/3, so the three passes spread about as far as the radius
		int box = Math.max(1, radius / 3);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, w, h, box, true);
			// The horizontal pass writes buffer and the vertical pass writes back, so after each
			// pair the result is in pixels again.
			boxBlur(buffer, pixels, w, h, box, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// Averages each channel over a window of 2r+1 pixels along rows or columns, edges clamped.
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		// A step of w walks down a column; a step of 1 walks along a row.
		int step = horizontal ? 1 : w;
		int window = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			// Sums of the window centred on the first pixel; clamping counts the edge pixel again
			// for positions outside the line.
			int a = 0, red = 0, green = 0, blue = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[start + clamp(i, length) * step];
				// Unsigned shift keeps alpha in 0..255 instead of sign-extending.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = ((a / window) << 24) | ((red / window) << 16)
						| ((green / window) << 8) | (blue / window);
				// Slides the window one pixel: adds the one entering at i+r+1, drops the one
				// leaving at i-r. With r=1 at i=0, window -1..1 becomes 0..2.
				int add = in[start + clamp(i + r + 1, length) * step];
				int sub = in[start + clamp(i - r, length) * step];
				a += (add >>> 24) - (sub >>> 24);
				red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				green += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				blue += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
