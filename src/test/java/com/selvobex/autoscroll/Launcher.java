/*
 * Drives the app's screens for tests the way Android chains them. launch() opens the form the
 * manifest names, and press() clicks a form button and builds MainActivity from the intent it
 * started. finishPage() plays the page-load callback and drains the loopers. Work posted to a
 * SchedulerThread looper runs only when a test idles it, so runScheduler() must follow whatever
 * starts a scheduler.
 */
package com.selvobex.autoscroll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app's screens the way Android joins them, and runs the loopers it posts to. */
class Launcher {

    /** The launcher's start: the package's launch intent, so the manifest names the activity. */
    static SettingActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selvobex.autoscroll");
        // The class comes from the intent's component rather than being named here, so the cast
        // below fails if the manifest's launcher activity is not SettingActivity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return (SettingActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a button of the form and starts the activity it asks for. */
    static ActivityController<MainActivity> press(SettingActivity form, int button) {
        form.findViewById(button).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** The host's part of a page load: the WebView client hears that the page finished. */
    static MainWebView finishPage(MainActivity main) {
        MainWebView webView = main.findViewById(R.id.activity_main_webview);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        // The main looper is idled first, so whatever the page-finished callback posted there has
        // run before the scheduler loopers are idled.
        shadowOf(Looper.getMainLooper()).idle();
        runScheduler();
        return webView;
    }

    /**
     * Runs what is due on each SchedulerThread that still loops (a stopped one may not have ended
     * yet, and cannot be idled), then on the main looper.
     */
    static void runScheduler() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("SchedulerThread")) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
