/*
 * Builds a looping loading animation from four images read from assets: two logo halves that
 * wobble, spin and slide together, a combined middle logo that pulses, and a circle image that
 * grows, turns and fades over it. The constructor creates an empty RelativeLayout root. start()
 * sizes the images, adds them inside a FrameLayout and calls load(). load() schedules one cycle as
 * runnables posted with delays counted from the call. The last step's end listener calls load()
 * again while isRepeat is set, and stop() clears that flag and empties the root.
 */
package com.solmelor.ad.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmelor.ad.util.ResourceUtil;

public class LoadingView {

	ImageView ivLeftLogo;
	ImageView ivRigthLogo;
	ImageView ivMiddleLogo;
	ImageView ivCircle;
    RelativeLayout layout;
    /**
     * Set by start() from the design sizes 204 and 240; every getRealSize call in start() uses
     * this one value.
     */
    float realScale = 0;
    private Context context;
	public LoadingView(Context context) {
		this.context = context;
		initView(); 
	}
 
	/**
	 * Each call replaces layout with a new, empty RelativeLayout. The constructor already calls it
	 * once, so calling it again after start() leaves the built views in a layout that stop() no
	 * longer clears.
	 */
	public RelativeLayout initView() {
		   layout = new RelativeLayout(context);
		return layout;
	}
	
	public void start() {
		if(layout != null) {
			// The 240 by 204 root and every child size and margin below are design numbers passed
			// through getRealSize with this same scale.
			realScale = ResourceUtil.getRealScale(204, 240, context);

			int rootH = ResourceUtil.getRealSize(realScale,204);
			int rootW = ResourceUtil.getRealSize(realScale,240);

			FrameLayout frameLayout=new FrameLayout(context);
			FrameLayout.LayoutParams p = new  FrameLayout.LayoutParams(rootW,rootH);
			frameLayout.setLayoutParams(p);

			int h = ResourceUtil.getRealSize(realScale,131);
			int w = ResourceUtil.getRealSize(realScale,120);
			int martop = ResourceUtil.getRealSize(realScale,37);
			FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(w,h);
			ivLeftLogo = new ImageView(context);
			p1.setMargins(0, martop, 0, 0);
			ivLeftLogo.setLayoutParams(p1);
			ivLeftLogo.setBackgroundDrawable(ResourceUtil.bitmapToDrawable(ResourceUtil.getImageFromAssetsFile(context,"image/one.png")));
			FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(w,h);
			// The right half starts 15% of a logo width short of w, so the halves overlap: with
			// w=120 the left margin is 120-18=102.
			p2.setMargins(w - (int)(w * 0.15),martop,0,  0);
			ivRigthLogo = new ImageView(context);
			ivRigthLogo.setLayoutParams(p2);
			ivRigthLogo.setBackgroundDrawable(ResourceUtil.bitmapToDrawable(ResourceUtil.getImageFromAssetsFile(context,"image/two.png")));
			FrameLayout.LayoutParams p3 = new  FrameLayout.LayoutParams(w,h);
			ivMiddleLogo = new ImageView(context);
			ivMiddleLogo.setLayoutParams(p3);
			// Margins are set after setLayoutParams, which still takes effect because p3 is the
			// same object the view holds and the view has not been laid out yet.
			p3.setMargins(w / 2,martop,0,0);
			ivMiddleLogo.setBackgroundDrawable(ResourceUtil.bitmapToDrawable(ResourceUtil.getImageFromAssetsFile(context,"image/to.png")));
			int circleSize = ResourceUtil.getRealSize(realScale,170);
			FrameLayout.LayoutParams p4 = new  FrameLayout.LayoutParams(circleSize ,circleSize);

			// The middle logo and the circle start hidden; load() shows them at 700 ms.
			ivMiddleLogo.setVisibility(View.GONE);
			ivCircle = new ImageView(context);
			ivCircle.setLayoutParams(p4);

			// Centres the circle on the middle logo. With w=120 and circleSize=170 the left margin
			// is 60-25=35, so the circle's centre is at 35+85=120, the same as the middle logo's
			// 60+60. The top margin centres it vertically in rootH.
			p4.setMargins(w / 2 - (circleSize - w) / 2,(rootH - circleSize) / 2,0,0);

			ivCircle.setBackgroundDrawable(ResourceUtil.bitmapToDrawable(ResourceUtil.getImageFromAssetsFile(context,"image/bg.png")));
			ivCircle.setVisibility(View.GONE);

			// Add order sets drawing order: the right half at the bottom, then the left half over
			// it, then the middle logo, with the circle on top.
			frameLayout.addView(ivRigthLogo);
			frameLayout.addView(ivLeftLogo);
			frameLayout.addView(ivMiddleLogo);
			frameLayout.addView(ivCircle);
			layout.addView(frameLayout);


			load();
		}
	}

