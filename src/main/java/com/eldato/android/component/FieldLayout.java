/*
 * Abstract container that pairs a label with a data view, while the value logic lives in a
 * FieldPresenter built by the subclass. initWith must run first: it looks up the child views by
 * resource id, creates the presenter through createFieldController and enlarges the label for
 * heading styles. The bind and loadValue overloads forward to the presenter, either for an editor
 * record or for a list row, and the editor bind also refreshes a status indicator. That indicator
 * shows while the editor model marks the property as edited. Tapping it opens a dialog that
 * compares the original and new values and can undo the edit.
 */
package com.eldato.android.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ValueFormatter;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordBase;
import app.core.base.data.model.RecordListContext;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import app.dialog.client.ValueProperty;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtils;
import com.eldato.gml.GlobalGML;

/**
 * Wrapper around the Data and Label Views
 */
public abstract class FieldLayout extends RelativeLayout implements KeyboardFocusable, PendingChangeListener {

    /**
     * Null until initWith runs. Most getters return null while it is unset, but setValue and
     * showMaintenanceStatus require it.
     */
    private FieldPresenter fieldController;
    protected View dataView;
    protected TextView labelView;
    protected View maintenanceStatusView;
    /**
     * Kept from initWith so that bind and the status dialog can re-read the label text.
     */
    protected ValueProperty labelDef;

    public FieldLayout(Context context) {
        super(context);
    }

    public FieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps heading style names to a text size increase in steps of RATIO. textHeading1 gives 4*2-2
     * = 6 and textHeading4 gives 2-2 = 0. Any other name leaves the depth at -1, so the offset is
     * 0-2 = -2 and the label shrinks.
     */
    protected float getHeadingOffset(String heading) {
        final float RATIO = 2f;

        int headingDepth = -1;
        // A switch on a null String throws, so callers pass only non-null styles, as initWith
        // does.
        switch (heading) {
            case "textHeading1":
                headingDepth = 3;
                break;
            case "textHeading2":
                headingDepth = 2;
                break;
            case "textHeading3":
                headingDepth = 1;
                break;
            case "textHeading4":
                headingDepth = 0;
                break;
            default:
                break;
        }

        float headingOffset = 0;
        switch (headingDepth) {
            case 3:
                headingOffset = RATIO * 4;
                break;
            case 2:
                headingOffset = RATIO * 3;
                break;
            case 1:
                headingOffset = RATIO * 2;
                break;
            case 0:
                headingOffset = RATIO;
                break;
        }
        return headingOffset - 2;
    }

    @Override
    public void bind(EditorContext editorModel) {
        // The label text is re-read from labelDef on each bind.
        if (labelDef != null) {
            setLabel(labelDef.getValue());
        }
        if (getFieldController() != null) {
            getFieldController().bind(editorModel);
        }
        // Status is refreshed after the controller is bound, using the model the controller
        // now holds.
        onPendingChangeActivity();
    }

    /**
     * Subclasses build the presenter for their kind of field. actionsContainer is the child under
     * cFieldActionList, or null when the layout has no such child.
     */
    protected abstract FieldPresenter createFieldController(RecordBase recordDef, PropertyDef propDef,
                                                            boolean editable, FieldDef fieldDef,
                                                            AsyncImageLoader imageLoader,
                                                            ComponentListener componentListener,
                                                            LinearLayout actionsContainer);

    protected View getDataView() {
        return dataView;
    }

    protected EditorContext getEditorModel() {
        // The editor model is taken from the presenter rather than stored here, so it is whatever
        // the presenter was last bound to.
        return (getFieldController() != null) ? getFieldController().getRecord() : null;
    }

    protected Object getEditorModelValue() {
        return (getFieldController() != null) ? getFieldController().getCurrentValue() : null;
    }

    public FieldPresenter getFieldController() {
        return fieldController;
    }

    public String getLabel() {
        return getLabelView().getText().toString();
    }

    /**
     * Looked up on first use and then cached, which requires a child with id cLabelView.
     */
    protected TextView getLabelView() {
        if (labelView == null) {
            labelView = (TextView) findViewById(ResourceIds.cLabelView);
        }
        return labelView;
    }

    public PropertyDef getPropertyDef() {
        return (getFieldController() != null) ? getFieldController().getProperty() : null;
    }

    @Override
    public String getPropertyName() {
        return (getFieldController() != null) ? getFieldController().getPropertyName() : null;
    }

    @Override
    public Object getValue() {
        return (getFieldController() != null) ? getFieldController().getValue() : null;
    }

