package com.eldato.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.eldato.android.component.ValueItem;
import com.eldato.android.field.MultiSelectionHelper;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.gml.PlistGML;

/**
 * Adapter of ValueItem entries styled from a plist. Supports single or multiple choice indicators
 * in the dropdown.
 */
public class PlistArrayAdapter extends ArrayAdapter<Object> {
    private PlistGML plist;
    private boolean multiple;
    private int itemLayoutId;

    public PlistArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.itemLayoutId = textViewResourceId;
    }

    public PlistGML getPlist() {
        return plist;
    }


    /**
     * Count including the special trailing items that getCount leaves out.
     */
    public int getBaseCount() {
        return super.getCount();
    }


    @Override
    public int getCount() {
        // Stops at the first special item, so it and every item after it are never shown. With no
        // special item, all items count.
        for (int i = 0; i < super.getCount(); i++) {
            ValueItem valueItem = (ValueItem) getItem(i);

            if (MultiSelectionHelper.isSpecialItem(valueItem)) {
                return i;
            }
        }

        return super.getCount();
    }


    /**
     * Construct and return the view to use to display data in a dropdown.
     *
     * @param position    The position to fetch the data at for this view.
     * @param convertView A view that may be recycled or null.
     * @param parent      The view that will contain this view.
     * @return The view used to display information in a dropdown.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropDownViewHolder dropDownViewHolder;
        View view;

        // Need to create a new view
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with no parent, so the dropdown row uses the layout's own parameters.
            view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
            dropDownViewHolder = new DropDownViewHolder();
            dropDownViewHolder.checkedText = (CheckedTextView) view.findViewById(android.R.id.text1);
            view.setTag(dropDownViewHolder);
        }
        // We can recycle
        else {
            view = convertView;
            dropDownViewHolder = (DropDownViewHolder) view.getTag();
        }

        // The indicator is set on every call because a recycled view may have been set up under
        // the other mode.
        if (multiple) {
            int[] attrs = new int[]{android.R.attr.listChoiceIndicatorMultiple};
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
            Drawable checkBox = ta.getDrawable(0);
            dropDownViewHolder.checkedText.setCheckMarkDrawable(checkBox);
            // The TypedArray is recycled once the drawable has been read.
            ta.recycle();
        }
        else {
            int[] attrs = new int[]{android.R.attr.listChoiceIndicatorSingle};
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
            Drawable indicator = ta.getDrawable(0);
            dropDownViewHolder.checkedText.setCheckMarkDrawable(indicator);
            ta.recycle();
        }

        ValueItem valueItem = (ValueItem) getItem(position);

        // A null item shows empty text rather than failing.
        if (valueItem != null) {
            dropDownViewHolder.checkedText.setText(valueItem.toString());
        } else {
            dropDownViewHolder.checkedText.setText("");
        }

        styleText(dropDownViewHolder.checkedText);
        return view;
    }


    /**
     * Constructs (or recycles) a View to display the model at the specified position.
     *
     * @param position    The position for the item to retrieve the View for.
     * @param convertView A View that may be recycled or null.
     * @param parent      The View that will contain the View created.
     *
     * @return The View containing the MODEL at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewHolder textViewHolder;
        View view;

        // Unavailable for recycling
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated against the parent without attaching, so layout parameters come from the
            // list.
            view = inflater.inflate(itemLayoutId, parent, false);
            textViewHolder = new TextViewHolder();
            textViewHolder.text = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(textViewHolder);
        } else {
            view = convertView;
            textViewHolder = (TextViewHolder) view.getTag();
        }

        ValueItem item = (ValueItem) getItem(position);
        // Empty text is shown when the item has no text. Otherwise the item's toString is
        // displayed.
        if (item.getText() != null) {
            textViewHolder.text.setText(item.toString() );
        } else {
            textViewHolder.text.setText("");
        }

        styleText(textViewHolder.text);
        return view;
    }


    public void setPlist(PlistGML pListGML) {
        this.plist = pListGML;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }


    private void styleText(TextView textView) {
        CascadingGML gml = getPlist();

        // Styling is applied only after a plist has been set. Until then the layout's own text
        // style stays.
        if (gml != null) {
            GMLViewBuilder.styleTextView(
                    textView,
                    null,
                    gml.dataColor,
                    gml.dataSize,
                    gml.dataStyle,
                    gml,
                    true
            );
        }
    }

    private class TextViewHolder {
        public TextView text;
    }

    private class DropDownViewHolder {
        public CheckedTextView checkedText;
    }
}
