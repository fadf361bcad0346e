/*
 * Plays the castle gift. The castle image springs up from its base. Twinkling stars appear behind
 * it, and spark bursts go off at random points over its upper half. After the intro, an image
 * travels one lap of a heart-shaped path trailing sparks, then the view fades out. One Timer
 * drives both the route task and the burst task off the UI thread. Each task computes positions
 * there and posts the view changes back to the UI thread. playEffect creates the Timer and posts
 * startIntro, because startIntro and the tasks read measured sizes. stopEffects cancels the Timer.
 */
package com.belberix.giftmodule.effect;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.plattysoft.leonids.ParticleSystem;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.Timer;
import java.util.TimerTask;

public class CastleGiftView extends GiftView {
    private static final int[] starIds = new int[] {
            UZResourcesIDFinder.getResMipmapID("gift_img_castle_star_0"),
            UZResourcesIDFinder.getResMipmapID("gift_img_castle_star_1")
    };
    private static final int[] burstSparkIds = new int[] {
            UZResourcesIDFinder.getResMipmapID("gift_img_castle_burst_spark_0"),
            UZResourcesIDFinder.getResMipmapID("gift_img_castle_burst_spark_1")
    };

    public CastleGiftView(Context context, String fixedOn, String text, String avatarPath) {
        super(context, fixedOn, text, avatarPath);
    }

