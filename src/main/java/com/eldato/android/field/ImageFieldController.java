/*
 * Holds the current image reference in imageValue and renders it through load. load either clears
 * the view or asks the AsyncImageLoader settings for a drawable, passing a BitmapCallback built by
 * computeSize. Styling arrives through the generic setters: setInteger gives the border thickness,
 * addInteger the border colour, setString the mask, setBoolean whether annotation is offered, and
 * setOptional preview on tap. showBitmap applies the mask and border each time a bitmap is shown.
 * handleTap opens ImageAttachmentOptions, whose onValueChanged saves the new value to the record
 * and reloads the view.
 */
package com.eldato.android.field;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordBase;
import app.core.base.data.model.StyledRecord;
import app.dialog.client.BinaryRef;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;

import com.eldato.android.component.ComponentListener;
import com.eldato.android.component.PlaceholderImageView;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.BitmapCallback;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.ImageRequest;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.SizeProperty;

import java.util.ArrayList;

/**
 * Shows an image property (a BinaryRef or an image URL) in an ImageView, loaded through the
 * AsyncImageLoader at the field's image size, with an optional mask and border. A tap on an
 * editable field offers to take, import, annotate or delete the image; on a read-only field with
 * preview on tap it opens the image.
 */
public class ImageFieldController extends FieldPresenter implements ViewProvider, ValueListener {

    /**
     * The view the image is shown in; also the callback's tag and the view the callback posts to.
     */
    protected ImageView imageView;
    /**
     * The reference last passed to load, set before loading finishes, so getValue reflects it at
     * once.
     */
    protected BinaryRef imageValue;
    /**
     * Null falls back to black.
     */
    private Integer borderColor;
    /**
     * Null or zero draws no border.
     */
    private Integer borderThickness;
    private String imageMask;
    private boolean previewOnTap;
    private boolean annotate;

