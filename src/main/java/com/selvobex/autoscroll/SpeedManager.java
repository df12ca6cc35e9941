/*
 * Supplies the signed per-step scroll distance and the step interval for the scroll loop. Builder
 * copies the settings, starts the step at defaultDistance (negated for upward) and computes the
 * per-step increment. Each onTrigger then grows the step's size by that increment until it passes
 * endDistance, when it is clamped to endDistance and the ramp stops. manualSetDistance overrides
 * the step and stops the ramp. The interval stays at defaultInterval, since nothing here changes
 * it.
 */
package com.selvobex.autoscroll;

import android.util.Log;

public class SpeedManager {
    private int defaultDistance, defaultInterval, endDistance, shiftTime, currentInterval;
    private float scrollYDelta, delta;
    private boolean isUp;
    private boolean needCalc = true;
    static final String TAG = "SpeedManager";

    /**
     * Spreads the change from defaultDistance to endDistance over the number of steps that fit in
     * shiftTime. Example: going from 2 to 10 pixels over 4000 ms in 50 ms steps gives 80 steps and
     * an increment of 0.1. A zero defaultInterval throws ArithmeticException, and a shiftTime
     * shorter than one interval divides by zero in floats.
     */
    private void initDelta() {
        int times = shiftTime / defaultInterval;
        int totalDistance = endDistance - defaultDistance;
        delta = ((totalDistance + 0.0f) / times);
        Log.d(TAG, "initDelta " + delta);
    }

    private void calc() {
        if (!needCalc) return;
        // The strict comparison lets the step pass endDistance by up to one increment for one step
        // before the next call clamps it. If endDistance starts below defaultDistance, the first
        // call clamps at once: with a default of 10 and an end of 5, the step drops to 5.
        if (endDistance < getDistanceAbsFloat()) {
            manualSetDistance(endDistance);
            needCalc = false;
        } else {
            updateDistance(getDistanceAbsFloat() + delta);
        }
    }

    public void manualSetDistance(float targetDistance) {
        // needCalc stays false from then on, so every later onTrigger leaves the step unchanged.
        updateDistance(targetDistance);
        needCalc = false;
    }

    private void updateDistance(float targetDistance) {
        if (isUp) {
            scrollYDelta = -targetDistance;
        } else {
            scrollYDelta = targetDistance;
        }
    }

    public int getDistance() {
        Log.d(TAG, "getDistance " + getDistanceFloat());
        // The cast truncates toward zero, so fractional growth only shows once it crosses a whole
        // pixel: 2.9 scrolls 2, and -2.9 scrolls -2.
        return (int) getDistanceFloat();
    }

    public int getDistanceAbs() {
        return (int) getDistanceAbsFloat();
    }

    private float getDistanceFloat() {
        return scrollYDelta;
    }

    private float getDistanceAbsFloat() {
        // The ramp grows the magnitude; the sign only encodes the direction.
        return scrollYDelta > 0 ? scrollYDelta : -scrollYDelta;
    }

    public int getInterval() {
        return currentInterval;
    }

    public void onTrigger() {
        calc();
    }

    public static class Builder {
        private int defaultDistance, defaultInterval, endDistance, shiftTime;
        private boolean isUp;

        public Builder() {
        }

        public Builder defaultInterval(int defaultInterval) {
            this.defaultInterval = defaultInterval;
            return this;
        }

        public Builder defaultDistance(int defaultDistance) {
            this.defaultDistance = defaultDistance;
            return this;
        }

        public Builder endDistance(int endDistance) {
            this.endDistance = endDistance;
            return this;
        }

        public Builder shiftTime(int shiftTime) {
            this.shiftTime = shiftTime;
            return this;
        }

        public Builder isUp(boolean isUp) {
            this.isUp = isUp;
            return this;
        }

        public SpeedManager build() {
            SpeedManager speedManager = new SpeedManager();
            speedManager.defaultInterval = defaultInterval;
            speedManager.defaultDistance = defaultDistance;
            speedManager.endDistance = endDistance;
            speedManager.shiftTime = shiftTime;
            speedManager.isUp = isUp;
            speedManager.currentInterval = defaultInterval;
            if (isUp) {
                speedManager.scrollYDelta = -defaultDistance;
            } else {
                speedManager.scrollYDelta = defaultDistance;
            }
            // Runs after the fields are copied, because it reads shiftTime, defaultInterval and
            // both distances.
            speedManager.initDelta();
            return speedManager;
        }
    }
}
