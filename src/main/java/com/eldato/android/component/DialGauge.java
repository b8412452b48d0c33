/*
 * Shows a numeric value as a pointer drawn over an optional dial image, together with a formatted
 * label, on ValueLabelView. applyTextSize pushes the angle range, pointer geometry, direction and
 * normalized value to the AnimatedGaugeView. Once a field controller and an image URL exist and
 * the view has a size, it also posts an image load. GaugeImageCallback records the loaded image's
 * size and calls layoutViews, which gives the pointer and the image the same centered box and
 * reapplies the text. Most setters call applyTextSize, and layout changes post it again.
 */
package com.eldato.android.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.client.BinaryRef;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.ImageViewTarget;

/**
 * Dial gauge field component.
 */
public class DialGauge extends ValueLabelView {
    public static final String STYLE_BASIC = "basic";
    public static final String STYLE_LINE = "line";
    public static final String GAUGE_MODE_CROP = "crop";
    public static final String GAUGE_MODE_FIT = "fit";
    public static final String GAUGE_MODE_STRETCH = "stretch";

    private static final Integer DEFAULT_POINTER_COLOR = Color.BLACK;
    private static final Integer DEFAULT_TEXT_SIZE3 = 18;
    private static final Integer DEFAULT_VALUE_COLOR = Color.BLACK;

    // our layout params
    private boolean    animate = true;
    private int        maxDegrees = 360;
    private int        minDegrees = 0;
    private int        pointerColor = DEFAULT_POINTER_COLOR;
    private float      pointerHorizontalLength = 0.45f;
    private float      pointerPivotX = 0.5f;
    private float      pointerPivotY = 0.5f;
    private String     pointerStyle = STYLE_BASIC;
    private int        pointerThickness = 0;
    private float      pointerVerticalLength = 0.45f;
    private boolean    reverse;
    /**
     * Stays -1 until a loaded image or a placeholder sets it; layoutViews passes it to
     * computeScaledSize.
     */
    private int        imageHeight = -1;
    private int        imageWidth = -1;
    /**
     * Only the stretch value changes behavior here. Any other value, null included, takes the
     * scaled-size path.
     */
    private String     imageMode;
    private String     imageUrl;


    // the child widgets
    private AnimatedGaugeView pointer;
    private ImageView         imageView;

    // our data
    private Double value;
    private Double minValue;
    private Double maxValue;

    // scaling values
    private double scale = 1;

    // auto-layout
    private Runnable redrawTask;
    /**
     * Holds the URL of the last requested image, so an unchanged URL is not loaded again.
     */
    private String loadedUrl;

