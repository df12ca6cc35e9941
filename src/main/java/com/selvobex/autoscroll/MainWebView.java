/*
 * Extends WebView with a jump to the end of the content, plus logging overrides for scroll
 * changes, touches and key presses that pass each event on to the WebView's own handling
 * unchanged.
 */
package com.selvobex.autoscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MainWebView extends WebView {
    public MainWebView(Context context) {
        super(context);
    }

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Scrolls to the full vertical range that the content reports, which is the largest offset,
     * and resets the horizontal offset to 0.
     */
    public void scrollToEnd() {
        scrollTo(0, computeVerticalScrollRange());
    }


    /**
     * Called for the timed scrolls as well as for user scrolling, so the log records every
     * position change.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.d("MainWebView", "onScrollChanged " + l + ", " + t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("MainWebView", "onTouchEvent " + event.toString());
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MainWebView", "onKeyDown " + event.toString());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("MainWebView", "onKeyUp " + event.toString());
        return super.onKeyUp(keyCode, event);
    }
}
