/*
 * Stand-in for the LVCircularCD loading view of the ldoublem loading-view library, which no
 * reachable registry serves. Only the members the app calls: a disc in the set colour with a
 * white mark that turns while started and stands still once stopped.
 */
package com.ldoublem.loadingviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LVCircularCD extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.GRAY;
    private float angle;
    private boolean running;

    public LVCircularCD(Context context) {
        this(context, null);
    }

    public LVCircularCD(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularCD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewColor(int color) {
        this.color = color;
        invalidate();
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(r / 5);
        canvas.save();
        canvas.rotate(angle, cx, cy);
        canvas.drawLine(cx, cy, cx, cy - r, paint);
        canvas.restore();
        if (running) {
            angle = (angle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
