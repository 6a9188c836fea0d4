/*
 * Application subclass that only carries public mutable fields: a cache path, an image type
 * (starting at -1) and path, latitude, longitude, location text, and four FinalBitmap loaders left
 * null here.
 */
package com.evrirel.obj;

import android.app.Application;

import net.tsz.afinal.FinalBitmap;

public class BaseApplication extends Application{
	public static final String CACHE = "/sdcard/RenRenForAndroid/Cache/";
	/** 图片类型 */
	public int mImageType = -1;
	/** 图片路径 */
	public String mImagePath;

	public double mLatitude;
	public double mLongitude;
	public String mLocation;

	/** 头像加载 */
	public FinalBitmap mHeadBitmap = null;
	/** 相册加载 */
	public FinalBitmap mAlbumBitmap = null;
	/** 相片加载 */
	public FinalBitmap mPhotoBitmap = null;
	/** 附近的人 */
	public FinalBitmap mNearByBitmap = null;
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
