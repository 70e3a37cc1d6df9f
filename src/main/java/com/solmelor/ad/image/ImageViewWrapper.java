/*
 * Holds the ImageView that a finished bitmap load is delivered to.
 */
package com.solmelor.ad.image;

import android.widget.ImageView;

/**
 * 持有待显示图片的 ImageView
 */
public class ImageViewWrapper {
	final ImageView imageView;

	public ImageViewWrapper(ImageView imageView) {
		this.imageView = imageView;
	}
}