    public void initWith(RecordBase recordDef, String propName, PropertyDef propDef, boolean editable, ValueProperty labelDef, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener componentListener) {

        // These children must already exist when initWith runs; findViewById returns null for
        // missing ones, and the later null checks then skip the data view and the status view.
        dataView = findViewById(ResourceIds.cDataView);
        maintenanceStatusView = findViewById(ResourceIds.cMaintenanceStatus);
        fieldController = createFieldController(recordDef, propDef, editable, fieldDef, imageLoader, componentListener, (LinearLayout) findViewById(ResourceIds.cFieldActionList));

        // A layout with no field definition shows only its label.
        if (fieldDef == null && dataView != null) {
            dataView.setVisibility(GONE);
        }

        this.labelDef = labelDef; //Save for possible later use

        if (labelDef != null && labelDef.getStyle() != null) {
            //Deal with text emphasis if we can
            String heading = labelDef.getStyle();

            //Make adjustments
            float adjustedTextSize = DisplayUtils.pxToDp((int) getLabelView().getTextSize()) + getHeadingOffset(heading);
            getLabelView().setTextSize(adjustedTextSize);

            // A label with no property definition gets the GlobalGML detail-constant background
            // and text colours.
            if (propDef == null) {
                getLabelView().setBackgroundDrawable(GlobalGML.getDetailConstantBackgroundColor());
                getLabelView().setTextColor(GlobalGML.getDetailConstantTextColor());
            }
            getLabelView().setTypeface(null, Typeface.BOLD);
            // Heading labels span the full width and get 4dp of padding on every side.
            getLabelView().getLayoutParams().width = LayoutParams.MATCH_PARENT;
            int paddingPx = DisplayUtils.dpToPx(4);
            getLabelView().setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        }
    }

    public void loadValue() {
        if (getFieldController() != null) {
            getFieldController().reload();
        }
    }

    @Override
    public void onPendingChangeActivity() {

        if (maintenanceStatusView != null) {
            // The presenter check comes first, so getEditorModel is only called when a presenter
            // exists; the status view itself is optional.
            if (getFieldController() != null && getEditorModel().isEdited(getPropertyName())) {
                maintenanceStatusView.setVisibility(View.VISIBLE);
                // Each refresh installs a new click listener, which replaces the previous one.
                maintenanceStatusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMaintenanceStatus();
                    }
                });
            } else {
                maintenanceStatusView.setVisibility(View.GONE);
            }
        }
    }

    protected void setLabel(CharSequence labelText) {
        getLabelView().setText(labelText);
    }

    @Override
    public void setValue(Object value) {
        // Requires initWith to have created the presenter.
        getFieldController().setValue(value);
    }

    protected void showMaintenanceStatus() {
        boolean editMode = getFieldController().isEditable();
        // The original value comes from the record behind the editor model, and the new value from
        // the presenter. Both are formatted with the same property definition and edit flag, so
        // the two strings are comparable.
        Object origValue = getEditorModel().getRecord().getValue(getPropertyName());
        String origValueAsStr = ValueFormatter.formatValue(origValue, getPropertyDef(), editMode);
        Object newValue = getEditorModelValue();
        String newValueAsStr = ValueFormatter.formatValue(newValue, getPropertyDef(), editMode);

        // Example: with label Qty, original 1 and new 3, the message is Qty, a blank line, then
        // Original value: followed by 1, a blank line, then New value: followed by 3.
        String statusMessage = (labelDef == null) ? "" : labelDef.getValue() + "\n\n";
        statusMessage += "  Original value:\n    " + origValueAsStr;
        statusMessage += "\n\n  New value:\n    " + newValueAsStr;

        // The dialog is built on the activity held by the application provider, not on this view's
        // context.
        Activity currentActivity = AndroidApplicationProvider.getInstance().getActivityHolder().getActivity();

        //Handle undo the current unsaved value with data
        AlertDialog.Builder mainDialog = new AlertDialog.Builder(currentActivity)
                .setTitle("Maintenance Status")
                .setPositiveButton("Undo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Undo writes the record's original value back as the edited value. It
                        // then reloads the presenter so its view shows that value, and re-runs the
                        // status check so the indicator matches the new edit state.
                        Object origValue = getEditorModel().getRecord().getValue(getPropertyName());
                        getEditorModel().setEditedValue(getPropertyName(), origValue);
                        getFieldController().reload();
                        onPendingChangeActivity();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(currentActivity.getResources().getDrawable(DrawableRes.undo_48))
                .setMessage(statusMessage);
        mainDialog.create().show();
    }

    /**
     * List-row counterpart of loadValue(): the row is passed to the presenter's refreshValue, and
     * the status indicator is not refreshed.
     */
    public void loadValue(ListRow roDataRow) {
        if (getFieldController() != null) {
            getFieldController().refreshValue(roDataRow);
        }
    }

    /**
     * List counterpart of bind(EditorContext): the presenter is rebound to the list context and
     * row, with no label or status refresh.
     */
    public void bind(RecordListContext recordListContext, ListRow row) {
        if (getFieldController() != null) {
            getFieldController().rebind(recordListContext, row);
        }
    }

}
