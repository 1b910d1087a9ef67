/*
 * Maps animation progress from 0 to 1 through a viscous-fluid curve: a slow exponential start up
 * to x = 0.125, then an exponential approach to the end, scaled so that an input of 1 gives 1.
 */
package com.ixlelio.openbible.theword2.widget;

import android.view.animation.Interpolator;

/**
 * Interpolator that uses a viscous fluid to represent the underlying Interpolator function.
 */
class ViscousFluidInterpolator implements Interpolator {
    private static float viscousFluid(float x) {
        final float VISCOUS_FLUID_SCALE = 8.0f;
        float f = x * VISCOUS_FLUID_SCALE;
        if (f < 1.0f)
            return f - (1.0f - (float) Math.exp(-f));
        else {
            float start = 0.36787945f; // 1/e
            return start + (1.0f - (float) Math.exp(1.0f - f)) * (1.0f - start);
        }
    }

    private static float normalize() {
        return 1.0f / viscousFluid(1.0f);
    }

    private static float addOffset() {
        return 1.0f - normalize() * viscousFluid(1.0f);
    }

    @Override
    public float getInterpolation(float x) {
        float r = normalize() * viscousFluid(x);
        // Only positive results get the offset, so an input of 0 still returns exactly 0;
        // normalize and addOffset are recomputed on every call.
        return (r > 0.0f) ? r + addOffset() : r;
    }
}
