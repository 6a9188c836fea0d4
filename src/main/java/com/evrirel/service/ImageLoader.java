/*
 * Thin wrapper over one FinalBitmap, so callers load a URL into an ImageView without touching the
 * library; each ImageLoader creates its own FinalBitmap.
 */
package com.evrirel.service;

import android.content.Context;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class ImageLoader {
	private final FinalBitmap finalBitmap;

	public ImageLoader(Context context) {
		finalBitmap = FinalBitmap.create(context);
	}

	public void DisplayImage(String url, ImageView imageView) {
		finalBitmap.display(imageView, url);
	}
}
