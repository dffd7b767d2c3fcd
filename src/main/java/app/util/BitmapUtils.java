/*
 * Decodes images from app resources or content Uris into bitmaps scaled down to fit a requested
 * size, and rotates, mirrors or saves them as PNG. Scaling first reads only the image bounds, then
 * decodes again with a power-of-two or integer sample size. For Uris, decodeUriScaled can take the
 * rotation from EXIF data, falling back to the media store's orientation column. It then turns the
 * bitmap upright with rotateBitmap and resizes it so the output keeps the source aspect ratio.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * General android bitmap helpers.
 *
 */
public abstract class BitmapUtils {

	/**
	 * Returns the largest power of two that keeps both halved dimensions above the requested ones;
	 * e.g. 4000x3000 with 1000x750 gives halves 2000x1500, which passes once (size 2), then
	 * 2000/2=1000 is not above 1000, so 2 is returned.
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options, final int requireWidth, final int requireHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > requireHeight || width > requireWidth) {

			final int halfHeight       = height  / 2;
			final int halfWidth        = width   / 2;

			// Both conditions must hold, so the loop stops as soon as either side would drop to
			// the request, and the decoded image never falls below the requested size.
			while (((halfHeight / inSampleSize) > requireHeight) && ((halfWidth / inSampleSize) > requireWidth)) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeResourceScaled(final int id, final Context context, final int height, final int width) {
		Bitmap image = null;

		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		bounds.inDither = true;
		bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;

		BitmapFactory.decodeResource(context.getResources(), id, bounds);

		// BitmapFactory reports -1 dimensions when the resource cannot be decoded, so nothing
		// further is attempted.
		if ((bounds.outWidth == -1) || (bounds.outHeight == -1)) return null;

		final BitmapFactory.Options scale = new BitmapFactory.Options();
		scale.inSampleSize = calculateInSampleSize(bounds, width, height);
		scale.inPreferredConfig = Bitmap.Config.ARGB_8888;

		image = BitmapFactory.decodeResource(context.getResources(), id, scale);

		return image;
	}

	/**
	 * A rotation of -1 means read it from the image; other values are used as given, and only
	 * positive ones rotate the bitmap.
	 */
	public static Bitmap decodeUriScaled(final Uri item, final Context context, int height, int width, int rotation) {
		Bitmap image = null;

		try {
			InputStream input = context.getContentResolver().openInputStream(item);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// This pass only fills outWidth and outHeight; the stream is spent afterwards, which
			// is why it is reopened before the real decode.
			BitmapFactory.decodeStream(input, null, bounds);
			if (input != null) {
				input.close();
			}
			if (rotation == -1) {
				rotation = BitmapUtils.getExifOrientation(item, context);
			}
			int bitmapWidth  = bounds.outWidth;
			int bitmapHeight = bounds.outHeight;

			// The bounds are swapped for quarter turns so the size checks and aspect ratio below
			// apply to the upright image.
			if ((rotation == 90) || (rotation == 270)) {
				bitmapWidth  = bounds.outHeight;
				bitmapHeight = bounds.outWidth;
			}
			input = context.getContentResolver().openInputStream(item);
			if ((bitmapWidth > width) || (bitmapHeight > height)) {

				float wRatio = (float) bitmapWidth / width;
				float hRatio = (float) bitmapHeight / height;
				// The larger ratio is used, truncated to an int; e.g. 3000x4000 into 1080x1920
				// gives ratios 2.78 and 2.08, so the sample size is 2.
				float ratio = Math.max(wRatio, hRatio);
				BitmapFactory.Options scale = new BitmapFactory.Options();
				scale.inSampleSize = (int) ratio;
				image = BitmapFactory.decodeStream(input, null, scale);
			} else {
				image = BitmapFactory.decodeStream(input);
			}
			if (input != null) {
				input.close();
			}
			if (rotation > 0) {
				image = rotateBitmap(image, rotation, false);
			}
			float wFill = (float) bitmapWidth;
			float hFill = (float) bitmapHeight;
			float bmpFill = wFill / hFill;
			float popFill = (float) width / (float) height;
			// Shrinks whichever target side would distort the image; e.g. aspect 0.75 against
			// target 0.5625 sets height to 1080/3000*4000 = 1440, giving 1080x1440.
			if (bmpFill < popFill) {
				int scaleWidth = (int) ((float) height / hFill * wFill);
				width = scaleWidth;
			} else if (bmpFill > popFill){
				int scaleHeight = (int) ((float) width / wFill * hFill);
				height = scaleHeight;
			}

			if (image != null) {
				image = Bitmap.createScaledBitmap(image, width, height, true);
			}
		} catch (Throwable t) {
			// Checked exceptions such as IOException leave this method unwrapped even though it
			// declares none.
			throw sneakyThrow(t);
		}
		return image;
	}

