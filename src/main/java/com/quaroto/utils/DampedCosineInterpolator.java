/*
 * Animation curve that rises from 0 and oscillates around 1 with an amplitude that shrinks as t
 * grows.
 */
package com.quaroto.utils;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator  implements Interpolator {
    double decay = 1.0;
    double frequency = 10.0;


    public DampedCosineInterpolator(double decay, double frequency){
        this.decay    = decay;
        this.frequency  = frequency;
    }


    // 1 - e^(-t / decay) * cos(frequency * t)
    @Override
    public float getInterpolation(float t) {
        // t=0 gives 0; with decay 1 and frequency 10, t=1 gives about 1 + 0.368 × 0.839 ≈ 1.31.
        return (float)(-1.0 * Math.pow(Math.E, (-t / decay)) * Math.cos(frequency * t) + 1.0);
    }
}
