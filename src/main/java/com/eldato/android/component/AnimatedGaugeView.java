package com.eldato.android.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a gauge hand from a center point toward the edge of the view, animating the hand to the target value.
 */
public class AnimatedGaugeView extends View implements ValueAnimator.AnimatorUpdateListener{

	public String shape;
	private ValueAnimator animator;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public int startAngle;
	public int endAngle;
	public boolean clockwise;
	public boolean edgeSweep;
	public float radius;
	public float centerXRatio;
	public float centerYRatio;
	public float edgeXRatio;
	public float edgeYRatio;
	// target progress from 0-1 to draw
	public float progress;
	
	public AnimatedGaugeView( Context context ) {	super( context ); }
	
	/** Maps a progress fraction to an angle within the gauge sweep. */
	private float angleAt(float progress) {
		float angle = 0;
		// Sweep runs from startAngle when counter-clockwise and back from endAngle when clockwise;
		// e.g. start 0, end 90, progress 0.5 gives 45 either way.
		angle = progress * getSweepAngle();
		if (!clockwise)
			angle = angle + startAngle;
		else
			angle = endAngle - angle;
		//Normalize within circle, from 90 degree to 450 degrees
		while(angle > 450)
			angle = angle - 360.0f;
		// The wrap loops bring any angle into 90..450, so the final modulo yields 0..360, with 90
		// and 450 both becoming 90.
		while(angle < 90)
			angle = angle + 360.0f;
		return angle%360.0f;
	}

	private float getCenterX() {
		return getWidth() * centerXRatio;
	}

	private float getCenterY() {
		return getHeight() * centerYRatio;
	}

	private float getSweepAngle() {
		// Equal start and end angles mean a full circle; a start past the end wraps through zero,
		// e.g. 300 to 60 sweeps 120.
		if (startAngle == endAngle)
			return 360.0f;
		else if (startAngle < endAngle)
			return (float)(endAngle-startAngle);
		else
			return (float)(360-startAngle + endAngle);
	}
	
	private void startAnimation(){
		// The animator is built once, so the duration depends on edgeSweep at the first draw; a
		// later change to edgeSweep is not picked up.
		if(animator==null){
			animator = new ValueAnimator();
			if( edgeSweep )
				animator.setDuration(1000);  // 1sec
			else
				animator.setDuration(0);
			animator.addUpdateListener(this);
		}
		// Animates from the value shown now, so a new target continues from the current hand
		// position instead of restarting at 0.
		animator.setFloatValues( getCurrentFraction(), getTargetFraction() );
		animator.start();
	}

	private float getCurrentFraction() {
		// returns a percentage from 0-1
		if( animator!=null ){
			// Before the first start there is no animated value, and the fraction is taken as 0.
			Object value = animator.getAnimatedValue();
			if(value != null)
				return (Float) value;
		}
		return 0;
	}
	
	private float getTargetFraction(){
		// returns a percentage from 0-1
		return Math.max(0, Math.min(1, progress));
	}
	
	@Override	
	public void onAnimationUpdate(ValueAnimator animation) {
		invalidate();
	}
	
	@Override	
	protected void onDraw(Canvas canvas) {
		if( getWidth()>0 && getHeight()>0 ){
			// Animation starts from onDraw because the center and edge points need a laid-out
			// size; drawing is skipped while width or height is 0.
			if(!isAnimating())
				startAnimation();
			drawGauge(canvas);
		}
	}

	private float edgeDistance(float angle) {
		float edgeDistance;
		float rotateBy = getWidth() * edgeXRatio;
		float rotation = getHeight() * edgeYRatio;
		// Each quadrant blends linearly between the vertical edge distance (height * edgeYRatio)
		// and the horizontal one (width * edgeXRatio), so the tip follows a diamond-like path
		// rather than a circle.
		angle = angle%360.0f;
		// interpolate between the vertical and horizontal edge distances within each quadrant
		if(angle <= 90) {
			edgeDistance = rotation + (angle/90.0f)*(rotateBy - rotation);
		}
		else if(angle <= 180) {
			float percentAngle = angle - 90;
			edgeDistance = rotateBy + (percentAngle/90.0f)*(rotation - rotateBy);	
		}
		else if(angle <= 270) {
			float percentAngle = angle - 180;
			edgeDistance = rotation + (percentAngle/90.0f)*(rotateBy - rotation);	
		}
		else {
			float percentAngle = angle - 270;
			edgeDistance = rotateBy + (percentAngle/90.0f)*(rotation - rotateBy);	
		}
		return edgeDistance;
	}
	
	private float getPointX(float angle) {
		double edgeDistance = edgeDistance(angle);
		// Angles are measured from the top, hence the 90 degree offset; the point is clamped to
		// the view bounds.
		return (float)Math.min(Math.max(0.0f, (float)(getCenterX() + edgeDistance * Math.cos((angle - 90.0f) * (float)(Math.PI / 180.0f)))), getWidth());
	}
	
	private float getPointY(float angle) {
		double edgeDistance = edgeDistance(angle);
		return (float)Math.min(Math.max(0.0f, (float)(getCenterY() + edgeDistance * Math.sin((angle - 90.0f) * (float)(Math.PI / 180.0f)))), getHeight());
	}
	
	private void drawGauge(Canvas canvas){
		canvas.drawColor(Color.TRANSPARENT);
		//Draw a circle at the center unless the shape is a plain line
		if (!shape.equals("line"))
			canvas.drawCircle(getCenterX(), getCenterY(), radius, paint);
		//Draw line from the center to the range
		paint.setStrokeWidth(radius);
		canvas.drawLine(getCenterX(), getCenterY(), getPointX(angleAt(getCurrentFraction())), getPointY(angleAt(getCurrentFraction())), paint);
	}
	
	private boolean isAnimating(){
		boolean isValueAnimating = (animator != null && animator.isRunning());
		// A finished animation counts as animating, so onDraw does not restart it once the target
		// is reached.
		boolean isFinalValueReached = (getTargetFraction() == getCurrentFraction());
		return isValueAnimating || isFinalValueReached;
	}
}