	/**
	 * Returns 0, 90, 180 or 270, or -1 when the tag is absent, is a flip or transpose value, or
	 * the stream cannot be read.
	 */
	private static int readExifRotation(final Context context, final Uri uri) {

		int result = -1;

		try {
			InputStream input = context.getContentResolver().openInputStream(uri);
			final int orientation;
			try { orientation = new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED); }
			finally { if (input != null) input.close(); }

			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:      result = 0;   break;
				case ExifInterface.ORIENTATION_ROTATE_90:   result = 90;  break;
				case ExifInterface.ORIENTATION_ROTATE_180:  result = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270:  result = 270; break;
			}

		} catch (IOException ignored) { ignored.printStackTrace(); }

		return result;
	}

	/**
	 * Any exception, including a failed media-store query, yields 0, so callers always get a
	 * usable angle.
	 */
	public static int getExifOrientation(final Uri item, final Context context) {

		int result = 0;

		try {
			result = readExifRotation(context, item);

			if (result == -1) {
				result = queryOrientation(context, item);
			}
		} catch (Exception ignored) { result = 0; }

		return result;
	}

	/**
	 * Reads the orientation column of the first row; no cursor or an empty result gives 0.
	 */
	private static int queryOrientation(final Context context, final Uri item) {

		int orientation = 0;
		final String[] projection = new String[] { Media.ORIENTATION };

		final Cursor data = context.getContentResolver().query(item, projection, null, null, null);

		if (data != null) {
			try {
				if (data.moveToFirst()) {
					orientation = data.getInt(0);
				}
			} finally { data.close(); }
		}
		return orientation;
	}

	/**
	 * Rotates about the centre and optionally flips horizontally. When a new bitmap is produced,
	 * the source is recycled, so callers must use only the returned bitmap. A null source, or zero
	 * degrees without mirroring, comes back unchanged.
	 */
	public static Bitmap rotateBitmap(final Bitmap source, final int degrees, final boolean mirror) {

		if ((degrees != 0) || mirror) {
			if (source != null) {
				final Matrix matrix = new Matrix();
				matrix.setRotate(degrees, (float) source.getWidth() / 2, (float) source.getHeight() / 2);
				if (mirror) {
					matrix.postScale(-1f, 1f);

					// Adding 360 maps -90 to 270; mirroring accepts only multiples of 90 from -360
					// upward and throws otherwise.
					final int normalizedDegrees = (degrees + 360) % 360;
					switch (normalizedDegrees) {
						case 0:
						case 180:
							matrix.postTranslate(source.getWidth(), 0);
							break;

						case 90:
						case 270:
							// After a quarter turn the image's width is the source height, so that
							// is the shift that moves the flipped image back to positive x.
							matrix.postTranslate(source.getHeight(), 0);
							break;

						default:
							throw new IllegalArgumentException("Invalid degrees=" + normalizedDegrees);
					}
				}
				Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

				if (source != rotated) {
					source.recycle();
				}
				return rotated;
			}
		}

		return source;
	}

	/**
	 * Save Bitmap to a file.
	 * @return true if success
	 */
	public static boolean saveBitmapAsPng(final Bitmap bitmap, final File file) {

		boolean error     = false;

		FileOutputStream out = null;

		try {

			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The flag is set whenever compress returns without throwing; compress's own boolean
			// result is not checked.
			error = true;
		} catch (final Exception exception) {
			exception.printStackTrace();
		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return error;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
		// Returning RuntimeException lets callers write "throw sneakyThrow(t)" so the compiler
		// treats the path as ending.
		throw (T) t;
	}
}
