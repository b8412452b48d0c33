/*
 * Shows a numeric property in a read-only gauge or value label, with no action buttons, editing or
 * change listener. Values reach the view raw: formatValue skips text formatting, and display
 * bypasses the styled-text path and passes the value straight to setValue, which ignores anything
 * that is not a Number. After each bind or rebind, the property's foreground and background colors
 * from the record or row are handed to the view when it is a bar or dial gauge.
 */
package com.eldato.android.field;

import android.view.View;

import app.core.base.data.model.EditorContext;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordBase;
import app.core.base.data.model.RecordListContext;
import app.core.base.data.model.StyleAttributes;
import app.core.base.data.model.StyledRecord;
import app.dialog.client.PropertyDef;

import com.eldato.android.component.BarGauge;
import com.eldato.android.component.DialGauge;
import com.eldato.android.component.ValueLabelView;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.ImageRequest;

public class ComponentFieldPresenter extends FieldPresenter implements ViewProvider {

    protected ValueLabelView component;

    public ComponentFieldPresenter(RecordBase dataSource, PropertyDef property, AsyncImageLoader settings, ValueLabelView component) {
        // Always read-only, with no actions, listener or button container, so the base class adds
        // no action buttons.
        super(dataSource, property, false, null, settings, null, null);
        this.component = component;
    }

    @Override
    public View getView2() {
        return getComponent();
    }

    @Override
    protected Object formatValue(ListRow row) {
        return readValue(row);
    }

    @Override
    public void bind(EditorContext dataSource) {
        super.bind(dataSource);
        applyAnnotations(StyleAttributes.foregroundColorOf(dataSource.getRecord(), propertyName),
                StyleAttributes.backgroundColorOf(dataSource.getRecord(), propertyName));
    }

    @Override
    public Object getValue() {
        return this.getComponent().getValue();
    }

    @Override
    public void setValue(Object value) {
        // Non-numbers, including null, leave the view's current value as it is.
        if(value instanceof Number) {
            this.getComponent().setValue(value);
        }
    }

    public ValueLabelView getComponent() {
        return this.component;
    }

    @Override
    public void rebind(RecordListContext dataSource, ListRow row) {
        super.rebind(dataSource, row);
        applyAnnotations(StyleAttributes.foregroundColorOf(row, propertyName),
                StyleAttributes.backgroundColorOf((StyledRecord) row, propertyName));
    }

    /**
     * Only bar and dial gauges take the colors; any other view type is left untouched.
     */
    protected void applyAnnotations(Integer foregroundColor, Integer backgroundColor) {
        if(getView2() instanceof BarGauge) {
            ((BarGauge) getView2()).applyAnnotations(foregroundColor, backgroundColor);
        }
        else if(getView2() instanceof DialGauge) {
            ((DialGauge) getView2()).applyAnnotations(foregroundColor, backgroundColor);
        }
    }

    @Override
    protected void display(Object value, StyledRecord row, ImageRequest annotationImages) {
        this.setValue(value);
    }
}
