/*
 * Turns a gallery result's content URI into a file path by streaming the content through the
 * ContentResolver into a new JPEG under dir, named by timestamp. Any exception on the way is
 * printed and reported as null, the same as an intent with no data.
 */
package com.evrirel.wx;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CameraUtil {
	/** Copies the photo that the gallery returned into dir and gives its path, or null. */
	public static String getResultPhotoPath(Context context, Intent intent, String dir) {
		if (intent == null || intent.getData() == null) {
			return null;
		}
		try {
			// The result of mkdirs is not checked; a directory that cannot be created shows up as
			// an exception when the output file is opened.
			new File(dir).mkdirs();
			File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
			InputStream in = context.getContentResolver().openInputStream(intent.getData());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			// Copies until read returns -1 at the end of the stream, writing only the n bytes that
			// each read filled.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
