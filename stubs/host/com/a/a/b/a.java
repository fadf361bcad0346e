/*
 * Part of the particle emitter stand-in (see com.a.a.d): takes a particle's alpha from the
 * initial to the final value (0-255) between the start and end of its life, in milliseconds.
 */
package com.a.a.b;

import com.a.a.d;

public class a implements Modifier {
    private final int initial, last;
    private final long start, end;

    public a(int initial, int last, long start, long end) {
        this.initial = initial;
        this.last = last;
        this.start = start;
        this.end = end;
    }

    @Override
    public void apply(d.Particle particle, long millis) {
        particle.alpha = Math.round(c.between(initial, last, start, end, millis));
    }
}
