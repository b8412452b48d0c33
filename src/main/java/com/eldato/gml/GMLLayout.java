/*
 * Measures and positions a tree of nested layouts according to a cascading GML definition,
 * replacing LinearLayout's sizing with its own width distribution. On measure, a layout resolves
 * its explicit width from the GML (pixels, or a percentage of the parent's or the display's
 * width). When the spec constrains the width, applyWidth pushes that width down to the children,
 * shrinking the widest ones or splitting label/value pairs until they fit. On the first layout
 * pass of a root, leftover space is handed recursively to fillers and expandable child layouts.
 * Children are then placed by alignment and distribution rules. The pendingReset flag links that
 * layout pass to the next measure, which unlocks fillers and lines again; the shared spacing point
 * is scratch space rewritten by every applyMargins call.
 */
package com.eldato.gml;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoLog;
import com.eldato.android.component.BarGauge;
import com.eldato.android.component.DialGauge;
import com.eldato.android.component.PlaceholderImageView;
import com.eldato.android.field.ImageFieldController;
import com.eldato.android.util.BitmapHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A LinearLayout that measures and positions its children according to a cascading GML definition.
 */
public class GMLLayout extends LinearLayout {
    /**
     * Handed to the tagged logger when it is created below; it is false here.
     */
    public static final boolean TRACE_STATE = false;
    /**
     * Sentinel for lastMeasuredSize meaning no EXACTLY or AT_MOST width has been recorded, so the
     * root re-measure test in onMeasure stays false until a constrained measure has stored a
     * width.
     */
    public static final long UNMEASURED_SIZE = 999999999L;
    /**
     * Zero-size UNSPECIFIED spec, used for the unconstrained root re-measure and as the height
     * spec when a non-image child is re-measured to a width.
     */
    public static final int UNSPECIFIED_MEASURE = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    /**
     * Width in pixels this layout is held to; 0 means not yet resolved. onMeasure sets it from
     * gml.width or from a constrained spec, applyWidth narrows or replaces it, and resetViews
     * clears it.
     */
    private int explicitWidth = 0;

    /**
     * isTop and isOther test this; getNeverMeasured stops its upward walk at the first Top layout.
     */
    public static enum Type {Top, Other}

    ;

    /**
     * Width of the last EXACTLY or AT_MOST spec, or UNMEASURED_SIZE after an UNSPECIFIED measure;
     * the root compares it with the next spec to spot a grown width.
     */
    private long lastMeasuredSize = UNMEASURED_SIZE;
    /**
     * Scratch point that applyMargins fills with one child's left+right (x) and top+bottom (y)
     * margins; because every method shares it, read it only right after applyMargins for the same
     * child.
     */
    private Point spacing = new Point();

    /**
     * True until the first full measure; only consulted for Top layouts through getNeverMeasured,
     * and resetViews sets it again.
     */
    private boolean firstPass = true;
    /**
     * Set once resolveWidth has derived a percentage width from the parent's explicit width; after
     * that onMeasure keeps explicitWidth instead of resolving it on every pass.
     */
    private boolean widthFromParent = false;
    /**
     * Receives the display size before it is used in resolveWidth and onMeasure.
     */
    private Point measuredSize = new Point();

    /**
     * Child index to imposed width, filled by distributeWidthPercent or distributeExcess and
     * cleared at the start of each distributeHorizontal; children without an entry keep their
     * natural width.
     */
    private SparseArray<Integer> childWidthOverrides = new SparseArray<Integer>();
    /**
     * Indices of the children treated as widest in the current distributeExcess round.
     */
    private ArrayList<Integer> distributionIndices = new ArrayList<Integer>();

    private CascadingGML gml;
    private Type type;

    /**
     * Layouts created without a type are Other, so they take the never-measured state of the
     * nearest Top ancestor.
     */
    public GMLLayout(Context context, CascadingGML gml) {
        this(context, gml, Type.Other);
    }

    public GMLLayout(Context context, CascadingGML gml, Type type) {
        super(context);
        this.gml = gml;
        this.type = type;
    }

    public CascadingGML getGML() {
        return gml;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    public boolean isOther() {
        return this.type == Type.Other;
    }

    public boolean isTop() {
        return this.type == Type.Top;
    }

    /**
     * Resets the fillers and lines of this subtree so that space gets distributed again.
     */
    private void resetFillersAndLines() {
        // Runs from onMeasure when the root's previous layout pass left pendingReset set, so the
        // next distributeExtraSpace starts from unlocked fillers and lines.
        logger.log("resetFillersAndLines", "");

        // Marks this view so the next layout pass measures it again instead of reusing cached
        // results.
        forceLayout();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Fillers are locked to size 0 here, while resetViews calls resetLocked on them; lines
            // are unlocked and child layouts reset recursively.
            if (child instanceof GMLFiller)
                ((GMLFiller) child).setLockedSize(0);
            else if (child instanceof GMLLine)
                ((GMLLine) child).resetLocked();
            else if (child instanceof GMLLayout)
                ((GMLLayout) child).resetFillersAndLines();
        }
    }

