/*
 * Checks that a Scheduler whose target time has already passed fires its callback once, as soon as
 * it is started and its looper idled.
 */
package com.selvobex.autoscroll;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    @Test
    public void aTimeAlreadyPastFiresAtOnce() {
        AtomicInteger fired = new AtomicInteger();
        Scheduler scheduler = new Scheduler();
        scheduler.setTarget("2000-01-01 00:00:00", fired::incrementAndGet);

        scheduler.start();
        Launcher.runScheduler();
        assertEquals(1, fired.get());
    }
}
