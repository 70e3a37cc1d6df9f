package com.solmelor.ad.image;

import java.util.concurrent.locks.ReentrantLock;

public class ImageLoadingEntity {
	public static final int IMAGE_TYPE_ICON = 1;
	public static final int IMAGE_TYPE_THUMBNAIL = 2;
	public static final int IMAGE_TYPE_ORIGINAL = 3;
	public static final int IMAGE_TYPE_DEFAULT = 4;
	final String uri;
	final ImageViewWrapper imageWrapper;
	final ImageLoader.ImageLoadListener listener;
	final String cacheKey;
	final ReentrantLock mLock;
	final int mImageType;

	public ImageLoadingEntity(String uri,
			ImageViewWrapper imageWrapper, ImageLoader.ImageLoadListener listener,
			String cacheKey, ReentrantLock lock, int type) {
		this.uri = uri;
		this.imageWrapper = imageWrapper;
		this.listener = listener;
		this.cacheKey = cacheKey;
		this.mLock = lock;
		this.mImageType = type;

	}

}