	/**
	 * Clearing isRepeat is what ends the loop, because the final step's end listener checks it
	 * before calling load() again. Runnables that load() has already posted are not cancelled
	 * here.
	 */
	public void stop() {
		isRepeat = false;
		if(layout != null ) {
			layout.removeAllViews();
		}
	}

	/**
	 * Depends on start() having created all four image views, since it animates them directly. The
	 * delays are measured from this call, and the cycle ends with the left half's return at about
	 * 2000 ms.
	 */
	public void load() {

		isRepeat = true;
		AnimationSet setFirst = new AnimationSet(true);
		TranslateAnimation animationFirst = new TranslateAnimation(0, 10, 0, 0);
		animationFirst.setDuration(100);
		
		Animation rotateAnimationFirst = new RotateAnimation(0, 16,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimationFirst.setDuration(100);
		
		setFirst.addAnimation(animationFirst);
		setFirst.addAnimation(rotateAnimationFirst);
		// With fillAfter false, each view snaps back to its laid-out pose when a set ends. Every
		// later step therefore starts from rest, not from where the previous step left the view.
		setFirst.setFillAfter(false);
		setFirst.setFillEnabled(true);
		ivLeftLogo.startAnimation(setFirst);
		
		// At 100 ms the left half tips the other way, giving a short wobble before the spin.
		ivLeftLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AnimationSet setFirst = new AnimationSet(true);
				TranslateAnimation animationFirst = new TranslateAnimation(0, -10, 0, 0);
				animationFirst.setDuration(100);
				
				Animation rotateAnimationFirst = new RotateAnimation(0, -16,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				rotateAnimationFirst.setDuration(100);
				
				setFirst.addAnimation(animationFirst);
				setFirst.addAnimation(rotateAnimationFirst);
				setFirst.setFillAfter(false);
				setFirst.setFillEnabled(true);
				ivLeftLogo.startAnimation(setFirst);
			}
		}, 100);
		// From 200 to 700 ms the left half spins a full turn, fades to 0.85 and slides half its
		// own width right: from margin 0 to 0.5*120=60, which is the middle logo's margin w/2.
		ivLeftLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AnimationSet set = new AnimationSet(true);
				
				Animation rotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				rotateAnimation.setDuration(500);
				
