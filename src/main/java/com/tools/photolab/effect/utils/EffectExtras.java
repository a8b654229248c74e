/*
 * Shared string constants: EFFECT_TYPE as a key, and five effect-name values to pair with it.
 */
package com.tools.photolab.effect.utils;

public class EffectExtras {
    public static final String EFFECT_TYPE = "effect_type";
    public static final String NEON = "neon";
    public static final String FRAMES = "frames";
    public static final String WINGS = "wings";
    public static final String DRIP = "drip";
    public static final String MOTION = "motion";
}
