/*
 * Checks the scroll screen end to end through Launcher. Each test opens the form and presses a
 * button to start MainActivity. It then plays the host by finishing the page, idling loopers or
 * moving the clock. Scroll progress is read from the WebView's scrollY and the shown step from
 * speed_text, and one test tracks the SchedulerThread each finished page starts.
 */
package com.selvobex.autoscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Now clears the start time, so the first step runs as soon as the page finishes.
     */
    private static MainActivity startNow() throws Exception {
        return Launcher.press(Launcher.launch(), R.id.now_button).get();
    }

    private static String speedText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.speed_text)).getText().toString();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void opensThePageWithTheLoaderUntilItFinishes() throws Exception {
        MainActivity main = startNow();
        MainWebView webView = main.findViewById(R.id.activity_main_webview);
        View loading = main.findViewById(R.id.id_loading);

        assertEquals("file:///android_asset/cat.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(main.getAssets().open("cat.html").available() > 0);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.seekBar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.speed_text).getVisibility());
        // No step has run before the page finishes, so the text shows the form's default step of
        // 10.
        assertEquals("10 pixel/ 100 ms", speedText(main));

        Launcher.finishPage(main);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void scrollsDownEachIntervalByARampingStep() throws Exception {
        MainActivity main = startNow();
        MainWebView webView = Launcher.finishPage(main);

        // Finishing the page runs a step at once, already ramped from 10 to 13. The next 100 ms
        // interval adds 16, so the step grows by 3 per interval.
        assertEquals(13, webView.getScrollY());
        assertEquals("13 pixel/ 100 ms", speedText(main));
        idleFor(100);
        assertEquals(13 + 16, webView.getScrollY());
        assertEquals("16 pixel/ 100 ms", speedText(main));
    }

    @Test
    public void upwardScrollsUpFromTheBottom() throws Exception {
        SettingActivity form = Launcher.launch();
        form.findViewById(R.id.direction).performClick();
        MainActivity main = Launcher.press(form, R.id.now_button).get();
        MainWebView webView = Launcher.finishPage(main);

        // The first step is again 13 but taken upward, so scrollY goes below zero while the text
        // shows the size without a sign.
        assertEquals(-13, webView.getScrollY());
        assertEquals("13 pixel/ 100 ms", speedText(main));
    }

    @Test
    public void startButtonHoldsTheScrollUntilTheEnteredTime() throws Exception {
        SettingActivity form = Launcher.launch();
        SimpleDateFormat format = new SimpleDateFormat(Scheduler.TIME_FORMAT);
        // The start is a minute ahead. wait is measured from the parsed text, so it counts to the
        // time the field actually names rather than to now plus 60 s.
        String begin = format.format(new Date(System.currentTimeMillis() + 60_000));
        ((TextView) form.findViewById(R.id.default_start_time)).setText(begin);
        MainActivity main = Launcher.press(form, R.id.intro_button).get();
        long wait = format.parse(begin).getTime() - System.currentTimeMillis();
        MainWebView webView = Launcher.finishPage(main);

        // SystemClock.sleep moves Robolectric's clock without blocking. One second short of the
        // start nothing has scrolled, and at the start the first step of 13 runs.
        SystemClock.sleep(wait - 1000);
        Launcher.runScheduler();
        assertEquals(0, webView.getScrollY());
        SystemClock.sleep(1000);
        Launcher.runScheduler();
        assertEquals(13, webView.getScrollY());
    }

    @Test
    public void seekBarFixesTheStepAndEndsTheRamp() throws Exception {
        SettingActivity form = Launcher.launch();
        form.findViewById(R.id.manual_speed).performClick();
        MainActivity main = Launcher.press(form, R.id.now_button).get();
        SeekBar seekBar = main.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());

        // Progress 25 fixes the step before the page finishes. Both steps use 25, the first at
        // once and the next 100 ms later, so scrollY is 50 and the ramp no longer changes it.
        seekBar.setProgress(25);
        assertEquals("25 pixel/ 100 ms", speedText(main));
        MainWebView webView = Launcher.finishPage(main);
        idleFor(100);
        assertEquals(50, webView.getScrollY());
        assertEquals("25 pixel/ 100 ms", speedText(main));
    }

    @Test
    public void linksToFilesAndExampleComStayAndOthersGoToAnotherApp() throws Exception {
        MainActivity main = startNow();
        MainWebView webView = main.findViewById(R.id.activity_main_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // False keeps the load in this WebView. True means the client took the URL itself, here by
        // starting an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/cat.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.com/page"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.wikipedia.org/"));
        Intent out = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("https://www.wikipedia.org/"), out.getData());

        // A scheme that no installed app handles is dropped, not a crash.
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so
        // getting true back shows the client handled that failure.
        assertTrue(client.shouldOverrideUrlLoading(webView, "nothing-handles:this"));
    }

    @Test
    public void backGoesBackInTheHistoryElseCloses() throws Exception {
        MainActivity main = startNow();
        MainWebView webView = main.findViewById(R.id.activity_main_webview);
        // The host keeps the history: the bundled page, then a link followed from it.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/cat.html");
        shadowOf(webView).pushEntryToHistory("https://www.example.com/page");

        // The first back steps the WebView to the bundled page. With no history left, the second
        // back finishes the activity.
        main.onBackPressed();
        assertEquals("file:///android_asset/cat.html", webView.getUrl());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void scrollAndFlingShowAToastNamingTheCall() throws Exception {
        MainActivity main = startNow();
        long t = SystemClock.uptimeMillis();

        // A down, a 100 px move and an up come 10 ms apart. The move alone gives the onScroll
        // toast, and the quick release makes the detector report onFling.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertEquals("The method has been called - onScroll", ShadowToast.getTextOfLatestToast());
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals("The method has been called - onFling", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns a SchedulerThread not yet in known and records it there, or null if there is none.
     * known starts with every thread alive before the test, so only new ones count.
     */
    private static Thread newSchedulerThread(Set<Thread> known) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("SchedulerThread") && known.add(thread)) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void aLaterPageKeepsOneLoopAndDestroyStopsItAndItsThread() throws Exception {
        Set<Thread> known = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<MainActivity> controller =
                Launcher.press(Launcher.launch(), R.id.now_button);
        MainWebView webView = Launcher.finishPage(controller.get());
        // Taken right after the first page finished, so this is the thread its loop started.
        Thread first = newSchedulerThread(known);

        // A second finished page restarts the loop rather than adding one: one step per interval.
        Launcher.finishPage(controller.get());
        // Two finished pages have run steps of 13 and 16. One more interval adds 19, a single
        // step, so one loop runs and the ramp continues rather than starting over at 13.
        int scrolled = webView.getScrollY();
        idleFor(100);
        assertEquals(scrolled + 19, webView.getScrollY());
        // The restart ends the first thread, and the second page's loop runs on a new one.
        first.join(5000);
        assertFalse(first.isAlive());
        Thread second = newSchedulerThread(known);

        controller.pause().stop().destroy();
        // A whole second passes after destroy with no step, and the last thread ends.
        idleFor(1000);
        assertEquals(scrolled + 19, webView.getScrollY());
        second.join(5000);
        assertFalse(second.isAlive());
    }
}
