/*
 * Shows a form as zoomable, scrollable content: a scroll offset and a virtual (zoomed) size decide
 * how far the frame layout is scrolled and which viewport rectangle the canvas view gets. Touches
 * feed a gesture detector for drag, fling and tap, and a scale detector for pinch zoom. Taps are
 * hit-tested against the margins of the field views in the content layout, and the chosen field
 * reports the tap to its GUI component and the controller. initLayouts must run before measuring,
 * setForm or start, because those read the layouts and the global layout listener it builds. start
 * adds that listener and stop removes it; the listener keeps a locked cursor in view and drops
 * field focus when the soft keyboard closes.
 */
package com.eldato.cnf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoLog;
import com.eldato.android.fragment.CNFViewFragment;
import com.eldato.android.util.DisplayUtils;
import com.eldato.cnf.gui.GUIButton;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIForm;
import com.eldato.cnf.gui.GUITappable;
import com.eldato.cnf.gui.GUIValueHolder;
import com.eldato.cnf.real.IRealField;
import com.eldato.cnf.spec.Button;

/**
 * Handles its own touches and also receives cursor changes, which it answers by scrolling the
 * cursor into the visible frame.
 */
public class CNFFrameView extends RelativeLayout implements View.OnTouchListener, CNFViewFragment.CursorListener {

	private static String logTag = "ELDATO";
	private GUIForm form;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private FrameLayout frameLayout;
	private RelativeLayout contentLayout;
	/**
	 * True between onScaleBegin and onScaleEnd; while set, the layout listener and onCursorChange
	 * do nothing, so no scrolling competes with the zoom.
	 */
	private boolean scaling;
	private CNFCanvasView canvasView;
	private CNFController controller;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	private PointF scaledSize = new PointF();
	/**
	 * Offset of the content's top-left corner from the view's corner, kept between viewport minus
	 * virtual size and 0 by the gesture code; scrolled 300px down gives y = -300, and the code
	 * negates it wherever a positive position is needed.
	 */
	private PointF scrollOffset = new PointF();
	/**
	 * Starts at -1 so the first onMeasure adopts the measured size unscaled; once a form is set, y
	 * is replaced by the total page height.
	 */
	private PointF virtualSize = new PointF(-1, -1);
	private PointF viewportSize = new PointF();
	/**
	 * Height of all form pages plus separators, computed in setVirtualSize; vertical scroll range,
	 * clamping and fling bounds use it.
	 */
	private float virtualHeight;
	/**
	 * Snapshot of geometry at the last full redraw; onDraw compares against it and redraws after a
	 * change to any of these values.
	 */
	private PointF lastScrollOffset = new PointF();
	private PointF lastViewportSize = new PointF();
	private PointF drawnVirtualSize = new PointF(-1, -1);
	/**
	 * Set by setForm so the next onDraw redraws even when the geometry is unchanged; onDraw clears
	 * it.
	 */
	private boolean forceRedraw = false;
	/**
	 * Starts true, so the first layout pass with no keyboard runs disableAllControls; later it
	 * only runs on the change from keyboard shown to hidden.
	 */
	private boolean keyboardWasShown = true;
	/**
	 * Zoom limits as multiples of viewport width: a 400px viewport allows a virtual width from 400
	 * to 8000.
	 */
	private static int minZoom = 1;
	private static int maxZoom = 20;
	/**
	 * Starts at an impossible spec so the first onMeasure never matches the cached pass.
	 */
	private Point lastMeasureSpec = new Point(-999, -999);
	private PointF cachedVirtualSize = new PointF(-999, -999);
	/**
	 * Counts identical measure passes in a row; requestLayout, setForm and
	 * onMyConfigurationChanged reset it so the next pass measures fully.
	 */
	private long measureCount = 0;
	/**
	 * Field hit by the last tap; null after a tap that hits nothing or after disableAllControls.
	 */
	private IRealField tappedField;
	private CNFViewFragment.Cursor cursor;
	/**
	 * Extra room past the cursor column when scrolling right to it.
	 */
	private static int edgeMargin = DisplayUtils.dpToPx(5);

