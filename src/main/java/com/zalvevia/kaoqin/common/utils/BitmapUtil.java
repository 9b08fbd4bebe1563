package com.zalvevia.kaoqin.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * Crops the image to a centred circle, the shape CircleAvatarView draws for text avatars.
	 */
	public static Bitmap cornerBitmap(Bitmap bitmap) {
		// Uses the shorter side with a centre crop. For 300x200, size is 200, left is 50 and top
		// is 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A transparent background keeps the area outside the circle clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the image's pixels only where the circle was already drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Decodes the file scaled down by a power of two so that it is not much larger than
	 * reqWidth x reqHeight. Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeBitmapFromSDCard(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the size. When the file cannot be decoded the size is unknown, the sample
		// size stays 1, and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			// Gives the largest power of two that keeps both sides at or above the request. For
			// 4000x3000 with a request of 1000x750, the halves are 2000x1500, the loop goes 1, 2,
			// 4, and the result decodes to 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves the bitmap as JPEG. With addExtension the file is dir/name.JPEG; without it name is
	 * already a full file name and is put in dir as it is. The directory is created if needed.
	 */
	public static void savePicToSDCard(Bitmap bitmap, String dir, String name, boolean addExtension, int quality) {
		if (bitmap == null) {
			return;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, addExtension ? name + ".JPEG" : name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// quality runs from 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
