/*
 * Static bitmap helpers with no shared state. One loads an image from a content uri and undoes its
 * EXIF rotation. One scales a bitmap to cover a target size and crops the overflow. One centers an
 * image over a blurred backdrop.
 */
package app.locale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils{
	
	// Loads the image behind the uri and rotates it according to its EXIF orientation.
	public static Bitmap loadOrientedBitmap(Context ctx, String imagePath, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the file's size into options.outWidth and outHeight, and those later set
		// the region passed to createBitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		DebugLog.log("SCLAING ", ">>>"+uri);
		Bitmap bitmap = null;
		try {
			
			bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(),uri);
			InputStream is = ctx.getContentResolver().openInputStream(uri);
			int ori = ExifInterface.ORIENTATION_NORMAL;
			ExifInterface exif ;
			// From API 24 the EXIF data is read from the uri stream, before that from imagePath,
			// so both arguments must name the same image.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

				exif = new ExifInterface(is);

			}else{

				exif = new ExifInterface(imagePath);
			}
			is.close();

			String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			if (orientString != null) {
				ori = Integer.parseInt(orientString);
			}
			int rotationAngle = 0;
			// Only the three pure rotations map to an angle; mirrored orientations or a missing
			// tag leave the angle at 0.
			if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
				rotationAngle = 90;
			}
			if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
				rotationAngle = 180;
			}
			if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
				rotationAngle = 270;
			}
			Matrix matrix = new Matrix();
			matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
			return rotatedBitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}
	
	
	public static Bitmap scaleCenterCrop(final Bitmap source, final int destWidth, final int destHeight) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		if (sourceWidth == destWidth && sourceHeight == destHeight) {
			return source;
		}
		float xScale = (float) destWidth / sourceWidth;
		float yScale = (float) destHeight / sourceHeight;
		// The larger factor makes the image cover both target sides. Example: 200x100 into 100x100
		// gives scales 0.5 and 1, so scale 1 draws it 200x100 at left -50 and 50 px are cut from
		// each side.
		float scale = Math.max(xScale, yScale);
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;
		float left = (destWidth - scaledWidth) / 2;
		float top = (destHeight - scaledHeight) / 2;
		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
		Bitmap dest = Bitmap.createBitmap(destWidth, destHeight, source.getConfig());

		Canvas canvas = new Canvas(dest);

		canvas.drawBitmap(source, null, targetRect, null);
		return dest;
	}

	// Draws imgToDraw, fitted and centered, over a blurred copy of source.
	public static Bitmap fitOverBlurredBackground(Bitmap imgToDraw,Bitmap source,
												  int destWidth, int destHeight){

		Bitmap blurredBitmap =  BlurUtils.blur(source, 25, true);

		// Draws in place on the bitmap from BlurUtils.blur; the padding computed below centers the
		// image only if that bitmap is destWidth by destHeight.
		Canvas canvas = new Canvas(blurredBitmap);
		Paint paint = new Paint();

		float imgWidth = imgToDraw.getWidth();
		float imgHeight = imgToDraw.getHeight();

		// fit to the width first; use the height instead when the image would overflow vertically
		float scale = destWidth / imgWidth;
		float x_padding = 0;
		float y_padding = (destHeight - imgHeight * scale) / 2;

		// Example: a 100x200 image into 300x300 first gets scale 3 and y_padding -150, so it
		// switches to scale 1.5, drawn 150x300, with x_padding 75.
		if (y_padding < 0) {

			scale = destHeight / imgHeight;

			y_padding = 0;
			x_padding = (destWidth - imgWidth * scale) / 2;
		}

		Matrix m = new Matrix();
		m.postTranslate(x_padding, y_padding);
		// Although added after the translate, preScale takes effect first, so the padding is
		// measured in destination pixels.
		m.preScale(scale, scale);
		canvas.drawBitmap(imgToDraw, m, paint);

		return blurredBitmap;
	}
}
