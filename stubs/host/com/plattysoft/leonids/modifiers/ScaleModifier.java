/*
 * Part of the particle emitter stand-in (see ParticleSystem): takes a particle's scale from the initial
 * to the final value between the start and end of its life, in milliseconds.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

public class ScaleModifier implements Modifier {
    private final float initial, last;
    private final long start, end;

    public ScaleModifier(float initial, float last, long start, long end) {
        this.initial = initial;
        this.last = last;
        this.start = start;
        this.end = end;
    }

    @Override
    public void apply(ParticleSystem.Particle particle, long millis) {
        particle.scale = between(initial, last, start, end, millis);
    }

    static float between(float from, float to, long start, long end, long millis) {
        if (millis <= start || end <= start) {
            return millis < end ? from : to;
        }
        // Always linear, unlike Leonids, which also takes an Interpolator.
        return millis >= end ? to : from + (to - from) * (millis - start) / (end - start);
    }
}
