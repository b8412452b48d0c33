/*
 * Builds and binds GML list rows, headers and footers. Headers and footers can be staged with
 * stageBind and are bound again when row 0 binds with a real row. Each bind pass applies
 * alternating or list background colors, then conditional bindings, a GMLLayout reset, the
 * remaining bindings and row colors, and finally a layout pre-measure. Under strict list binding,
 * a null row skips the bindings. Clicks resolve actions against the row position held in the
 * view's tag.
 */
package com.eldato.gml;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.core.Application2;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordListContext;
import app.core.base.data.model.StyleAttributes;

import com.eldato.android.DialogHelper;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.LinkifyTextController;
import com.eldato.android.util.AsyncImageLoader;

import java.util.ArrayList;

public class GMLListViewBuilder extends GMLViewBuilder {
	private StagedBindings stagedBindings = new StagedBindings(this);
	
	public GMLListViewBuilder(Context context, GMLViewSource viewSource){
		super(context, viewSource, null); //lists have no focus property
	}
	
	@Override
	protected void onActionBound(View v, String actionId, String xmlName, TopGML topGml) {
		v.setOnClickListener(new OnViewClickListener(actionId, xmlName, topGml));
	}

	/**
	 * With strict list binding on, a null row skips all bindings and row colors but still styles
	 * the view and resets its layouts.
	 */
	public void bindView(TopGML gml, ViewGroup groupView, RecordListContext context, ListRow row, int position, String headerBindingName){
		boolean strictListBinding = Application2.getInstance().isStrictListBinding();
		
		stagedBindings.perform(context, row, position);
		// Alternating colors are applied before the bindings, so a row background taken from
		// record styles later overrides them.
		styleListViewAtBind((ListGML)selectEffectiveGML(gml.getElements()), groupView, position);
		ViewContext vc = (ViewContext) groupView.getTag();
		if (vc != null){
			// Stores the position on the ViewContext, where OnViewClickListener reads it at click
			// time.
			vc.position = position;
			if(row != null || strictListBinding == false){
				for(GMLBinding binding : vc.propertyBindings){
					if (binding instanceof ConditionalBinding){
						checkHeaderBinding(binding, position, headerBindingName);
						binding.bind(groupView, context, row);
					}
				}
			}
			if (getRootViewWidth() != null){
				if (groupView instanceof GMLLayout){
					((GMLLayout)groupView).resetViews();
				}else{
					for(int i = 0; i < groupView.getChildCount(); i++){
						View child = groupView.getChildAt(i);
						if (child instanceof GMLLayout){
							((GMLLayout)child).resetViews();
						}
					}			
				}
			}
			if(row != null || strictListBinding == false){
				for(GMLBinding binding : vc.propertyBindings){
					if (!(binding instanceof ConditionalBinding)){
						checkHeaderBinding(binding, position, headerBindingName);
						binding.bind(groupView, context, row);
					}
				}
				Integer bgColor = null;
				StyleAttributes styles = row != null ? row.getRecordAttributes() : null;
				if (styles != null){
					bgColor = StyleAttributes.mergeBackgroundColor(styles, null);
				}
				if (bgColor != null){
					groupView.setBackgroundColor(bgColor.intValue());
				}
			}
			if (getRootViewWidth() != null){
				if (groupView instanceof GMLLayout){
					((GMLLayout)groupView).preMeasure();
				}else{
					for(int i = 0; i < groupView.getChildCount(); i++){
						View child = groupView.getChildAt(i);
						if (child instanceof GMLLayout){
							((GMLLayout)child).preMeasure();
						}
					}			
				}
			}
		}
	}
	/**
	 * Queues a header or footer group to be bound again at the next bind of position 0 with a
	 * non-null row. A group that is already queued is ignored.
	 */
	public void stageBind(TopGML gml, ViewGroup groupView, String headerBindingName){
		stagedBindings.add(gml, groupView, headerBindingName);
	}
	@Override
	public LinearLayout newView(QualifierSet parent, TopGML grandParent, AsyncImageLoader imageLoader, LinearLayout view, View viewToBeProcessed) {
		LinearLayout result = super.newView(parent, grandParent, imageLoader, view, viewToBeProcessed);
		// Descendants of each new row are blocked from taking focus, which leaves focus to the row
		// itself.
		result.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return result;
	}