				TranslateAnimation animationT = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
				animationT.setDuration(500);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.85f);
				alphaAnimation.setDuration(500);
				
				set.addAnimation(rotateAnimation);
				set.addAnimation(alphaAnimation);
				set.addAnimation(animationT);
				set.setFillAfter(false);
				set.setFillEnabled(true);
				ivLeftLogo.startAnimation(set);
			}
		}, 200);
		
		// The right half mirrors the left: it first tips left, then right at 100 ms.
		AnimationSet setTwo = new AnimationSet(true);
		TranslateAnimation animationTwo = new TranslateAnimation(0, -10, 0, 0);
		animationTwo.setDuration(100);
		
		Animation rotateAnimationTwo = new RotateAnimation(0, -16,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimationTwo.setDuration(100);
		
		setTwo.addAnimation(animationTwo);
		setTwo.addAnimation(rotateAnimationTwo);
		setTwo.setFillAfter(false);
		setTwo.setFillEnabled(true);
		ivRigthLogo.startAnimation(setTwo);
		
		ivRigthLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AnimationSet setFirst = new AnimationSet(true);
				TranslateAnimation animationFirst = new TranslateAnimation(0, 10, 0, 0);
				animationFirst.setDuration(100);
				
				Animation rotateAnimationFirst = new RotateAnimation(0, 16,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				rotateAnimationFirst.setDuration(100);
				
				setFirst.addAnimation(animationFirst);
				setFirst.addAnimation(rotateAnimationFirst);
				setFirst.setFillAfter(false);
				setFirst.setFillEnabled(true);
				ivRigthLogo.startAnimation(setFirst);
			}
		}, 100);
		
		// The right half spins the opposite way and slides 0.35 of its width left: 102-42=60. Both
		// halves therefore end over the middle logo's position at 700 ms.
		ivRigthLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AnimationSet setl = new AnimationSet(true);
				
				Animation rotateAnimationl = new RotateAnimation(0,-360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				rotateAnimationl.setDuration(500);
				
				TranslateAnimation animationTl = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-0.35f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
				animationTl.setDuration(500);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.85f);
				alphaAnimation.setDuration(500);
				
				setl.addAnimation(rotateAnimationl);
				setl.addAnimation(animationTl);
				setl.addAnimation(alphaAnimation);
				setl.setFillAfter(false);
				setl.setFillEnabled(true);
				ivRigthLogo.startAnimation(setl);
			}
		}, 200);
		
		// At 700 ms, as both slides end, the two halves are swapped for the combined middle logo
		// and the circle.
		ivRigthLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ivRigthLogo.setVisibility(View.GONE);
				ivLeftLogo.setVisibility(View.GONE);
				ivMiddleLogo.setVisibility(View.VISIBLE);
				ivCircle.setVisibility(View.VISIBLE);
			}
		}, 700);
		
		// The middle logo grows to 1.08 from 700 to 1000 ms, and the next runnable shrinks it back
		// from 1000 to 1300 ms.
		ivMiddleLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ScaleAnimation animation = new ScaleAnimation(1, 1.08f,1,1.08f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				animation.setDuration(300);
				animation.setFillAfter(false);
				animation.setFillEnabled(true);
				ivMiddleLogo.startAnimation(animation);
			}
		}, 700);
		
		ivMiddleLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ScaleAnimation animation1 = new ScaleAnimation(1.08f, 1,1.08f,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				animation1.setDuration(300);
				animation1.setFillAfter(false);
				animation1.setFillEnabled(true);
				ivMiddleLogo.startAnimation(animation1);
			}
		}, 1000);
		
		// At 1300 ms the circle is hidden, just as its 600 ms animation started at 700 ms ends.
		// The middle logo then gives a quicker 100 ms pulse.
		ivMiddleLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ivCircle.setVisibility(View.GONE);
				ScaleAnimation animation = new ScaleAnimation(1, 1.08f,1,1.08f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				animation.setDuration(100);
				animation.setFillAfter(false);
				animation.setFillEnabled(true);
				ivMiddleLogo.startAnimation(animation);
			}
		}, 1300);
		
		// From 1400 to 1500 ms the logo shrinks back while fading to 0.85. At 1500 ms it is hidden
		// and replaced by the halves.
		ivMiddleLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AnimationSet set = new AnimationSet(true);
				ScaleAnimation animation1 = new ScaleAnimation(1.08f, 1,1.08f,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				animation1.setDuration(100);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.85f);
				alphaAnimation.setDuration(100);
				
				set.addAnimation(alphaAnimation);
				set.addAnimation(animation1);
				set.setFillAfter(false);
				set.setFillEnabled(true);
				ivMiddleLogo.startAnimation(set);
				
			}
		}, 1400);
		
		// The circle grows to 1.2 times its size, fades to 0 and turns 90 degrees over 600 ms,
		// ending at 1300 ms.
		ivCircle.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AnimationSet setl = new AnimationSet(true);
				ScaleAnimation animation = new ScaleAnimation(1, 1.2f,1,1.2f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				animation.setDuration(600);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
				alphaAnimation.setDuration(600);
				
				Animation rotateAnimation = new RotateAnimation(0, 90,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				rotateAnimation.setDuration(600);
				setl.addAnimation(animation);
				setl.addAnimation(alphaAnimation);
				setl.addAnimation(rotateAnimation);
				setl.setFillAfter(false);
				setl.setFillEnabled(true);
				ivCircle.startAnimation(setl);
			}
		}, 700);
		
		// At 1500 ms both halves show again and run their slides in reverse, from the meeting point
		// back to their own positions.
		ivRigthLogo.postDelayed(new Runnable() {

			@Override
			public void run() {
				ivMiddleLogo.setVisibility(View.GONE);
				ivRigthLogo.setVisibility(View.VISIBLE);
				AnimationSet setl = new AnimationSet(true);
				
				Animation rotateAnimationl = new RotateAnimation(-360,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				rotateAnimationl.setDuration(500);
				
				TranslateAnimation animationTl = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-0.35f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
				animationTl.setDuration(500);
				
				setl.addAnimation(rotateAnimationl);
				setl.addAnimation(animationTl);
				setl.setFillAfter(false);
				setl.setFillEnabled(true);
				ivRigthLogo.startAnimation(setl);
			}
		}, 1500);
		
		ivLeftLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ivLeftLogo.setVisibility(View.VISIBLE);
				AnimationSet set = new AnimationSet(true);
				
				Animation rotateAnimation = new RotateAnimation(360,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				rotateAnimation.setDuration(500);
				
				TranslateAnimation animationT = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
				animationT.setDuration(500);
				

				set.addAnimation(rotateAnimation);
				set.addAnimation(animationT);
				set.setFillAfter(false);
				set.setFillEnabled(true);
				ivLeftLogo.startAnimation(set);
				// The left half's return is the last step of a cycle, so its end listener decides
				// whether another cycle runs.
				set.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// restart the cycle until stop() is called
						if (isRepeat) {
							load();
						}
					}
				});
			}
		}, 1500);
	}
	/**
	 * load() sets this flag and stop() clears it. It is read only when the final return animation
	 * ends.
	 */
	private boolean isRepeat = false;
	
}
