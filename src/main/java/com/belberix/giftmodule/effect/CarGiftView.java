/*
 * Plays the car gift in stages. The view fades in over 200 ms. A frame-animated car then grows
 * from 30% and slides into the center over 2 s. On arrival the car switches to a lights animation
 * and four spark emitters rain particles down from the top edge. Two seconds later it switches
 * back and drives off to the left while doubling in size. fadeOut(4000) then hands control to
 * GiftView, whose finish calls stopEffects to cancel the emitters kept in particles.
 */
package com.belberix.giftmodule.effect;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.ArrayList;
import java.util.List;

public class CarGiftView extends GiftView {
    /**
     * Resource ids are looked up once, when the class loads, and are shared by all instances.
     */
    static final int[] sparkIds = new int[] {
            UZResourcesIDFinder.getResMipmapID("gift_img_spark_0"),
            UZResourcesIDFinder.getResMipmapID("gift_img_spark_1"),
            UZResourcesIDFinder.getResMipmapID("gift_img_spark_2"),
            UZResourcesIDFinder.getResMipmapID("gift_img_spark_3")
    };
    /**
     * Holds the emitters of the current spark burst so stopEffects can cancel them. The list is
     * cleared before each new burst.
     */
    List<ParticleSystem> particles = new ArrayList<>();

    public CarGiftView(Context context, String fixedOn, String text, String avatarPath) {
        super(context, fixedOn, text, avatarPath);
    }

    @Override
    public void playEffect() {
        final Context context = getContext();
        final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(200);
        startAnimation(fadeIn);
        final AnimationDrawable drawable;
        final AnimationDrawable light;
        // Context.getDrawable(int) exists from API 21. Older devices go through
        // Resources.getDrawable, which is deprecated.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = (AnimationDrawable) context.getDrawable(UZResourcesIDFinder.getResDrawableID("gift_img_car_mov"));
            light = (AnimationDrawable) context.getDrawable(UZResourcesIDFinder.getResDrawableID("gift_img_car_light"));
        } else {
            //noinspection deprecation
            drawable = (AnimationDrawable) context.getResources().getDrawable(UZResourcesIDFinder.getResDrawableID("gift_img_car_mov"));
            //noinspection deprecation
            light = (AnimationDrawable) context.getResources().getDrawable(UZResourcesIDFinder.getResDrawableID("gift_img_car_light"));
        }
        final ImageView carImage = new ImageView(context);
        carImage.setScaleType(ImageView.ScaleType.CENTER);
        carImage.setImageDrawable(drawable);
        // The car frames start running before the entry motion, so the car animates while it
        // moves.
        drawable.start();
        FrameLayout.LayoutParams carLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        carLayoutParams.gravity = Gravity.CENTER;
        addView(carImage, carLayoutParams);

        AnimationSet carAnimSet = new AnimationSet(false);
        // Both animations share a 2000 ms duration. The car grows from 0.3 to full size around its
        // top-left corner. It starts offset by 80% of its own width to the right and 30% of its
        // height down, and ends at its centered layout position.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnim.setDuration(2000);
        carAnimSet.addAnimation(scaleAnim);
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnim.setDuration(2000);
        carAnimSet.addAnimation(translateAnim);
        carImage.startAnimation(carAnimSet);

        carAnimSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Arrival swaps the car frames for the lights frames. The car drawable is stopped
                // but kept so it can be restored later.
                carImage.setImageDrawable(light);
                drawable.stop();
                light.start();
                particles.clear();
                for (int sparkId: sparkIds) {
                    // Gives 20 to 29 per spark image. For example, a count of 25 allows 100
                    // particles and emits 25 per second.
                    int count = random.nextInt(10) + 20;

                    ParticleSystem sparkEmitter = new ParticleSystem(CarGiftView.this,
                            count * 4, getResources().getDrawable(sparkId), 4000);
                    // An acceleration angle of 90 degrees points down on screen. Horizontal speed
                    // is zero, so sparks fall straight down at 0.1 to 0.3 px per ms. Scale shrinks
                    // from 1 to about 0.2, and alpha drops from 255 to about a fifth of that over
                    // each particle's 4000 ms life.
                    sparkEmitter.setAcceleration(0.00013f, 90).setSpeedByComponentsRange(0.0f, 0.0f, 0.1f, 0.3f)
                            .setInitialRotationRange(0, 45)
                            .addModifier(new ScaleModifier(1, 1 - 4 * 0.2f, 0, 4000))
                            .addModifier(new AlphaModifier(255, (int) ((1 - 4 * 0.2) * 255), 0, 4000));
                    sparkEmitter.emitWithGravity(CarGiftView.this, Gravity.TOP, count);
                    particles.add(sparkEmitter);
                }
                // Runs 2000 ms after arrival, while the lights and sparks are showing.
                CarGiftView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        carImage.setImageDrawable(drawable);
                        light.stop();
                        drawable.start();
                        AnimationSet animSet = new AnimationSet(false);
                        // Without a pivot, the 1.0 to 2.0 growth is around the top-left corner.
                        // The translation moves the car left by twice its own width. fillAfter
                        // keeps it in that end position instead of snapping back.
                        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f);
                        scaleAnim.setDuration(2000);
                        animSet.addAnimation(scaleAnim);
                        TranslateAnimation translateAnim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, -2.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        translateAnim.setDuration(2000);
                        animSet.addAnimation(translateAnim);
                        animSet.setFillAfter(true);
                        carImage.startAnimation(animSet);
                    }
                }, 2000);
                // The whole view starts its 500 ms fade 4000 ms after arrival, just as the 2000 ms
                // drive-off that began at 2000 ms ends. GiftView.finish follows when the fade
                // ends.
                fadeOut(4000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void stopEffects() {
        // Cancels each emitter from the last burst, then drops the references.
        for (ParticleSystem emitter: particles) {
            emitter.cancel();
        }
        particles.clear();
    }
}
