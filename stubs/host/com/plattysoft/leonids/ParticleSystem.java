/*
 * Stand-in for the Leonids particle library that the gift effects use, which is not served: it
 * emits copies of a drawable from a point or a view's edge into an overlay on the parent, moves
 * them with their speed, acceleration and rotation, applies the modifiers, fades them out over
 * their time to live, and stops and clears them when cancel() is called. Speeds are pixels per
 * millisecond, angles degrees clockwise from the x axis.
 */
package com.plattysoft.leonids;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.plattysoft.leonids.modifiers.Modifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Setters store the emission settings and return the system for chaining, and each emit call hands
 * the rate and an end time to start(), which on first use adds a full-size Field overlay to the
 * parent and posts it so it runs itself every 16 ms until cancel() removes it. On each tick,
 * frame() adds to a fractional debt of particles from the time since the last tick times the rate,
 * spawns whole particles up to maxParticles, and drops those older than their time to live. It
 * then resets each particle's alpha and scale, applies the modifiers in the order they were added,
 * and then the fade-out. onDraw works out every position, angle and scale afresh from the
 * particle's age, rather than stepping them from tick to tick. frame() and onDraw both run on the
 * main thread, so they share the particle list without locking.
 */
public class ParticleSystem {

    /** One particle; modifiers set its alpha (0-255) and scale. */
    public static final class Particle {
        float x, y, vx, vy, ax, ay, rotation, rotationSpeed, baseScale = 1;
        long born;
        public int alpha = 255;
        public float scale = 1;
    }

    private static final long FRAME = 16;

    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Modifier> modifiers = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();

    private float speedMin, speedMax;
    private boolean speedByComponents;
    private float speedXMin, speedXMax, speedYMin, speedYMax;
    private float acceleration;
    private int accelerationAngle;
    private int rotationMin, rotationMax;
    private float rotationSpeedMin, rotationSpeedMax;
    private float scaleMin = 1, scaleMax = 1;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;

