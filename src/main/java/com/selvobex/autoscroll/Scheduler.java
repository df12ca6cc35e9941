/*
 * Fires a single callback at a wall-clock time given as text, on a background HandlerThread.
 * Callers call setTarget and then start. start builds the thread and handler once, turns the time
 * into a delay and posts one delayed message; the message's handler clears any duplicates and
 * calls the callback. stop quits the thread and clears the handler and callback, so the next start
 * builds them afresh.
 */
package com.selvobex.autoscroll;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.text.SimpleDateFormat;

/**
 * 在指定时间执行任务
 * Scheduler
 */

public class Scheduler {
    private static final int MSG_TIME_IS_UP = 0x01;
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private String targetTime;
    private ScheduleCallback cb;
    private boolean isInit = false;
    private HandlerThread handlerThread = null;
    private Handler workHandler = null;

    public Scheduler() {
    }

    public void setTarget(String targetTime, ScheduleCallback cb) {
        this.targetTime = targetTime;
        this.cb = cb;
    }

    public void start() {
        init();
        runImpl();
    }

    public void stop() {
        // quitSafely delivers messages that are already due but drops ones still in the future,
        // and clearing cb also keeps a late doTrigger from calling out.
        handlerThread.quitSafely();
        workHandler = null;
        handlerThread = null;
        cb = null;
        isInit = false;
    }

    private void init() {
        if (isInit) return;
        handlerThread = new HandlerThread("SchedulerThread");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TIME_IS_UP:
                        workHandler.removeMessages(MSG_TIME_IS_UP);
                        doTrigger();
                        break;
                }
            }
        };
        isInit = true;
    }


    private void runImpl() {
        long targetTimeInMilliseconds = getTime(targetTime);
        long interval = getInterval(targetTimeInMilliseconds);
        workHandler.sendEmptyMessageDelayed(MSG_TIME_IS_UP, interval);
    }

    private void doTrigger() {
        // The field is read once, so a stop that clears cb between the check and the call cannot
        // lead to a call on null.
        ScheduleCallback cb = this.cb;
        if (cb != null) {
            cb.onTrigger();
        }
    }

    public interface ScheduleCallback {
        void onTrigger();
    }

    private long getInterval(long targetTime) {
        // An unparseable time maps to zero delay; a time already past gives a negative delay,
        // which Handler treats as zero. Both cases fire at once.
        if (targetTime == -1) {
            return 0;
        }
        return targetTime - System.currentTimeMillis();
    }

    private long getTime(String targetTime) {
        long time = -1;
        // Parsed in the device's default time zone, matching the formatter in SettingActivity that
        // fills the field. An empty string throws here and yields -1.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        try {
            time = sdf.parse(targetTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
}
