/*
 * Displays an image-valued property in an EditText. When given a BinaryRef, it stores the value,
 * writes it to the record as an edited value, and shows its name after padding, with a thumbnail
 * span fetched from its URL. Any other value is shown as plain text. getValue returns the last
 * BinaryRef set, not the EditText contents.
 */
package com.eldato.android.field;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.base.data.model.EditorContext;
import app.core.base.data.model.RecordBase;
import app.dialog.client.BinaryRef;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.ComponentFactory;
import com.eldato.android.component.ComponentListener;
import com.eldato.android.component.cvTableView.CachedImageSpan;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.HttpStreams;

import java.io.IOException;
import java.net.URL;

public class ImageFieldControl extends FieldPresenter implements ViewProvider {

    /**
     * The last BinaryRef passed to setValue; a non-BinaryRef value leaves it unchanged.
     */
    protected BinaryRef imageValue;

    protected EditText editText;


    public ImageFieldControl(RecordBase record, PropertyDef property, boolean propertyIsSettable, FieldDef fieldDef, AsyncImageLoader imageLoader,ComponentListener actionListener, LinearLayout linearLayout,EditText editText) {
        super(record, property, propertyIsSettable,fieldDef, imageLoader,actionListener,linearLayout);
        this.editText = editText;
    }

    @Override
    public View getView2() {
        return getEditText();
    }

    @Override
    public void bind(EditorContext formContext) {
        boolean alreadyBound = this.isBound();
        super.bind(formContext);
        // Input configuration runs only on the first bind; later binds only repeat super.bind.
        if(!alreadyBound){
            ComponentFactory.configureInput(this.getEditText(), this.getProperty(), this.getActions());
        }
    }

    @Override
    public Object getValue() {
        if (this.getProperty() != null) {
            return this.imageValue;
        } else {
            return null;
        }
    }

    @Override
    public void setValue(Object value) {
        if(value instanceof BinaryRef){
            this.imageValue = (BinaryRef)value;
            // The record is updated directly here, because this control has no text watcher to
            // save edits.
            this.getRecord().setEditedValue(propertyName, value);

            final SpannableStringBuilder text = new SpannableStringBuilder();
            // Ten leading spaces make room for the image. appendImageSpan draws over the character
            // at index 1, so at least two characters must precede the name.
            text.append( "          ");
            text.append(this.imageValue.getName());
            final BinaryRef ref = this.imageValue;
            // The name shows at once; the thumbnail is fetched off the UI thread and shown when
            // it arrives, unless another value was set meanwhile.
            this.getEditText().setText(text);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    appendImageSpan(ref.getUrl(), text);
                    getEditText().post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageValue == ref) getEditText().setText(text);
                        }
                    });
                }
            }).start();
        }else{
            // Sets text only when it differs, using a SPANNABLE buffer so spans can be attached
            // later.
            if(!value.toString().equals(this.getEditText().getText().toString())){
                this.getEditText().setText(value.toString(), TextView.BufferType.SPANNABLE);
            }
        }
    }

    public EditText getEditText() {
        return this.editText;
    }

    /**
     * Fetches and decodes the image synchronously with HttpStreams (setValue calls it off the UI
     * thread) and always closes the stream in finally. A null url does nothing. An IOException or
     * data that does not decode leaves bitmap null, and a grey star is placed instead.
     */
    public static void appendImageSpan(String url, SpannableStringBuilder imageNameTableRef) {
        if (url != null) {
            Bitmap bitmap = null;
            HttpStreams.StreamResponse sr = null;
            try {
                sr = HttpStreams.openStream(new URL(url));
                bitmap = BitmapFactory.decodeStream(sr.getStream());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != sr) {
                    try {
                        sr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bitmap != null) {
                BitmapDrawable nd = new BitmapDrawable(bitmap);
                // Keeps the aspect ratio at a fixed height. For example, a 300x150 bitmap gives ar
                // 2.0, so its bounds are 2 × thumbnailSize wide by thumbnailSize high.
                float ar = (float) bitmap.getWidth() / bitmap.getHeight();
                nd.setBounds(0, 0, (int) (thumbnailSize * ar), thumbnailSize);
                // The span replaces the single character at index 1 of the builder.
                imageNameTableRef.setSpan(new CachedImageSpan(nd, DynamicDrawableSpan.ALIGN_BOTTOM), 1, 2, 0);
            }else {
                // place a grey star placeholder
                Drawable star = AndroidApplicationProvider.getInstance().getActivityContext().getResources().getDrawable(DrawableRes.greystar);
                // The star's bounds are 16 by 16 raw pixels, not converted from dp.
                star.setBounds(0, 0, 16, 16);
                imageNameTableRef.setSpan(new CachedImageSpan(star, DynamicDrawableSpan.ALIGN_BOTTOM), 1, 2, 0);
            }
        }
    }

    /**
     * 100dp is converted to pixels once, when the class initialises; it is public and mutable.
     */
    public static int thumbnailSize = DisplayUtils.dpToPx(100);

}
