/*
 * Part of the particle emitter stand-in (see com.a.a.d): what a modifier does to a particle over
 * its life.
 */
package com.a.a.b;

import com.a.a.d;

public interface Modifier {
    void apply(d.Particle particle, long millis);
}
