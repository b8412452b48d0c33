/*
 * Field component that shows an image in an ImageView through an ImageFieldController. It has two
 * entry points: initWithEntry passes an editor context straight to the superclass setup, while
 * initWithImage first stores a LargeBinaryPresenter and then sets up with that presenter's binary
 * state as the record. createFieldController builds the controller from the stored presenter's
 * model, and a keyboard-focus request is turned into a tap on the image controller.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.base.data.model.EditorContext;
import app.core.base.data.model.RecordBase;
import app.core.presenter.LargeBinaryPresenter;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import app.dialog.client.ValueProperty;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.ImageFieldController;
import com.eldato.android.util.AsyncImageLoader;

public class ComponentImageView extends FieldLayout implements PropertyInput {
    /**
     * Set only by initWithImage; createFieldController reads its model instead of the record
     * argument.
     */
    private LargeBinaryPresenter imageModel;


    public ComponentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentImageView(Context context) {
        super(context);
    }

    public void initWithEntry(EditorContext entryContext, String title, PropertyDef property, boolean labelOnLeft, ValueProperty origValue, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener) {
        super.initWith(entryContext, title, property, labelOnLeft, origValue, fieldDef, imageLoader, listener);
    }

    public void initWithImage(LargeBinaryPresenter image, String title, PropertyDef property, boolean labelOnLeft, ValueProperty origValue, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener) {
        // Stored before super.initWith so the presenter is already in place whenever
        // createFieldController reads it.
        this.imageModel = image;
        super.initWith(imageModel.getBinaryState(), title, property, labelOnLeft, origValue, fieldDef, imageLoader, listener);

    }

    @Override
    protected FieldPresenter createFieldController(RecordBase record, PropertyDef property, boolean labelOnLeft, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout rootLayout) {
        ImageFieldController fieldController = new ImageFieldController(imageModel.getModel(), property, labelOnLeft, fieldDef, imageLoader, listener, rootLayout, (ImageView) getDataView());
        return fieldController;
    }

    @Override
    public void requestFocusWithKeyboard() {
        // The instanceof check also covers a null controller, in which case nothing happens.
        if (getFieldController() instanceof ImageFieldController) {
            ImageFieldController controller = (ImageFieldController) this.getFieldController();
            controller.handleTap();
        }

    }
}