    public ImageFieldController(RecordBase dataSource, PropertyDef property, boolean editable, FieldDef actions, AsyncImageLoader settings, ComponentListener actionListener, LinearLayout linearLayout, ImageView imageView) {
        super(dataSource, property, editable, actions, settings, actionListener, linearLayout);
        this.imageView = imageView;
        // Every tap on the image view goes to handleTap.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTap();
            }
        });
    }

    /**
     * Sizes the view to the first two image sizes in pixels; a missing size wraps the content.
     */
    public static void applySize(ImageView view, Integer[] sizes) {
        Point size = SizeProperty.asPoint(sizes);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params keeps its size.
        if (params != null) {
            // A negative coordinate becomes WRAP_CONTENT, e.g. an x of -1 keeps the width wrapped.
            params.width = size.x < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.x;
            params.height = size.y < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.y;
            view.setLayoutParams(params);
        }
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    @Override
    public View getView2() {
        return getImageView();
    }

    public void handleTap() {
        // Editing needs both an editable field and a bound property; otherwise the tap can only
        // preview.
        if (isEditable() && getProperty() != null) {
            ArrayList<String> options = new ArrayList<String>();
            options.add("Take Photo");
            options.add("Import Image");
            // Annotate and Delete are offered only when an image is present, and Annotate only
            // when the field allows it; e.g. an empty field lists just Take Photo and Import
            // Image.
            if (this.imageValue != null) {
                if (this.annotate) {
                    options.add("Annotate Image");
                }
                options.add("Delete Image");
            }
            new ImageAttachmentOptions(options.toArray(new String[options.size()]), this.imageValue, getRecord().getSource(), getRecord().getRecord().getName(), getPropertyName()) {
                @Override
                public void onValueChanged(BinaryRef value) {
                    // The new value is saved to the record before the view is reloaded from it.
                    ImageFieldController.this.saveValue(value);
                    ImageFieldController.this.setValue(value);
                }
            }.show3();
        } else if (this.previewOnTap) {
            // A read-only field opens the current image in a full view when preview on tap is set.
            BitmapHelper.showDocumentImage(this.imageValue, getImageView());
        }
    }

    @Override
    public Object getValue() {
        return this.imageValue;
    }

    /**
     * Takes a BinaryRef or an image URL; null clears the image.
     */
    @Override
    public void setValue(Object value) {
        // A BinaryRef is used as is, a non-empty string becomes a BinaryRef of that text, and null
        // or an empty string clears the image.
        BinaryRef ref = value instanceof BinaryRef ? (BinaryRef) value
                : (value == null || value.toString().isEmpty()) ? null : new BinaryRef(value.toString());
        // No loader runnable is given; the callback from computeSize receives the result at the
        // field's sizes.
        load(ref, null, computeSize(null, null), getSizes());
    }

    @Override
    protected void display(Object value, StyledRecord row, ImageRequest annotationImages) {
        // The request carries the record's image and the runnable that streams it.
        if (annotationImages != null) {
            // The request supplies its own image, loader, callback and sizes, so the field's own
            // computeSize callback is not used.
            load(annotationImages.binaryRef, annotationImages.runnable, annotationImages.callback, annotationImages.sizes);
        } else {
            setValue(value);
        }
    }

    private void load(BinaryRef ref, Runnable loader, BitmapCallback callback, Integer[] sizes) {
        this.imageValue = ref;
        // Without a reference or without loader settings nothing is loaded: the view is cleared
        // and the placeholder applied.
        if (ref == null || getSettings() == null) {
            BitmapHelper.clearImage(getImageView());
            callback.showPlaceholder();
            return;
        }
        // Only a BitmapDrawable result is shown here; any other result is not shown by this
        // method.
        Drawable drawable = getSettings().loadDrawable(ref, loader, callback, sizes);
        if (drawable instanceof BitmapDrawable) {
            showBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }

    private void showBitmap(Bitmap bitmap) {
        Drawable drawable;
        // Both masks use a RoundedBitmapDrawable; any other mask value shows the bitmap unmasked.
        if (CascadingGML.IMAGE_MASK_CIRCLE.equals(this.imageMask) || CascadingGML.IMAGE_MASK_ROUNDED.equals(this.imageMask)) {
            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            if (CascadingGML.IMAGE_MASK_CIRCLE.equals(this.imageMask)) {
                rounded.setCircular(true);
            } else {
                // The corner radius is a tenth of the shorter side, e.g. 20 px for a 200 by 300
                // bitmap.
                rounded.setCornerRadius(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f);
            }
            drawable = rounded;
        } else {
            drawable = new BitmapDrawable(getResources(), bitmap);
        }
        getImageView().setImageDrawable(drawable);
        if (this.borderThickness != null && this.borderThickness > 0) {
            GradientDrawable border = new GradientDrawable();
            if (CascadingGML.IMAGE_MASK_CIRCLE.equals(this.imageMask)) {
                // The border follows the circle mask with an oval; otherwise it keeps the default
                // rectangle shape.
                border.setShape(GradientDrawable.OVAL);
            }
            border.setStroke(this.borderThickness, this.borderColor != null ? this.borderColor : Color.BLACK);
            getImageView().setBackgroundDrawable(border);
            // Padding equal to the thickness keeps the image inside the border stroke.
            getImageView().setPadding(this.borderThickness, this.borderThickness, this.borderThickness, this.borderThickness);
        }
    }

    /**
     * The callback shows the loaded image on the UI thread, or the placeholder.
     */
    @Override
    protected BitmapCallback computeSize(ListRow row, Point point) {
        return new BitmapCallback() {
            @Override
            public Object getTag() {
                return getImageView();
            }

            @Override
            public void onLoadComplete(final Bitmap bitmap) {
                // Posted to the image view so the bitmap is shown on the UI thread, whatever
                // thread delivers it.
                getImageView().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap leaves the current image in place.
                        if (bitmap != null) {
                            showBitmap(bitmap);
                        }
                    }
                });
            }

            @Override
            public void showPlaceholder() {
                // Only a PlaceholderImageView can show a placeholder; other views are left as they
                // are.
                if (getImageView() instanceof PlaceholderImageView) {
                    ((PlaceholderImageView) getImageView()).applyPlaceholder();
                }
            }

            @Override
            public void onPreview(Bitmap bitmap) {
                // Preview bitmaps are shown the same way as the final one.
                onLoadComplete(bitmap);
            }
        };
    }

    @Override
    public void setIntegers(Integer[] sizes) {
        super.setIntegers(sizes);
        // The view is resized only when sizes are given.
        if (this.imageView != null && sizes != null) {
            applySize(this.imageView, sizes);
        }
    }

    @Override
    public void setInteger(Integer value) {
        this.borderThickness = value;
    }

    @Override
    public void addInteger(Integer integer) {
        this.borderColor = integer;
    }

    @Override
    public void setString(String value) {
        this.imageMask = value;
    }

    @Override
    public void setBoolean(boolean value) {
        this.annotate = value;
    }

    @Override
    public void setOptional(boolean selected) {
        this.previewOnTap = selected;
    }
}