    /**
     * Resets the measured state of this layout and its descendants so that the hierarchy is measured anew.
     */
    public void resetViews() {
        // Clearing explicitWidth makes the next onMeasure resolve it from gml.width again;
        // clearing pendingReset lets the root's next onLayout distribute extra space again.
        explicitWidth = 0;
        pendingReset = false;
        firstPass = true;

        forceLayout();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gauges are left untouched; placeholder images not marked as resources get the GML
            // image size and their placeholder again; any other non-GML view gets a WRAP_CONTENT
            // width back.
            if (child instanceof GMLFiller)
                ((GMLFiller) child).resetLocked();
            else if (child instanceof GMLLine)
                ((GMLLine) child).resetLocked();
            else if (child instanceof GMLLayout)
                ((GMLLayout) child).resetViews();
            else if ((child instanceof BarGauge) || (child instanceof DialGauge))
                continue;
            else if (child instanceof PlaceholderImageView) {
                PlaceholderImageView pv = (PlaceholderImageView) child;
                if (!pv.isMarkedAsRes()) {
                    ImageFieldController.applySize((ImageView) child, getGML().getImageSize());
                    pv.applyPlaceholder();
                }
            } else
                child.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        }
        logger.log("resetViews", "");
    }

    /**
     * Both specs are UNSPECIFIED, so onMeasure takes its full path: LinearLayout measurement,
     * label/value pair sizing against the display width, and computeHeight.
     */
    public void preMeasure() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Set by the root's onLayout after distributing extra space so that distribution runs once per
     * layout pass; the next onMeasure consumes it by unlocking fillers and lines.
     */
    private boolean pendingReset;

    /**
     * Distribute any extra space to our fill children and expandable layouts, recursively.
     */
    private void distributeExtraSpace() {
        // This layout's own children are stretched first, then each child layout distributes into
        // the size its parent has just set with setMeasuredDimension, so the order matters.
        if (getOrientation() == LinearLayout.HORIZONTAL)
            distributeHorizontalSpace();
        else
            distributeVerticalSpace();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GMLLayout)
                ((GMLLayout) child).distributeExtraSpace();
        }

    }

    private void distributeHorizontalSpace() {
        ArrayList<View> expandableViews = new ArrayList<View>();
        // Sums the outer widths (width plus horizontal margins) of all children before any of them
        // is widened.
        int horizSpace = 0;
        int extraHoriz;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GMLLayout) {
                GMLLayout childLayout = (GMLLayout) child;
                if (hasExpandableWidth(childLayout))
                    expandableViews.add(childLayout);
                // A child layout with no GML height that expands vertically is stretched to this
                // layout's inner height minus its own vertical margins, e.g. inner height 90,
                // margins 4+4 and child height 50 give outer 58 < 90, so the child becomes 82
                // tall.
                if (childLayout.getGML().height == null)
                    if (childLayout.getGML().isExpandableVertical()) {
                        int availParentHeight = getMeasuredHeight() - getVerticalPadding();
                        int outHeight = getOuterHeight(childLayout);
                        if (outHeight < availParentHeight) {
                            // Sets spacing.y to this child's vertical margins, which the next line
                            // subtracts.
                            applyMargins(childLayout);
                            childLayout.setMeasuredDimension(childLayout.getMeasuredWidth(), availParentHeight - spacing.y);
                        }
                    }
            } else if (child instanceof GMLFiller)
                expandableViews.add(child);
            else if (child instanceof GMLLine)
                ((GMLLine) child).setLockedHeight(getMeasuredHeight());

            horizSpace += getOuterWidth(child);
        }
        // Leftover width, e.g. measured 300, padding 20 and child outer widths summing to 200
        // leave 80 to hand out.
        extraHoriz = Math.max(0, getMeasuredWidth() - getHorizontalPadding()) - horizSpace;

        if ((expandableViews.size() > 0) && (extraHoriz > 0)) {
            // With equal sizing, allotSpace decides per view how much to add. A layout's measured
            // width grows by its share, while a filler's locked size is set to the share alone;
            // the other branch below adds the filler's current width.
            if (getGML().equallySized ) {
                Integer[] spaceAllotment = allotSpace(expandableViews, extraHoriz);
                int i = 0;
                for (View expandableView : expandableViews) {
                    int spaceToAdd = 0;
                    if (spaceAllotment[i] != null)
                        spaceToAdd = spaceAllotment[i];
                    if (expandableView instanceof GMLLayout)
                        ((GMLLayout) expandableView).
                                setMeasuredDimension(spaceToAdd + expandableView.getMeasuredWidth(), expandableView.getMeasuredHeight());
                    else if (expandableView instanceof GMLFiller)
                        ((GMLFiller) expandableView).setLockedSize(spaceToAdd);
                    i++;
                }
            } else {
                // Even split in which the first remainder views get one extra pixel, e.g. 10 px
                // over 3 views gives 4, 3, 3.
                Distribution dist = new Distribution(extraHoriz, expandableViews.size());
                for (View expandableView : expandableViews) {
                    int spaceToAdd = dist.getBaseAndRemainderAllotment();
                    if (expandableView instanceof GMLLayout)
                        ((GMLLayout) expandableView).
                                setMeasuredDimension(spaceToAdd + expandableView.getMeasuredWidth(), expandableView.getMeasuredHeight());
                    if (expandableView instanceof GMLFiller)
                        ((GMLFiller) expandableView).setLockedSize(spaceToAdd + expandableView.getMeasuredWidth());
                }
            }
        }
    }

    private void distributeVerticalSpace() {
        ArrayList<GMLLayout> expandableViews = new ArrayList<GMLLayout>();
        int vertSpace = 0;
        int extraVert;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GMLLayout) {
                GMLLayout childLayout = (GMLLayout) child;
                // Vertically expandable child layouts share the leftover height collected below.
                if (childLayout.getGML().isExpandableVertical())
                    expandableViews.add(childLayout);
                // A child layout with no GML width and expandable width is stretched to the
                // available width minus its horizontal margins. When this layout's GML is top,
                // that width is explicitWidth; otherwise it is the measured width minus padding.
                if (childLayout.getGML().width == null)
                    if (hasExpandableWidth(childLayout)) {
                        int availParentWidth = getGML().isTop() ? explicitWidth : Math.max(0, getMeasuredWidth()) - getHorizontalPadding();
                        int outWidth = getOuterWidth(child);
                        if (outWidth < availParentWidth) {
                            // Fills spacing.x with this child's horizontal margins for the next
                            // line.
                            applyMargins(child);
                            childLayout.setMeasuredDimension(availParentWidth - spacing.x, childLayout.getMeasuredHeight());
                        }
                    }
            } else if (child instanceof GMLLine)
                ((GMLLine) child).setLockedWidth(getMeasuredWidth());

            vertSpace += getOuterHeight(child);
        }

        // Inner height left after all children's outer heights; only positive leftover is shared,
        // e.g. 7 px over 2 expandable layouts gives 4 and 3.
        int availableVert = getMeasuredHeight() - getVerticalPadding();
        if ((expandableViews.size() > 0) && (vertSpace < availableVert)) {
            int extraVertSpace = availableVert - vertSpace;
            Distribution dist = new Distribution(extraVertSpace, expandableViews.size());
            for (GMLLayout layout : expandableViews) {
                int spaceToAdd = dist.getBaseAndRemainderAllotment();
                layout.setMeasuredDimension(layout.getMeasuredWidth(), layout.getMeasuredHeight() + spaceToAdd);
            }
        }
    }

    /**
     * Width from the children as measured now. Horizontal layouts sum widths plus margins,
     * vertical ones take the widest, and padding is added. E.g. children 40 and 60 with 5 px
     * margins on each side give 50+70=120, padding 10 gives 130, and an explicit width of 150
     * raises it to 150.
     */
    private int computeWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            applyMargins(child);

            if (getOrientation() == HORIZONTAL)
                width += child.getMeasuredWidth() + spacing.x;
            else
                width = Math.max(child.getMeasuredWidth() + spacing.x, width);
        }
        // The explicit width acts as a floor only when the GML defines a width; this local shadows
        // the field.
        int explicitWidth = (gml.width == null) ? 0 : this.explicitWidth;

        width += getHorizontalPadding();

        return Math.max(width, explicitWidth);
    }

    /**
     * Same scheme as computeWidth along the vertical axis, with the GML height in pixels as the
     * floor when it is set.
     */
    private int computeHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            applyMargins(child);

            if (getOrientation() == VERTICAL)
                height += child.getMeasuredHeight() + spacing.y;
            else
                height = Math.max(child.getMeasuredHeight() + spacing.y, height);
        }

        int explicitHeight = (gml.height != null) ? gml.height.asPixels() : 0;

        height += getVerticalPadding();

        return Math.max(height, explicitHeight);
    }

    /**
     * Resolves a percentage width relative to the explicit width of the parent GMLLayout,
     * or falls back to the display width when the parent has none.
     *
     * @return the resolved width in pixels
     */
    private int resolveWidth() {
        // Only reached for percentage widths. A parent GMLLayout with a non-zero explicit width is
        // the base; with no such parent, the full display width is returned as it is, with no
        // percentage applied, and widthFromParent stays false, so the next measure resolves again.
        int parentWidth = 0;
        GMLLayout p = (getParent() instanceof GMLLayout) ? (GMLLayout) getParent() : null;
        if (getExplicitWidth() > 0) {
        }
        if (p != null) {
            parentWidth = p.getExplicitWidth();
        }
        int resolved;
        if (parentWidth == 0) {
            AndroidApplicationProvider.getInstance().getDisplay().getSize(measuredSize);
            resolved = measuredSize.x;
        } else {
            resolved = gml.width.asPixels(parentWidth);
            widthFromParent = true;
        }
        return resolved;
    }

    /**
     * A child counts when it is a filler, or a layout that has a filler somewhere below it;
     * hasFiller recurses through getHasFiller, so a GONE layout reports no fillers and hides those
     * of its subtree.
     */
    private ArrayList<View> getFillers() {
        ArrayList<View> fillers = new ArrayList<View>();
        if (getVisibility() != View.GONE) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (hasFiller(child)) {
                    fillers.add(child);
                }
            }
        }
        return fillers;
    }

    /**
     * Fillers and filler-holding layouts without a GML width; a layout with an explicit width is
     * left out even if it holds fillers.
     */
    private ArrayList<View> getExpandables() {
        ArrayList<View> expandables = new ArrayList<View>();
        for (View fillerView : getFillers()) {
            if (fillerView instanceof GMLLayout) {
                if (((GMLLayout) fillerView).getGML().width == null)
                    expandables.add(fillerView);
            } else {
                expandables.add(fillerView);
            }
        }
        return expandables;
    }

    /**
     * Counts GMLLayout ancestors; it only feeds the log lines.
     */
    private int getDepth() {
        int i = 0;
        ViewParent p = getParent();
        while (p instanceof GMLLayout) {
            p = p.getParent();
            ++i;
        }
        return i;
    }

    private int getExplicitWidth() {
        return explicitWidth;
    }

    private int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

    private int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    /**
     * True when the parent is not a GMLLayout, including when there is no parent yet.
     */
    private boolean isRoot() {
        return (getParent() instanceof GMLLayout) ? false : true;
    }

    private boolean getHasFiller() {
        return !getFillers().isEmpty();
    }

    /**
     * Walks up to the nearest Top layout and returns its firstPass; if the chain reaches a
     * non-GMLLayout parent first, the tree counts as never measured.
     */
    private boolean getNeverMeasured() {
        if (isTop())
            return firstPass;
        else if (getParent() instanceof GMLLayout)
            return ((GMLLayout) (getParent())).getNeverMeasured();
        else
            return true;
    }

    /**
     * Padding plus every child's margins plus the widths of non-layout children; child layouts add
     * only their margins, so distributeWidthPercent divides what is left among them.
     */
    private int getContentWidth() {
        int width = getHorizontalPadding();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            applyMargins(child);
            width += spacing.x;
            if (!(child instanceof GMLLayout))
                width += child.getMeasuredWidth();
        }
        return width;
    }

    /**
     * At the root, extra space is distributed once and pendingReset is set so the next onMeasure
     * unlocks fillers and lines. The override of r only changes the logged value. Children are
     * then placed inside the padding: across the layout axis by alignmentOffset, along it by
     * distributionOffset, each shifted by its own leading margin.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (isRoot() && !pendingReset) {
            pendingReset = true;
            distributeExtraSpace();
            r = explicitWidth;
        }
        logger.log("onLayout", "Top: " + t + "  Bottom: " + b + "  Left: " + l + "  Right: " + r + "  CC: " + getChildCount() + "  depth: " + getDepth());

        // Total outer size of all children along the layout axis, the basis for the centre, end,
        // full and even distribution modes.
        int neededSpacingMeasure = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            neededSpacingMeasure += (getOrientation() == VERTICAL) ? getOuterHeight(child) : getOuterWidth(child);
        }

        int distributionOffset = 0;
        // -1 marks that no child has been placed yet, so the first child starts at offset 0 in
        // left or top distribution.
        int previousChildMeasure = -1;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LinearLayout.LayoutParams childLP = (LinearLayout.LayoutParams) child.getLayoutParams();

            int xOffset;
            int yOffset;

            if (getOrientation() == VERTICAL) {
                xOffset = childLP.leftMargin + alignmentOffset(getMeasuredWidth() - getHorizontalPadding(), getOuterWidth(child));
                int thisChildMeasure = getOuterHeight(child);
                distributionOffset = distributionOffset(getMeasuredHeight() - getVerticalPadding(),
                        neededSpacingMeasure, getChildCount(), i, thisChildMeasure, previousChildMeasure, distributionOffset);
                yOffset = childLP.topMargin + distributionOffset;
                previousChildMeasure = thisChildMeasure;

            } else {
                yOffset = childLP.topMargin + alignmentOffset(getMeasuredHeight() - getVerticalPadding(), getOuterHeight(child));
                int thisChildMeasure = getOuterWidth(child);
                distributionOffset = distributionOffset(getMeasuredWidth() - getHorizontalPadding(),
                        neededSpacingMeasure, getChildCount(), i, thisChildMeasure, previousChildMeasure, distributionOffset);
                xOffset = childLP.leftMargin + distributionOffset;
                previousChildMeasure = thisChildMeasure;
            }

            // Bounds are the padding plus the offset, spanning the child's measured size, which
            // distributeExtraSpace may have enlarged.
            child.layout(getPaddingLeft() + xOffset, getPaddingTop() + yOffset,
                    getPaddingLeft() + xOffset + child.getMeasuredWidth(),
                    getPaddingTop() + yOffset + child.getMeasuredHeight());
        }
    }

    /**
     * Resolves the explicit width, pushes a constrained width down to the children, and then sets
     * the measured size either through the full LinearLayout path or from the children's current
     * sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Only EXACTLY and AT_MOST widths are stored; an UNSPECIFIED measure leaves the sentinel,
        // so the root re-measure test below compares against the last constrained width.
        long measuredWidthCacheValue = UNMEASURED_SIZE;
        String measureModeDesc = "UNKNOWN-" + widthSize;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                measureModeDesc = "EXACTLY-" + widthSize;
                measuredWidthCacheValue = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                measureModeDesc = "AT_MOST-" + widthSize;
                measuredWidthCacheValue = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                measureModeDesc = "UNSPECIFIED-" + widthSize;
        }

        // Consumes the flag left by the previous root layout pass, so locked fillers and lines do
        // not keep the old leftover space.
        if (pendingReset) {
            resetFillersAndLines();
            pendingReset = false;
        }

        // View.measure runs this onMeasure again with width 0 UNSPECIFIED when it does not reuse a
        // cached result; in that nested call widthSize is 0, so this condition cannot hold there.
        if (lastMeasuredSize < widthSize && isRoot())
            super.measure(UNSPECIFIED_MEASURE, UNSPECIFIED_MEASURE);  // re-measure unconstrained when the available width grew

        // A percentage width is resolved again until it comes from the parent; a pixel width is
        // resolved only while explicitWidth is still 0.
        if (gml.width != null) {
            if (gml.width.isPercentDefinition()) {
                if (explicitWidth == 0 || !widthFromParent)
                    explicitWidth = resolveWidth();
            } else if (explicitWidth == 0) {
                explicitWidth = gml.width.asPixels(0);
            }
        }

        // A constrained spec is capped at the explicit width when the GML defines one, becomes the
        // new explicitWidth, and is pushed down to the children by applyWidth.
        if ((widthMode == MeasureSpec.EXACTLY) || (widthMode == MeasureSpec.AT_MOST)) {
            widthSize = gml.width != null ? Math.min(widthSize, getExplicitWidth()) : widthSize;
            explicitWidth = widthSize;
            applyWidth(widthSize);
        }

        // Full path for unconstrained specs, roots and trees not yet measured: the width is the
        // largest of the LinearLayout width, the summed label/value pair widths and the explicit
        // width. Other passes take both dimensions from the children as they now stand.
        if ((widthMode == MeasureSpec.UNSPECIFIED) || isRoot() || getNeverMeasured()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            firstPass = false;
            // In UNSPECIFIED mode, measuredSize is filled with the display size just before it is
            // used.
            if (widthMode == MeasureSpec.UNSPECIFIED)
                AndroidApplicationProvider.getInstance().getDisplay().getSize(measuredSize);
            widthSize = measureLabelValuePairs(widthMode == MeasureSpec.UNSPECIFIED ? measuredSize.x : widthSize);
            int measuredWidth = Math.max(getMeasuredWidth(), widthSize);
            if (gml.width != null)
                measuredWidth = Math.max(measuredWidth, getExplicitWidth());
            setMeasuredDimension(measuredWidth, computeHeight());
        } else {
            setMeasuredDimension(computeWidth(), computeHeight());
        }
        // Stored after measuring so the next pass can compare its spec width with this one.
        lastMeasuredSize = measuredWidthCacheValue;
        logger.log("onMeasure", " " + measureModeDesc + "  MW: " + getMeasuredWidth() + "  MH: " + getMeasuredHeight() + "  CC: " + getChildCount() + "  depth: " + getDepth());
    }

    private void distributeHorizontal(int width) {
        logger.log("distributeDownH", "" + width);
        // Available width, capped at explicitWidth when the GML defines a width.
        int horizWidth = gml.width == null ? width : Math.min(explicitWidth, width);
        // Overflow of the children's natural width (child layouts with a GML width counted at
        // their explicit width) over the available width, floored at 0.
        int excessWidth = Math.max(0, measureNaturalWidth(MEASURE_METHOD.ExplicitWidthsChildrenOnly) - horizWidth);
        childWidthOverrides.clear();

        // With any percentage child, widths come from the percentage split; otherwise the widest
        // children are shrunk until the overflow is absorbed.
        if (hasPercentWidthChild()) {
            distributeWidthPercent(horizWidth);
        } else {
            distributeExcess(horizWidth, excessWidth, 0, false);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Integer childWidth = childWidthOverrides.get(i);

            if (child instanceof GMLLayout) {
                GMLLayout layoutChild = (GMLLayout) child;
                // A child layout without an override gets its own natural width (its explicit
                // width if it has one); applyWidth then recurses into its subtree.
                childWidth = childWidth != null ? Math.max(0, childWidth) : layoutChild.measureNaturalWidth(MEASURE_METHOD.ExplicitWidthsMeAndChildren);
                layoutChild.applyWidth(childWidth);
            } else if (child instanceof LabelValuePair) {
                // A label/value pair is only re-split when an override was set for it; its margins
                // are removed before the split.
                if (childWidth == null)
                    continue;
                LabelValuePair pair = (LabelValuePair) child;
                int desiredVwidth = childWidth - pair.horizontalMargins();
                Pair<Integer, Integer> dWidths = computePairWidths(desiredVwidth, pair.getLabelMeasuredWidth(), pair.getValueMeasuredWidth());

                boolean forceExpand = false;
                // The value is forced to expand unless the field width is a min definition, and
                // always when the value view is an image.
                if (!pair.activeFieldWidth().isMinDefinition() || (pair.getValueView() instanceof ImageView)) {
                    forceExpand = true;
                }
                pair.measureChildrenWithWidths(dWidths.first, dWidths.second, forceExpand);

            } else if (childWidth != null) {
                // Other views are re-measured only when an override exists.
                measureChildWidth(child, childWidth);
            }
        }
    }

    private void distributeVertical(int width) {
        logger.log("distributeDownV", "" + width);
        // Available width, capped at explicitWidth when the GML defines a width.
        int vertWidth = gml.width == null ? (width) : Math.min(explicitWidth, width);
        int maxLabelWidth = -1;
        int maxVWidth = -1;
        int pairOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Fillers, lines and GONE children are skipped.
            if (!isMeasurable(child) || child.getVisibility() == View.GONE)
                continue;
            applyMargins(child);
            // Each child may use the inner width minus its own margins, never below 0.
            int childWidth = Math.max(0, vertWidth - getHorizontalPadding() - spacing.x);

            if (child instanceof GMLLayout) {
                GMLLayout layoutChild = (GMLLayout) child;
                layoutChild.applyWidth(childWidth);

            } else if (child instanceof LabelValuePair) {
                LabelValuePair pair = (LabelValuePair) child;
                // Pairs are not sized yet; their widest label and value are collected so all pairs
                // get one shared split and their columns line up. pairOffset keeps the margins of
                // the last pair visited.
                pairOffset = pair.horizontalMargins();
                maxLabelWidth = Math.max(maxLabelWidth, pair.getLabelMeasuredWidth());
                maxVWidth = Math.max(maxVWidth, pair.getValueMeasuredWidth());
            } else if (child.getMeasuredWidth() > childWidth) {
                measureChildWidth(child, childWidth);
            }
        }
        // No pair with a positive label or value width was found, so there is nothing to split.
        if (maxLabelWidth <= 0 && maxVWidth <= 0)
            return;
        int vwidth = Math.max(0, vertWidth - getHorizontalPadding() - pairOffset);
        Pair<Integer, Integer> dWidths = computePairWidths(vwidth, maxLabelWidth, maxVWidth);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof LabelValuePair))
                continue;

            LabelValuePair pair = (LabelValuePair) child;
            Pair<Integer, Integer> pairWidths = dWidths;
            // A meta-definition field is split using its own value width rather than the widest
            // value.
            if (pair.activeFieldWidth().isMetaDefinition())
                pairWidths = computePairWidths(vwidth, maxLabelWidth, pair.getValueMeasuredWidth());

            boolean honorTightWrap = pair.activeFieldWidth().isMinDefinition();

            boolean forceExpand = false;
            if (!honorTightWrap || (pair.getValueView() instanceof ImageView))
                forceExpand = true;

            pair.measureChildrenWithWidths(pairWidths.first, pairWidths.second, forceExpand);
        }
    }

    private void distributeWidthPercent(int width) {
        // Excess is the width left after padding, all margins and non-layout children, floored at
        // 0; each child layout's GML width is converted against it and stored as that child's
        // override.
        int contentWidth = getContentWidth();
        int excess = Math.max(0, width - contentWidth);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GMLLayout) {
                GMLLayout childLayout = (GMLLayout) child;
                int layoutWidth = childLayout.getGML().width.asPixels(excess);
                childWidthOverrides.put(i, layoutWidth);
            }
        }
    }

    /**
     * Percentage layouts take the given width as their explicit width; others only narrow it, so a
     * layout whose explicitWidth is still 0 keeps 0. The width is then split among the children
     * and the size recomputed from them.
     */
    private void applyWidth(int width) {
        if (gml.width != null && gml.width.isPercentDefinition())
            explicitWidth = width;
        else
            explicitWidth = Math.min(width, explicitWidth);

        if (getOrientation() == HORIZONTAL)
            distributeHorizontal(width);
        else
            distributeVertical(width);

        setMeasuredDimension(computeWidth(), computeHeight());
    }

    /**
     * Parameters of any other type count as zero margins.
     */
    private void applyMargins(View view) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            spacing.x = ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin;
            spacing.y = ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin + ((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin;
        } else {
            spacing.x = 0;
            spacing.y = 0;
        }
    }

    /**
     * Fillers and lines take no part in width distribution.
     */
    private boolean isMeasurable(View view) {
        return !((view instanceof GMLFiller) || (view instanceof GMLLine));
    }

    /**
     * Layouts that are soft or have no GML width may be shrunk in the first distributeExcess
     * round.
     */
    private boolean hasSoftWidth(GMLLayout layoutChild) {
        return layoutChild.getGML().softWidth || layoutChild.getGML().width == null;
    }

    /**
     * True when any direct child layout has a percentage GML width.
     */
    private boolean hasPercentWidthChild() {
        boolean result = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GMLLayout) {
                GMLLayout childLayout = (GMLLayout) child;
                if (childLayout.getGML().width != null && childLayout.getGML().width.isPercentDefinition()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Left or top alignment gives 0, centre gives half the leftover, and any other alignment puts
     * the child flush at the end, e.g. inner 200 and child 50 give 75 or 150; a child larger than
     * the space gets a negative offset.
     */
    private int alignmentOffset(int parentMeasure, int childMeasure) {
        int layoutOffset = 0;
        CascadingGML layoutGml = getGML();
        if (layoutGml.isAlignLeft() || layoutGml.isAlignTop())
            layoutOffset = 0;
        else if (layoutGml.isAlignCenter())
            layoutOffset = (parentMeasure - childMeasure) / 2;
        else
            layoutOffset = parentMeasure - childMeasure;
        return layoutOffset;
    }

    /**
     * Running offset of a child along the layout axis, built from the previous child's offset and
     * outer size. For an inner size of 300 and three children of 80 (needed 240): centre gives 30,
     * 110, 190; right or bottom gives 60, 140, 220; full gives 0, 110, 220; even gives 10, 110,
     * 210. With no mode set, every child sits at 0.
     */
    private int distributionOffset(int parentMeasure, int neededSpacingMeasure, int childCount, int index, int currentMeasure,
                                   int previousChildMeasure, int previousDistributionOffset) {
        int layoutOffset = 0;
        CascadingGML layoutGml = getGML();
        if (layoutGml.isDistributeLeft() || layoutGml.isDistributeTop()) {
            layoutOffset = previousDistributionOffset + (previousChildMeasure == -1 ? 0 : previousChildMeasure);
        } else if (layoutGml.isDistributeCenter()) {
            if (index == 0) {
                layoutOffset = (parentMeasure - neededSpacingMeasure) / 2;
            } else {
                layoutOffset = previousDistributionOffset + previousChildMeasure;
            }
        } else if (layoutGml.isDistributeRight() || layoutGml.isDistributeBottom()) {
            if (index == 0) {
                layoutOffset = parentMeasure - neededSpacingMeasure;
            } else {
                layoutOffset = previousDistributionOffset + previousChildMeasure;
            }
        } else if (layoutGml.isDistributeFull()) {
            if (index == 0) {
                layoutOffset = 0;
            } else {
                // Full mode divides the leftover over childCount-1 gaps; with a single child only
                // index 0 is computed, so the divisor is never reached at 0.
                layoutOffset = previousDistributionOffset + previousChildMeasure + ((parentMeasure - neededSpacingMeasure) / (childCount - 1));
            }
        } else if (layoutGml.isDistributeEven()) {
            if (index == 0) {
                // Even mode gives each child one share of the leftover and starts the first child
                // half a share in.
                layoutOffset = ((parentMeasure - neededSpacingMeasure) / childCount) / 2;
            } else {
                layoutOffset = previousDistributionOffset + previousChildMeasure + ((parentMeasure - neededSpacingMeasure) / childCount);
            }
        } else
            layoutOffset = 0;
        return layoutOffset;
    }

    /**
     * The cast requires LinearLayout.LayoutParams on every child, unlike applyMargins.
     */
    private int getOuterHeight(View child) {
        LinearLayout.LayoutParams childLayoutParams =
                (LinearLayout.LayoutParams) child.getLayoutParams();
        return childLayoutParams.topMargin + child.getMeasuredHeight() + childLayoutParams.bottomMargin;
    }

    private int getOuterWidth(View child) {
        LinearLayout.LayoutParams childLayoutParams =
                (LinearLayout.LayoutParams) child.getLayoutParams();
        return childLayoutParams.leftMargin + child.getMeasuredWidth() + childLayoutParams.rightMargin;
    }

    /**
     * Chooses which explicit widths measureNaturalWidth honours: none, those of child layouts
     * only, or also this layout's own.
     */
    private enum MEASURE_METHOD {NoExplictWidths, ExplicitWidthsChildrenOnly, ExplicitWidthsMeAndChildren}

    /**
     * Measures the natural width of this layout from its visible children (including their margins),
     * using explicit widths as the measure method says.
     */
    private int measureNaturalWidth(MEASURE_METHOD measureMethod) {
        // GONE children are skipped and fillers count as 0. Child layouts contribute either their
        // explicit width or their own natural width, plus margins. Horizontal layouts sum the
        // widths, vertical ones take the widest, and padding is added, e.g. children of 40 and 60
        // with 10 px of margins each and padding 8 give 128 horizontally or 78 vertically.
        boolean measureChildren = (measureMethod != MEASURE_METHOD.NoExplictWidths);
        boolean measureSelf = (measureMethod == MEASURE_METHOD.ExplicitWidthsMeAndChildren);

        int width;

        // Short-circuits to this layout's explicit width without looking at the children.
        if (measureSelf && gml.width != null)
            return getExplicitWidth();

        width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            int thisChildWidth = 0;
            if (child instanceof GMLLayout) {
                GMLLayout childLayout = (GMLLayout) child;
                if (measureChildren && (childLayout.getGML().width != null))
                    thisChildWidth += childLayout.getExplicitWidth();
                else
                    thisChildWidth += childLayout.measureNaturalWidth(measureMethod);
                applyMargins(child);
                thisChildWidth += spacing.x;
            } else if (child instanceof GMLFiller) {
                thisChildWidth = 0;
            } else {
                thisChildWidth += child.getMeasuredWidth();
                applyMargins(child);
                thisChildWidth += spacing.x;
            }
            int orientation = getOrientation();
            if ((orientation == HORIZONTAL))
                width += thisChildWidth;
            else {
                width = Math.max(width, thisChildWidth);
            }
        }
        return width + getHorizontalPadding();
    }

    private boolean hasExpandableWidth(GMLLayout layout) {
        // A layout counts as width-expandable when its GML says so or when it holds a filler and
        // has no GML width.
        return layout.getGML().isExpandableHorizontal() || layout.getExpandables().size() > 0;
    }

    private static EldatoLog.TaggedLogger logger = new EldatoLog.TaggedLogger(GMLLayout.class, TRACE_STATE);

    private void measureChildWidth(View child, int width) {
        // Image views get an EXACTLY width and an EXACTLY height that BitmapHelper.scaleValue
        // derives from the target width and the view's layout-param width and height; other views
        // get at most the width and an unconstrained height.
        int wSpec = 0;
        int hSpec = 0;
        if (child instanceof ImageView) {
            int maxHeight = child.getLayoutParams().height;
            int maxWidth = child.getLayoutParams().width;
            int height = BitmapHelper.scaleValue(maxWidth, maxHeight, width);
            wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            hSpec = UNSPECIFIED_MEASURE;
        }
        child.measure(wSpec, hSpec);
    }

    private boolean hasFiller(View view) {
        // Recurses through child layouts via getHasFiller, so a filler at any depth counts.
        boolean hasFiller = view instanceof GMLFiller;
        if (!hasFiller && (view instanceof GMLLayout))
            hasFiller = ((GMLLayout) view).getHasFiller();
        return hasFiller;
    }

    /**
     * x holds the base share (quotient) and y the pixels still to hand out (remainder); each
     * getRemainderAllotment gives one pixel while y is positive, e.g. 10 over 3 gives 4, 3, 3.
     * itemCount must be non-zero, which every caller here checks first.
     */
    public static class Distribution extends Point {

        public Distribution(int spaceToDistribute, int itemCount) {
            super(spaceToDistribute / itemCount, spaceToDistribute % itemCount);
        }

        public int getBase() {
            return x;
        }

        public int getBaseAndRemainderAllotment() {
            return getBase() + getRemainderAllotment();
        }

        public int getRemainderAllotment() {
            int remainderAllotment = (y == 0) ? 0 : 1;
            if (remainderAllotment > 0)
                y--;
            return remainderAllotment;
        }

        /**
         * Pixels still unclaimed, read without consuming any.
         */
        public int peekRemainder() {
            return y;
        }
    }

    private int measureLabelValuePairs(int width) {
        // Sizes the direct label/value pair children and returns the sum of their measured widths;
        // pairs that are skipped add nothing.
        boolean constrainForPerformance = false;
        int inHorizWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LabelValuePair) {
                LabelValuePair pair = (LabelValuePair) child;
                // Label widths are forced only when the GML sets both a label width and a label
                // placement other than "none".
                constrainForPerformance = gml.labelWidth != null && gml.labelPlacement != null && !gml.labelPlacement.getValue().equals("none");
                // A min-definition field is left at its natural size unless label widths are
                // forced or a constant width is defined.
                if (!constrainForPerformance && pair.activeFieldWidth().isMinDefinition() && gml.constWidth == null)
                    continue;

                AndroidApplicationProvider.getInstance().getDisplay().getSize(measuredSize);
                int labelWidth, valueWidth;
                // Constant pairs get no label and a value at the GML constant width; without a
                // constant width they are not re-measured, but their current width is still
                // counted.
                if (pair.isConstant()) {
                    if (gml.constWidth != null)
                        pair.measureChildrenAtWidths(0, gml.constWidth.asPixels(width));
                } else {
                    labelWidth = pair.getLabelMeasuredWidth();
                    valueWidth = pair.getValueMeasuredWidth();

                    if (constrainForPerformance)
                        labelWidth = gml.labelWidth.asPixels(width);

                    FieldWidthProperty actualValueWidth = pair.activeFieldWidth();
                    // A field width other than a min definition sets the value width, except for
                    // image values, which keep their measured width.
                    if (!actualValueWidth.isMinDefinition() && !(pair.getValueView() instanceof ImageView))
                        valueWidth = actualValueWidth.asPixels(pair.getPropertyDef(), pair.getValueView());

                    pair.measureChildrenAtWidths(labelWidth, valueWidth);
                }
                inHorizWidth += pair.getMeasuredWidth();
            }
        }
        return inHorizWidth;
    }

    /**
     * get a tuple - distributed width combo for each child: first is label, second is value
     */
    private Pair<Integer, Integer> computePairWidths(int width, int labelWidth, int vWidth) {
        // When the pair does not fit, the larger of label and value first gives up space down to
        // their difference, then any remaining shortfall is split evenly with the odd pixel taken
        // from the label. E.g. width 100, label 80, value 40 gives 60 and 40; width 49, label 40,
        // value 30 gives label 40-10-6=24 and value 30-5=25.
        int totalRequestedWidth = labelWidth + vWidth;
        int distributedLabelWidth;
        int distributedVwidth;

        if (width >= totalRequestedWidth) {
            distributedLabelWidth = labelWidth;
            distributedVwidth = vWidth;
        } else {
            int spaceNeeded = totalRequestedWidth - width;
            int distributibleSpace = Math.min(Math.abs(labelWidth - vWidth), spaceNeeded);
            int remainingSpace = spaceNeeded - distributibleSpace;
            distributedLabelWidth = labelWidth;
            distributedVwidth = vWidth;

            if (labelWidth > vWidth)
                distributedLabelWidth -= distributibleSpace;
            else if (vWidth > labelWidth)
                distributedVwidth -= distributibleSpace;

            if (remainingSpace > 0) {
                int spaceToRemove = remainingSpace / 2;
                distributedLabelWidth -= (remainingSpace % 2 + spaceToRemove);
                distributedVwidth -= spaceToRemove;
            }
        }

        return new Pair<Integer, Integer>(distributedLabelWidth, distributedVwidth);
    }

    /**
     * Override if present; otherwise a child layout's natural width with explicit widths, or the
     * view's measured width.
     */
    private int getChildWidth(int i, SparseArray<Integer> childOverrides) {
        View child = getChildAt(i);
        Integer childWidth = childOverrides.get(i);
        if (childWidth == null) {
            if (child instanceof GMLLayout) {
                GMLLayout layoutChild = (GMLLayout) child;
                childWidth = layoutChild.measureNaturalWidth(MEASURE_METHOD.ExplicitWidthsMeAndChildren);
            } else {
                childWidth = child.getMeasuredWidth();
            }
        }
        return childWidth;
    }


    /**
     * Shrinks the widest children step by step until the excess width is absorbed.
     */
    private void distributeExcess(int width, int excessWidth, int recurseProtector, boolean acceptSoftWidths) {
        // Each round shrinks the children tied for widest down toward the second-widest width and
        // recurses until the excess is absorbed. E.g. widths 100, 100, 60 with excess 30 become
        // 85, 85, 60; with excess 100 they become 60, 60, 60, then the remaining 20 is split 7, 7,
        // 6.
        distributionIndices.clear();
        // When the GML defines a width, the excess is reduced by how much this layout's explicit
        // width exceeds its children's natural width, floored at 0.
        int excessAdjustedForMargins = Math.max(0, (excessWidth - (gml.width != null ? Math.max(0, measureNaturalWidth(MEASURE_METHOD.ExplicitWidthsMeAndChildren) -
                measureNaturalWidth(MEASURE_METHOD.ExplicitWidthsChildrenOnly)) : 0)));
        if (excessAdjustedForMargins > 0) {
            int widestWidth = 0;
            int secondWidestWidth = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth;

                if (!isMeasurable(child))
                    continue;

                if (child instanceof GMLLayout) {
                    GMLLayout layout = (GMLLayout) child;
                    // In the first round, layouts that are neither soft nor width-less count as 0
                    // so they are not shrunk; the second round counts them too.
                    childWidth = (hasSoftWidth(layout) || acceptSoftWidths) ? getChildWidth(i, childWidthOverrides) : 0;
                } else {
                    childWidth = getChildWidth(i, childWidthOverrides);
                }
                int childMinusWidest = Math.abs(childWidth - widestWidth);
                // A child more than 1 px wider than the current widest starts a new group; a child
                // equal to it or 1 px away from it joins the group.
                if ((childWidth > widestWidth) && (childMinusWidest > 1)) {
                    distributionIndices.clear();
                    distributionIndices.add(i);
                    secondWidestWidth = widestWidth;
                    widestWidth = childWidth;
                } else if ((childWidth == widestWidth) || (childMinusWidest == 1)) {
                    distributionIndices.add(i);
                } else if (childWidth > secondWidestWidth) {
                    secondWidestWidth = childWidth;
                }
            }
            if (widestWidth > 0) {
                int delta = widestWidth - secondWidestWidth;
                // Each widest child can lose at most the gap to the second-widest width, and the
                // group as a whole loses no more than the excess.
                int extraWidth = Math.min(delta * distributionIndices.size(), excessAdjustedForMargins);

                Distribution distribution = new Distribution(extraWidth, distributionIndices.size());
                for (Integer childIndex : distributionIndices) {
                    // An existing override is reduced further, so shrinking accumulates across
                    // rounds.
                    if (childWidthOverrides.get(childIndex) == null) {
                        int childWidth = getChildWidth(childIndex, childWidthOverrides);
                        childWidthOverrides.put(childIndex, childWidth - distribution.getBaseAndRemainderAllotment());
                    } else {
                        int overrideWidth = childWidthOverrides.get(childIndex);
                        childWidthOverrides.put(childIndex, overrideWidth - distribution.getBaseAndRemainderAllotment());
                    }
                }

                // Part of the excess is still left, so the next round works with the new widths
                // through the overrides.
                if (extraWidth < excessAdjustedForMargins) {
                    distributeExcess(width, excessAdjustedForMargins - extraWidth, recurseProtector + extraWidth, acceptSoftWidths);
                }
            } else if (!acceptSoftWidths) {
                distributeExcess(width, excessAdjustedForMargins, recurseProtector, true);
            } // else  excess needed but no child can shrink
        }
    }

    private Integer[] allotSpace(List<View> expandableViews, int extraHoriz) {
        // Returns the extra width to add to each expandable view, in list order.
        Integer[] spaceAllotment = new Integer[expandableViews.size()];

        if (expandableViews.isEmpty())
            return spaceAllotment;

        boolean evenSpace = getGML().equallySized;

        // Equal sizing aims at the same final width for every view: total/n, e.g. extra 60 over
        // widths 20 and 40 targets 60 each and allots 40 and 20.
        if (evenSpace) {
            int totalSpace = extraHoriz;
            int maxCurrentSize = -1;
            for (View v : expandableViews) {
                totalSpace += v.getMeasuredWidth();
                maxCurrentSize = Math.max(maxCurrentSize, v.getMeasuredWidth());
            }
            int spaceForAll = totalSpace / expandableViews.size();
            int remainder = totalSpace % expandableViews.size();

            // When a view is already wider than the target, only the narrower views share the
            // extra space plus their own widths, e.g. extra 30 over widths 10 and 100 allots 30
            // and 0; if none is narrower, the even split below is used.
            if (maxCurrentSize > spaceForAll) {
                int totalSpaceForSmallest = extraHoriz;
                int smallCount = 0;
                for (View v : expandableViews) {
                    if (v.getMeasuredWidth() < spaceForAll) {
                        totalSpaceForSmallest += v.getMeasuredWidth();
                        smallCount++;
                    }
                }
                if (smallCount > 0) {
                    spaceForAll = totalSpaceForSmallest / smallCount;
                    remainder = totalSpaceForSmallest % smallCount;
                } else {
                    evenSpace = false;
                }
            }

            if (evenSpace) {
                for (int i = 0; i < expandableViews.size(); ++i) {
                    int diff = spaceForAll - expandableViews.get(i).getMeasuredWidth();
                    // Views already at or above the target get nothing; the remainder pixels go
                    // one each to the first views below it.
                    if (diff <= 0) {
                        diff = 0;
                    } else if (remainder > 0) {
                        diff += 1;
                        remainder -= 1;
                    }
                    spaceAllotment[i] = diff;
                }
            }
        }
        // Plain even split of the extra space, with the first remainder views getting one more
        // pixel.
        if (!evenSpace) {
            int spaceForAll = extraHoriz / expandableViews.size();
            int remainder = extraHoriz % expandableViews.size();
            for (int i = 0; i < expandableViews.size(); ++i) {
                int diff = spaceForAll;
                if (remainder > 0) {
                    diff += 1;
                    remainder -= 1;
                }
                spaceAllotment[i] = diff;
            }
        }
        return spaceAllotment;
    }

}
