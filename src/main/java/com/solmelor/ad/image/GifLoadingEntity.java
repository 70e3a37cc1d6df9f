/*
 * Holds one GIF request for GifLoadTask: the URI to fetch, the target view, the listener to
 * notify, a lock shared by tasks that must not download at once, and an image-type code that is
 * passed to onSuccess unchanged.
 */
package com.solmelor.ad.image;

import android.widget.ImageView;

import java.util.concurrent.locks.ReentrantLock;

public class GifLoadingEntity {
    public static final int IMAGE_TYPE_ICON = 1;
    public static final int IMAGE_TYPE_THUMBNAIL = 2;
    public static final int IMAGE_TYPE_ORIGINAL = 3;
    public static final int IMAGE_TYPE_DEFAULT = 4;
    
    final String uri;
    final ImageView imageWrapper;
    final ImageLoader.GifLoadListener listener;
    final ReentrantLock mLock;
    final int mImageType; 
    public GifLoadingEntity(String uri, ImageView imageWrapper, ImageLoader.GifLoadListener listener
            ,ReentrantLock lock,int imageType) {
        this.uri = uri;
        this.imageWrapper = imageWrapper;
        this.listener = listener;
        this.mLock = lock;
        this.mImageType = imageType;
    }
}
