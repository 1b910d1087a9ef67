/*
 * Time-based scroll animator driven by polling: startScroll records the start, end and duration
 * and clears the finished flag, then the caller calls computeScrollOffset each frame and reads
 * getCurrX and getCurrY. In scroll mode the position follows the interpolator, which is
 * ViscousFluidInterpolator unless one is supplied. The fling branch instead reads the spline table
 * built in the static initializer and clamps to the min/max bounds. abortAnimation jumps straight
 * to the final position.
 */
package com.ixlelio.openbible.theword2.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * PageScroller handles scrolling from the page view. It animates a scroll
 * with an interpolator and also has a spline-based fling mode.
 */
public class PageScroller {
    private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float deltaX;
    private float deltaY;
    private float durationReciprocal;
    private float physicalCoeff;

    private boolean finished;

    private float deceleration;
    private final float friction;

    private final Interpolator interpolator;
    private boolean flywheel;

    private int distance;
    private float splineDeceleration;

    private static float decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));

    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;
    private float currVelocity;

    public PageScroller(Context context) {
        this(context, null);
    }

    /**
     * flywheel defaults to true when the app targets Honeycomb or later.
     */
    public PageScroller(Context context, Interpolator interpolator) {
        this(
                context,
                interpolator,
                context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB);
    }

    public PageScroller(
            Context context, Interpolator interpolator, boolean flywheel) {
        // Starts finished, so computeScrollOffset returns false until startScroll is called.
        finished = true;
        friction = ViewConfiguration.getScrollFriction();
        if (interpolator == null)
            this.interpolator = new ViscousFluidInterpolator();
        else
            this.interpolator = interpolator;
        // Density-scaled factor, for example 320 at density 2.0; both deceleration values below
        // are proportional to it.
        physicalCoeff = (160f * context.getResources().getDisplayMetrics().density);
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());

        this.flywheel = flywheel;
        splineDeceleration = computeDeceleration(0.84f);
    }

    private float computeDeceleration(float friction) {
        return (386.0878f * physicalCoeff * friction);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int limit,
            int duration) {
        mode = SCROLL_MODE;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        finalX = startX + dx;

        // When the scroll would land exactly on limit, both ends move up one pixel while deltaY
        // stays dy: startY 0, dy 800 and limit 800 give startY -1 and finalY 799, and the
        // animation runs from -1 to -1 + 800 = 799.
        if (startY + dy == limit) {
            this.startY = startY - 1;
            this.finalY = limit - 1;
        } else {
            this.startY = startY;
            this.finalY = startY + dy;
        }

        deltaX = dx;
        deltaY = dy;
        // A zero duration makes this infinite, but computeScrollOffset then finds timePassed >=
        // duration and snaps to the end without using it.
        durationReciprocal = 1.0f / ((float) this.duration);
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getCurrX() {
        return currX;
    }

    public final int getCurrY() {
        return currY;
    }

    private static final float START_TENSION = 0.5f;
    private static final float P1 = 0.175f;
    private static final float P2 = 0.35000002f;

    /**
     * The spline tables hold NB_SAMPLES + 1 = 101 entries, one for each hundredth of the fling
     * time.
     */
    private static final float NB_SAMPLES = 100;
    private static final float[] SPLINE_POSITION;
    private static final float[] SPLINE_X;

    static {
        // Builds the fling table by inverting cubic Bezier curves: for each time sample alpha it
        // bisects for the parameter where the time curve (P1, P2) equals alpha within 1e-5, then
        // stores the position curve (START_TENSION) at that parameter.
        SPLINE_POSITION = new float[(int) (NB_SAMPLES + 1)];
        SPLINE_X = new float[(int) (NB_SAMPLES + 1)];

        // The lower bisection bounds carry over between samples instead of resetting, which works
        // because alpha only grows with i.
        float x_min = 0.0f;
        float y_min = 0.0f;
        for (int i = 0; i < NB_SAMPLES; i++) {
            final float alpha = (float) i / NB_SAMPLES;

            float x_max = 1.0f;
            float x;
            float tx;
            float coef;
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * P1 + x * P2) + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5)
                    break;
                if (tx > alpha)
                    x_max = x;
                else
                    x_min = x;
            }
            SPLINE_POSITION[i] = coef * ((1.0f - x) * START_TENSION + x) + x * x * x;

            float y_max = 1.0f;
            float y;
            float dy;
            while (true) {
                y = y_min + (y_max - y_min) / 2.0f;
                coef = 3.0f * y * (1.0f - y);
                dy = coef * ((1.0f - y) * START_TENSION + y) + y * y * y;
                if (Math.abs(dy - alpha) < 1E-5)
                    break;
                if (dy > alpha)
                    y_max = y;
                else
                    y_min = y;
            }
            SPLINE_X[i] = coef * ((1.0f - y) * P1 + y * P2) + y * y * y;
        }
        // The last entries are set to exactly 1 so that the end of a fling maps to the full
        // distance.
        SPLINE_POSITION[(int) NB_SAMPLES] = 1.0f;
        SPLINE_X[(int) NB_SAMPLES] = 1.0f;
    }

    /**
     * Returns true for every frame of a running animation, including the one that reaches the end
     * and sets finished; returns false only once it is already finished.
     */
    public boolean computeScrollOffset() {
        if (finished)
            return false;

        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

        if (timePassed < duration) {
            switch (mode) {
                case SCROLL_MODE:
                    // Example: with duration 400 ms and 100 ms elapsed the input is 0.25, and
                    // currY becomes startY plus deltaY times the interpolated fraction, rounded.
                    float sc = interpolator.getInterpolation(timePassed
                            * durationReciprocal);
                    currX = startX + Math.round(sc * deltaX);
                    currY = startY + Math.round(sc * deltaY);
                    break;

                case FLING_MODE:
                    final float timePassedAsRatio = timePassed
                            / (float) duration;
                    // Example: 150 ms of 500 gives ratio 0.3 and index 30, and the distance is
                    // interpolated linearly between SPLINE_POSITION[30] and [31]; velocityCoef is
                    // the slope of that segment.
                    final int index = (int) (NB_SAMPLES * timePassedAsRatio);
                    float distanceCoef = 1.f;
                    float velocityCoef = 0.f;
                    if (index < NB_SAMPLES) {
                        final float t_inf = (float) index / NB_SAMPLES;
                        final float t_sup = (float) (index + 1) / NB_SAMPLES;
                        final float d_inf = SPLINE_POSITION[index];
                        final float d_sup = SPLINE_POSITION[index + 1];
                        velocityCoef = (d_sup - d_inf) / (t_sup - t_inf);
                        distanceCoef = d_inf + (timePassedAsRatio - t_inf)
                                * velocityCoef;
                    }
                    // Scales the segment slope by distance over duration, then by 1000 to turn a
                    // per-millisecond rate into a per-second one.
                    currVelocity = velocityCoef * distance / duration * 1000.0f;

                    currX = startX
                            + Math.round(distanceCoef * (finalX - startX));

                    // Each coordinate is clamped to its min/max bounds, and the fling ends early
                    // once both coordinates equal their final values.
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY
                            + Math.round(distanceCoef * (finalY - startY));

                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    if (currX == finalX && currY == finalY)
                        finished = true;

                    break;
            }
        } else {
            // Once the elapsed time reaches duration, the position snaps to the final coordinates
            // in either mode.
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

    /**
     * Jumps to the end without waiting; the next computeScrollOffset returns false.
     */
    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }

}
