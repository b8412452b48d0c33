/*
 * Base for presenters that tie one record property to a view, either in a single-record editor or
 * in one row of a list. bind takes an editor context and rebind a list context plus a row; both
 * build an annotation image request, format the value, display it, and on the first binding only
 * add the action buttons. Values come from the row when one is given, else from the record's
 * pending edits or the record itself, and edits go back through saveValue, which notifies the
 * listener on a change. Subclasses supply the view side through setValue and getValue and may
 * override formatting, display and sizing.
 */
package com.eldato.android.field;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.ObjectComparator;
import app.core.ValueFormatter;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.FieldTypes;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordBase;
import app.core.base.data.model.RecordListContext;
import app.core.base.data.model.StyledRecord;
import app.dialog.client.BinaryRef;
import app.dialog.client.FieldDef;
import app.dialog.client.MenuAction;
import app.dialog.client.PropertyDef;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.HtmlImageGetter;
import com.eldato.android.SpanFormatter;
import com.eldato.android.component.ComponentListener;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.BitmapCallback;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.ImageRequest;
import com.eldato.gml.SizeProperty;

import java.util.HashMap;
import java.util.Map;

public abstract class FieldPresenter implements ValueHolder {

    /**
     * Default annotation size, 100 dp square converted to pixels; setIntegers falls back to it, so
     * sizes is not null after construction.
     */
    public static final Integer[] DEFAULT_SIZE = new Integer[]{
            DisplayUtils.dpToPx(100), DisplayUtils.dpToPx(100)
    };

    protected ImageRequest annotations;
    /**
     * Set once action buttons have been added; later binds only redisplay.
     */
    private boolean bound;
    protected RecordBase dataSource;
    /**
     * These three flags stay null until first asked for, then cache whether the property type is
     * telephone, email or URL; action buttons can also set them to true.
     */
    protected Boolean dialEnabled;
    protected Boolean emailEnabled;
    protected boolean editable;
    protected Boolean uploadEnabled;
    protected LinearLayout container;
    protected FieldDef actions;
    protected Integer[] sizes;
    /**
     * Maps each added action icon to its action so the click handler can look it up by the clicked
     * view.
     */
    protected Map<ImageView, MenuAction> actionViews = new HashMap<ImageView, MenuAction>();
    protected PropertyDef property;
    protected String propertyName;
    protected AsyncImageLoader settings;
    protected ComponentListener actionListener;
    /**
     * The row from the last rebind; it stays null under bind, where values come from the editor
     * record.
     */
    private ListRow boundRow;

    public FieldPresenter(RecordBase dataSource, PropertyDef property, boolean editable, FieldDef actions, AsyncImageLoader settings, ComponentListener actionListener, LinearLayout linearLayout) {
        this.dataSource = dataSource;
        this.property = property;
        if(this.property != null)
            this.propertyName = property.getName();
        this.editable = editable;
        this.actions = actions;
        this.settings = settings;
        this.actionListener = actionListener;
        this.container = linearLayout;
        setIntegers(null);
    }

    public Object readValue(ListRow row) {
        return this.lookupValue(getPropertyName(), row);
    }

    public FieldDef getActions() {
        return this.actions;
    }

    public void bind(EditorContext dataSource) {
        this.dataSource = dataSource;
        if(getSizes() != null) {
            // The size callback comes from computeSize, which returns null unless a subclass
            // overrides it.
            this.annotations = new ImageRequest(this.settings, this.getRecord(), this.property, computeSize(null, SizeProperty.asPoint(getSizes())), getSizes());
        }
        // A null row makes formatValue read from the editor's edits or record, and the styled
        // record for display is the editor's underlying record.
        this.applyBinding(formatValue((ListRow) null), this.getRecord().getRecord(), this.annotations);
    }

