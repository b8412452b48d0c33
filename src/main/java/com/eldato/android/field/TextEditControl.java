/*
 * Presents an editable text field for a record property. On the first bind it configures the
 * EditText, and from then on every text change is parsed by FieldValueParser and stored through
 * saveValue. Focus changes are reported to the component listener. Numeric fields that hold zero
 * or nothing have the text blanked when focus arrives and the zero restored when focus leaves.
 * setValue writes into the EditText only when the text differs, and getValue re-parses the current
 * text each time it is called.
 */
package com.eldato.android.field;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.Application2;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.FieldTypes;
import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import app.text.StringUtil;

import com.eldato.android.ComponentFactory;
import com.eldato.android.FieldValueParser;
import com.eldato.android.component.ComponentListener;
import com.eldato.android.util.AsyncImageLoader;

public class TextEditControl extends FieldPresenter implements ViewProvider {

    /**
     * Holds the trimmed zero text captured when a numeric field gains focus, and is written back
     * when focus leaves. It is never cleared, so a later blur of a field that is still zero
     * restores it again.
     */
    protected CharSequence savedText;
    protected EditText editText;
    /**
     * Set for text-block properties; gives the field at least three visible lines on the first
     * bind.
     */
    protected boolean multiLine;

    @Override
    public View getView2() {
        return getEditText();
    }

    public TextEditControl(RecordBase record, PropertyDef property, boolean propertyIsSettable, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener actionListener, LinearLayout linearLayout, EditText editText) {
        super(record, property, propertyIsSettable, fieldDef, imageLoader, actionListener, linearLayout);
        this.editText = editText;
        if (this.getProperty().matchesDataDictionaryKey(FieldTypes.TEXT_BLOCK_TYPE)) {
            multiLine = true;
        }
        this.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // special case: We have a zero filled numeric field, wipe the zero so the user can easily enter a quantity
                if (getProperty() != null && getProperty().isNumeric() && isEmptyOrZero()) {
                    if (hasFocus) {
                        // save the old num so we can restore
                        if (getEditText().getText().toString().trim().length() > 0) {
                            savedText = getEditText().getText().toString().trim();
                        }
                        // The clear is posted to the view's message queue instead of run inline,
                        // so it happens after this focus callback returns.
                        getEditText().post(new Runnable() {
                            @Override
                            public void run() {
                                TextEditControl.this.getEditText().setText("");
                            }
                        });
                    } else {
                        // if we have saved text, lets write it back out - that way when we commit the
                        // the zero is sent down...
                        if (savedText != null) {
                            // put it back
                            getEditText().setText(savedText);
                        }
                    }
                }
                if (hasFocus) {
                    TextEditControl.this.actionListener.onTextChanged(propertyName); // request focus
                } else {
                    TextEditControl.this.actionListener.onLinkClicked(propertyName); // lose focus
                }
            }
        });
        // Disable the copy/paste options if we don't have this feature.
        if (!Application2.getInstance().isThirdPartyAppsAvailable()) {
            // Returning false from onCreateActionMode cancels the selection action mode, so no
            // cut, copy or paste bar appears.
            getEditText().setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {
                }
            });
        }
    }

    /**
     * Blank text counts as "0", so empty input returns true. "0.0" and "-0" also return true. Text
     * that Float cannot parse, such as "abc", is caught and returns false.
     */
    private boolean isEmptyOrZero() {
        String value = getEditText().getText().toString();
        if (value.trim().length() == 0) {
            value = "0";
        }
        boolean result = false;
        try {
            result = Float.valueOf(value).floatValue() == 0f;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void bind(EditorContext formContext) {
        // Captured before super.bind so the one-time setup runs only on the first bind. That setup
        // is input configuration, the text watcher and the minimum lines; a second watcher would
        // save every edit twice.
        boolean alreadyBound = this.isBound();
        super.bind(formContext);
        if (!alreadyBound) {
            ComponentFactory.configureInput(this.getEditText(), this.getProperty(), this.getActions());
            this.getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // This runs for programmatic setText calls as well as typing, so any text
                    // change is parsed and saved.
                    Object value = FieldValueParser.parseValue(editable.toString(), getProperty());
                    saveValue(value);
                }
            });
            if (multiLine) {
                this.getEditText().setMinLines(3);
            }
        }
    }

    @Override
    public Object getValue() {
        // Without a property there is nothing to parse against, so the result is null.
        if (this.getProperty() != null) {
            return FieldValueParser.parseValue(this.getEditText().getText().toString(), this.getProperty());
        } else {
            return null;
        }
    }

    @Override
    public void setValue(Object value) {
        String newText = StringUtil.normalizeNewlines(value.toString());
        // An equality check must be done to avoid wiping the cursor position.
        if (!newText.equals(this.getEditText().getText().toString())) {
            // A real change fires the TextWatcher, so the new text is parsed and saved again.
            this.getEditText().setText(newText);
        }
    }

    public EditText getEditText() {
        return this.editText;
    }
}
