/*
 * Shows loaded bitmaps in one ImageView. buildDrawable turns a preview or final bitmap into a
 * drawable: it optionally crops to a circle, applies the mask and border through
 * BitmapHelper.applyMask, and wraps the result in a nine-patch drawable when insets are set. The
 * setters take effect on the next preview or completion. The view itself is the tag.
 */
package com.eldato.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.eldato.android.AndroidApplicationProvider;

/**
 * The target of an asynchronous load for an Android {@link android.widget.ImageView}.
 * <p/>
 * Bitmaps are displayed on the passed view.
 */
public class ImageViewTarget implements BitmapCallback {
    private boolean circleEnabled = false;
    private ImageView imageView;
    private String mask;
    private Integer borderColor;
    private Integer borderWidth;
    private BitmapHelper.NinePatchInsets corners;

    public ImageViewTarget(ImageView view, Point size) {
        this.imageView = view;
    }

    public void setCircleEnabled(boolean circleEnabled) {
        this.circleEnabled = circleEnabled;
    }

    @Override
    public void onPreview(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageDrawable(buildDrawable(bitmap));
        }
    }

    public boolean getCircleEnabled() {
        return circleEnabled;
    }

    /**
     * Any Throwable from the circle or mask step is printed, and the image reached so far is used.
     * For example, an unknown mask value leaves the circle-cropped image unmasked.
     */
    private Drawable buildDrawable(Bitmap bitmap) {
        Resources resources = AndroidApplicationProvider.getInstance().getActivityContext().getResources();
        Bitmap image = bitmap;

        try {
            // The circle crop runs before the mask. A "rounded" mask then works on the
            // already-square image, with a radius of a quarter of its side.
            if (getCircleEnabled()) {
                image = toCircle(image);
            }
            image = BitmapHelper.applyMask(image, mask, borderColor, borderWidth);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Drawable drawable;
        if (corners != null) {
            drawable = BitmapHelper.toNinePatchDrawable(resources, image, corners);
        } else {
            drawable = new BitmapDrawable(resources, image);
        }

        return drawable;
    }

    /**
     * Crops the centered square and clips it to an anti-aliased circle with transparent corners. A
     * 300x200 source gives a 200x200 output: the shader shifts by -50 horizontally and the radius
     * is 100.
     */
    private static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        new Canvas(output).drawCircle(radius, radius, radius, paint);
        return output;
    }

    @Override
    public Object getTag() {
        return imageView;
    }

    @Override
    public void showPlaceholder() {
        // Uses the shared loading marker resource from AsyncImageLoader.
        imageView.setImageResource(AsyncImageLoader.loadingMarkerId);
    }

    @Override
    public void onLoadComplete(Bitmap bitmap) {
        // A null final bitmap clears the view, replacing any preview, whereas onPreview ignores
        // null.
        if (bitmap == null) {
            imageView.setImageDrawable(null);
        } else {
            Drawable drawable = buildDrawable(bitmap);
            imageView.setImageDrawable(drawable);
        }
    }

    public void setBorderWidth(Integer borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setCorners(BitmapHelper.NinePatchInsets corners) {
        this.corners = corners;
    }
}
