/*
 * Draws a bar that fills part of the view in proportion to targetValue, with an optional full-size
 * background and a border drawn just inside the view's edges. Each onDraw compares the animator's
 * current value with targetValue; when they differ and no animation is running, it starts a
 * ValueAnimator from the value now on screen to the target. Every animation frame invalidates the
 * view, so onDraw redraws the bar at the interpolated value. The four getBar* methods turn that
 * value into rectangle edges through getBarLength, whose direction depends on orientation and
 * inverted. Callers set the public fields directly, and a new target is only picked up at the next
 * draw.
 */
package com.eldato.android.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Animated Bar View.
 */
public class AnimatedBarView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Created by the first startAnimation call and reused afterwards; its animated value is the
     * fraction currently drawn.
     */
    private ValueAnimator mAnimator;
    public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect barRect = new Rect();
    public boolean showBackground;
    public boolean inverted; //Fill from the max to the target value
    public float targetValue; //Between 0 and 1 such that target value is the percentage filled
    public String orientation; //horizontal or !horizontal
    public boolean animateOnChange; //Animate over a number of milliseconds

    public AnimatedBarView(Context ctx) {
        super(ctx);
    }

    /**
     * Only an inverted vertical bar moves its bottom edge, so it grows downward from the top.
     */
    private int getBarBottom() {
        if (isHorizontal()) {
            return getHeight();
        } else {
            if (inverted) {
                return getBarLength(currentValue());
            } else {
                return getHeight();
            }
        }
    }

    /**
     * Only an inverted horizontal bar moves its left edge, so it grows leftward from the right
     * side.
     */
    private int getBarLeft() {
        if (!isVertical()) {
            if (inverted) {
                return getBarLength(currentValue());
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Only a non-inverted horizontal bar moves its right edge, so it grows rightward from the
     * left.
     */
    private int getBarRight() {
        if (isVertical()) {
            return getWidth();
        } else {
            if (inverted) {
                return getWidth();
            } else {
                return getBarLength(currentValue());
            }
        }
    }

    /**
     * Only floating your boat if target value is between 0 and 1
     */
    private int getBarLength(float barValue) {
        // The x of the range is where the fill starts and the y is where it ends along the bar's
        // axis.
        Point range = isVertical() ? getRangeY() : getRangeX();
        int totalSpan = Math.abs(range.x - range.y);
        int barSpan = (int) (totalSpan * barValue);
        //Move from inverted relative to backward
        int adjustedSpan = range.x > range.y ? (totalSpan - barSpan) : barSpan;
        // Values outside 0 to 1 can push the span below zero or past the view's size, and these
        // clamps keep the edge inside the view.
        adjustedSpan = Math.max(0, adjustedSpan);
        //Make sure no zoetropic madness
        if (isVertical()) {
            return Math.min(adjustedSpan, getHeight());
        } else {
            return Math.min(adjustedSpan, getWidth());
        }
    }

    /**
     * Only a non-inverted vertical bar moves its top edge, so it grows upward from the bottom.
     */
    private int getBarTop() {
        if (!isHorizontal()) {
            if (!inverted) {
                return getBarLength(currentValue());
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * A start greater than the end makes getBarLength measure back from the far edge, which is how
     * an inverted horizontal bar fills from the right.
     */
    private Point getRangeX() {
        if (isHorizontal()) {
            if (inverted) {
                return new Point(getWidth(), 0);
            } else {
                return new Point(0, getWidth());
            }
        } else { //Orientation is vertical
            return new Point(0, getWidth()); //Fill entire width
        }
    }

    /**
     * Screen y grows downward, so the non-inverted range runs from the height back to 0 and the
     * bar fills from the bottom.
     */
    private Point getRangeY() {
        if (isVertical()) {
            if (inverted) {
                return new Point(0, getHeight());
            } else {
                return new Point(getHeight(), 0);
            }
        } else { //Orientation is horizontal
            return new Point(0, getHeight()); //Fill entire height
        }
    }

    private void startAnimation() {
        // The duration is fixed when the animator is created, so changing animateOnChange later
        // does not alter it.
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            if (animateOnChange) {
                mAnimator.setDuration(1000);
            } else {
                mAnimator.setDuration(0);
            }
            // redraw on every animation frame
            mAnimator.addUpdateListener(this);
        }
        // The animation starts from the value last drawn, so a new target animates on from where
        // the previous one ended rather than from zero.
        float startEnd = currentValue();
        float endValue = targetValue;
        mAnimator.setFloatValues(startEnd, endValue);

        mAnimator.start();
    }

    /**
     * onDraw starts an animation only when this is false. A target changed during a running
     * animation therefore waits until that animation ends. A target of 0 with no animator yet
     * never animates, because currentValue is also 0.
     */
    private boolean isAnimating() {
        boolean animating = (mAnimator != null && mAnimator.isRunning());
        boolean inAnimation = (targetValue == currentValue());
        return animating || inAnimation;
    }

    /**
     * Reads 0 until the animator exists and has produced a value, so the first animation starts
     * from an empty bar.
     */
    private float currentValue() {
        float currentValue = 0;
        if (mAnimator != null) {
            Object animVal = mAnimator.getAnimatedValue();
            if (animVal != null) {
                currentValue = (float) animVal;
            }
        }
        return currentValue;
    }

    private boolean isHorizontal() {
        // Any other orientation string, including null, counts as vertical.
        return "horizontal".equals(orientation);
    }

    private boolean isVertical() {
        return !isHorizontal();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame requests a redraw, and onDraw then reads the new animated value.
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //Can't do anything if we can't figure out the canvas width
        if (getWidth() > 0 && getHeight() > 0) {
            // Checking here means a target set before layout starts animating once the view has a
            // size.
            if (!isAnimating()) {
                startAnimation();
            }
            drawBar(canvas);
        }
    }

    private void drawBar(Canvas canvas) {

        // The background covers the whole view and is drawn first, so the fill lies on top of it.
        if (showBackground) {
            barRect.left = 0;
            barRect.top = 0;
            barRect.right = getWidth();
            barRect.bottom = getHeight();
            canvas.drawRect(barRect, backgroundPaint);
        }

        // The edges are recomputed from the animated value on every draw, and the same Rect is
        // reused to avoid allocating during draws.
        barRect.top = getBarTop();
        barRect.right = getBarRight();
        barRect.bottom = getBarBottom();
        barRect.left = getBarLeft();

        canvas.drawRect(barRect, fillPaint);

        //Draw the border as necessary
        int borderWidth = (int) borderPaint.getStrokeWidth();
        // Lines are centred on their path, so insetting by half the stroke keeps the border inside
        // the view. For example, a stroke of 4 gives an offset of 2, and integer division turns a
        // stroke of 3 into an offset of 1.
        int offset = borderWidth / 2;

        //top
        float startX = 0 + offset;
        float startY = 0 + offset;
        float endX = getWidth() - offset;
        float endY = 0 + offset;
        canvas.drawLine(startX, startY, endX, endY, borderPaint);
        //right
        startX = getWidth() - offset;
        startY = 0 + offset;
        endX = getWidth() - offset;
        endY = getHeight() - offset;
        canvas.drawLine(startX, startY, endX, endY, borderPaint);
        //bottom
        startX = getWidth() - offset;
        startY = getHeight() - offset;
        endX = 0 + offset;
        endY = getHeight() - offset;
        canvas.drawLine(startX, startY, endX, endY, borderPaint);
        //left
        startX = 0 + offset;
        startY = getHeight() - offset;
        endX = 0 + offset;
        endY = 0 + offset;
        canvas.drawLine(startX, startY, endX, endY, borderPaint);
    }
}
