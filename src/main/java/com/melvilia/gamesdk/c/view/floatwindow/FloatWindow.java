/*
 * Shows one draggable View over an Activity by adding it to that Activity's decor view. Builder
 * collects settings, and build() destroys the previous window and stores the new one in a static
 * field read by get() and destroy(). show() places the view at a fraction of the screen size and
 * adds a drag listener unless the type is fixed. When a drag ends with the snapping type, the view
 * animates horizontally to the nearer side. The window keeps its Builder and reads its fields at
 * show and snap time.
 */
package com.melvilia.gamesdk.c.view.floatwindow;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 悬浮窗：加在 Activity 的 DecorView 上，可拖动，松手后贴边
 * <p>
 * 用法：FloatWindow.with(ctx).setView(v).setWidth(w).setHeight(h).setX(Screen, ratio).setY(Screen, ratio)
 * .setMoveType(type, leftMargin, rightMargin).setMoveStyle(duration, interpolator).build().show(activity)
 */
public class FloatWindow {

    /**
     * setX/setY 的比例基准：屏幕宽、屏幕高
     */
    private static final int SCREEN_WIDTH = 0;
    private static final int SCREEN_HEIGHT = 1;
    /**
     * setMoveType：0 固定不可拖动，3 拖动后贴边，其他值可拖动不贴边
     */
    private static final int MOVE_TYPE_FIXED = 0;
    private static final int MOVE_TYPE_SLIDE = 3;

    /**
     * The single current window; build() replaces it and destroy() clears it.
     */
    private static FloatWindow sFloatWindow;

    private final Builder builder;
    /**
     * The running snap animation, if any. It is cancelled on destroy, on each touch-down and
     * before a new snap, so two animations never move the view at once.
     */
    private ValueAnimator animator;

    private FloatWindow(Builder builder) {
        this.builder = builder;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * 当前悬浮窗，没有时返回 null
     */
    public static FloatWindow get() {
        return sFloatWindow;
    }

    /**
     * 移除并销毁当前悬浮窗
     */
    public static void destroy() {
        if (sFloatWindow != null) {
            sFloatWindow.cancelAnimator();
            // Cancelling first stops update callbacks from moving the view after it leaves its
            // parent.
            removeFromParent(sFloatWindow.builder.view);
            sFloatWindow = null;
        }
    }

    /**
     * 显示在 activity 上
     */
    public void show(Activity activity) {
        final View view = builder.view;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // If the view is already in this decor view, only its visibility changes and its dragged
        // position is kept. Otherwise it is taken from any old parent, added here and
        // repositioned.
        if (view.getParent() != decorView) {
            removeFromParent(view);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(builder.width, builder.height);
            // TOP|START puts the view's layout origin at the top-left corner, so setX and setY act
            // as offsets from that corner.
            params.gravity = Gravity.TOP | Gravity.START;
            decorView.addView(view, params);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Example: widthPixels 1080 with xRatio 0.5 gives x 540, and heightPixels 2340 with
            // yRatio 0.3 gives y 702. Ratios default to 0.
            view.setX(getScreenSize(metrics, builder.xType) * builder.xRatio);
            view.setY(getScreenSize(metrics, builder.yType) * builder.yRatio);
            if (builder.moveType != MOVE_TYPE_FIXED) {
                view.setOnTouchListener(new DragTouchListener(view.getContext()));
            }
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏
     */
    public void hide() {
        // The view stays attached, so a later show() on the same Activity only makes it visible
        // again.
        builder.view.setVisibility(View.GONE);
    }

    private static int getScreenSize(DisplayMetrics metrics, int type) {
        // Any type other than 1 uses the width, so 0 and unknown values behave alike.
        return type == SCREEN_HEIGHT ? metrics.heightPixels : metrics.widthPixels;
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * 贴到最近的一边
     */
    private void slideToSide(final View view) {
        View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Before the first layout, getWidth() is 0, so the configured width is used instead.
        int viewWidth = view.getWidth() > 0 ? view.getWidth() : builder.width;
        float startX = view.getX();
        float leftX = builder.slideLeftMargin;
        float rightX = parent.getWidth() - viewWidth - builder.slideRightMargin;
        // The view's center decides the side. Example: parent 1080, view 120, margins 10 and 20.
        // startX 700 puts the center at 760, past 540, so endX is 1080 - 120 - 20 = 940. startX
        // 300 gives center 360 and endX 10. Only x animates.
        float endX = (startX + viewWidth / 2f) < parent.getWidth() / 2f ? leftX : rightX;
        cancelAnimator();
        animator = ValueAnimator.ofFloat(startX, endX);
        animator.setDuration(builder.duration);
        if (builder.interpolator != null) {
            animator.setInterpolator(builder.interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setX((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private class DragTouchListener implements View.OnTouchListener {
        private final int touchSlop;
        private float downRawX, downRawY;
        private float downX, downY;
        private boolean dragging;

        DragTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch stops a snap in progress. Raw screen coordinates are stored because
                    // the view itself moves during the drag. Returning false lets the view's own
                    // onTouchEvent see the down event, so press and click still work.
                    cancelAnimator();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = v.getX();
                    downY = v.getY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Once either axis passes the slop, dragging stays on until release. For
                    // example, with slop 16, dx 20 starts the drag and places the view at downX +
                    // 20. Consumed moves never reach onTouchEvent.
                    if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        dragging = true;
                    }
                    if (dragging) {
                        v.setX(downX + dx);
                        v.setY(downY + dy);
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        // 拖动结束不触发点击
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                        dragging = false;
                        if (builder.moveType == MOVE_TYPE_SLIDE) {
                            slideToSide(v);
                        }
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }

    public static class Builder {
        private View view;
        /**
         * Defaults: wrap-content size, position 0,0, snapping type 3 with zero margins, a 300 ms
         * animation and no interpolator.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int xType = SCREEN_WIDTH;
        private float xRatio;
        private int yType = SCREEN_HEIGHT;
        private float yRatio;
        private int moveType = MOVE_TYPE_SLIDE;
        private int slideLeftMargin;
        private int slideRightMargin;
        private long duration = 300;
        private TimeInterpolator interpolator;

        private Builder(Context context) {
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * @param screenType 0 屏幕宽，1 屏幕高
         * @param ratio      占该边长的比例
         */
        public Builder setX(int screenType, float ratio) {
            this.xType = screenType;
            this.xRatio = ratio;
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            this.yType = screenType;
            this.yRatio = ratio;
            return this;
        }

        /**
         * @param moveType        0 固定，3 拖动后贴边
         * @param slideLeftMargin 贴左边时的边距
         * @param slideRightMargin 贴右边时的边距
         */
        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /**
         * 悬浮窗只显示在应用内，此项不起作用
         */
        public Builder setDesktopShow(boolean desktopShow) {
            return this;
        }

        public FloatWindow build() {
            // Removes the previous window's view and cancels its animation before the new window
            // takes its place.
            destroy();
            sFloatWindow = new FloatWindow(this);
            return sFloatWindow;
        }
    }
}