    private Field field;
    private View emitter;
    private int gravity;
    private int emitX, emitY;
    private int perSecond;
    private long emitUntil;
    private float owed;
    private long lastFrame;

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
    }

    /** acceleration, in pixels per millisecond squared, and its angle */
    public ParticleSystem setAcceleration(float value, int angle) {
        acceleration = value;
        accelerationAngle = angle;
        return this;
    }

    /** speed range by x and y components */
    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        speedByComponents = true;
        speedXMin = minX;
        speedXMax = maxX;
        speedYMin = minY;
        speedYMax = maxY;
        return this;
    }

    /** speed range, in any direction */
    public ParticleSystem setSpeedRange(float min, float max) {
        speedByComponents = false;
        speedMin = min;
        speedMax = max;
        return this;
    }

    /** initial rotation range */
    public ParticleSystem setInitialRotationRange(int min, int max) {
        rotationMin = min;
        rotationMax = max;
        return this;
    }

    /** rotation speed range, degrees per second */
    public ParticleSystem setRotationSpeedRange(int min, int max) {
        rotationSpeedMin = min;
        rotationSpeedMax = max;
        return this;
    }

    /** initial scale range */
    public ParticleSystem setScaleRange(float min, float max) {
        scaleMin = min;
        scaleMax = max;
        return this;
    }

    /** fade out over the last millis of each particle's life */
    public ParticleSystem setFadeOut(long millis, Interpolator interpolator) {
        fadeOutMillis = millis;
        fadeOutInterpolator = interpolator;
        return this;
    }

    public ParticleSystem addModifier(Modifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Emits from the view's edge or point that the gravity names, until stopped. */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        this.emitter = emitter;
        this.gravity = gravity;
        start(particlesPerSecond, -1);
    }

    /** Emits from the view's centre, until stopped. */
    public void emit(View emitter, int particlesPerSecond) {
        emitWithGravity(emitter, Gravity.CENTER, particlesPerSecond);
    }

    /** Moves the emit point to the view. */
    public void updateEmitPoint(View emitter, int gravity) {
        this.emitter = emitter;
        this.gravity = gravity;
    }

    /** Emits from the point in the parent for the given time. */
    public void emit(int x, int y, int particlesPerSecond, int emittingMillis) {
        emitter = null;
        emitX = x;
        emitY = y;
        start(particlesPerSecond, emittingMillis);
    }

    /** Stops emitting and removes every particle. */
    public void cancel() {
        perSecond = 0;
        particles.clear();
        if (field != null) {
            field.removeCallbacks(field);
            parent.removeView(field);
            field = null;
        }
    }

    private void start(int particlesPerSecond, long millis) {
        perSecond = particlesPerSecond;
        lastFrame = System.currentTimeMillis();
        emitUntil = millis < 0 ? Long.MAX_VALUE : lastFrame + millis;
        if (field == null) {
            field = new Field(parent.getContext());
            parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            field.post(field);
        }
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void spawn(long now) {
        Particle p = new Particle();
        int x = emitX, y = emitY;
        if (emitter != null) {
            int[] at = new int[2], origin = new int[2];
            emitter.getLocationInWindow(at);
            parent.getLocationInWindow(origin);
            int left = at[0] - origin[0] + Math.round(emitter.getTranslationX());
            int top = at[1] - origin[1] + Math.round(emitter.getTranslationY());
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            x = left + (horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? emitter.getWidth()
                    : horizontal == Gravity.CENTER_HORIZONTAL ? emitter.getWidth() / 2 : random.nextInt(emitter.getWidth() + 1));
            y = top + (vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? emitter.getHeight()
                    : vertical == Gravity.CENTER_VERTICAL ? emitter.getHeight() / 2 : random.nextInt(emitter.getHeight() + 1));
        }
        p.x = x;
        p.y = y;
        if (speedByComponents) {
            p.vx = range(speedXMin, speedXMax);
            p.vy = range(speedYMin, speedYMax);
        } else {
            double angle = Math.toRadians(random.nextInt(360));
            float speed = range(speedMin, speedMax);
            p.vx = (float) (speed * Math.cos(angle));
            p.vy = (float) (speed * Math.sin(angle));
        }
        p.ax = (float) (acceleration * Math.cos(Math.toRadians(accelerationAngle)));
        p.ay = (float) (acceleration * Math.sin(Math.toRadians(accelerationAngle)));
        p.rotation = range(rotationMin, rotationMax);
        p.rotationSpeed = range(rotationSpeedMin, rotationSpeedMax);
        p.baseScale = range(scaleMin, scaleMax);
        p.born = now;
        particles.add(p);
    }

    private void frame() {
        long now = System.currentTimeMillis();
        if (perSecond > 0 && now < emitUntil) {
            owed += (now - lastFrame) * perSecond / 1000f;
            for (; owed >= 1 && particles.size() < maxParticles; owed--) {
                spawn(now);
            }
            if (particles.size() == 0 && owed < 1) {
                spawn(now);
            }
        }
        lastFrame = now;
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle p = it.next();
            long age = now - p.born;
            if (age > timeToLive) {
                it.remove();
                continue;
            }
            p.alpha = 255;
            p.scale = 1;
            for (Modifier modifier : modifiers) {
                modifier.apply(p, age);
            }
            if (fadeOutMillis > 0 && age > timeToLive - fadeOutMillis) {
                float progress = (age - (timeToLive - fadeOutMillis)) / (float) fadeOutMillis;
                p.alpha = Math.round(p.alpha * (1 - fadeOutInterpolator.getInterpolation(progress)));
            }
        }
    }

    /** The overlay the particles are drawn in; it steps them every frame. */
    private final class Field extends View implements Runnable {
        Field(Context context) {
            super(context);
        }

        @Override
        public void run() {
            frame();
            invalidate();
            postDelayed(this, FRAME);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = System.currentTimeMillis();
            int w = drawable.getIntrinsicWidth() / 2, h = drawable.getIntrinsicHeight() / 2;
            for (Particle p : particles) {
                long t = now - p.born;
                canvas.save();
                canvas.translate(p.x + p.vx * t + p.ax * t * t / 2, p.y + p.vy * t + p.ay * t * t / 2);
                canvas.rotate(p.rotation + p.rotationSpeed * t / 1000f);
                canvas.scale(p.baseScale * p.scale, p.baseScale * p.scale);
                drawable.setBounds(-w, -h, w, h);
                drawable.setAlpha(p.alpha);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
