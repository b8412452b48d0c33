/*
 * A RelativeLayout for the image annotation screen that fits its button row to the width it is
 * given. On the first measure it finds the buttons' natural width with the image hidden. When an
 * exact width is narrower than that, it hides the edit button set and switches to a compact level;
 * otherwise it sets every button's minimum width to an equal share of the width. A configuration
 * change resets this state so the full layout is tried again.
 */
package com.eldato.android.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.DisplayUtils;

public class ImageAnnotaterLayout extends RelativeLayout {

    /**
     * The level is the number of shares the width is divided into for each button's minimum width:
     * 7 while the edit set is shown, 4 once it is hidden.
     */
    private static int DEFAULT_LEVEL = 7;
    private static int COMPACT_LEVEL = 4;

    private int level = DEFAULT_LEVEL;
    /**
     * -1 means the natural width has not been measured since the last reset.
     */
    private int fullWidth = -1;

    public ImageAnnotaterLayout(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
    }

    public ImageAnnotaterLayout(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public ImageAnnotaterLayout(Context context) {
        super(context);
    }

    private void setButtonMinWidth(int width) {
        getClearButton().setMinWidth(width);
        getRedoButton().setMinWidth(width);
        getUndoButton().setMinWidth(width);
        getSaveButton().setMinWidth(width);
        getTextButton().setMinWidth(width);
        getLineButton().setMinWidth(width);
        getLineModeButton().setMinWidth(width);
    }

    private LinearLayout getEditSet() {
        return (LinearLayout) findViewById(ResourceIds.cEditSet);
    }

    public LinearLayout getAllButtonSet() {
        return (LinearLayout) findViewById(ResourceIds.cAllButtonsSet);
    }

    public Button getClearButton() {
        return (Button) findViewById(ResourceIds.clearButton);
    }

    public ImageView getImageView() {
        return (ImageView) findViewById(ResourceIds.imageView);
    }

    public RelativeLayout getImageViewWrapper() {
        return (RelativeLayout) findViewById(ResourceIds.imageViewWrapper);
    }

    public Button getLineButton() {
        return (Button) findViewById(ResourceIds.lineButton);
    }

    public ToggleButton getLineModeButton() {
        return (ToggleButton) findViewById(ResourceIds.lineModeButton);
    }

    public Button getRedoButton() {
        return (Button) findViewById(ResourceIds.redoButton);
    }

    public Button getSaveButton() {
        return (Button) findViewById(ResourceIds.saveButton);
    }

    public Button getTextButton() {
        return (Button) findViewById(ResourceIds.textButton);
    }

    public Button getUndoButton() {
        return (Button) findViewById(ResourceIds.undoButton);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.fullWidth = -1;

        this.getEditSet().setVisibility(VISIBLE);
        this.level = DEFAULT_LEVEL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.fullWidth == -1) {
            this.getImageViewWrapper().setVisibility(GONE);
            setButtonMinWidth(0);
            // A spec of 0 is UNSPECIFIED with no size, so the measured width is what the children
            // want with zero button minimums.
            super.onMeasure(0, 0);

            this.fullWidth = this.getMeasuredWidth();
            this.getImageViewWrapper().setVisibility(VISIBLE);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            if (this.fullWidth > width) {
                // GONE has a bit that VISIBLE and INVISIBLE lack, so this holds unless the edit
                // set is already gone, and the switch happens once per reset.
                if ((this.getEditSet().getVisibility() & GONE) == 0) {
                    this.level = COMPACT_LEVEL;
                    this.getEditSet().setVisibility(GONE);
                    // Clearing fullWidth makes the next measure pass find the natural width again
                    // without the edit set.
                    this.fullWidth = -1;
                    this.invalidate();
                }
            } else {
                // Example: a width of 1400 at level 7 gives a 200 px share. That share is capped
                // at 120 after conversion by pxToDp and then converted back with dpToPx.
                int preferredMinWidth = width / this.level;
                int maxMinWidth = 120;
                int minWidth = Math.min(maxMinWidth, DisplayUtils.pxToDp(preferredMinWidth));
                this.setButtonMinWidth(DisplayUtils.dpToPx(minWidth));
                // Measuring again applies the new button minimums.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
