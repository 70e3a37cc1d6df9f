/*
 * An ImageView that plays a local GIF by drawing an android.graphics.Movie frame on each draw
 * pass, looping by elapsed time. Without a movie it behaves as a plain ImageView.
 */
package com.solmelor.ad.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * 可播放 GIF 文件的 ImageView：setMovieFile 开始播放，stopMovie 停止并回到普通图片
 */
public class BoyaaGifImageView extends ImageView {
	private Movie mMovie;
	private long mMovieStart;

	public BoyaaGifImageView(Context context) {
		super(context);
	}

	/** 播放本地 GIF 文件；无法按动画解码时显示其第一帧 */
	public void setMovieFile(String path) {
		mMovie = Movie.decodeFile(path);
		// Reset so the next draw starts the animation from its first frame.
		mMovieStart = 0;
		// A zero duration would break the modulo in onDraw, so such files fall back to a static
		// bitmap.
		if (mMovie == null || mMovie.duration() == 0) {
			mMovie = null;
			setImageBitmap(BitmapFactory.decodeFile(path));
		}
		invalidate();
	}

	public void stopMovie() {
		mMovie = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Movie movie = mMovie;
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		// 0 means not yet started; the first draw after loading records the start time.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		// Elapsed time wraps at the duration; 2500 ms into a 1000 ms GIF shows the frame at 500
		// ms.
		movie.setTime((int) ((now - mMovieStart) % movie.duration()));
		movie.draw(canvas, 0, 0);
		// Invalidating every frame keeps the redraw loop going while a movie is set; stopMovie is
		// what ends it.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			// Reports the GIF's own pixel size and ignores the parent's constraints.
			setMeasuredDimension(mMovie.width(), mMovie.height());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
