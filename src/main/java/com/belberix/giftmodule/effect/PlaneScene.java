/*
 * Plays a plane gift animation inside a GiftView. The whole view fades in over 200 ms, and a sun
 * is added at once. After layout, a plane and three clouds are added. The plane flies a chain of
 * three 2 s legs, where each leg's end listener starts the next and the last one calls fadeOut.
 * Meanwhile, short 500 ms vertical swings bob the plane up and down. The clouds read the measured
 * size, which exists only after layout, so they are added from a posted runnable.
 */
package com.belberix.giftmodule.effect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

public class PlaneScene extends GiftView {

	public PlaneScene(Context context,String fixedOn,String text,String avatarPath) {
		super(context,fixedOn,text,avatarPath);
	}

	/**
	 * Builds, but does not start, a 500 ms linear animator that moves view's translationY from
	 * start to end. When fans is true it also sets translationX to the negated value, so X mirrors
	 * Y. Callers start it themselves and end the previous one first.
	 */
	private ValueAnimator animateTranslation(final ImageView view, final float start, final float end, final boolean fans){
		ValueAnimator animation = ValueAnimator.ofFloat(start, end);
		animation.setDuration(500);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setTranslationY((Float) animation.getAnimatedValue());
				if(fans){
					view.setTranslationX(-(Float) animation.getAnimatedValue());
				}
			}
		});
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	/**
	 * Runs one leg of the flight. Leg 0 slides in from one drawable width to the
	 * right, leg 1 holds X for 2 s, and leg 2 slides out to one width left, after which the chain
	 * fades out. Any other value leaves X alone and ends the chain.
	 */
	private void flyPlane(final ImageView plane, final int leg){
		// Read only for its intrinsic width, which the update listener uses to turn the animated
		// fractions into pixels.
		final Drawable drawable = getContext().getResources().getDrawable(UZResourcesIDFinder.getResMipmapID("gift_img_plane"));
		// Initial swing target: (int)(10 + random*20) gives 10 to 29 dp. One-element arrays let
		// the anonymous listeners read and replace these values.
		final float[] translation = {UZUtility.dipToPix((int) (10 + Math.random() * 20))};
		final ValueAnimator[] swingAnimation = {null};
		final long[] duration = {0};
		ValueAnimator animation = null;
		if(leg == 0){
			animation = ValueAnimator.ofFloat(1, 0);
		}else if(leg == 1){
			animation = ValueAnimator.ofFloat(0, 0);
		}else if(leg == 2){
			// Starts from the current X, which is 0 after leg 0 ends. The listener multiplies it
			// by the width, so X runs from 0 to minus one width.
			animation = ValueAnimator.ofFloat(plane.getTranslationX(), -1);
		}else{
			animation = ValueAnimator.ofFloat(0, 0);
		}
		// Every leg lasts 2 s, so the three legs take 6 s before the fade.
		animation.setDuration(2000);
		animation.setInterpolator(new LinearInterpolator());
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final Object value = animation.getAnimatedValue();
				// Leg 1 skips X so the plane stays where leg 0 left it.
				if(leg != 1){
					plane.setTranslationX(((float) value) * drawable.getIntrinsicWidth());
				}
				long playTime = animation.getCurrentPlayTime();
				// Once more than 500 ms of play time has passed since the last swing, a new swing
				// replaces the old one and aims at a fresh random height of 10 to 29 dp. For
				// example, at 520 ms the first replacement starts and duration becomes 520, so the
				// next one waits until after 1020 ms.
				if(playTime - duration[0] > 500){
					if(swingAnimation[0] != null){
						swingAnimation[0].end();
					}
					duration[0] = playTime;
					float dy = UZUtility.dipToPix((int) (10 + Math.random() * 20));
					swingAnimation[0] = animateTranslation(plane, plane.getTranslationY(), dy, false);
					swingAnimation[0].start();
				}
			}
		});
		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Each leg starts the next from its end callback, so the order is 0, 1, 2 and then
				// fadeOut(0). Any other leg value starts nothing.
				if(leg == 1){
					flyPlane(plane, 2);
				}else if(leg == 0){
					flyPlane(plane, 1);
				}else if(leg == 2){
					fadeOut(0);
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {

			}
			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animation.start();
		if(swingAnimation[0] != null){
			swingAnimation[0].end();
		}
		// The first swing starts together with the leg, moving from the current Y toward the 10 to
		// 29 dp target.
		swingAnimation[0] = animateTranslation(plane, plane.getTranslationY(), translation[0], false);
		swingAnimation[0].start();
	}

	private void addSun(){
		ImageView sun = new ImageView(getContext());
		sun.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship_sun_reserve"));
		FrameLayout.LayoutParams sunParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sunParams.gravity = Gravity.TOP | Gravity.LEFT;
		addView(sun, sunParams);
		// Pivot sits at fixed fractions of the drawable's intrinsic size. The 350 degree rotation
		// below, which is 10 degrees counter-clockwise, tilts the sun about that point; the sun
		// does not move in this scene.
		sun.setPivotX(sun.getDrawable().getIntrinsicWidth() * 0.23400003f);
		sun.setPivotY(sun.getDrawable().getIntrinsicHeight() * 0.2314f);
		sun.setRotation(350);
	}

	private void addClouds(){
		for(int i = 0; i < 3; i++){
			// Scale ranges from 1.5 to just under 3.0.
			float scale = (float) (1.5 + Math.random() * 150 / 100);
			// Start X falls in [width/6, width/3), and end X lies width/6 to 2*width/3 further
			// right. At width 1080, a start of 200 gives an end between 380 and 919, so each cloud
			// drifts right.
			int startX = (int) (getMeasuredWidth() / 6 + Math.random() * getMeasuredWidth() / 6);
			int startY = (int) (((Math.random() > 0.5 ? -1 : 1) * UZUtility.dipToPix(150) * Math.random()) + getMeasuredHeight() / 2.0f);
			int endX = (int) (startX + getMeasuredWidth() / 6 + Math.random() * getMeasuredWidth() / 2);
			ImageView cloud = new ImageView(getContext());
			// Clouds 0 and 2 share one image, and cloud 1 uses the other.
			if(i == 0){
				cloud.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship_cloud0"));
			}else if(i == 1){
				cloud.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship_cloud1"));
			}else{
				cloud.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship_cloud0"));
			}
			FrameLayout.LayoutParams cloudsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cloudsParams.gravity = Gravity.CENTER_VERTICAL;
			addView(cloud, cloudsParams);
			cloud.setScaleX(scale);
			cloud.setScaleY(scale);
			float dY = Math.random() > 0.5 ? -UZUtility.dipToPix((int) (100 * Math.random())) : UZUtility.dipToPix((int) (100 * Math.random()));
			// Only X moves. Y stays at dY, a random offset of up to 100 dp up or down; startY is
			// not used.
			TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, startX, TranslateAnimation.ABSOLUTE, endX, TranslateAnimation.ABSOLUTE, dY, TranslateAnimation.ABSOLUTE, dY);
			translateAnimation.setDuration(6000);
			translateAnimation.setFillEnabled(true);
			// Fill after keeps each cloud at its end X once the 6 s have passed.
			translateAnimation.setFillAfter(true);
			translateAnimation.setInterpolator(new LinearInterpolator());
			cloud.startAnimation(translateAnimation);
		}
	}

	private void addPlane(){
		ImageView plane = new ImageView(getContext());
		plane.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_plane"));
		FrameLayout.LayoutParams planeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		planeParams.gravity = Gravity.CENTER_VERTICAL;
		addView(plane, planeParams);
		// Runs from playEffect's posted runnable and starts the first leg.
		flyPlane(plane, 0);
	}

	@Override
	public void stopEffects() {
			
	}

	@Override
	public void playEffect(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(200);
		startAnimation(alphaAnimation);
		// Posted so addClouds runs once the view has been measured. Before that, getMeasuredWidth
		// and getMeasuredHeight return 0, which would put every cloud's start X at 0.
		post(new Runnable() {
			@Override
			public void run() {
				addPlane();
				addClouds();
			}
		});
		// Runs before the posted runnable, so the sun is the first child and is drawn under the
		// plane and clouds.
		addSun();
	}
}
