/*
 * Part of the particle emitter stand-in (see ParticleSystem): what a modifier does to a particle over
 * its life.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

public interface Modifier {
    void apply(ParticleSystem.Particle particle, long millis);
}
