/*
 * Draws three dots in a row whose opacity cycles. A one-second ValueAnimator from 0 to 1 repeats
 * forever, storing its fraction and invalidating the view. onDraw offsets the fraction by a third
 * for each dot, so the dots fade in turn. startAnimators builds the animator only once and
 * restarts it, and stopAnimators cancels it.
 */
package com.calroria.picctwo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：三个依次淡出的圆点
 */
public class BallFadeLoadingView extends View {

    private static final int BALLS = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ValueAnimator mAnimator;

    private float mFraction;

    public BallFadeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public void startAnimators() {
        // Built lazily once, so repeated starts reuse one animator with one update listener.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(1000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        mAnimator.start();
    }

    public void stopAnimators() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is limited to width/9, so three dots spaced 3r apart fit, and to half the
        // height. For example, a 90x20 view gives min(10, 10) = 10.
        float radius = Math.min(getWidth() / (BALLS * 3f), getHeight() / 2f);
        for (int i = 0; i < BALLS; i++) {
            // Each dot's phase is the shared fraction shifted by i/3, wrapped to 0..1. At fraction
            // 0.5 the phases are 0.5, 0.833 and 0.167, giving alpha 127, 42 and 212.
            float phase = (mFraction + (float) i / BALLS) % 1f;
            mPaint.setAlpha((int) (255 * (1f - phase)));
            // (i - 1) puts the middle dot at the centre and the others 3r to each side; in the
            // 90-wide example the centres are at 15, 45 and 75.
            canvas.drawCircle(getWidth() / 2f + (i - 1) * radius * 3f, getHeight() / 2f, radius, mPaint);
        }
    }
}
