/*
 * Extends GestureDetector to recognise two-finger pinches from raw touch events. onTouch feeds
 * each event to handlePointers, which tracks the finger distance against a baseline and sends
 * start, zoom and end events to the PinchListener. The event reaches normal gesture detection only
 * while no pinch is active. ZoomStep sets how much the distance must change for one zoom event.
 */
package com.eldato.android;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class PinchZoomDetector extends GestureDetector {

    public enum ZoomStep {
        fine, course, superCourse
    }

    private PinchListener listener;
    private int lastDistance = -1;
    private boolean pinching;
    private ZoomStep zoomStep;

    public PinchZoomDetector(Context context, PinchListener listener, ZoomStep zoomStep) {
        super(context, listener);
        this.listener = listener;
        this.zoomStep = zoomStep;
    }

    private void handlePointers(Object source, MotionEvent event) {
        final int action = event.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;

        int pointerCount = event.getPointerCount();
        // Down and pointer-up actions end a pinch. Other actions measure only when exactly two
        // pointers are down, so one- or three-finger moves are ignored.
        if (actionCode != MotionEvent.ACTION_DOWN && actionCode != MotionEvent.ACTION_POINTER_UP
                && actionCode != MotionEvent.ACTION_POINTER_2_UP) {
            if (pointerCount == 2) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                int distance = (int) Math.sqrt(x * x + y * y);
                Point p1 = new Point((int) event.getX(0), (int) event.getY(0));
                Point p2 = new Point((int) event.getX(1), (int) event.getY(1));
                if (!pinching) {
                    listener.onPinchStart(source, p1, p2);
                    this.pinching = true;
                }
                // -1 means there is no baseline yet, so the first two-finger sample only records
                // the distance.
                if (lastDistance == -1) {
                    lastDistance = distance;
                } else {
                    // one step per 20 pixels of change in finger distance
                    double step = distance - lastDistance;
                    step = step/20.0;

                    boolean shouldStep = false;
                    // Example: a distance growing from 100 px to 130 px gives step 1.5. fine zooms
                    // on any change, course needs 20 px (step 1), and superCourse needs 30 px
                    // (step 1.5).
                    if (zoomStep == ZoomStep.fine) {
                        if (step != 0.0) {
                            shouldStep = true;
                        }
                    } else if (zoomStep == ZoomStep.course) {
                        if (Math.abs(step) >= 1.0) {
                            shouldStep = true;
                        }

                    } else if (zoomStep == ZoomStep.superCourse) {
                        if (Math.abs(step) >= 1.5) {
                            shouldStep = true;
                        }
                    }

                    if (shouldStep) {
                        Log.d("eldato","Pinch  step: " + step);
                        // The baseline moves only when a step fires, so small changes add up until
                        // they reach the threshold.
                        lastDistance = distance;
                        if (step > 0) {
                            listener.onPinchZoomIn(source, p1, p2, step);
                        } else {
                            listener.onPinchZoomOut(source, p1, p2, step);
                        }
                    }

                }
            }
        } else if (this.pinching) {
            listener.onPinchEnd(source);
            this.pinching = false;
            // Resetting the baseline makes the next pinch start from its own first distance.
            this.lastDistance = -1;
        }
    }

    public Point midpoint(Point p1, Point p2) {
        // Integer division truncates toward zero.
        return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    public boolean isPinching() {
        return this.pinching;
    }

    public boolean onTouch(Object source, MotionEvent motionEvent) {
        handlePointers(source, motionEvent);
        // While pinching, the event is consumed here and the gesture detector never sees it.
        return this.pinching || onTouchEvent(motionEvent);
    }

    public void setZoomStep(ZoomStep zoomStep) {
        this.zoomStep = zoomStep;
    }

}
