/*
 * Draws a spinner: a faint full ring as the track and a white quarter arc whose start angle a
 * ValueAnimator sweeps from 0 to 360 degrees once per second, without end. startLoading shows the
 * view and lazily builds the one animator, hideLoading cancels it and hides the view, and
 * detaching also cancels it. Each animation frame stores the angle and invalidates, so onDraw
 * paints the latest value.
 */
package com.melvilia.gameh5.utils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 启动页的旋转加载圈
 */
public class CircleLoadingView extends View {
    private Paint trackPaint;
    private Paint arcPaint;
    private RectF rectF = new RectF();
    private float startAngle;
    private ValueAnimator animator;

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 3dp stroke in pixels, e.g. 6px at density 2.0; both paints share it so the arc sits
        // exactly on the track.
        float strokeWidth = 3 * getResources().getDisplayMetrics().density;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // Translucent white, so the track stays dimmer than the arc.
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centered on the path, so shrinking the square by half a stroke on each side
        // keeps the ring inside the view; e.g. 200x100 with a 6px stroke gives the rect (53, 3,
        // 147, 97), centered horizontally.
        float inset = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        rectF.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(rectF, 0, 360, false, trackPaint);
        // startAngle is in degrees clockwise from 3 o'clock; 90 is the fixed arc length.
        canvas.drawArc(rectF, startAngle, 90, false, arcPaint);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        // Built once and reused, so repeated calls don't stack animators or listeners.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    startAngle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // Skips start() while already running, so a second call doesn't restart the sweep from 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void hideLoading() {
        if (animator != null) {
            // Stops frame updates; startAngle keeps its last value until the next startLoading.
            animator.cancel();
        }
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animator so it no longer invalidates a detached view; reattaching
        // does not restart it, startLoading must be called again.
        if (animator != null) {
            animator.cancel();
        }
    }
}
