/*
 * Shows loaded images as a view's background. On completion it applies the style's mask and
 * border, wraps the bitmap as a nine-patch or plain drawable, and sets it while keeping the view's
 * padding. The view itself is the tag, so the loader matches listeners and pending requests per
 * view.
 */
package com.eldato.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.core.base.data.model.StyleAttributes;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.SizeProperty;
import com.eldato.gml.StringProperty;

public class ViewImageCallback implements BitmapCallback {

    private String imageMask;
    private Integer borderColor;
    private Integer borderThickness;
    private View view;

	/**
	 * Style values are read once here; any style property that is absent leaves its border or mask
	 * field null for applyMask.
	 */
	public ViewImageCallback(Resources resources, View view, CascadingGML style) {
		this.view = view;

        StringProperty borderPropChoice = style.imageBorderColor;
        borderColor = borderPropChoice == null ? null : StyleAttributes.colorFromHex(borderPropChoice.getValue());
        SizeProperty borderSize = style.imageBorderThickness;
        borderThickness = borderSize == null ? null : borderSize.asPixels();
        StringProperty maskTag = style.imageMask;
        imageMask = maskTag != null ? maskTag.getValue() : null;
        this.insets = style.backgroundNinePatchInsets;
    }

    /**
     * Replaces the style's insets; this affects only images completed after the call, deciding
     * between nine-patch and plain drawables.
     */
    public void setInsets(BitmapHelper.NinePatchInsets insets) {
        this.insets = insets;
    }

    private BitmapHelper.NinePatchInsets insets;

	@Override
	public void showPlaceholder() {
		view.setBackgroundResource(AsyncImageLoader.loadingMarkerId);
	}

	@Override
	public Object getTag() {
		return view;
	}

	@Override
	public void onPreview(Bitmap placeholderFrame) {
	}

	@Override
	public void onLoadComplete(Bitmap theImage) {
            try {
                // If masking throws, the unmasked image is still shown.
                theImage = BitmapHelper.applyMask(theImage, imageMask, borderColor, borderThickness);
            } catch(Throwable t) {
                t.printStackTrace();
            }
            Resources resources = AndroidApplicationProvider.getInstance().getActivityContext().getResources();

            Drawable result = this.insets != null ?
                    BitmapHelper.toNinePatchDrawable(resources, theImage, insets) :
                    new BitmapDrawable(resources, theImage);

                UiUtil.setBackgroundKeepPadding(view, result);
	}
}
