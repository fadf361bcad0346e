/*
 * Part of the particle emitter stand-in (see ParticleSystem): takes a particle's alpha from the
 * initial to the final value (0-255) between the start and end of its life, in milliseconds.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

public class AlphaModifier implements Modifier {
    private final int initial, last;
    private final long start, end;

    public AlphaModifier(int initial, int last, long start, long end) {
        this.initial = initial;
        this.last = last;
        this.start = start;
        this.end = end;
    }

    @Override
    public void apply(ParticleSystem.Particle particle, long millis) {
        particle.alpha = Math.round(ScaleModifier.between(initial, last, start, end, millis));
    }
}
