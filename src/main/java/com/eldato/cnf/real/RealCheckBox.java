/*
 * Checkbox drawn on a canvas in the style of its GUICheckBox, with the checked state held locally.
 * Taps toggle the state through setSelected, which reports each real change to the GUICheckBox and
 * redraws. Once in error, the box is painted in the error color and ignores taps.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.eldato.android.IdFactory;
import com.eldato.cnf.CvBinding;
import com.eldato.cnf.gui.GUICheckBox;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIGraphics;

public class RealCheckBox extends View implements IRealField {
	private boolean checked;
	private GUICheckBox checkBox;
	private boolean inError;

	public RealCheckBox(Context context) {
		super(context);
		this.setId(IdFactory.nextId());
	}

	public GUICheckBox getGUICheckBox() {
		return checkBox;
	}

	@Override
	public GUIComponent getGUIComponent() {
		return checkBox;
	}

	@Override
	public boolean isSelected() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fills the shared GUIGraphics.WorkRect with the clip bounds; the drawn rectangle runs
		// from the origin to its right and bottom edges.
		canvas.getClipBounds(GUIGraphics.WorkRect);
		com.eldato.cnf.spec.Rect r = new com.eldato.cnf.spec.Rect(0.0, 0.0, GUIGraphics.WorkRect.right,
				GUIGraphics.WorkRect.bottom);
		if (inError) {
			GUIGraphics.fillRect(r, Util.ERROR_COLOR, canvas);
		} else {
			if (checked) {
				// A checked box is filled and crossed only when a checked color is set; without
				// one, only the edges are drawn.
				if (checkBox.checkBox().checkedColor != null) {
					GUIGraphics.fillRect(r, checkBox.checkBox().checkedColor,
							canvas);
					GUIGraphics.setWorkPaintColor(checkBox.checkBox().lineColor);
					GUIGraphics.setWorkStrokeWidth(checkBox.getPageMetrics(),
							checkBox.checkBox().lineWidth);
					// The two diagonals cross from corner to corner, drawn only for a positive
					// line width.
					if (checkBox.checkBox().lineWidth > 0.0) {
						canvas.drawLine(0, 0, (int) r.right(), (int) r.bottom(),
								GUIGraphics.WorkPaint);
						canvas.drawLine((int) r.right(), 0, 0,
								(int) r.bottom(), GUIGraphics.WorkPaint);
					}
				}
			} else {
				if (checkBox.checkBox().uncheckedColor != null) {
					GUIGraphics.fillRect(r, checkBox.checkBox().uncheckedColor,
							canvas);
				}
			}
			if (checkBox.checkBox().lineWidth > 0.0) {
				GUIGraphics.drawEdges(checkBox.getPageMetrics(), checkBox
						.checkBox().lineWidth, r, checkBox.checkBox().lineColor,
						canvas);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size offered by each spec, whatever its mode.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	public void onTap(MotionEvent event) {
		if (!inError) {
			// Checking is always allowed, but unchecking is refused while the binding holds a
			// constant.
			if (!checked
					|| !CvBinding.hasConstant(getGUICheckBox().component.binding)) {
				setSelected(!checked);
			}
		}
	}

	@Override
	public void setEnableTouch(boolean enableTouch) {
	}

	@Override
	public void setFocusable() {
		setFocusable(false);
	}

	public void setGUICheckBox(GUICheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public void setInError() {
		inError = true;
	}

	@Override
	public void setSelected(boolean b) {
		// Only a real change notifies the GUICheckBox and redraws, so setting the same value twice
		// does nothing.
		if (checked != b) {
			checked = b;
			checkBox.valueChanged(checked);
			invalidate();
		}
	}
}