	public CNFFrameView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.scroller = new Scroller(context);
		this.scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());
		this.gestureDetector = new GestureDetector(this.getContext(), new MyGestureListener());
		this.setOnTouchListener(this);
		this.setFocusable(true);
		// A ViewGroup skips onDraw by default; this makes onDraw run, and onDraw drives the scroll
		// animation and redraws.
		this.setWillNotDraw(false);
	}


	/**
	 * Scrollbar metrics: the extent is the viewport, the offset is the negated scroll offset, and
	 * the range is the virtual size; the vertical range uses virtualHeight.
	 */
	@Override
	protected int computeHorizontalScrollExtent() {
		return (int) this.viewportSize.x;
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return (int) (0 - this.scrollOffset.x);
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return (int) this.virtualSize.x;
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return (int) this.viewportSize.y;
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return (int) (this.scrollOffset.y * -1);
	}

	@Override
	protected int computeVerticalScrollRange() {
		return (int) this.virtualHeight;
	}

	public CNFController getController() {
		return controller;
	}

	/**
	 * Stores the views used by every other method; the layout listener is only built here, and
	 * start registers it.
	 */
	public void initLayouts(FrameLayout frameLayout, RelativeLayout contentLayout, CNFCanvasView canvasView, CNFViewFragment viewFragment) {
		this.frameLayout = frameLayout;
		this.contentLayout = contentLayout;

		this.canvasView = canvasView;
		// add the canvas view
		this.canvasView.setVisibility(View.VISIBLE);

		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (!scaling) {
					// Rechecks the stored cursor on every layout pass, so after a resize such as
					// the keyboard opening, a locked cursor is scrolled back into view.
					onCursorChange(cursor);

					//r will be populated with the coordinates of your view that area still visible.
					Rect r = new Rect();
					getWindowVisibleDisplayFrame(r);

					// Root height minus visible frame height: with a 1920 root and a 1100 visible
					// frame the difference is 820, which counts as a keyboard.
					int heightDiff = CNFFrameView.this.contentLayout.getRootView().getHeight() - (r.bottom - r.top);
					if (heightDiff > 250) { // if more than 250 pixels, its probably a keyboard...
						Log.d(logTag, "YES KEYBOARD");
						keyboardWasShown = true;
					} else {
						Log.d(logTag, "NO KEYBOARD");

						if (keyboardWasShown) {
							disableAllControls();
							keyboardWasShown = false;
						}

						// The keyboard closing enlarges the viewport; clamping stops content from
						// being scrolled past its end, and the view redraws only if the offset
						// moved.
						if (clampScrollOffset(scrollOffset)) {
							invalidate();
						}
					}
				}
			}
		};
	}

	/**
	 * Ignores its argument and redraws the whole canvas view.
	 */
	public void invalidateView(View childView) {
		canvasView.invalidate();
	}

	@Override
	public void onCursorChange(CNFViewFragment.Cursor cursor) {
		// Acts only for a non-null locked cursor, which it keeps for the layout listener to
		// recheck.
		if (!scaling) {
			if (cursor != null && cursor.isLocked()) {
				this.cursor = cursor;

				// Ends any fling and jumps to its end so the new scroll starts from where the
				// content would have settled.
				if (!scroller.isFinished()) {
					scroller.forceFinished(true);
					scrollOffset.x = scroller.getFinalX();
					scrollOffset.y = scroller.getFinalY();
				}

				int dx = 0;
				int dy = 0;

				// Turns the visible frame into content coordinates: with offset.y = -300 and a
				// frame from 50 to 1050, top becomes 300 and bottom becomes 1300.
				Rect r = new Rect();
				getWindowVisibleDisplayFrame(r);
				//adjust a bit for the current scroll
				r.left -= scrollOffset.x;
				r.right -= scrollOffset.x;
				r.bottom = (int) ((r.bottom - r.top) - scrollOffset.y);
				r.top = (int) (0 - scrollOffset.y);

				//make sure the horizontal scroll is in view

				if (cursor.getColumn() > r.right) {
					// Negative dx moves the content left: right edge 800, column 900 and a 10px
					// margin give dx = -110.
					dx = r.right - (cursor.getColumn() + edgeMargin);
				} else if (cursor.getColumn() < r.left) {
					dx = r.left - cursor.getColumn();
				}

				if (cursor.getIndex() > r.bottom) {
					// Scrolling down leaves extra room below the cursor equal to the layout mode
					// value.
					dy = r.bottom - (cursor.getIndex() + AndroidApplicationProvider.getInstance().getLayoutMode());
				} else if (cursor.getIndex() < r.top) {
					dy = r.top - cursor.getIndex();
				}

				if (dx != 0 || dy != 0) {
					// The scroller animates the offset; onDraw reads each step and invalidates
					// until the scroll finishes.
					scroller.startScroll((int) scrollOffset.x, (int) scrollOffset.y, dx, dy);
					invalidate();
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// True while a scroll or fling is running; the next frame is posted and the canvas
		// viewport is updated for each step.
		if (this.scroller.computeScrollOffset()) {
			this.scrollOffset.x = this.scroller.getCurrX();
			this.scrollOffset.y = this.scroller.getCurrY();
			this.postInvalidate();
			awakenScrollBars();
			updateViewport();
		}

		if (!this.forceRedraw) {
			if (this.lastScrollOffset.x == this.scrollOffset.x &&
					this.lastScrollOffset.y == this.scrollOffset.y &&
					this.lastViewportSize.x == this.viewportSize.x &&
					this.lastViewportSize.y == this.viewportSize.y &&
					this.drawnVirtualSize.x == this.virtualSize.x &&
					this.drawnVirtualSize.y == this.virtualSize.y) {
				// nothing changed since the last draw
				return;
			}
		}

		this.forceRedraw = false;
		this.lastScrollOffset.x = this.scrollOffset.x;
		this.lastScrollOffset.y = this.scrollOffset.y;
		this.lastViewportSize.x = this.viewportSize.x;
		this.lastViewportSize.y = this.viewportSize.y;
		this.drawnVirtualSize.x = this.virtualSize.x;
		this.drawnVirtualSize.y = this.virtualSize.y;

		// Scrolls the frame by the gap between its current scroll and the negated offset: offset
		// -300 with scrollY 200 scrolls by 100 to reach 300.
		this.canvasView.invalidateWith(this.form);
		if (this.frameLayout != null) {
			this.frameLayout.scrollBy((int) (-1 * this.scrollOffset.x) - this.frameLayout.getScrollX(),
					(int) (-1 * this.scrollOffset.y) - this.frameLayout.getScrollY());
		}
	}

	/**
	 * Before the children are placed, each value-holding field is told whether the controller
	 * allows editing it now; this needs the controller once such fields exist.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//Loop through each of the child views
		View childView;
		IRealField field;
		GUIComponent guiComponent;
		for (int i = 0; i<contentLayout.getChildCount(); i++ ) {
			childView = contentLayout.getChildAt(i);
			if (childView instanceof IRealField) {
				field = (IRealField)childView;
				guiComponent = field.getGUIComponent();
				if (guiComponent instanceof GUIValueHolder &&
				!controller.isDestroyed()) {
					((GUIValueHolder)guiComponent).prepareForMode(controller.isMaintainableNow(guiComponent.component));
				}
			}
		}

		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final long start = System.currentTimeMillis();

		// A match needs the same specs and a virtual size unchanged since the last full pass.
		if (this.lastMeasureSpec.x == widthMeasureSpec &&
				this.lastMeasureSpec.y == heightMeasureSpec &&
				this.virtualSize.x == this.cachedVirtualSize.x &&
				this.virtualSize.y == this.cachedVirtualSize.y) {

			// same specs and size: after two full passes, keep the previous measurement
			if (this.measureCount++ > 1) {
				// onMeasure must always set a measured dimension, so the previous values are
				// reused.
				this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());
				final long duration = System.currentTimeMillis() - start;
				EldatoLog.debug(String.format("CNFFrameView.onMeasure-a duration: %s ", (duration / 1000.0)));
				return;
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		float w = this.getMeasuredWidth();
		float h = this.getMeasuredHeight();

		// The old viewport width is needed to keep the zoom ratio when the viewport changes.
		float previousViewportX = this.viewportSize.x;
		this.viewportSize.x = MeasureSpec.getSize(widthMeasureSpec);
		this.viewportSize.y = MeasureSpec.getSize(heightMeasureSpec);

		if (this.virtualSize.x != w || this.virtualSize.y != h) {
			if (this.virtualSize.x == -1) {
				this.setVirtualSize(w, h);
			} else {
				// Keeps the zoom ratio: virtual width 1600 over an old viewport of 800 gives 2, so
				// a new 1200x700 viewport gives 2400x1400, then clamped to the zoom limits.
				float scaleFactor = this.virtualSize.x / previousViewportX;
				this.scaledSize.x = (int) (this.viewportSize.x * scaleFactor);
				this.scaledSize.y = (int) (this.viewportSize.y * scaleFactor);
				this.scaledSize = this.clampVirtualSize(this.scaledSize);
				this.setVirtualSize(this.scaledSize.x, this.scaledSize.y);

				// The new size may leave the offset past the content's end, so it is pulled back.
				this.clampScrollOffset(this.scrollOffset);
			}
			this.updateViewport();
		}
		// Remembering the specs and the resulting size lets identical later passes count toward
		// skipping.
		this.lastMeasureSpec.x = widthMeasureSpec;
		this.lastMeasureSpec.y = heightMeasureSpec;
		this.cachedVirtualSize.x = this.virtualSize.x;
		this.cachedVirtualSize.y = this.virtualSize.y;

		final long duration = System.currentTimeMillis() - start;
		EldatoLog.debug(String.format("CNFFrameView.onMeasure-b duration: %s ", (duration / 1000.0)));
	}

	public void onMyConfigurationChanged (Configuration newConfig) {
		this.measureCount = 0;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Lets the base view handle the event as well; the detectors run only while a form is set.
		super.onTouchEvent(event);
		if (this.form != null) {
			this.scaleDetector.onTouchEvent(event);
			this.gestureDetector.onTouchEvent(event);
		}

		// Returning true consumes the event, so the rest of the gesture keeps coming to this
		// listener.
		return true;
	}

	@Override
	public void requestLayout() {
		this.measureCount = 0;
		super.requestLayout();
	}

	public void setController(CNFController controller) {
		this.controller = controller;
	}

	public void setForm(GUIForm form) {

		final GUIForm previousForm = this.form;

		// A different form releases the previous one; passing the same form again does not release
		// it, and passing null releases it and leaves the detectors unfed.
		if (form != previousForm) {
            if (previousForm != null) {
                previousForm.release();
                this.canvasView.invalidate();
            }
        }

		// now set/overwrite the current form
		this.form = form;

		// now set stuff up if we've got a form
		if (this.form != null) {
			this.disableAllControls(); // don't let 'em tickle

			// this passes the available layout size on to the form
			this.setVirtualSize(this.virtualSize.x, this.virtualSize.y);

			// make the content and canvas visible
			this.contentLayout.setVisibility(VISIBLE);
			this.canvasView.setVisibility(VISIBLE);

			// The geometry may be unchanged from the last form, so this makes the next onDraw
			// redraw anyway.
			this.forceRedraw = true;

			this.measureCount = 0;
			this.requestLayout();
			this.invalidate();
		}
	}

	/**
	 * Sets the virtual size and gives it to the form, then resizes the frame, content and canvas
	 * to match.
	 */
	public void setVirtualSize(float w, float h) {
		this.virtualSize.x = w;
		this.virtualSize.y = h;

		if (this.form != null) {
			PointF size = this.form.setAvailableLayoutSize(this.virtualSize.x, this.virtualSize.y);
			// Page height times page count plus separators: pages 1000px high, three pages and
			// 40px of separators give 3040.
			this.virtualHeight = (float) ((size.y * this.form.pageCount()) + this.form.totalPageSeperatorHeight());
			this.virtualSize.y = this.virtualHeight;
		}

		// Layout params and the viewport change only when the frame's size differs, which avoids
		// needless layout passes.
		if (this.frameLayout.getLayoutParams().width != (int) this.virtualSize.x ||
				this.frameLayout.getLayoutParams().height != (int) this.virtualSize.y) {

			ViewGroup.LayoutParams params = this.frameLayout.getLayoutParams();
			params.width = (int) this.virtualSize.x;
			params.height = (int) this.virtualSize.y;
			this.frameLayout.setLayoutParams(params);

			if (this.canvasView != null) {


				this.updateViewport();
				params = this.contentLayout.getLayoutParams();
				params.width = (int) this.virtualSize.x;
				params.height = (int) this.virtualSize.y;
				this.contentLayout.setLayoutParams(params);

				params = this.canvasView.getLayoutParams();
				params.width = (int) this.virtualSize.x;
				params.height = (int) this.virtualSize.y;
				this.canvasView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Reattaches the touch listener that stop removes, and adds the layout listener once
	 * initLayouts has built it.
	 */
	public void start() {
		EldatoLog.debug("CNFFrameView.shutdown");

		this.setOnTouchListener(this);

		if (this.layoutListener != null) {
			EldatoLog.debug("CNFFrameView.start");

			this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	@SuppressLint("NewApi")
	public void stop() {
		EldatoLog.debug("CNFFrameView.stop");

		this.setOnTouchListener(null);

		if (this.layoutListener != null) {
			// Filter on the API version
			if (AndroidApplicationProvider.isJellyBeanOrLater()) {
				// Before Jelly Bean the same removal used the older, misspelled method name.
				this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			} else {
				this.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			}
		}
	}

	/**
	 * Method to disable all touchable controls and move the focus to the container
	 * so no data entry can take place. Manages the un-setting of the focus so any component
	 * can re-acquire it's controller focus.
	 *
	 */
	private void disableAllControls() {
		Log.d(logTag, "CNFFrameView.disableAllControls()");

		//Loop through each of the child views
		View childView;
		// Each field loses touch and becomes focusable, so focus can move to the content layout
		// and a field can later take focus again.
		for (int i = 0; i<this.contentLayout.getChildCount(); i++ ) {
			childView = contentLayout.getChildAt(i);
			if (childView instanceof IRealField) {
				((IRealField)childView).setEnableTouch(false);
				((IRealField)childView).setFocusable();
			}
		}

		//Request the overall layout take focus to drop off any field focus
		this.contentLayout.requestFocus();

		// Hides the soft keyboard using the frame's window.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(frameLayout.getWindowToken(), 0);
		this.tappedField = null;
	}

	// Clamp the virtual size of the view to avoid scaling out of useful boundries
	private PointF clampVirtualSize(PointF virtualSize) {
		// Changes and returns the given point; both axes are reset from the viewport, so a 400x700
		// viewport with a virtual width of 300 becomes 400x700.
		if (virtualSize.x < (this.viewportSize.x * minZoom)) {
			virtualSize.x = this.viewportSize.x * minZoom;
			virtualSize.y = this.viewportSize.y * minZoom;

		} else if (virtualSize.x > (this.viewportSize.x * maxZoom)) {
			virtualSize.x = this.viewportSize.x * maxZoom;
			virtualSize.y = this.viewportSize.y * maxZoom;
		}
		return virtualSize;
	}

	// Make sure the scroll point is within bounds
	private boolean clampScrollOffset(PointF offset) {
		// Checks only that the content still reaches the right and bottom edges: viewport 800,
		// virtual 1000 and offset -500 leave a gap, so the offset becomes -200, and content
		// narrower than the viewport goes to 0. Returns whether anything moved.
		float oldX = offset.x;
		float oldY = offset.y;

		if (offset.x + this.virtualSize.x < this.viewportSize.x) {
			if (this.virtualSize.x > this.viewportSize.x) {
				offset.x = this.viewportSize.x - this.virtualSize.x;
			} else {
				offset.x = 0;
			}
		}

		if (offset.y + this.virtualHeight < this.viewportSize.y) {
			if (this.virtualHeight > this.viewportSize.y) {
				offset.y = this.viewportSize.y - this.virtualHeight;
			} else {
				offset.y = 0;
			}
		}

		return offset.x != oldX || offset.y != oldY;
	}

	private void updateViewport() {
		// The viewport in content coordinates: left and top are the negated offset, and width and
		// height are the viewport size.
		com.eldato.cnf.spec.Rect rect =
				new com.eldato.cnf.spec.Rect(
						this.scrollOffset.x * -1, this.scrollOffset.y * -1, this.viewportSize.x, this.viewportSize.y);

		this.canvasView.setViewPortRect(rect);
	}

	// Keep the scale factor within the zoom limits
	private Float clampScaleFactor(Float newScaleFactor) {
		// Limits the factor so that virtual width times factor stays within the zoom limits:
		// viewport 400 and virtual 7000 cap the factor at about 1.14.
		float minScaleFactor = this.viewportSize.x * minZoom / this.virtualSize.x;
		float maxScaleFactor = this.viewportSize.x * maxZoom / this.virtualSize.x;

		newScaleFactor = Math.max(minScaleFactor, newScaleFactor);
		newScaleFactor = Math.min(maxScaleFactor, newScaleFactor);
		return newScaleFactor;
	}

	/*
	 * Gesture handler to process field/button tap events
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Stops a running fling so a touch holds the content; returning true lets the detector
		 * report the scroll, fling or tap that follows.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			if (cursor != null) {
				cursor.release();
			}
			scroller.forceFinished(true);
			// Bounds match onScroll; min y is capped at 0 so content shorter than the viewport
			// cannot get a positive lower bound.
			scroller.fling(
					(int) scrollOffset.x,
					(int) scrollOffset.y,
					(int) velocityX,
					(int) velocityY,
					(int) (viewportSize.x - virtualSize.x), //min x
					(int) 0, //max x
					(int) Math.min(0,(viewportSize.y - virtualHeight)), //min y
					(int) 0//max y
			);
			invalidate();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			if (cursor != null) {
				cursor.release();
			}

			awakenScrollBars();

			// distanceX is how far the finger moved back, so it is subtracted; the result is
			// clamped between viewport minus virtual size and 0, and content narrower than the
			// viewport stays at 0.
			float scrollX = Math.min(Math.max(scrollOffset.x - distanceX, (viewportSize.x - virtualSize.x)), 0);
			float scrollY = Math.min(Math.max(scrollOffset.y - distanceY, (viewportSize.y - virtualHeight)), 0);
			scrollOffset.x = scrollX;
			scrollOffset.y = scrollY;
			updateViewport();
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			tappedField = null;

			// Converts the tap to content coordinates: a tap at y = 100 with offset -300 lands on
			// content y 400.
			Point tapPoint = new Point(
					(int) (event.getX() + (scrollOffset.x * -1)),
					(int) (event.getY() + (scrollOffset.y * -1)));

			View closestView = null;
			int closestDistance = DisplayUtils.dpToPx(24);
			EldatoLog.debug("DistanceForNonMatch: " + closestDistance);

			View matchingView = null;
			int matchDistance = 0;
			IRealField childField;
			boolean matchButtonClick = false;

			// Considers only field views whose component is tappable, using their margins and size
			// as bounds.
			for (int i = 0; i<contentLayout.getChildCount(); i++ ) {
				View childView = contentLayout.getChildAt(i);
				if (!(childView instanceof IRealField)) {
					continue;
				} else {
					childField = (IRealField)childView;
				}
				if (!(childField.getGUIComponent() instanceof GUITappable)) {
					continue;
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
				Rect childRect = new Rect(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
				matchDistance = distanceToRect(childRect, tapPoint);

				// A hit sets the nearest distance to 0, so no later near miss can count as
				// closest.
				if (matchDistance == 0) {
					matchingView = childView;
					closestDistance = 0;
				} else if (matchDistance < closestDistance) {
					closestDistance = matchDistance;
					closestView = childView;
				}

				//For any child view that is in the click area, have the controller stop editing/saving if needed, then report the tap
				if (matchDistance == 0) {
					// Each field that contains the tap reports it, and the last one found becomes
					// the tapped field.
					tappedField = (IRealField)matchingView;
					tappedField.getGUIComponent().fieldTapped(tappedField, event);
					matchButtonClick = shouldInteractWith(tappedField);
				}
			}

			//If no contained child view, but closest is within distanceForNonMatch, set it as the field and have it report the tap
			if (matchingView == null && closestView != null) {
				// With no direct hit, the nearest field within 24dp is treated as tapped.
				tappedField = (IRealField)closestView;
				tappedField.getGUIComponent().fieldTapped(tappedField, event);
				matchButtonClick = shouldInteractWith(tappedField);
			}
			// A tap away from every field drops focus and hides the keyboard.
			if (tappedField == null) {
				disableAllControls();
			}
			// The controller learns whether the tap hit a button it should interact with.
			getController().onSingleTapConfirmed(matchButtonClick);
			if (closestView != null) {
				EldatoLog.debug("Closest Match: " + closestDistance + "  " + closestView.getClass().getName());
			}
			return true;
		}
	}

	/*
	 * Gesture handler to process scale/zoom events
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The detector's factor is the change since the last event, so 1 means no change or a
			// factor held at a zoom limit.
			float newScaleFactor = clampScaleFactor(detector.getScaleFactor());
			if (newScaleFactor != 1) {

				PointF newVirtualSize = new PointF(
						(virtualSize.x * newScaleFactor),
						(virtualSize.y * newScaleFactor));

				// Keeps the content under the fingers still: offset -100, screen focus 200 and
				// factor 1.1 give content focus 300 and a new offset of -130; positive results are
				// capped at 0.
				float focusX = detector.getFocusX() + (scrollOffset.x * -1);
				float newScrollX = (focusX - (focusX * newScaleFactor));
				scrollOffset.x = Math.min(0, scrollOffset.x - (-1 * newScrollX));

				float focusY = detector.getFocusY() + (scrollOffset.y * -1);
				float newScrollY = (focusY - (focusY * newScaleFactor));
				scrollOffset.y = Math.min(0, scrollOffset.y - (-1 * newScrollY));

				setVirtualSize(newVirtualSize.x, newVirtualSize.y);
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Blocks cursor scrolling and layout handling until the zoom ends.
			scaling = true;

			// close the soft keyboard
			InputMethodManager imm = (InputMethodManager) AndroidApplicationProvider.getInstance().getActivityContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(CNFFrameView.this.getWindowToken(), 0);

			// disable editing of form controls until the scale is complete
			form.disableControls();
			// Hides the field views so only the canvas is shown while the size changes.
			contentLayout.setVisibility(INVISIBLE);

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Restores field editing and visibility.
			scaling = false;
			form.enableControls();

			contentLayout.setVisibility(VISIBLE);

			// re-apply the current virtual size to refresh the layout
			setVirtualSize(virtualSize.x, virtualSize.y);
		}
	}

	private int distanceToRect(Rect r, Point p) {
		// Returns 0 inside; otherwise the gap along one axis, or the straight distance to the
		// corner: rect (0,0,100,50) and point (130,90) give 50. A point on the right or bottom
		// edge is not contained, but both gaps are zero, so it also gives 0.
		if (r.contains(p.x, p.y)) {
			return 0;
		} else {
			float dx = 0;
			float dy = 0;

			if (p.x < r.left) {
				dx = r.left - p.x;
			} else if (p.x > r.right) {
				dx = p.x - r.right;
			}
			if (p.y < r.top) {
				dy = r.top - p.y;
			} else if (p.y > r.bottom) {
				dy = p.y - r.bottom;
			}
			if (dx != 0 && dy != 0) {
				return (int)Math.sqrt((dx * dx) + (dy * dy));
			} else {
				return (int)(dx + dy);
			}
		}
	}

	private boolean shouldInteractWith(IRealField field) {
		// Only buttons can interact, and the controller decides this from the button's spec.
		if (field.getGUIComponent() instanceof GUIButton) {
			return controller.buttonShouldInteract((Button) field.getGUIComponent().component);
		} else {
			return false;
		}
	}
}