    private void startIntro(){
        // The default pivot is the center. Moving it down by half the height puts it on the bottom
        // edge, so the castle grows upward from its base. For example, a height of 400 gives a
        // pivot of 200 + 200 = 400.
        int distance = castleView.getMeasuredHeight();
        castleView.setPivotY(castleView.getPivotY() + distance / 2);
        // Over 666 ms the vertical scale goes from near zero to 1.1 at the halfway point, dips to
        // 0.9 at three quarters and settles at 1, which makes a small bounce.
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y.getName(),
                Keyframe.ofFloat(0, 0.001f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.75f, 0.9f),
                Keyframe.ofFloat(1, 1));
        ObjectAnimator animOut = ObjectAnimator.ofPropertyValuesHolder(castleView, scaleY);
        animOut.setDuration(666);
        animOut.start();
        animOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                routeView = new ImageView(getContext());
                routeView.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_castle_route"));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                addView(routeView, params);
                // The route image is added only after the castle has popped up. The route task
                // then runs immediately and every 10 ms after that.
                timer.schedule(routeTask, 0, 10);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Stars and bursts are started now, while the intro is still running, rather than when it
        // ends.
        addStars();
        scheduleBursts();
    }

    private void addStars() {
        // Adds eight stars. Each gets a random one of the two star images and a random size,
        // position and twinkle phase.
        for (int i = 0; i < 8; ++i) {
            final ImageView starView = new ImageView(getContext());
            Drawable starDrawable = getResources().getDrawable(starIds[random.nextInt(starIds.length)]);
            starView.setImageDrawable(starDrawable);
            starView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Scale ranges from 0.20 to 0.99 of the drawable's intrinsic size.
            float scale = (random.nextInt(80) + 20) / 100f;
            // The horizontal margin ranges from 0 up to the view width minus 113 dp. nextInt needs
            // a positive bound, so this requires the view to be wider than 113 dp.
            int leftMargin = random.nextInt(getMeasuredWidth() - UZUtility.dipToPix(113));
            // Stars fall in the upper half of the castle's area. For a 1000 px view and a 400 px
            // castle this gives 300 + 0..199, that is 300 to 499 px from the top.
            int topMargin = (getMeasuredHeight() - castleView.getMeasuredHeight()) / 2 + random.nextInt(castleView.getMeasuredHeight() / 2);
            FrameLayout.LayoutParams starLayoutParams = new FrameLayout.LayoutParams((int)(starDrawable.getIntrinsicWidth() * scale), (int)(starDrawable.getIntrinsicHeight() * scale));
            starLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
            // Index 0 places each star beneath the castle and any other children.
            addView(starView, 0, starLayoutParams);
            AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);
            fadeInAnim.setDuration(1000);
            // Stars stay hidden for 1 s, then fade in over the next second.
            fadeInAnim.setStartOffset(1000);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The start delay is nextInt(50) times 20, so 0 to 980 ms in 20 ms steps. This
                    // keeps the stars from pulsing in step.
                    int offset = random.nextInt(50) * 2000 / 100;

                    ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim.setDuration(1000);
                    scaleAnim.setRepeatCount(Animation.INFINITE);
                    scaleAnim.setRepeatMode(Animation.REVERSE);

                    AlphaAnimation alphaAnim = new AlphaAnimation(1, 0.7f);
                    alphaAnim.setDuration(1000);
                    alphaAnim.setRepeatCount(Animation.INFINITE);
                    alphaAnim.setRepeatMode(Animation.REVERSE);

                    // Scale and alpha swing between 1.0 and 0.7 each second, reversing forever.
                    // The shared interpolator keeps the two swings aligned.
                    AnimationSet animSet = new AnimationSet(true);
                    animSet.addAnimation(scaleAnim);
                    animSet.addAnimation(alphaAnim);
                    animSet.setStartOffset(offset);
                    starView.startAnimation(animSet);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            starView.startAnimation(fadeInAnim);
        }
    }

    private void scheduleBursts() {
        // The first burst comes 2000 ms after the intro starts, then one every 1300 ms until the
        // Timer is cancelled.
        timer.schedule(burstTask, 2000, 1300);
    }

    private ImageView castleView;
    private ImageView routeView;
    /**
     * Counts route steps. It advances on the Timer thread and is never reset, which is part of why
     * the route runs only once.
     */
    private int tick;
    /**
     * Created lazily on the UI thread on the first route step, once routeView has a position.
     */
    private ParticleSystem routeSpark;

    // Moves the route image along a heart-shaped path, one step per tick, for 300 ticks.
    private TimerTask routeTask = new TimerTask() {
        @Override
        public void run() {
            // t runs from π to 3π over 300 ticks, which is one full lap. At tick 0, t = π, so sin
            // = 0 and cos = -1, giving x = 0 and y = R: the lowest point, since screen y grows
            // downward. At tick 150, t = 2π, giving y = -R, the top center.
            double t = tick * Math.PI / 300 * 2 + Math.PI;
            // R is a third of the view width minus 10 px. x is stretched by 1.5. For example, a
            // width of 900 gives R = 290. At tick 75, t = 1.5π, so x = -435 and y = -290.
            double R = getMeasuredWidth() / 3f - 10;
            // The sin² term raised to 1/3 equals |sin t|^(2/3). This bulges the two lobes that
            // make the heart shape.
            final double y = -R * (Math.cos(t) + Math.pow(Math.sin(t) * Math.sin(t), 1 / 3f));
            final double x = 1.5 * (R * Math.sin(t));
            // The coordinates are computed on the Timer thread, but view properties may only
            // change on the UI thread, so the update is posted.
            routeView.post(new Runnable() {
                @Override
                public void run() {
                    routeView.setTranslationX((float) x);
                    routeView.setTranslationY((float) y);
                    // routeSpark is created on the first tick. Later ticks move its emit point to
                    // the moved routeView.
                    if (routeSpark == null) {
                        // The emitter allows up to 300 particles of 1500 ms each and emits 200 per
                        // second from routeView.
                        routeSpark = new ParticleSystem(CastleGiftView.this, 300, getResources().getDrawable(UZResourcesIDFinder.getResMipmapID("gift_img_castle_route_spark_0")), 1500);
                        routeSpark.setSpeedRange(0.01f, 0.05f);
                        routeSpark.setScaleRange(0.7f, 1.3f);
                        routeSpark.setFadeOut(200, new AccelerateInterpolator());
                        routeSpark.emit(routeView, 200);
                    } else {
                        routeSpark.updateEmitPoint(routeView, Gravity.CENTER);
                    }
                }
            });
            ++tick;
            // Once the tick count passes 300, the cleanup runs on the UI thread. Inside that
            // Runnable, cancel() resolves to the enclosing TimerTask, so it stops only the route
            // task. Bursts continue until stopEffects.
            if (tick > 300) {
                CastleGiftView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        routeSpark.cancel();
                        removeView(routeView);
                        cancel();
                        // The fade starts 1000 ms later and lasts 500 ms, after which
                        // GiftView.finish calls stopEffects.
                        fadeOut(1000);
                    }
                });
            }
        }
    };

    private TimerTask burstTask = new TimerTask() {
        @Override
        public void run() {
            // The burst point is anywhere across the castle's width and within the upper half of
            // its height.
            final int x = (getMeasuredWidth() - castleView.getMeasuredWidth()) / 2 + random.nextInt(castleView.getMeasuredWidth());
            final int y = (getMeasuredHeight() - castleView.getMeasuredHeight()) / 2 + random.nextInt(castleView.getMeasuredHeight() / 2);
            // Each burst builds a new emitter with room for 1000 particles of 800 ms each, using a
            // random one of the two burst images.
            final ParticleSystem star = new ParticleSystem(CastleGiftView.this, 1000, getResources().getDrawable(burstSparkIds[random.nextInt(burstSparkIds.length)]), 800);
            star.setScaleRange(0.7f, 1.3f);
            star.setSpeedRange(0.01f, 0.05f);
            star.setRotationSpeedRange(90, 180);
            star.setFadeOut(200, new AccelerateInterpolator());
            CastleGiftView.this.post(new Runnable() {
                @Override
                public void run() {
                    // Emits 800 particles per second for 800 ms at the chosen point. The emitter
                    // is built on the Timer thread, but the emit is posted to the UI thread.
                    star.emit(x, y, 800, 800);
                }
            });
        }
    };
    /**
     * A cancelled Timer cannot be scheduled again, and each TimerTask can be scheduled only once.
     * playEffect can therefore run only once per instance. The Timer's thread starts there, so a
     * castle that is never played leaves none behind.
     */
    private Timer timer;
    @Override
    public void playEffect() {
        // The Timer, and with it its thread, is created only when the effect plays.
        timer = new Timer();
        final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(200);
        startAnimation(fadeIn);
        final Context context = getContext();

        castleView = new ImageView(context);
        castleView.setScaleType(ImageView.ScaleType.FIT_XY);
        castleView.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_img_castle"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(castleView, layoutParams);
        // startIntro reads measured sizes. The castle has only just been added here, so the call
        // is posted instead of made directly.
        post(new Runnable() {
            @Override
            public void run() {
                startIntro();
            }
        });
    }

    @Override
    public void stopEffects() {
        // Cancelling the Timer stops both the route and burst tasks, and purge drops them from its
        // queue. The null check covers a castle that was never played.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }
}
