/*
 * Displays a page in a WebView and, from a scheduled start time, scrolls it by a step on a
 * repeating timer. onCreate reads the launch extras into fields, builds the SpeedManager from
 * them, sets up the WebView and the speed controls, then loads the page. When a load finishes, the
 * loading animation is hidden, an upward run first jumps to the page end, and a fresh Scheduler is
 * started. When the Scheduler fires, onTrigger hands the loop to the UI thread, where
 * scrollRunnable asks SpeedManager for the next step and interval and reposts itself until the
 * activity is destroyed.
 */
package com.selvobex.autoscroll;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ldoublem.loadingviewlib.LVCircularCD;

public class MainActivity extends Activity implements GestureDetector.OnGestureListener, Scheduler.ScheduleCallback {
    public static final String TAG = "MainActivity";
    private MainWebView mWebView;
    private GestureDetector detector;
    private Scheduler scheduler;
    private LVCircularCD loading;
    /**
     * Distances are pixels per step and times are milliseconds; all of them come from string
     * extras parsed in init.
     */
    private int defaultDistance, endDistance, shiftTime, defaultInterval;
    private String defaultStartTime, filePath, direction;
    private boolean manual_speed, show_speed;
    private SpeedManager speedManager;
    private SeekBar seekBar;
    private TextView speed_text;
    public static final String DIRECTION_UP = "upward";
    public static final String DIRECTION_DOWN = "downward";
    /**
     * Set in onDestroy and checked by scrollRunnable, so the self-reposting loop ends once the
     * activity is gone.
     */
    private boolean destroyed = false;
    public static final String PARAM_INIT_DISTANCE = "PARAM_INIT_DISTANCE";
    public static final String PARAM_BEGIN_TIME = "PARAM_BEGIN_TIME";
    public static final String PARAM_END_DISTANCE = "PARAM_END_DISTANCE";
    public static final String PARAM_SHIFT_TIME = "PARAM_SHIFT_TIME";
    public static final String PARAM_FILE_PATH = "PARAM_FILE_PATH";
    public static final String PARAM_DIRECTION = "PARAM_DIRECTION";
    public static final String PARAM_INIT_INTERVAL = "PARAM_INIT_INTERVAL";
    public static final String PARAM_MANUAL_SPEED = "PARAM_MANUAL_SPEED";
    public static final String PARAM_SHOW_SPEED = "PARAM_SHOW_SPEED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initSpeedManager, because the builder reads the fields that init
        // fills in.
        init();
        initSpeedManager();
        setContentView(R.layout.activity_main);
        seekBar = findViewById(R.id.seekBar);
        //初始化webview
        mWebView = findViewById(R.id.activity_main_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // MyWebViewClient decides which links stay in the view; this subclass adds the start-up
        // work that has to wait until the page has finished loading.
        mWebView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Posting defers this work to a later turn of the UI message queue instead of
                // running it inside the callback.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        //关闭加载动画
                        loading.stopAnim();
                        loading.setVisibility(View.GONE);
                        //定位到页面底部
                        if (isUpward()) {
                            scrollToBottom();
                        }
                        // onPageFinished can fire again after a navigation, and initScheduler then
                        // replaces the running scheduler rather than adding a second one.
                        initScheduler();
                    }
                });

            }
        });
        mWebView.setVerticalScrollBarEnabled(true);
        speed_text = findViewById(R.id.speed_text);
        // INVISIBLE keeps the text's layout space, unlike the GONE used for the seek bar.
        speed_text.setVisibility(show_speed ? View.VISIBLE : View.INVISIBLE);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // Needs both speed_text and speedManager to be set already, because it calls
        // updateSpeedText.
        initSeekbar();
        //初始化手势事件
        detector = new GestureDetector(this, this);
        mWebView.loadUrl(filePath);

        loading = findViewById(R.id.id_loading);
        loading.setViewColor(Color.RED);
        //开启加载动画
        loading.startAnim();
    }

    private void initSpeedManager() {
        speedManager = new SpeedManager.Builder()
                .defaultDistance(defaultDistance)
                .defaultInterval(defaultInterval)
                .endDistance(endDistance)
                .shiftTime(shiftTime)
                .isUp(isUpward())
                .build();
    }

    private void scrollToBottom() {
        mWebView.scrollToEnd();
    }


    private void init() {
        // Integer.valueOf throws NumberFormatException on a missing, empty or non-numeric value,
        // so every numeric extra must hold a whole number or onCreate fails.
        defaultDistance = Integer.valueOf(getIntent().getStringExtra(PARAM_INIT_DISTANCE));
        // Kept as text for Scheduler to parse; text it cannot parse makes the run start at once.
        defaultStartTime = getIntent().getStringExtra(PARAM_BEGIN_TIME);
        endDistance = Integer.valueOf(getIntent().getStringExtra(PARAM_END_DISTANCE));
        shiftTime = Integer.valueOf(getIntent().getStringExtra(PARAM_SHIFT_TIME));
        filePath = getIntent().getStringExtra(PARAM_FILE_PATH);
        direction = getIntent().getStringExtra(PARAM_DIRECTION);
        defaultInterval = Integer.valueOf(getIntent().getStringExtra(PARAM_INIT_INTERVAL));
        manual_speed = getIntent().getBooleanExtra(PARAM_MANUAL_SPEED, false);
        show_speed = getIntent().getBooleanExtra(PARAM_SHOW_SPEED, false);
    }

    private boolean isUpward() {
        // Any direction other than exactly DIRECTION_UP, including a missing extra, counts as
        // downward.
        return DIRECTION_UP.equals(direction);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initScheduler() {
        // Stopping the old scheduler first ends its thread before the new one starts.
        if (scheduler != null) {
            scheduler.stop();
        }
        scheduler = new Scheduler();
        scheduler.setTarget(defaultStartTime, this);
        scheduler.start();
    }


    private void updateSpeedText(int distance) {
        // Example: a distance of 3 with an interval of 50 shows "3 pixel/ 50 ms".
        speed_text.setText(distance + " pixel/ " + speedManager.getInterval() + " ms");
    }

    private void initSeekbar() {
        // The progress is set before the listener is attached, so this call does not reach
        // manualSetDistance, which would freeze the automatic speed ramp at its starting value.
        seekBar.setProgress(defaultDistance);
        updateSpeedText(defaultDistance);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any reported change fixes the step size and stops the ramp in SpeedManager.
                speedManager.manualSetDistance(progress);
                updateSpeedText(speedManager.getDistanceAbs());
                Log.d(TAG, "onProgressChanged " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The bar stays attached and listening even when it is hidden; only its visibility depends
        // on the manual_speed extra.
        if (manual_speed) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.GONE);
        }
    }

    /**
     * The activity only receives touches that its views did not consume; they are passed to the
     * gesture detector, whose callbacks below consume nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //覆写onTouchEvent
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Reports the gesture in a toast and in the log, but returns false so the event stays
        // unconsumed.
        showShortToast("The method has been called - onScroll");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        showShortToast("The method has been called - onFling");
        return false;
    }

    public void showShortToast(String msg) {
        Log.d(TAG, msg);
        Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Back first walks the WebView's page history, and closes the activity only when there is no
     * earlier page.
     */
    @Override
    public void onBackPressed() {
        //设置回退事件
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // This ends the scheduler's thread; the scroll loop stops separately through the destroyed
        // flag.
        if (scheduler != null) {
            scheduler.stop();
        }
    }

    @Override
    public void onTrigger() {
        Log.d(TAG, "onTrigger");
        // onTrigger runs on the Scheduler's HandlerThread; posting moves the scroll loop to the UI
        // thread, where the WebView must be used. A loop already running is replaced, not doubled.
        mWebView.removeCallbacks(scrollRunnable);
        mWebView.post(scrollRunnable);
    }

    /**
     * Each run takes one step: it advances the speed ramp, scrolls by the signed distance,
     * schedules the next run after the current interval, then refreshes the label. Example: a step
     * of -2 with an interval of 50 scrolls the page up 2 pixels every 50 ms.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            // The ramp advances before the distance is read, so even the first scroll uses the
            // default plus one increment.
            speedManager.onTrigger();
            mWebView.scrollBy(0, speedManager.getDistance());
            mWebView.postDelayed(this, speedManager.getInterval());
            updateSpeedText(speedManager.getDistanceAbs());
        }
    };

}
