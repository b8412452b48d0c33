/*
 * Adds pinch start, zoom-in, zoom-out and end events to the standard gesture callbacks. As
 * PinchZoomDetector calls it, scaleFactor is the signed step, negative for zoom-out.
 */
package com.eldato.android;

import android.graphics.Point;
import android.view.GestureDetector;

public interface PinchListener extends GestureDetector.OnGestureListener {

    void onPinchStart(Object source, Point p1, Point p2);

    void onPinchZoomIn(Object source, Point p1, Point p2, double scaleFactor);

    void onPinchZoomOut(Object source, Point p1, Point p2, double scaleFactor);

    void onPinchEnd(Object source);

}
