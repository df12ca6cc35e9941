/*
 * Checks SpeedManager's step on its own. The test builds the manager with a 1000 ms shift time and
 * 100 ms intervals and calls onTrigger by hand.
 */
package com.selvobex.autoscroll;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedManagerTest {

    private static SpeedManager ramp(int from, int to, boolean up) {
        return new SpeedManager.Builder().defaultDistance(from).endDistance(to)
                .shiftTime(1000).defaultInterval(100).isUp(up).build();
    }

    @Test
    public void stepSnapsToTheEndDistanceOnceItPassesIt() {
        // Rising from 10 by 3 per trigger, twelve triggers would pass 40. The step holds at 40
        // then and on the next trigger.
        SpeedManager rising = ramp(10, 40, false);
        for (int i = 0; i < 12; i++) {
            rising.onTrigger();
        }
        assertEquals(40, rising.getDistance());
        rising.onTrigger();
        assertEquals(40, rising.getDistance());

        SpeedManager falling = ramp(40, 10, false);
        // Falling from 40, a single trigger already reaches 10.
        falling.onTrigger();
        assertEquals(10, falling.getDistance());
    }

    @Test
    public void upwardStepIsNegativeWithAPositiveSize() {
        SpeedManager up = ramp(10, 40, true);
        up.onTrigger();
        // Upward, the size ramps as downward does (10 to 13), but getDistance carries a minus
        // sign. A manual size of 25 keeps that sign.
        assertEquals(-13, up.getDistance());
        assertEquals(13, up.getDistanceAbs());
        up.manualSetDistance(25);
        up.onTrigger();
        assertEquals(-25, up.getDistance());
    }
}