    /**
     * loadedUrl starts non-null so the equals check in applyTextSize can run. imageView is added
     * before the pointer, so the pointer draws on top of it. Both children fill the view until
     * layoutViews resizes them.
     */
    public DialGauge(Context context) {
        super(context, new TextView(context));
        loadedUrl = "";
        imageView = new ImageView(context);
        addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pointer = new AnimatedGaugeView(context);
        pointer.paint.setStrokeCap(Paint.Cap.ROUND);
        addView(pointer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setValueTextSizePxls(DisplayUtils.dpToPx(DEFAULT_TEXT_SIZE3));
        setValueFormat("${0}%");
        setValueColor(DEFAULT_VALUE_COLOR);
        setPointerColor(pointerColor);
        setPointerThickness(pointerThickness);

        redrawTask = new Runnable() {
            @Override public void run() {
                applyTextSize();
            }
        };
    }

    /**
     * Only the fore annotation is used. A null annotation restores the stored pointerColor, which
     * is never null.
     */
    public void applyAnnotations(Integer foreAnnotation, Integer backAnnotation) {
        if(foreAnnotation != null) {
            pointer.paint.setColor(foreAnnotation);
        } else {
            pointer.paint.setColor(pointerColor);
        }
    }

    /**
     * The stored scale later multiplies the pointer thickness and feeds layoutLabel. layoutViews
     * resizes the children and reapplies the text.
     */
    public void applyCnfScaling(double scale) {
        this.scale = scale;
        this.setUseFormsSizing(true);
        layoutViews();
    }

    // getters ----------------------------------------------------------

    public boolean getAnimate() {
        return animate;
    }

    public String getGaugeImageMode() {
        return imageMode;
    }

    public String getGaugeImageURL() {
        return imageUrl;
    }

    public int getMaxDegrees() {
        return maxDegrees;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public int getMinDegrees() {
        return minDegrees;
    }

    public Double getMinValue() {
        return minValue;
    }

    public float getPointerHorizontalLength() {
        return pointerHorizontalLength;
    }

    public float getPointerPivotX() {
        return pointerPivotX;
    }

    public float getPointerPivotY() {
        return pointerPivotY;
    }

    public String getPointerStyle() {
        return pointerStyle;
    }

    public int getPointerThickness() {
        return pointerThickness;
    }

    public float getPointerVerticalLength() {
        return pointerVerticalLength;
    }

    public Integer getPoionterColor() {
        return pointerColor;
    }

    public boolean getReverse() {
        return reverse;
    }

    @Override public Object getValue() {
        return value;
    }

    public double getValueAsDouble() {
        // an unset value reads as zero
        return value == null ? 0 : value;
    }


    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(changed){
           post(redrawTask);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    // setters ----------------------------------------------------------

    public void setAnimate(boolean animate) {
        this.animate = animate;
        applyTextSize();
    }

    public void setGaugeImageMode(String imageMode) {
        this.imageMode = imageMode;
        applyTextSize();
    }

    public void setGaugeImageURL(String imageUrl) {
        this.imageUrl = imageUrl;
        applyTextSize();
    }

    public void setMaxDegrees(int maxDegrees) {
        this.maxDegrees = maxDegrees;
        applyTextSize();
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
        applyTextSize();
    }

    public void setMinDegrees(int minDegrees) {
        this.minDegrees = minDegrees;
        applyTextSize();
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
        applyTextSize();
    }

    public void setPointerColor(Integer pointerColor) {
        // The field keeps the default when null is passed, so applyAnnotations can restore a real
        // color.
        this.pointerColor = pointerColor != null ? pointerColor : DEFAULT_POINTER_COLOR;
        if(pointerColor != null){
            pointer.paint.setColor(pointerColor);
        } else {
            pointer.paint.setColor(DEFAULT_POINTER_COLOR);
        }
    }

    public void setPointerHorizontalLength(float pointerHorizontalLength) {
        this.pointerHorizontalLength = pointerHorizontalLength;
        applyTextSize();
    }

    public void setPointerPivotX(float pointerPivotX) {
        this.pointerPivotX = pointerPivotX;
        applyTextSize();
    }

    public void setPointerPivotY(float pointerPivotY) {
        this.pointerPivotY = pointerPivotY;
        applyTextSize();
    }

    public void setPointerStyle(String pointerStyle) {
        this.pointerStyle = pointerStyle;
        applyTextSize();
    }

    /**
     * Does not redraw; the new thickness reaches pointer.radius at the next applyTextSize.
     */
    public void setPointerThickness(int pointerThickness) {
        this.pointerThickness = pointerThickness;
    }

    public void setPointerVerticalLength(float pointerVerticalLength) {
        this.pointerVerticalLength = pointerVerticalLength;
        applyTextSize();
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        applyTextSize();
    }

    @Override public void setValue(Object value) {
        if(value instanceof Number) {
            this.value = ((Number) value).doubleValue();
            applyTextSize();
        }
    }

    // utilities --------------------------------------------------------


    private void layoutViews() {
        // how big are we already?
        int w = getWidthHack();
        int h = getHeightHack();
        Point scale;

        // Stretch mode gives both children the full view size. Other modes fit the image's aspect
        // ratio into it.
        if (isStretchMode()){
            // fill the current size
            scale = new Point(w,h);

        } else {
            // scale the image size to fit ours
            scale = BitmapHelper.computeScaledSize(imageWidth, imageHeight, w, h, true);
        }
        // Pointer and image share the same size and centering, so the pointer's pivot ratios refer
        // to the same area as the dial picture. For example, a 300x200 view with a 200x200 scaled
        // size gets a left margin of 50 and a top margin of 0.
        this.pointer.getLayoutParams().width = scale.x;
        this.pointer.getLayoutParams().height = scale.y;
        ((RelativeLayout.LayoutParams)this.pointer.getLayoutParams()).leftMargin = (w-scale.x)/2;
        ((RelativeLayout.LayoutParams)this.pointer.getLayoutParams()).topMargin = (h-scale.y)/2;

        this.imageView.getLayoutParams().width = scale.x;
        this.imageView.getLayoutParams().height = scale.y;
        ((RelativeLayout.LayoutParams)this.imageView.getLayoutParams()).leftMargin = (w-scale.x)/2;
        ((RelativeLayout.LayoutParams)this.imageView.getLayoutParams()).topMargin = (h-scale.y)/2;

        // Re-pushes the pointer settings and the label after the resize.
        applyTextSize();
    }

    private boolean isStretchMode() {
        return this.imageMode != null && this.imageMode.equals(DialGauge.GAUGE_MODE_STRETCH);
    }

    @Override protected void applyTextSize() {
        super.applyTextSize();

        // show the formatted value
        getValueLabel().setText(formatValue(getValueAsDouble(), minValue, maxValue));

        layoutLabel(0,scale);

        // update our children
        if (pointer != null) {
            pointer.edgeSweep = getAnimate();
            pointer.startAngle = getMinDegrees();
            pointer.endAngle = getMaxDegrees();
            pointer.edgeXRatio = getPointerHorizontalLength();
            pointer.edgeYRatio = getPointerVerticalLength();
            pointer.centerXRatio = getPointerPivotX();
            pointer.centerYRatio = getPointerPivotY();
            pointer.shape = getPointerStyle();
            // The pointer thickness is scaled: 4 at scale 1.5 gives a radius of 6.
            pointer.radius = (float)((double) getPointerThickness() * scale);
            pointer.clockwise = getReverse();
            pointer.progress = normalizeValue(getValueAsDouble(), minValue, maxValue);
            pointer.invalidate();

            // No image is loaded without a field controller, or when the URL is null or the
            // literal text "null". The pointer is still updated above.
            if ( getFieldController() == null || this.imageUrl == null || this.imageUrl.equals("null") ){
                return;
            }

            // Loads only when the URL differs from the last requested one and the view has a
            // non-zero size, because that size is handed to the loader as the target.
            if(!loadedUrl.equals(imageUrl) && getWidth() > 0 && getHeight() > 0){
                post(new Runnable() {
                    @Override public void run() {
                        loadedUrl = imageUrl == null ? "" : imageUrl;
                        Point size = new Point(getWidth(),getHeight());
                        GaugeImageCallback callback = new GaugeImageCallback(imageView, size );
                        BinaryRef imgRef = new BinaryRef(imageUrl);
                        getFieldController().getSettings().loadImage(imgRef, null, callback, size);
                    }
                });
            }
        }
    }

    /**
     * An inner class, so it writes the gauge's imageWidth and imageHeight and calls its
     * layoutViews on the gauge's behalf.
     */
    public class GaugeImageCallback extends ImageViewTarget {
        public GaugeImageCallback(ImageView view, Point size) {
            super(view,size);
        }
        @Override public void onPreview(Bitmap bitmap) {
            return; // not supported for loading gauge images
        }
        /**
         * A placeholder is treated as a square of the smaller side: a 300x200 view gives 200x200.
         */
        @Override public void showPlaceholder() {
            super.showPlaceholder();
            imageWidth = Math.min( getWidth(),getHeight());
            imageHeight = Math.min( getWidth(),getHeight());
            layoutViews();
        }
        /**
         * A null bitmap falls back to the placeholder path. Otherwise the scale type matches
         * layoutViews: FIT_XY fills the box in stretch mode, and FIT_CENTER keeps the aspect
         * ratio.
         */
        @Override public void onLoadComplete(Bitmap bitmap) {
            Resources res = AndroidApplicationProvider.getInstance().getActivityContext().getResources();
            if (bitmap == null) {
                showPlaceholder();
            } else {
                BitmapDrawable drawable = new BitmapDrawable(res,bitmap);
                imageWidth = drawable.getIntrinsicWidth();
                imageHeight = drawable.getIntrinsicHeight();
                imageView.setImageDrawable(drawable);
                if (isStretchMode()) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // with the new image, we now layout the views
                layoutViews();
            }
        }
    }

}
