/*
 * Builds and binds GML detail views, running each bind pass in a fixed order against the
 * ViewContext kept in the view's tag. Conditional bindings run first. GMLLayouts are then reset
 * when a root width is set, the other bindings run, and the record's background is applied. Last,
 * the GMLLayouts are pre-measured. It also renders *const[n] entries from an array of definition
 * constants and wires action views to ActionRequest clicks.
 */
package com.eldato.gml;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.base.data.model.EditorContext;
import app.core.base.data.model.StyleAttributes;
import app.dialog.client.TableEditor;

import com.eldato.android.DialogHelper;

public class GMLDetailViewBuilder extends GMLViewBuilder {

	private String[] defConstants;
	
	/**
	 * The detail view's tag must be a ViewContext, or the cast fails.
	 */
	public void bindView(TopGML gml, ViewGroup detailView, EditorContext context){
		ViewContext vc = (ViewContext) detailView.getTag();
		for(GMLBinding binding : vc.propertyBindings){
			if (binding instanceof ConditionalBinding){
				binding.bind(detailView, context);
			}
		}
		// Layouts are reset only when a root width is known, checking the view itself first and
		// otherwise only its direct children.
		if (getRootViewWidth() != null){
			if (detailView instanceof GMLLayout){
				((GMLLayout)detailView).resetViews();
			}else{
				for(int i = 0; i < detailView.getChildCount(); i++){
					View child = detailView.getChildAt(i);
					if (child instanceof GMLLayout){
						((GMLLayout)child).resetViews();
					}
				}			
			}
		}
		for(GMLBinding binding : vc.propertyBindings){
			if (!(binding instanceof ConditionalBinding)){
				binding.bind(detailView, context);
			}
		}
		// Record styles set a merged background color when one exists, and a record without styles
		// resets to transparent. A null context or record leaves the background unchanged.
		if (context != null && context.getRecord() != null){
			StyleAttributes styles = context.getRecord().getRecordAttributes();
			if (styles != null){
				Integer bgColor = StyleAttributes.mergeBackgroundColor(styles, null);
				if (bgColor != null){
					detailView.setBackgroundColor(bgColor.intValue());
				}
			}else{
				detailView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		if (getRootViewWidth() != null){
			if (detailView instanceof GMLLayout){
				((GMLLayout)detailView).preMeasure();
			}else{
				for(int i = 0; i < detailView.getChildCount(); i++){
					View child = detailView.getChildAt(i);
					if (child instanceof GMLLayout){
						((GMLLayout)child).preMeasure();
					}
				}			
			}
		}
	}
	public GMLDetailViewBuilder(Context context, GMLViewSource viewSource, TableEditor editor){
		this(context, viewSource, editor.getFocusPropertyName());
	}
	public GMLDetailViewBuilder(Context context, GMLViewSource viewSource, String focusPropertyName){
		super(context, viewSource, focusPropertyName);
	}

	/**
	 * Returns the number of views added: 1 for a resolved *const[n] label, 0 otherwise.
	 */
	@Override
	protected int reportUnresolvedEntry(LinearLayout parent, CascadingGML cascadingGml, String value, boolean editable) {
		if (value.startsWith("*const")){
			{
				//value has the form *const[n], n being a 1 based index
				int index = Integer.valueOf(value.substring(7, value.length()-1)).intValue() - 1;
				// Example: "*const[2]" yields the text between the 7-character prefix and the
				// closing bracket, "2", so index 1. An index outside defConstants shows a message
				// and adds nothing.
				if (index < 0 || index >= getDefConstants().length){
					DialogHelper.showMessage("Constant index not valid: const[" + (index+1) + "].  Should be 1 based index.");
					return 0;
				}
				String resolvedProperty = getDefConstants()[index];
				TextView label  = new TextView(getContext());
				label.setText(resolvedProperty);
				styleTextView(label, null, cascadingGml.dataColor, cascadingGml.dataSize, cascadingGml.dataStyle, cascadingGml, editable);
				LinearLayout.LayoutParams labelParams = createLayoutParams(cascadingGml);
				parent.addView(label, labelParams);
			}
			return 1; 
		}else{
			super.reportUnresolvedEntry(parent, cascadingGml, value, editable);
			return 0;
		}
	}
	@Override
	protected void onActionBound(View valueView, String actionId, String xmlName, TopGML topGml) {
		valueView.setOnClickListener(new OnViewClickListener(actionId, xmlName, topGml));
	}
	public String[] getDefConstants() {
		return defConstants;
	}
	public void setDefConstants(String[] defConstants) {
		this.defConstants = defConstants;
	}
	/**
	 * Each click rebuilds the ActionRequest from actionId and shows its error text instead of
	 * resolving when it reports an error.
	 */
	public class OnViewClickListener implements View.OnClickListener {
		String xmlName;
		TopGML topGml;
		String actionId;
		
		public OnViewClickListener(String actionId, String xmlName, TopGML topGml) {
			this.actionId = actionId;
			this.xmlName = xmlName;
			this.topGml = topGml;
		}
		@Override
		public void onClick(View v) {
			ActionRequest action = new ActionRequest(actionId, getViewSource());
			if (action.hasError()){
				DialogHelper.showMessage(action.getErrorText());
			}else{
				action.resolve(getViewSource(), xmlName, topGml);
			}
		}
		
	}
}
