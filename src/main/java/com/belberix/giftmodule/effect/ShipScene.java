/*
 * Plays a ship gift animation inside a GiftView. After a 200 ms fade-in begins, buildScene lays
 * two sea images along the bottom, one pulsing over the other, and adds a rotating sun. A runnable
 * posted for after layout then records seaLevel from the measured sizes and adds two drifting
 * clouds and the ship. The ship grows and slides right while rocking, and starting it also calls
 * fadeOut(6000), the same length as the cloud and sun animations. seaLevel is shared between the
 * posted step and addShip, so addShip must run after it is set.
 */
package com.belberix.giftmodule.effect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

public class ShipScene extends GiftView {

	public ShipScene(Context context,String fixedOn,String text,String avatarPath) {
		super(context,fixedOn,text,avatarPath);
	}

	/**
	 * Top edge of the sea in pixels from the top of this view. It stays 0 until the posted
	 * runnable in buildScene sets it, and addShip depends on it.
	 */
	private int seaLevel;

	private void buildScene(){
		final ImageView seaImage0 = new ImageView(getContext());
		seaImage0.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship_sea0"));
		ImageView seaImage1 = new ImageView(getContext());
		seaImage1.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship_sea1"));
		// Both sea images span the full width at the bottom. FIT_XY with adjusted bounds takes
		// their height from the image's aspect ratio, and seaLevel later reads that height.
		FrameLayout.LayoutParams view0Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view0Params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		addView(seaImage0, view0Params);
		seaImage0.setScaleType(ImageView.ScaleType.FIT_XY);
		seaImage0.setAdjustViewBounds(true);
		FrameLayout.LayoutParams view1Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view1Params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		// seaImage1 is added second, so it lies on top of seaImage0.
		addView(seaImage1, view1Params);
		seaImage1.setScaleType(ImageView.ScaleType.FIT_XY);
		seaImage1.setAdjustViewBounds(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1000);
		// Infinite reverse repeats fade seaImage1 in and out every second, so the view alternates
		// between the two sea pictures.
		alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
		alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		seaImage1.startAnimation(alphaAnimation);
		post(new Runnable() {
			@Override
			public void run() {
				// Example: a 1920 px tall view with a 600 px sea image gives seaLevel 1320.
				seaLevel = getMeasuredHeight() - seaImage0.getMeasuredHeight();
				addClouds();
				addShip();
			}
		});
		// Runs before the posted runnable, so the sun sits above the sea but under the clouds and
		// ship.
		addSun();
	}

	private void addClouds(){
		// Half the measured width. At 1080 px, start X is 540 to 1079 and end X is 0 to 539, so
		// both clouds drift left over 6 s.
		int width = (int) (getMeasuredWidth() / 2.0f);
		for(int i = 0; i < 2; i++){
			int startX = (int) (width + Math.random() * width);
			// Y stays fixed at 20% of the height plus 0 to 99 dp.
			int startY = (int) ((getMeasuredHeight() * 0.2f) + UZUtility.dipToPix((int) (Math.random() * 100)));
			ImageView cloud = new ImageView(getContext());
			if(i == 0){
				cloud.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship_cloud0"));
			}else{
				cloud.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship_cloud1"));
			}
			FrameLayout.LayoutParams cloudsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cloudsParams.gravity = Gravity.TOP;
			addView(cloud, cloudsParams);
			TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, startX, TranslateAnimation.ABSOLUTE, (float) (Math.random() * width), TranslateAnimation.ABSOLUTE, startY, TranslateAnimation.ABSOLUTE, startY);
			translateAnimation.setDuration(6000);
			translateAnimation.setFillEnabled(true);
			translateAnimation.setFillAfter(true);
			translateAnimation.setInterpolator(new LinearInterpolator());
			cloud.startAnimation(translateAnimation);
		}
	}

	private void addShip(){
		// Loaded only for its intrinsic height, which places the ship relative to seaLevel.
		Drawable drawable = getContext().getResources().getDrawable(UZResourcesIDFinder.getResMipmapID("gift_img_ship"));
		ImageView ship = new ImageView(getContext());
		ship.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship"));
		FrameLayout.LayoutParams shipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		shipParams.gravity = Gravity.TOP;
		addView(ship, shipParams);
		// Passing false lets each child keep its own interpolator; only the translate is given a
		// linear one.
		AnimationSet animationSet = new AnimationSet(false);
		// Grows from one eighth to full size over 2 s, pivoting on its bottom-left corner so the
		// base stays in place as it grows.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.125f, 1.0f, 0.125f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, 1.0F);
		scaleAnimation.setStartOffset(0);
		scaleAnimation.setDuration(2000);
		// Y is constant: the ship's middle sits at sea level, then moves 15 dp lower. With
		// seaLevel 1320, a 300 px ship and 15 dp as 45 px, Y is 1215. X runs from 0 to 15% of the
		// width.
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, getMeasuredWidth() * 0.15f, TranslateAnimation.ABSOLUTE, seaLevel - drawable.getIntrinsicHeight() / 2.0f + UZUtility.dipToPix(15), TranslateAnimation.ABSOLUTE, seaLevel - drawable.getIntrinsicHeight() / 2.0f + UZUtility.dipToPix(15));
		translateAnimation.setStartOffset(0);
		translateAnimation.setDuration(2000);
		// Rocks half a degree each way around the centre, one second per swing, forever.
		RotateAnimation rotateAnimation = new RotateAnimation(359.5f, 360.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setStartOffset(0);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatMode(RotateAnimation.REVERSE);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		translateAnimation.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(rotateAnimation);
		ship.startAnimation(animationSet);
		// Called as soon as the ship starts, with the same 6000 ms the clouds and sun use.
		fadeOut(6000);
	}

	private void addSun(){
		ImageView sun = new ImageView(getContext());
		sun.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_ship_sun"));
		FrameLayout.LayoutParams sunParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sunParams.gravity = Gravity.TOP | Gravity.RIGHT;
		sunParams.rightMargin = UZUtility.dipToPix(20);
		addView(sun, sunParams);
		// Turns 35.6479 degrees clockwise from 350 over 6 s, about a point 76.6% across and 23.14%
		// down the sun image. Fill after holds the final angle.
		RotateAnimation rotateAnimation = new RotateAnimation(350.00f, 385.6479f, RotateAnimation.RELATIVE_TO_SELF, 0.766f, RotateAnimation.RELATIVE_TO_SELF, 0.2314f);
		rotateAnimation.setStartOffset(0);
		rotateAnimation.setDuration(6000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setFillAfter(true);
		sun.startAnimation(rotateAnimation);
	}
	
	@Override
	public void stopEffects() {

	}

	@Override
	public void playEffect(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(200);
		startAnimation(alphaAnimation);
		// buildScene adds the scene's views while the 200 ms fade-in runs on the whole view.
		buildScene();
	}
}
