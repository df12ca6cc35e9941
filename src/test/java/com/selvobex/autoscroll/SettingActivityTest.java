/*
 * Checks the settings form on its own: the defaults it fills in at launch, the direction toggle,
 * and the intent each button starts toward MainActivity. Every field travels as a string extra
 * under MainActivity's key names. Field values are read back through their TextViews, and the
 * started intent comes from Robolectric's record of the next started activity.
 */
package com.selvobex.autoscroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static String text(SettingActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void formOpensWithNextFiveMinuteStartBundledPageAndAsksForStorage() throws Exception {
        // before and after bracket the launch, so the filled start time can be checked against a
        // window: later than the launch and no more than five minutes after it.
        long before = System.currentTimeMillis();
        SettingActivity form = Launcher.launch();
        long after = System.currentTimeMillis();

        Date start = new SimpleDateFormat(Scheduler.TIME_FORMAT)
                .parse(text(form, R.id.default_start_time));
        assertTrue(start.getTime() > before && start.getTime() <= after + 5 * 60_000);
        // Together with the window this means the next five-minute mark: a launch at 10:07 gives
        // 10:10.
        assertEquals(0, start.getMinutes() % 5);
        assertEquals("file:///android_asset/cat.html", text(form, R.id.default_path));
        assertEquals(MainActivity.DIRECTION_DOWN, text(form, R.id.direction));
        assertFalse(((CheckBox) form.findViewById(R.id.manual_speed)).isChecked());
        // Read and write storage permissions are asked for at launch, in this order.
        assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(form).getLastRequestedPermission().requestedPermissions);

        File downloaded = new File(Environment.getExternalStorageDirectory(), "Download/cat.html");
        // Both calls return true only if the folder and file were new, so the first launch above
        // could only have seen the bundled page.
        assertTrue(downloaded.getParentFile().mkdirs() && downloaded.createNewFile());
        assertEquals("file://" + downloaded.getPath(), text(Launcher.launch(), R.id.default_path));
    }

    @Test
    public void tapOnDirectionSwitchesUpAndBack() throws Exception {
        SettingActivity form = Launcher.launch();
        TextView direction = form.findViewById(R.id.direction);

        direction.performClick();
        assertEquals(MainActivity.DIRECTION_UP, direction.getText().toString());
        direction.performClick();
        assertEquals(MainActivity.DIRECTION_DOWN, direction.getText().toString());
    }

    @Test
    public void startButtonHandsOnEachFieldUnderItsOwnName() throws Exception {
        // Each field gets its own distinct value, so each extra can be traced back to exactly one
        // field.
        SettingActivity form = Launcher.launch();
        ((TextView) form.findViewById(R.id.default_distance)).setText("5");
        ((TextView) form.findViewById(R.id.end_distance)).setText("50");
        ((TextView) form.findViewById(R.id.shift_time)).setText("2000");
        ((TextView) form.findViewById(R.id.default_interval)).setText("50");
        form.findViewById(R.id.direction).performClick();
        ((CheckBox) form.findViewById(R.id.manual_speed)).setChecked(true);
        String begin = text(form, R.id.default_start_time);

        form.findViewById(R.id.intro_button).performClick();

        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(begin, intent.getStringExtra(MainActivity.PARAM_BEGIN_TIME));
        assertEquals("5", intent.getStringExtra(MainActivity.PARAM_INIT_DISTANCE));
        assertEquals("50", intent.getStringExtra(MainActivity.PARAM_END_DISTANCE));
        assertEquals("2000", intent.getStringExtra(MainActivity.PARAM_SHIFT_TIME));
        assertEquals("50", intent.getStringExtra(MainActivity.PARAM_INIT_INTERVAL));
        assertEquals(MainActivity.DIRECTION_UP, intent.getStringExtra(MainActivity.PARAM_DIRECTION));
        assertEquals("file:///android_asset/cat.html",
                intent.getStringExtra(MainActivity.PARAM_FILE_PATH));
        assertTrue(intent.getBooleanExtra(MainActivity.PARAM_MANUAL_SPEED, false));
        // Show-speed comes out true although the test sets no field for it.
        assertTrue(intent.getBooleanExtra(MainActivity.PARAM_SHOW_SPEED, false));
    }

    @Test
    public void nowButtonClearsTheStartTime() throws Exception {
        SettingActivity form = Launcher.launch();

        form.findViewById(R.id.now_button).performClick();

        // Now empties the start-time field before sending, so the empty string travels as the
        // begin extra. The other fields keep their defaults, such as the step of 10.
        assertEquals("", text(form, R.id.default_start_time));
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals("", intent.getStringExtra(MainActivity.PARAM_BEGIN_TIME));
        assertEquals("10", intent.getStringExtra(MainActivity.PARAM_INIT_DISTANCE));
    }
}
