/*
 * Reads the EXIF orientation of an image from a file path or a content Uri and rotates bitmaps to
 * undo it. Callers get an orientation code from one of the getExifOrientation overloads and pass
 * it to rotateBitmap, which returns an upright copy or the same bitmap.
 */
package com.eldato.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ExifUtils {

	/**
	 * ExifInterface throws IOException when the file can't be read; a missing tag gives
	 * ORIENTATION_NORMAL.
	 */
	public static int getExifOrientation(String fileName) throws IOException {
		ExifInterface exif = new ExifInterface(fileName);
		return exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
	}

	/**
	 * Below Nougat, and on IO failure, this returns ORIENTATION_UNDEFINED. With no tag present
	 * it returns ORIENTATION_NORMAL.
	 */
	public static int getExifOrientation(Context ctx, Uri uri) {
		int orientation = ExifInterface.ORIENTATION_UNDEFINED;
		try {
			// The framework ExifInterface constructor that takes an InputStream exists only from
			// API level 24 (N), so older devices skip the read.
			if (AndroidApplicationProvider.isJellyBeanOrLater()
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The input stream is closed once the tag is read.
				InputStream in = ctx.getContentResolver().openInputStream(uri);
				if (in == null) { 
					throw new IOException("ImagesUtil.findOrientation: null input stream");
				}
				try {
					ExifInterface exifReader = new ExifInterface(in);
					orientation = exifReader.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				} finally {
					in.close();
				}
			}
			
		} catch (IOException err) {
	
			err.printStackTrace();
		}
		return orientation;
	}

	/**
	 * Only the three pure rotation codes rotate; any other code, including mirrored ones, returns
	 * the input unchanged. With ORIENTATION_ROTATE_90, a 400x300 bitmap becomes a new filtered
	 * 300x400 bitmap, and the input is not recycled.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		int rotateAngle = 0;
        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
        	rotateAngle = 90;
        	break;
        case ExifInterface.ORIENTATION_ROTATE_180:
        	rotateAngle = 180;
        	break;
        case ExifInterface.ORIENTATION_ROTATE_270:
        	rotateAngle = 270;
        	break;
        }
        if (rotateAngle != 0){
			Matrix matrix = new Matrix();
			matrix.postRotate(rotateAngle);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, 
					bitmap.getWidth(), bitmap.getHeight(), 
					matrix, true);
        }
		return bitmap;
	}

}
