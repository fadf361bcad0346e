/*
 * Base class for every gift effect. It is a FrameLayout with a translucent black background that
 * subclasses fill in playEffect. A subclass ends its show by calling fadeOut. When the fade ends,
 * finish calls stopEffects, posts the view's removal from its parent and notifies the end
 * listener. Separately, 500 ms after the view is attached, showLabel builds a caption: an avatar
 * that pops in and slides left, a highlight bar that widens, then the text fading in. Clicking the
 * caption reports fixedOn to the click listener.
 */
package com.belberix.giftmodule.effect;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;
import com.belberix.giftmodule.view.AvatarView;

import java.util.Random;

public abstract class GiftView extends FrameLayout {
    private String fixedOn;
    private String text;
    /**
     * Shared with subclasses for their random placement, sizes and timing.
     */
    protected Random random = new Random();
    private String avatarPath;
    private OnUserClickListener clickListener;

    public GiftView(Context context, String fixedOn, String text, String avatarPath) {
        super(context);
        // Black at alpha 0xa0, which is 160 of 255, so the content behind stays partly visible.
        setBackgroundColor(0xa0000000);
        this.fixedOn = fixedOn;
        this.text = text;
        this.avatarPath = avatarPath;
    }

    /**
     * The listener is called synchronously, so the next queued gift can be added before this
     * view's posted removal runs. The removal casts the parent to ViewGroup when it runs, so the
     * view must still be attached then.
     */
    private void finish() {
        stopEffects();
        post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(GiftView.this);
            }
        });
        if (endListener != null) {
            endListener.onEnd(this);
        }
    }

    public abstract void playEffect();

    /**
     * The view stays fully visible for delay ms, then fades over 500 ms. With a 4000 ms delay,
     * finish runs about 4500 ms after this call.
     */
    protected void fadeOut(long delay){
        Animation fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setStartOffset(delay);
        fadeOutAnim.setDuration(500);
        startAnimation(fadeOutAnim);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public abstract void stopEffects();


    /**
     * Does nothing when text is null or empty. The caption sits horizontally centered, a quarter
     * of the view's measured height down from the top.
     */
    protected void showLabel(){
        if (!TextUtils.isEmpty(text)) {
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.gravity = Gravity.CENTER_HORIZONTAL;
            labelParams.setMargins(0, (int) (getMeasuredHeight() * 0.25), 0, 0);
            final FrameLayout labelLayout = new FrameLayout(getContext());
            labelLayout.setClipChildren(false);
            labelLayout.setClipToPadding(false);
            int padding = UZUtility.dipToPix(16);
            labelLayout.setPadding(padding, padding, padding, padding);
            // The click covers the whole caption, including its 16 dp padding, and passes the
            // stored fixedOn value.
            labelLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(fixedOn);
                    }
                }
            });
            final int avatarSize = UZUtility.dipToPix(30);

            // The blink bar, avatar and text start invisible. The animation chain below reveals
            // them in that order.
            final ImageView blink = new ImageView(getContext());
            blink.setImageResource(UZResourcesIDFinder.getResMipmapID("gift_bg_blink_text"));
            blink.setScaleType(ImageView.ScaleType.FIT_XY);
            blink.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams blinkParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            blinkParams.gravity = Gravity.CENTER;
            labelLayout.addView(blink, blinkParams);

            final AvatarView avatar = new AvatarView(getContext());
            avatar.setVisibility(View.INVISIBLE);
            // The avatar is set only if a path was given and a bitmap loads from it. Otherwise the
            // avatar view shows no image.
            if (avatarPath != null){
                Bitmap bitmap = UZUtility.getLocalImage(avatarPath);
                if (bitmap != null) {
                    avatar.setImageBitmap(bitmap);
                }
            }
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(avatarSize, avatarSize);
            imageParams.gravity = Gravity.CENTER_VERTICAL;
            labelLayout.addView(avatar, imageParams);

            final TextView label = new TextView(getContext());
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setGravity(Gravity.CENTER);
            label.setText(text);
            label.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams labelTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelTextParams.gravity = Gravity.CENTER;
            labelLayout.addView(label, labelTextParams);

            addView(labelLayout, labelParams);
            // Posted so that labelLayout has been measured before tx is computed.
            labelLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The avatar sits at the left padding edge because it has only vertical
                    // gravity. Padding is equal on both sides, so shifting it by (width - avatar)
                    // / 2 centers it. For example, a width of 300 px and an avatar of 90 px gives
                    // tx = 105.
                    final int tx = (labelLayout.getMeasuredWidth() - avatarSize) / 2;
                    avatar.setVisibility(View.VISIBLE);
                    // Over 1000 ms the avatar grows from near zero to 1.3 at 33%, shrinks to 0.8
                    // at 44% and settles at 1.0 by 67% while it stays centered. It then slides
                    // back to its left position during the last third.
                    Keyframe scaleX1 = Keyframe.ofFloat(0f, 0.001f),
                            scaleX2 = Keyframe.ofFloat(0.33f, 1.3f),
                            scaleX3 = Keyframe.ofFloat(0.44f, 0.8f),
                            scaleX4 = Keyframe.ofFloat(0.67f, 1.0f),
                            scaleX5 = Keyframe.ofFloat(1.0f, 1.0f),
                            scaleY1 = Keyframe.ofFloat(0f, 0.001f),
                            scaleY2 = Keyframe.ofFloat(0.33f, 1.3f),
                            scaleY3 = Keyframe.ofFloat(0.44f, 0.8f),
                            scaleY4 = Keyframe.ofFloat(0.67f, 1.0f),
                            scaleY5 = Keyframe.ofFloat(1.0f, 1.0f),
                            transX1 = Keyframe.ofFloat(0, tx),
                            transX2 = Keyframe.ofFloat(0.67f, tx),
                            transX3 = Keyframe.ofFloat(1, 0);
                    PropertyValuesHolder pvhSX = PropertyValuesHolder.ofKeyframe(View.SCALE_X.getName(), scaleX1, scaleX2, scaleX3, scaleX4, scaleX5);
                    PropertyValuesHolder pvhSY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y.getName(), scaleY1, scaleY2, scaleY3, scaleY4, scaleY5);
                    PropertyValuesHolder pvhTX = PropertyValuesHolder.ofKeyframe(TRANSLATION_X.getName(), transX1, transX2, transX3);
                    ObjectAnimator popupImage = ObjectAnimator.ofPropertyValuesHolder(avatar, pvhSY, pvhSX, pvhTX);
                    popupImage.setDuration(1000);
                    popupImage.start();
                    popupImage.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // getPivotX defaults to the center, so subtracting half the width
                            // gives a pivot on the left edge. The bar therefore widens to the
                            // right, overshooting to 1.1 and dipping to 0.9 before settling.
                            float x0 = blink.getPivotX() - blink.getMeasuredWidth() / 2;
                            blink.setVisibility(View.VISIBLE);
                            blink.setPivotX(x0);
                            Keyframe scaleX1 = Keyframe.ofFloat(0f, 0.001f),
                                    scaleX2 = Keyframe.ofFloat(0.5f, 1.1f),
                                    scaleX3 = Keyframe.ofFloat(0.75f, 0.9f),
                                    scaleX4 = Keyframe.ofFloat(1.0f, 1.0f);
                            PropertyValuesHolder pvhSX = PropertyValuesHolder.ofKeyframe(View.SCALE_X.getName(), scaleX1, scaleX2, scaleX3, scaleX4);
                            ObjectAnimator popupBlink = ObjectAnimator.ofPropertyValuesHolder(blink, pvhSX);
                            popupBlink.setDuration(1000);
                            popupBlink.start();
                            popupBlink.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The text appears only after the bar has finished widening,
                                    // and fades in over 666 ms.
                                    label.setVisibility(View.VISIBLE);
                                    AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                                    fadeIn.setDuration(666);
                                    label.startAnimation(fadeIn);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The 500 ms delay gives the view time to be measured, because showLabel places the
        // caption using getMeasuredHeight.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showLabel();
            }
        }, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setOnAnimationEndListener(OnAnimationEndListener l) {
        endListener = l;
    }

    public void setOnUserClickListener(OnUserClickListener l) {
        clickListener = l;
    }

    /**
     * Set through setOnAnimationEndListener and called once from finish when the fade-out
     * completes.
     */
    protected OnAnimationEndListener endListener;

    public interface OnAnimationEndListener {
        void onEnd(GiftView view);
    }

    public interface OnUserClickListener {
        /**
         * Receives the fixedOn value given to the constructor, which may be null.
         */
        void onClick(String fixedOn);
    }
}