	public void styleListViewAtBind(CascadingGML[] groups, View groupView, int position){
		CascadingGML list = selectEffectiveGML(groups);
		styleListViewAtBind(list, groupView, position);
	}
	/**
	 * Call with final content ready and controls bound to values
	 * @param listElement - the top element whose effective list is styled
	 * @param groupView - the root view
	 * @param position - use -1 to skip alternating colors
	 */
	public void styleListViewAtBind(TopGML listElement, View groupView, int position){
		ListGML list = (ListGML)selectEffectiveGML(listElement.getElements());
		styleListViewAtBind(list, groupView, position);
	}
	/**
	 * Position -1 marks a header, footer or detail use and skips alternating colors. With exactly
	 * two alternating colors, even positions take the first and odd ones the second, e.g. position
	 * 3 gets altColors[1]. Otherwise the list background color is used when set, and with neither
	 * the background is left as is.
	 */
	public void styleListViewAtBind(CascadingGML list, View groupView, int position){
		boolean formOfDetail = position == -1;
		StringProperty[] altColors = list.listAlternatingColors;
		boolean alreadySet = false;
		if (!formOfDetail && altColors != null && altColors.length == 2){
			alreadySet = true;
			if (position % 2 == 0){
				groupView.setBackgroundColor(parseColor(altColors[0]));
			}else{
				groupView.setBackgroundColor(parseColor(altColors[1]));
			}
		}
		if (!alreadySet && list.backgroundColor != null){
			groupView.setBackgroundColor(parseColor(list.backgroundColor));
		}			
	}

	public void setHostingAdapter(BaseAdapter hostingAdapter) {
		this.hostingAdapter = hostingAdapter;
	}
	private BaseAdapter hostingAdapter;
	
	/**
	 * Link-handling controllers receive the hosting adapter as it stands when the presenter is
	 * created, so setHostingAdapter must come before building views for it to be non-null.
	 */
	@Override
	protected void onPresenterCreated(FieldPresenter presenter){
		if (presenter instanceof LinkifyTextController){
			((LinkifyTextController)presenter).setAdapter(hostingAdapter);
		}
	}

	/**
	 * Three parallel lists kept at the same length, one entry per staged group; add and clear keep
	 * them in step.
	 */
	public class StagedBindings{

		GMLListViewBuilder owner;

		ArrayList<TopGML> gmls = new ArrayList<TopGML>();
		ArrayList<ViewGroup> groups = new ArrayList<ViewGroup>();
		ArrayList<String> bindingNames = new ArrayList<String>();
		
		StagedBindings(GMLListViewBuilder owner){
			this.owner = owner; 
		}
		
		public void add(TopGML gml, ViewGroup groupView, String headerBindingName) {
			if (this.groups.contains(groupView) == false){
				this.gmls.add(gml);
				this.groups.add(groupView);
				this.bindingNames.add(headerBindingName);
			}
		}

		public void clear() {
			this.gmls.clear();
			this.groups.clear();
			this.bindingNames.clear();
		}

		public void perform(RecordListContext context, ListRow row, int position){
			// The lists are copied and cleared before rebinding because bindView calls perform
			// again with position 0 and the same row. The nested call then finds nothing staged
			// and does not recurse.
			if (position == 0 && row != null){
				ArrayList<TopGML> gmlsCopy = new ArrayList<TopGML>(gmls);
				ArrayList<ViewGroup> groupsCopy = new ArrayList<ViewGroup>(groups);
				ArrayList<String> bindingNamesCopy = new ArrayList<String>(bindingNames);
				clear();
				for(int i = 0; i < gmlsCopy.size(); i++){
					owner.bindView(gmlsCopy.get(i), groupsCopy.get(i), context, row, position, bindingNamesCopy.get(i));
				}
			}
		}
	}
	
	// headers and footers (position -1) must not bind to list properties
	private void checkHeaderBinding(GMLBinding binding, int position, String headerBindingName){
		// Throws only when position is -1, the binding is not a conditional on a constant
		// property, and strict list binding is off.
		boolean res = position == -1;
		if (res){
			res = binding instanceof ConditionalBinding ? !((ConditionalBinding)binding).getConditionalGML().conditionalProperty.isConstant() : true;
		}
		if (res){
			res = !Application2.getInstance().isStrictListBinding();
		}
		if (res){
			String propertyName = null;
			if (binding instanceof PropertyBinding){
				propertyName = ((PropertyBinding)binding).getController().getPropertyName();
			}
			if (propertyName != null){
				throw new RuntimeException("GML headers and footers may not reference list properties: " + headerBindingName + " property: " + propertyName);
			}else{
				//indeterminate
				throw new RuntimeException("GML headers and footers may not reference list properties: " + headerBindingName);				
			}
		}
	}
	public class OnViewClickListener implements View.OnClickListener {
		String actionId;
		
		public OnViewClickListener(String actionId, String xmlName, TopGML topGml) {
			this.actionId = actionId;
		}
		@Override
		public void onClick(View v) {
			// The clicked view's tag must be a ViewContext, whose position selects the row for the
			// action.
			ViewContext vc = (ViewContext)v.getTag();
			int position = vc.position;
			
			ActionRequest action = new ActionRequest(actionId, getViewSource());
			if (action.hasError()){
				DialogHelper.showMessage(action.getErrorText());
			}else if (action.isAppend() || action.isUpdate()){
				DialogHelper.showMessage("Lists do not support the append or update action IDs: " + actionId);
			}else{
				action.resolve(getViewSource(), position);
			}
		}
		
	}
}