    protected Context getContext() {
        return AndroidApplicationProvider.getInstance().getActivityContext();
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    public EditorContext getRecord() {
        // Returns null when bound to a list context, so any method that reads or writes the editor
        // record needs an editor binding.
        return this.dataSource instanceof EditorContext ? (EditorContext) this.dataSource : null;
    }

    public Object getCurrentValue() {
        return this.lookupValue(getPropertyName(), null);
    }

    protected LinearLayout getButtonContainer() {
        return this.container;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public AsyncImageLoader getSettings() {
        return this.settings;
    }

    public Integer[] getSizes() {
        return this.sizes;
    }

    public ComponentListener getActionListener() {
        return this.actionListener;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public PropertyDef getProperty() {
        return this.property;
    }

    protected boolean isBound() {
        return this.bound;
    }

    public boolean isEmailEnabled() {
        if(this.emailEnabled == null) {
            // Computed on the first call and kept; a null property gives false.
            this.emailEnabled = Boolean.valueOf(this.property != null && this.property.matchesDataDictionaryKey(FieldTypes.EMAIL_TYPE));
        }

        return this.emailEnabled.booleanValue();
    }

    public boolean isSelectable() {
        return this.property != null && this.property.matchesDataDictionaryKey(FieldTypes.HTML_TYPE);
    }

    public boolean isDialEnabled() {
        if(this.dialEnabled == null) {
            this.dialEnabled = Boolean.valueOf(this.property != null && this.property.matchesDataDictionaryKey(FieldTypes.TELEPHONE_TYPE));
        }

        return this.dialEnabled.booleanValue();
    }

    public boolean isUploadEnabled() {
        if(this.uploadEnabled == null) {
            this.uploadEnabled = Boolean.valueOf(this.property != null && this.property.matchesDataDictionaryKey(FieldTypes.URL_TYPE));
        }

        return this.uploadEnabled.booleanValue();
    }

    public void reload() {
        // Redisplays the editor value without touching the action buttons; it needs an editor
        // binding, since getRecord is used directly.
        this.display(formatValue((ListRow) null), this.getRecord().getRecord(), this.annotations);
    }

    protected void addActionButtons() {
        FieldDef fieldActions = this.actions;
        // Nothing is added without a field definition, its action list and a container to hold the
        // buttons.
        if (fieldActions != null && fieldActions.getFieldActions() != null && this.getButtonContainer() != null) {
            // The first button shown gets a 20 dp left gap and every later one none, because
            // margin drops to zero after each added button.
            int margin = 20;
            for (MenuAction action : this.actions.getFieldActions()) {
                // Writable actions show only when editable and readable ones only when read-only;
                // select-all and select-none actions never get a button.
                if (((this.editable && action.isWritable()) || (!this.editable && action.isReadable()))
                        && !action.getActionId().startsWith("selectAll:")
                        && !action.getActionId().startsWith("selectNone:")) {
                    // The value is read now and captured by the click handler, so a click uses the
                    // value from when the button was made, not a later one.
                    ImageView actionView = this.createActionView(AndroidApplicationProvider.getInstance().getButtonIcon(action), margin, this.boundRow != null ? this.readValue(this.boundRow) : this.getCurrentValue());
                    this.actionViews.put(actionView, action);
                    this.getButtonContainer().addView(actionView);
                    // A dial or email action turns its feature on even when the property type does
                    // not match.
                    if(this.isDialAction(action)) {
                        this.dialEnabled = Boolean.TRUE;
                    } else if(this.isEmailAction(action)) {
                        this.emailEnabled = Boolean.TRUE;
                    } else if(this.isUploadAction(action)) {
                        Boolean uploadFlagged = Boolean.TRUE;
                    } else if(this.isOpenUrlAction(action)) {
                        this.uploadEnabled = Boolean.TRUE;
                    }

                    margin = 0;
                }
            }
        }
    }

    private void applyBinding(Object value, StyledRecord row, ImageRequest annotationImages) {
        this.display(value, row, annotationImages);
        // Buttons are added after the first display and then never again, so a presenter rebound
        // to another row keeps its original buttons.
        if(!this.isBound()) {
            this.addActionButtons();
            this.bound = true;
        }

    }

    public void setIntegers(Integer[] sizes) {
        if(sizes == null) {
            this.sizes = DEFAULT_SIZE;
        } else {
            this.sizes = sizes;
        }

    }

    public void refreshValue(ListRow row) {
        this.display(this.formatValue(row), row, this.annotations);
    }

    protected boolean isOpenUrlAction(MenuAction action) {
        return action.getActionId().startsWith("openURL:");
    }

    public void rebind(RecordListContext dataSource, ListRow row) {
        this.dataSource = dataSource;
        this.boundRow = row;
        if(this.getSizes() != null) {
            // Unlike bind, the request is built from the list context and the row.
            this.annotations = new ImageRequest(this.settings, dataSource, row, this.property, computeSize(row, SizeProperty.asPoint(this.getSizes())), this.getSizes());
        }

        this.applyBinding(this.formatValue(row), row, this.annotations);
    }

    protected boolean isDialAction(MenuAction action) {
        return action.getActionId().startsWith("dialPhone:");
    }

    protected Object formatValue(ListRow row) {
        // BinaryRef values pass through untouched; any other value is formatted for edit or
        // read-only use and turned into text, with null kept as null.
        Object value = row != null?this.readValue(row):this.getCurrentValue();
        if(value instanceof BinaryRef) {
            return value;
        } else {
            value = ValueFormatter.formatValue(value, this.property, this.editable);
            return value != null?value.toString():value;
        }
    }

    protected void display(Object value, StyledRecord row, ImageRequest annotationImages) {
        if(this.propertyName != null) {
            // Nothing is shown without a property name. Editable views get the formatted value,
            // and read-only ones get styled text built by SpanFormatter from the row, actions,
            // annotation images and whether the type is HTML.
            if(this.editable) {
                this.setValue(value);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpanFormatter.appendFormattedValue(builder, row, this.propertyName, value, this.getNextActivityProvider(), this.getProperty(), this.getActions(), annotationImages, this.isSelectable());
                this.setValue(builder);
            }
        }

    }

    protected boolean isUploadAction(MenuAction action) {
        return action.getActionId().startsWith("uploadFile:");
    }

    public void saveValue(Object value) {
        // Taken before the edit is stored so the listener gets both the old and the new value.
        Object oldValue = this.getCurrentValue();
        // The edit is stored even when equal, and only the listener call depends on a change; this
        // needs an editor binding and a listener.
        this.getRecord().setEditedValue(this.property.getName(), value);
        if(!ObjectComparator.areEqual(oldValue, value)) {
            this.getActionListener().onPropertyChanged(this.property.getName(), oldValue, value);
        }

    }

    protected Object lookupValue(String propertyName, ListRow row) {
        // A given row wins; otherwise a pending edit for the property, else the saved record
        // value. For example, an edited name returns the edit even while the record still holds
        // the old text.
        return row != null?row.getValue(propertyName):(this.getRecord().isEdited(propertyName)?this.getRecord().getEdits().getValue(propertyName):this.getRecord().getRecord().getValue(propertyName));
    }

    protected boolean isEmailAction(MenuAction action) {
        return action.getActionId().startsWith("sendEmail:");
    }

    protected ImageView createActionView(Drawable icon, int leftMargin, final Object value) {
        // Inflated against the container to get its layout params but not attached;
        // addActionButtons adds it.
        final ImageView actionView = (ImageView)LayoutInflater.from(this.getContext()).inflate(LayoutResources.field_action, this.getButtonContainer(), false);
        actionView.setImageDrawable(icon);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String valueText = value == null?"":value.toString();
                // Clicks are routed by the action mapped to this view; a view with no mapped
                // action falls back to the email, URL or dial flags, in that order.
                MenuAction action = FieldPresenter.this.actionViews.get(view);
                if(action != null) {
                    if(FieldPresenter.this.isDialAction(action)) {
                        AndroidApplicationProvider.getInstance().dialPhone(valueText);
                    } else if(FieldPresenter.this.isEmailAction(action)) {
                        AndroidApplicationProvider.getInstance().emailTo(valueText);
                    } else if(FieldPresenter.this.isUploadAction(action)) {
                        // Offers photo capture or import for the current BinaryRef value; a new
                        // value reported back is saved to the property and the home activity is
                        // started.
                        String[] options = new String[]{"Take Photo", "Import Image"};
                        (new ImageAttachmentOptions(options, (BinaryRef)FieldPresenter.this.getValue(), FieldPresenter.this.getRecord().getSource(), FieldPresenter.this.getRecord().getRecord().getName(), FieldPresenter.this.getPropertyName()) {
                            @Override
                            public void onValueChanged(BinaryRef value) {
                                FieldPresenter.this.saveValue(value);
                                AndroidApplicationProvider.startHomeActivity();
                            }
                        }).show3();
                    } else if(FieldPresenter.this.isOpenUrlAction(action)) {
                        Object url = value;
                        // A BinaryRef is opened through its URL; any other value is cast to text
                        // and used as the URL itself.
                        if(url instanceof BinaryRef) {
                            url = ((BinaryRef)url).getUrl();
                        }

                        AndroidApplicationProvider.getInstance().openDocument((String)url);
                    } else {
                        FieldPresenter.this.actionListener.onItemSelected(action);
                    }
                } else if(FieldPresenter.this.isEmailEnabled()) {
                    AndroidApplicationProvider.getInstance().emailTo(valueText);
                } else if(FieldPresenter.this.isUploadEnabled()) {
                    AndroidApplicationProvider.getInstance().openDocument(valueText);
                } else if(FieldPresenter.this.isDialEnabled()) {
                    AndroidApplicationProvider.getInstance().dialPhone(valueText);
                }

            }
        });
        if(leftMargin > 0) {
            // Unit 1 is density-independent pixels, so 20 dp on a screen of density 2 gives a 40
            // px margin.
            float scale = TypedValue.applyDimension(1, (float)leftMargin, this.getResources().getDisplayMetrics());
            actionView.forceLayout();
            // Copying the existing params means only the left margin changes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(actionView.getLayoutParams());
            params.setMargins((int)scale, 0, 0, 0);
            actionView.setLayoutParams(params);
        }

        return actionView;
    }

    protected BitmapCallback computeSize(ListRow row, Point point) {
        // Returns null here; subclasses may override it to supply the annotation size callback.
        return null;
    }

    protected HtmlImageGetter getNextActivityProvider() {
        // Returns null here, so the read-only formatter gets no image getter unless a subclass
        // overrides this.
        return null;
    }
}
