/*
 * Plays a window animation chosen by number and tells the listener when it ends. Fades run as a
 * 300 ms ObjectAnimator on alpha, whose end is passed on to the view-animation-style listener with
 * a null argument. The loading spin is a repeating RotateAnimation instead.
 */
package com.solmelor.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 按编号播放窗口动画：1 淡入、2 淡出（活动窗口进出），5 淡入、6 淡出（返回按钮），7 持续旋转（加载图标，
 * 由 clearAnimation 停止）；其他编号（如 -1）不播放，直接回调 onAnimationEnd
 */
public class AnimationExecuter {
	private static final int DURATION = 300;

	/**
	 * Empty implementations, so callers override only the callbacks they need.
	 */
	public static abstract class AnimSimpleListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	public static void execute(Context context, int animId, View view, final AnimSimpleListener listener) {
		float from;
		switch (animId) {
		case 1:
		case 5:
			from = 0f;
			break;
		case 2:
		case 6:
			from = 1f;
			break;
		case 7:
			// Spins about the view's centre once per second at constant speed and repeats without
			// limit, so its listener gets onAnimationRepeat on each turn.
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setAnimationListener(listener);
			view.startAnimation(rotate);
			return;
		default:
			// Numbers with no animation still report an end at once, so a caller waiting to show
			// or remove a view carries on.
			if (listener != null) {
				listener.onAnimationEnd(null);
			}
			return;
		}
		// A start of 0 fades alpha from 0 to 1, and a start of 1 fades it from 1 to 0.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, 1f - from);
		animator.setDuration(DURATION);
		if (listener != null) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					listener.onAnimationEnd(null);
				}
			});
		}
		animator.start();
	}
}
