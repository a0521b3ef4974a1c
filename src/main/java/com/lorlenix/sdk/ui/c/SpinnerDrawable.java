/*
 * Draws a twelve-bar loading spinner and animates it by stepping its rotation. A ValueAnimator
 * runs from 30 to 3600 over 8 s and repeats forever. Each update snaps the value down to a
 * multiple of 30 degrees and invalidates, so the bars jump one slot at a time instead of turning
 * smoothly. draw rotates the canvas by that angle and paints each bar as a rounded pill at the
 * right edge with rising alpha. start, stop and isRunning all work through the same animator.
 */
package com.lorlenix.sdk.ui.c;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.lorlenix.sdk.utils.AppContext;

public class SpinnerDrawable extends Drawable implements Animatable {

    private final Paint paint;
    private final Path path;
    private ValueAnimator animator;
    private OnCycleEndListener listener;
    /**
     * Current canvas angle in degrees; it starts at 0 and is always a multiple of 30.
     */
    private int rotation = 0;


    public SpinnerDrawable() {
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xffaaaaaa);
        initAnimator();
    }

    private void initAnimator() {
        int step = 30;
        animator = ValueAnimator.ofInt(step, 360 * 10);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = AppContext.toInt(valueAnimator.getAnimatedValue());
                // snap rotation to whole steps of one segment
                rotation = val / step * step;
                invalidateSelf();
            }
        });
        // Linear timing gives about 3570 degrees per 8 s cycle, roughly 15 steps of 30 per second;
        // RESTART jumps back to 30 at each repeat.
        animator.setDuration(8000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With infinite repeats, onAnimationEnd fires when the animator is cancelled or
                // ended, not at each repeat.
                if (listener != null) {
                    listener.onCycleEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        final int width = rect.width();
        final int height = rect.height();
        canvas.save();
        // The pivot uses only the width and height of the bounds, so drawing assumes the bounds
        // start at (0,0).
        canvas.rotate(rotation, width / 2, height / 2);
        int barCount = 12;
        // Thickness scales with width: for width 100 the radius is 5, and each pill spans x 70 to
        // 100 and is 10 px thick.
        int cornerRadius = Math.max(1, width / 20);
        int barLength = 5;
        for (int i = 0; i < barCount; i++) {
            path.reset();
            path.addCircle(width - cornerRadius, height / 2, cornerRadius, Path.Direction.CW);
            path.addRect(width - barLength * cornerRadius, height / 2 - cornerRadius, width - cornerRadius, height / 2 + cornerRadius, Path.Direction.CW);
            path.addCircle(width - barLength * cornerRadius, height / 2, cornerRadius, Path.Direction.CW);
            // Alpha starts at 85 and rises by 17 per bar, so bars further round are drawn more
            // opaque.
            paint.setAlpha((i + 5) * 17);
            // Rotating before drawing each bar spaces the twelve bars 30 degrees apart around the
            // centre.
            canvas.rotate(360F / barCount, width / 2, height / 2);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        // The guard keeps a running animation from restarting at 30.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // The running check and the cancel both happen inside the Runnable handed to
        // MainThreadRunner.
        MainThreadRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (animator.isRunning()) {
                    animator.cancel();
                }
            }
        });
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    public interface OnCycleEndListener {
        void onCycleEnd();
    }
}
