/*
 * bmpToByteArray encodes a bitmap as PNG bytes and can recycle it afterwards. extractThumbNail
 * decodes a file, can centre-crop it to the target aspect ratio, and then scales it to the exact
 * target size.
 */
package com.evrirel.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Picture helpers for the WeChat share. */
public class Util {
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect; recycling only after compress keeps
		// the pixels readable while they are encoded.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/** The picture at path scaled to width x height; crop keeps its proportions and cuts the rest. */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			return null;
		}
		if (crop) {
			// side is the crop height: the largest height that fits the target ratio inside the
			// image. For a 400x300 image and a 100x100 target, side = min(400, 300) = 300,
			// cropWidth = 300, and the crop starts at x = 50, y = 0.
			int side = Math.min(bmp.getWidth() * height / width, bmp.getHeight());
			int cropWidth = side * width / height;
			bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - cropWidth) / 2, (bmp.getHeight() - side) / 2,
					cropWidth, side);
		}
		// Without crop the whole picture is stretched to width x height, whatever its own
		// proportions.
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
}
