/*
 * Builds Android view trees from a cascading GML layout description and collects bindings that
 * later push record values into those views. newView picks the GML element that best matches the
 * current orientation, form factor and zoom, creates a top GMLLayout, and walks the child elements
 * through addGML, which dispatches to the conditional, div, plist, alist and line builders. Plist
 * entries become label/value pairs, gauges, images or constants, and data-backed values register
 * PropertyBinding or FocusBinding objects, while conditional blocks register a ConditionalBinding
 * that detaches and reattaches their children. The finished bindings array is stored on the
 * ViewContext that setupLayout sets as each layout's tag. Builder state survives across newView
 * calls, including ids by name, label widths by plist id, cached space widths and CommonID
 * generations.
 */
package com.eldato.gml;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ObjectComparator;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordBase;
import app.core.base.data.model.RecordListContext;
import app.core.base.data.model.StyleAttributes;
import app.dialog.client.FieldDef;
import app.dialog.client.BinaryRef;
import app.dialog.client.PropertyDef;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.ComponentFactory;
import com.eldato.android.CrashReporter;
import com.eldato.android.AppPreferences;
import com.eldato.android.DialogHelper;
import com.eldato.android.FieldValueParser;
import com.eldato.android.IdFactory;
import com.eldato.android.ObjectIds;
import com.eldato.android.component.BarGauge;
import com.eldato.android.component.DialGauge;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.PlaceholderImageView;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.ImageFieldController;
import com.eldato.android.field.MultiSelectFieldController;
import com.eldato.android.field.ValueListener;
import com.eldato.android.field.ViewProvider;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.UiUtil;
import com.eldato.android.util.ViewImageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * This class is used to render views from a GML definition
 */
public class GMLViewBuilder {
	
	/**
	 * Pairs a property definition with an optional data binding and the label text shown beside
	 * it; the two-argument constructor leaves dataBinding null. addPlist looks specs up by
	 * property name from the view source, and buildLabelText calls isEmpty on label, so label must
	 * not be null.
	 */
	public static class GMLPropertySpec {
		PropertyDef propertyDef;
		FieldDef dataBinding;
		String label;
		public GMLPropertySpec(PropertyDef propertyDef, FieldDef dataBinding,
				String label) {
			super();
			this.propertyDef = propertyDef;
			this.dataBinding = dataBinding;
			this.label = label;
		}
		public GMLPropertySpec(PropertyDef propertyDef, String label) {
			super();
			this.propertyDef = propertyDef;
			this.label = label;
		}
	}
	
	/**
	 * Contract for anything built by the builder that must react to data: one bind for an editor
	 * context, one for a list row, and viewIdForRelease returning the targeted view id, or null
	 * when the binding owns no single view.
	 */
	public static interface GMLBinding {
		public void bind(ViewGroup parent, EditorContext editorContext);
		public void bind(ViewGroup parent, RecordListContext listContext, ListRow item);
		public Integer viewIdForRelease();
	}
	
	/**
	 * Hands out view ids per key so that the n-th view built for a key gets the same id on every
	 * rebuild. reset only bumps the generation, and each CommonIDList restarts its index when it
	 * sees a new generation. Example: key "total" requested twice in one build gives firstId and
	 * then ids[1]; after reset the next build gets those same two ids in the same order.
	 */
	public static class CommonID {
		/**
		 * Starts at -1, matching each new list's own generation, so a list created before the
		 * first reset needs no index restart; newView resets first, making this 0.
		 */
		private long generation = -1L;
		private HashMap<String, CommonIDList> lists = new HashMap<String, CommonIDList>();
		
		/**
		 * Creates the list for a key lazily on first request, so an unknown key is never an error.
		 */
		public int next(String key) {
			CommonIDList list;
			if (this.lists.containsKey(key)) {
				list = this.lists.get(key);
			} else {
				list = new CommonIDList();
				this.lists.put(key, list);
			}
			return list.value();
		}
		
		public void reset() {
			this.generation++;
		}
		
		public class CommonIDList {
			/**
			 * Holds ids for index 1 and up; index 0 lives in firstId, so views used once per build
			 * never allocate this map.
			 */
			private SparseIntArray ids = null;
			private int firstId = -1;
			private int index = 0;
			private long generation = -1L;
			
			public int value() {
				Integer id = -1;
				//a new generation restarts the index so ids are handed out again in the same order
				if (this.generation != CommonID.this.generation) {
					this.index = 0;
					this.generation = CommonID.this.generation;
				}
				// Index 0 allocates its id once, and that id is reused in every later generation.
				if (this.index == 0) {
					if (this.firstId == -1) {
						this.firstId = ObjectIds.nextId();
					}
					id = this.firstId;
				} else {
					// First request past index 0 creates the map and allocates the id for this
					// slot.
					if (this.ids == null) {
						this.ids = new SparseIntArray();
						id = ObjectIds.nextId();
						this.ids.put(this.index, id);
					} else {
						// id is an Integer so null can mean "not yet allocated"; indexOfKey is
						// checked because SparseIntArray.get would return 0 for a missing key.
						id = (this.ids.indexOfKey(this.index) >= 0) ? this.ids.get(this.index) : null;
						if (id == null) {
							id = ObjectIds.nextId();
							this.ids.put(this.index, id);
						}
					}
				}
				// Advances so the next request for this key in the same generation gets the next
				// slot.
				this.index++;
				return id;
			}
		}
	}
	
	/**
	 * Hands input focus to one field controller when its view is found in the dialog and no
	 * enclosing LinearLayout is hidden. addPlist creates it only for the property named by
	 * focusPropertyName.
	 */
	public static class FocusBinding implements GMLBinding {
		
		private final FieldPresenter controller;
		private final GMLViewSource viewSource;
		private final int viewId;
		public FocusBinding(FieldPresenter controller, GMLViewSource viewSource, int viewId) {
			this.controller = controller;
			this.viewSource = viewSource;
			this.viewId = viewId;
		}
		
		@Override
		public void bind(ViewGroup dialogView, EditorContext editorContext) {
			//This section determines if the view is visible
			View view = dialogView.findViewById(viewId);
			if (view != null) {
				ViewParent parent = view.getParent();
				boolean isVisible = true;
				// Walks up only while the parents are LinearLayouts; the first non-LinearLayout
				// ancestor ends the walk with the view still counted as visible.
				while (parent != null) {
					if (parent instanceof LinearLayout) {
						if (((LinearLayout)parent).getVisibility() != View.VISIBLE) {
							isVisible = false;
							break;
						}
						parent = ((LinearLayout)parent).getParent();
					} else {
						parent = null;
					}						
				}
				if (isVisible) {
					viewSource.setFocusView(this.controller);
				}
			}
		}
		
		@Override
		public void bind(ViewGroup dialogView, RecordListContext listContext, ListRow item) {
			//ignore
		}
		
		@Override
		public Integer viewIdForRelease() {
			return this.viewId;
		}
		
	}

	/**
	 * Rebinds a field presenter to editor or list data, then applies link detection. It acts only
	 * when its view is found under a top GMLLayout, so views detached by a ConditionalBinding are
	 * skipped. A null linkFlags means no linkify at all.
	 */
	public static class PropertyBinding implements GMLBinding {

		private final FieldPresenter controller;
		private final Integer viewId;
		private final Integer linkFlags;
		
		public PropertyBinding(FieldPresenter controller, int viewId, Integer linkFlags) {
			this.controller = controller;
			this.viewId = viewId;
			this.linkFlags = linkFlags;
		}

		/**
		 * Works only when the controller exposes a TextView through ViewProvider. Phone numbers
		 * are handled by a local pattern with the tel: scheme, and the remaining flag bits go to
		 * the standard Linkify call.
		 */
		private void applyLinkify() {
			if (this.linkFlags != null) {
				if (this.controller instanceof ViewProvider) {
					View view = ((ViewProvider)this.controller).getView2();
					if (view instanceof TextView) {
						// XOR clears the bit here because the check above proved it set.
						int flags = this.linkFlags;
						if ((flags & Linkify.PHONE_NUMBERS) != 0) {
							flags = flags ^ Linkify.PHONE_NUMBERS;
							// Matches a number preceded by start of text or whitespace, with an
							// optional 1–2 digit prefix and parentheses around the first group,
							// e.g. "(555) 123-4567" or "555.123.4567".
							Pattern pat = Pattern.compile("(?<=(?:^|\\s))(\\+?\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]\\d{3}[\\s.-]\\d{4}");							
							Linkify.addLinks((TextView)view, pat, "tel:");
						} 
						Linkify.addLinks((TextView)view, flags);
					}
				}
			}
		}
		
		@Override
		public void bind(ViewGroup dialogView, RecordListContext listContext, ListRow item) {
			// The list variant rebinds with the row rather than an editor context; both variants
			// skip rows whose view is not in an active tree.
			if (this.isActiveViewID(dialogView)) {
				this.controller.rebind(listContext, item);
				applyLinkify();
			}
		}
		
		public FieldPresenter getController() {
			return this.controller;
		}
		
		/**
		 * Recurses up the parent chain and answers true at the first GMLLayout whose isTop is set;
		 * non-top GMLLayouts and other parents just continue upward, and reaching null gives
		 * false.
		 */
		public boolean isActiveView(ViewParent view) {
			if (view != null) {
				if (view instanceof GMLLayout) {
					GMLLayout layout = (GMLLayout)view;
					if (layout.isTop()) {
						return true;
					}
				}
				
				if (view != null) {
					return isActiveView(view.getParent());
				}
			}
			return false;
		}
		
		/**
		 * Starts the ancestor check at the found view's parent, so the view itself is never tested
		 * as a GMLLayout.
		 */
		public boolean isActiveViewID(ViewGroup dialogView) {
			View match = dialogView.findViewById(viewId);
			if (match != null) {
				return isActiveView(match.getParent());
			} else {
				return false;
			}
		}
		
		@Override
		public Integer viewIdForRelease() {
			return this.viewId;
		}
		
		@Override
		public void bind(ViewGroup dialogView, EditorContext editorContext) {
			if (this.isActiveViewID(dialogView)) {
				this.controller.bind(editorContext);
				applyLinkify();
			}
		}
		
	}
	
	/**
	 * Shows or hides a conditional block by comparing a property value, or a constant, against
	 * either another property's value or a parsed constant operand. The children built by
	 * addConditional are kept in childViews; a true result re-adds them to the target layout, and
	 * a false result removes every child of the target.
	 */
	public static class ConditionalBinding implements GMLBinding {

		private final int viewId;
		private final ConditionalGML conditional;
		/**
		 * Set once by addConditional through setChildren; showOrHide iterates it, so it must be
		 * set before any bind call.
		 */
		private View[] childViews;

		public ConditionalBinding(int viewId, ConditionalGML conditional, String orientation) {
			this.viewId = viewId;	
			this.conditional = conditional;
		}
		
		/**
		 * Maps the operator string to ObjectComparator calls; the "or equal" forms combine two
		 * checks. Any unrecognized operator yields false, which hides the block.
		 */
		private boolean compareOperands(Object op1, Object op2) {
			if (conditional.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_EQUAL)) {
				return ObjectComparator.areEqual(op1, op2);
			} else if (conditional.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_NOT_EQUAL)) {
				return ObjectComparator.areNotEqual(op1, op2);
			} else if (conditional.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_GREATER_THAN)) {
				return ObjectComparator.isGreater(op1, op2);
			} else if (conditional.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_GREATER_THAN_OR_EQUAL)) {
				return ObjectComparator.isGreater(op1, op2) || ObjectComparator.areEqual(op1, op2);
			} else if (conditional.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_LESS_THAN)) {
				return ObjectComparator.isLess(op1, op2);
			} else if (conditional.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_LESS_THAN_OR_EQUAL)) {
				return ObjectComparator.isLess(op1, op2) || ObjectComparator.areEqual(op1, op2);
			} else {
				return false;
			}
		}
		
		@Override
		public void bind(ViewGroup dialogView, RecordListContext listContext, ListRow item) {
			
			boolean visible = true;
			
			// The target may be missing from this row's tree; the condition is still evaluated,
			// but nothing is shown or hidden.
			ViewGroup target = (ViewGroup)dialogView.findViewById(viewId);
			PropertyDef prop1 = null;
			
			Object val1 = null;
			// A constant conditionalProperty supplies the left operand itself; a null value means
			// its key did not resolve, so the block is hidden after a message.
			if (conditional.conditionalProperty.isConstant()) {
				val1 = conditional.conditionalProperty.getValue();
				if (val1 == null) {
					DialogHelper.showMessage("Property used in conditional not found: "+conditional.conditionalProperty.getConstantKey());
					visible = false;
				}
			} else {
				// Otherwise the property value is a field name that must exist in the list
				// definition. A missing field reports and hides.
				prop1 = listContext.getListDefinition().getField(conditional.conditionalProperty.getValue());
				if (prop1 == null) {
					DialogHelper.showMessage("Property used in conditional not found: "+conditional.conditionalProperty.getValue());
					visible = false;
				}
			}

			if (visible) {
				// Reached only on the field-name path, where val1 is still null, so the row's
				// current value is read.
				if (val1 == null) {
					val1 = item.getValue(conditional.conditionalProperty.getValue());
				}
				Object val2 = null;
				// With an operand property, a missing field leaves val2 null and the comparison
				// still runs; the message appears only in strictMode.
				if (conditional.conditionalOperandProperty != null) {
					String propName = conditional.conditionalOperandProperty.getValue();
					PropertyDef prop = item.getDefinition().getField(propName);
					if (prop == null) {
						if (conditional.strictMode) {
							DialogHelper.showMessage("Conditional operandProperty not found: "+(propName!=null && !propName.isEmpty() ? propName : "\"\"")+"\n Did you mean to use operandConstant?");
						}
					} else {
						val2 = item.getValue(propName);
					}
				} else {
					// Without an operand property, the constant operand is parsed against prop1,
					// which stays null when the left side was itself a constant.
					val2 = resolveOperand(val1, prop1);
				}
				visible = compareOperands(val1, val2);
			}

			if (target != null) {
				showOrHide(dialogView, target, visible);
			}
		}
		
		public ConditionalGML getConditionalGML() {
			return conditional;
		}
		
		public void setChildren(View[] views) {
			this.childViews = views;
		}

		/**
		 * Parses the constant operand using the left property's definition. When the left value is
		 * null and the constant parses to an empty string, both sides become null. Example: an
		 * unset field compared with operand "" under the equal operator compares null with null.
		 */
		private Object resolveOperand(Object val1, PropertyDef prop1) {
			Object val2 = FieldValueParser.parseValue(conditional.conditionalOperandConstant.getValue(), prop1);
			if (val1 == null && val2 instanceof String && ((String)val2).length() == 0) {
				val2 = null;
			}
			return val2;
		}
		
		/**
		 * Re-adds only children that have no parent, so repeated true results never add a view
		 * twice, and the children keep their build order. A false result clears the target
		 * completely.
		 */
		private void showOrHide(ViewGroup dialogView, ViewGroup target, boolean visible) {
			if (visible) {
				for (View v : childViews) {
					if (v.getParent() == null) {
						target.addView(v);
					}
				}
			} else {
				target.removeAllViews();
			}
			
		}

		/**
		 * Prefers a pending edit over the stored record value, so conditions follow unsaved
		 * changes in the editor.
		 */
		private Object resolveValue(EditorContext ctx, String propertyName) {
			return ctx.isEdited(propertyName) ? ctx.getEdits().getValue(propertyName) : ctx.getRecord().getValue(propertyName);
		}
		
		@Override
		public void bind(ViewGroup dialogView, EditorContext editorContext) {			
			boolean visible = true;
			// Unlike the list variant, a missing target skips the whole evaluation, including the
			// error messages.
			ViewGroup target = (ViewGroup)dialogView.findViewById(viewId);
			
			if (target != null) {
				PropertyDef prop1 = null;
				
				Object val1 = null;
				if (conditional.conditionalProperty.isConstant()) {
					val1 = conditional.conditionalProperty.getValue();
					if (val1 == null) {
						DialogHelper.showMessage("Property used in conditional not found: "+conditional.conditionalProperty.getConstantKey());
						visible = false;
					}
				} else {
					// Field lookup uses the record's own definitions rather than a list
					// definition.
					prop1 = editorContext.getRecord().getDefinitions().getField(conditional.conditionalProperty.getValue());
					if (prop1 == null) {
						DialogHelper.showMessage("Property used in conditional not found: "+conditional.conditionalProperty.getValue());
						visible = false;
					}
				}

				if (visible) {
					if (val1 == null) {
						val1 = resolveValue(editorContext, conditional.conditionalProperty.getValue());
					}
					Object val2 = null;
					if (conditional.conditionalOperandProperty != null) {
						// The operand property is read through resolveValue with no definition
						// check, so an unknown name simply gives whatever the record returns for
						// it.
						val2 = resolveValue(editorContext, conditional.conditionalOperandProperty.getValue());
					} else {
						val2 = resolveOperand(val1, prop1);
					}
					visible = compareOperands(val1, val2);
				}

				showOrHide(dialogView, target, visible);
			}
		}
		
		@Override
		public Integer viewIdForRelease() {
			// Returns null because the binding targets a container whose children come and go, not
			// a single value view.
			return null;
		}
		
	}
	
	/**
	 * Per-build state shared by every layout and button through their tags. newView sets
	 * imageLoader at the start and propertyBindings at the end. addPlist passes dialogModel to
	 * renderers and gauges as it stands at build time.
	 */
	public static class ViewContext {
		public GMLBinding[] propertyBindings;
		public RecordBase dialogModel;
		public AsyncImageLoader imageLoader;
		public int position;
	}

	
	private Context context;
	private GMLViewSource viewSource;
	private LinearLayout rootLayout; //sometimes the natural root layout needs to be replaced with our own
	
	/**
	 * Caches ids returned by getIdForName. It is cleared when the qualifier name changes in
	 * newView and when setRootViewWidth is called, so the next lookup allocates fresh ids.
	 */
	private HashMap<String, Integer> idsByName = new HashMap<String, Integer>(); 
	private String formFactor; //e.g. medium, large
	/**
	 * Refreshed from the device by refreshCascade and passed to element filtering and constant
	 * lookup.
	 */
	private String orientation;
	/**
	 * Property whose value view gets a FocusBinding; null disables focus handling.
	 */
	private String focusPropertyName;
	/**
	 * Combined with each property's own maintainable flag; a field is editable only when both are
	 * true.
	 */
	private boolean maintainable;
	private Integer rootViewWidth;
	/**
	 * Position in debugColors; reset to 0 by each newView so a rebuild colors layouts the same
	 * way.
	 */
	private int colorIndex;
	private static Integer[] debugColors = { Color.BLUE, Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW, Color.GRAY, Color.MAGENTA, Color.LTGRAY };; //used for debugging
	private HashMap<Long, Integer> widthsById = new HashMap<Long, Integer>(); //used to map label widths by plist id
	private static int buttonHeight = DisplayUtils.dpToPx(35); //height for added buttons within alists
	/**
	 * Static, so it is loaded once for all builders, by the first constructor call.
	 * chooseBindingWidth hands it to read-only PropertyBindings as their link flags.
	 */
	private static Integer defaultWidth = null;
	private static int defaultTextSize = 18; //dips
	/**
	 * Shared by every PlaceholderImageView this builder creates through a ValueListener
	 * controller.
	 */
	private PlaceholderImageView.PlaceholderCache placeholderCache = new PlaceholderImageView.PlaceholderCache();
	private CommonID commonIds = new CommonID(); //reuses view ids per property name
	/**
	 * Part of the qualifier name and of element filtering, so changing it before newView selects a
	 * different layout variant.
	 */
	private int zoomFactor = 0;
	private Boolean debugOverride = null; //forces debug colors when set
	
	/**
	 * Caches the measured pixel width of two spaces, keyed by text size in dp, with key 0 meaning
	 * the default size. A cached 0 reads as missing and is measured again.
	 */
	private SparseIntArray doubleSpaceWidths = new SparseIntArray();
	private SparseIntArray spaceWidths = new SparseIntArray();

	/**
	 * formFactor stays null on devices that are neither large nor medium, until refreshCascade
	 * overwrites it.
	 */
	public GMLViewBuilder(Context context, GMLViewSource viewSource, String focusPropertyName) {
		this.context = context;
		this.focusPropertyName = focusPropertyName;
		if (AndroidApplicationProvider.getInstance().isLargeFormFactor(context)) {
			this.formFactor = "large";
		} else if (AndroidApplicationProvider.getInstance().isMediumFormFactor(context)){
			this.formFactor = "medium";
		}
		this.viewSource = viewSource;
		
		//get the default linkify flags for read-only values
		if (GMLViewBuilder.defaultWidth == null) {
			// Only the first builder created reads the preference; later instances reuse the
			// static value.
			GMLViewBuilder.defaultWidth = AppPreferences.getInstance(context).getConfigInteger();
		}
	}
	
	
	/**
	 * Re-reads orientation and form factor from the context and pushes the orientation into
	 * GMLProperty's static state. getIdForName, selectEffectiveGML and
	 * buildNameViaQualifiers(true) call it, so these entry points always see the current rotation.
	 */
	private void refreshCascade() {
		this.orientation = CascadingGML.getOrientation(this.context);
		this.formFactor = CascadingGML.getFormFactor(this.context);
		GMLProperty.setOrientation(this.orientation);
	}
	
	/// Static
	
	public static void styleTextView(TextView view, PropertyDef propertyDef, StringProperty textColor, SizeProperty textSize, 
			StringProperty[] textStyle, CascadingGML gml, boolean isEditable) {
		
		//text size
		Integer dpTextSize = null; //intValue is in DPs
		// Applies size, width, background, color and style to a text view. Text size takes the
		// explicit textSize first, then the GML's textSize, then the 18 dp default.
		if (textSize != null) {
			dpTextSize = textSize.asDP();
		} else {
			if (gml.textSize != null) {
				dpTextSize = gml.textSize.asDP();
			} else {
				dpTextSize = GMLViewBuilder.defaultTextSize;
			}
		}
		
		if (dpTextSize != null) {
			// With styling enabled the size is set in sp, so the user's font scale applies;
			// otherwise dp are converted to pixels, which ignores font scale.
			if (GlobalGML.isStyleEnabled()) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, dpTextSize); //convert to sps
			} else {
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(dpTextSize)); //convert to pixels
			}
			
			if (isEditable) {
				// Editable fields get a minimum width of 1.6 times the text size. Example: 18 dp
				// gives ceil(28.8) = 29 dp, then converted to pixels.
				view.setMinWidth(DisplayUtils.dpToPx((int)Math.ceil(dpTextSize * 1.6)));
			}
		}
		
		//field width
		if (isEditable && (propertyDef != null)) {
			// editTextWidth wins over editValueWidth; widths marked as minimum definitions are not
			// applied here.
			if (gml.editTextWidth != null) {
				if (!gml.editTextWidth.isMinDefinition()) {
					view.setMinWidth(gml.editTextWidth.asPixels(propertyDef, view));
				}
			} else if ((gml.editValueWidth != null) && (!gml.editValueWidth.isMinDefinition())) {
				view.setMinWidth(gml.editValueWidth.asPixels(propertyDef, view));
			} 
		}
		
		//background 
		if (isEditable && (gml.editBackgroundColor != null)) {
			// The rounded background applies only to editable views.
			DisplayUtils.applyRoundedBackground(view, StyleAttributes.colorFromHex(gml.editBackgroundColor.getValue()));
		}

		//text color
		String textColorName = valueWithFallback(isEditable ? gml.editTextColor : null, textColor, gml.textColor);
		// For an editable view, editTextColor wins; otherwise the explicit textColor comes before
		// the GML's textColor. A null result leaves the view's existing color.
		if (textColorName != null) {
			view.setTextColor(StyleAttributes.colorFromHex(textColorName));
		}

		//text style
		StringProperty[] textStyleProps = firstNonNullStyles(isEditable ? gml.editStyle : null, textStyle, gml.textStyle);
		
		// Styles use the same precedence as color: edit style when editable, then the explicit
		// style, then the GML default.
		if (textStyleProps != null) {
			boolean bold = false;
			boolean italic = false;
			ArrayList<String> textStyleStrings = new ArrayList<String>();
			for (StringProperty styleProp : textStyleProps) {
				String styleValue = styleProp.getValue();
				// Constant style values may list several styles, so "bold, italic" becomes "bold"
				// and "italic" after trimming; bound values are taken whole.
				if (styleProp.isConstant()) {
					String[] styleElements = styleValue.split(",");
					for (String styleElement : styleElements) {
						textStyleStrings.add(styleElement.trim());
					}
				} else {
					textStyleStrings.add(styleValue);
				}
			}
			
			for (String s : textStyleStrings) {
				if (s.equals("bold")) {
					bold = true;
				} else if (s.equals("underline")) {
					// Underline is added to the existing paint flags at once; bold and italic are
					// collected first because they must be combined into one typeface.
					view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				} else if (s.equals("italic")) {
					italic = true;
				}
			}
			
			// The typeface changes only when bold or italic was requested, so with neither the
			// view keeps its current typeface.
			if (bold && !italic) {
				view.setTypeface(null, Typeface.BOLD);
			} else if(!bold && italic) {
				view.setTypeface(null, Typeface.ITALIC);
			} else if(bold && italic) {
				view.setTypeface(null, Typeface.BOLD_ITALIC);
			}
		}
	}
	
	/// Public
	
	protected Context getContext() {
		return this.context;
	}
	
	protected GMLViewSource getViewSource() {
		return this.viewSource;
	}
	
	/**
	 * Refreshes orientation and form factor before building the name.
	 */
	public String buildNameViaQualifiers() {
		return buildNameViaQualifiers(true);
	}
		
	/**
	 * Both helpers center children vertically, so a label and a taller value line up in a
	 * horizontal pair.
	 */
	protected LinearLayout.LayoutParams createWrapLayoutParams() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		return lp;
	}
	
	protected LinearLayout.LayoutParams createMatchWidthLayoutParams() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		return lp;
	}
	
	/**
	 * Returns the same id for a name until idsByName is cleared. newView calls it with the
	 * qualifier name, so the top layout's id stays stable per form factor, orientation and zoom.
	 */
	public int getIdForName(String name) {
		refreshCascade();
		Integer id = this.idsByName.get(name);
		if (id == null) {
			id = IdFactory.nextId();
			this.idsByName.put(name, id);
		}
		return id;
	}

	public boolean getIsMaintainable() {
		return this.maintainable;
	}
	
	public Integer getRootViewWidth() {
		return this.rootViewWidth;
	}
	
	/**
	 * Looks only at the direct div children of the best-matching GML after filtering and returns
	 * true as soon as one carries the qualifier. selectEffectiveGML runs before the filter
	 * arguments are read, so the filter sees the refreshed orientation.
	 */
	public boolean hasQualifier(String qualifier, TopGML gml) {
		CascadingGML[] elements = selectEffectiveGML(gml.getElements()).getFilteredElements(this.orientation, this.formFactor, this.maintainable, this.zoomFactor);
		boolean retbool = false;
		for (CascadingGML element : elements) {
			if (element.isDiv()) {
				if (element.hasQualifier(qualifier)) {
					retbool = true;
					break;
				}
			}
		}
		return retbool;
	}
	
	public LinearLayout newView(QualifierSet qualifiers, TopGML gml, AsyncImageLoader imageLoader) {
		return newView(qualifiers, gml, imageLoader, null, null);
	}
	
	/**
	 * Refreshes the cascade first, so the choice always follows the current rotation.
	 */
	public CascadingGML selectEffectiveGML(CascadingGML[] elements) {
		refreshCascade();
		return TopGML.getBestForQualifiers(elements, this.orientation, this.formFactor, this.zoomFactor);
	}
	
	/**
	 * Read while plist entries are built, so it must be set before newView for a build to be
	 * editable.
	 */
	public void setIsMaintable(boolean maintainable) {
		this.maintainable = maintainable;
	}
	
	/**
	 * Clearing idsByName makes the next getIdForName allocate new ids for every name.
	 */
	public void setRootViewWidth(Integer width) {
		this.rootViewWidth = width;
		this.idsByName.clear();
	}
	
	public void setZoomFactor(int zoomFactor) {
		this.zoomFactor = zoomFactor;
	}
	
	//// Private
	
	private void addFiller(LinearLayout parent, CascadingGML gml) {
		// A zero-width spacer; it is 5 px tall with a visible blue background only in debug mode,
		// otherwise 0 px tall.
		GMLFiller view = new GMLFiller(this.context);
		int height = (isDebugColored(gml)) ? 5 : 0;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, height);
		view.setBackgroundColor(Color.BLUE);
		parent.addView(view, layoutParams);
	}
	
	/**
	 * Returns 0, which addPlist adds to typeCount. It is protected, so a subclass may override it
	 * to show something and count the entry.
	 */
	protected int reportUnresolvedEntry(LinearLayout parent, CascadingGML gml, String constantKey, boolean addToLayout) {
		if (gml.strictMode) {
			DialogHelper.showMessage("plist entry not resolved: "+constantKey);
		}
		return 0;
	}
	
	/**
	 * The name joins form factor, orientation and zoom with dashes. Example: medium form factor
	 * and zoom 2 give "medium-", the orientation, then "-2"; a null form factor appears as "null".
	 */
	public String buildNameViaQualifiers(boolean refreshOrientation) {
		if (refreshOrientation) {
			refreshCascade();
		}
		return formFactor + "-"+orientation + "-" + this.zoomFactor;
	}

	
	public LinearLayout newView(QualifierSet qualifiers, TopGML top, AsyncImageLoader imageLoader, LinearLayout bindToLayout, View listView) {
		
		// Starts a new CommonID generation, so views get the same ids, in the same order, as in
		// the previous build.
		this.commonIds.reset();
		
		//We sometimes reuse views...if the qualifiers have changed we need to get rid of the old ids
		if (!buildNameViaQualifiers(false).equals(buildNameViaQualifiers(true))) {
			this.idsByName.clear();
		}
		
		LinearLayout retval = null;
		// Restarting the debug color cycle makes repeated builds color their layouts the same way.
		this.colorIndex = 0;
		CascadingGML gml = selectEffectiveGML(top.getElements());
		ArrayList<GMLBinding> bindings = new ArrayList<GMLBinding>();
		ViewContext viewContext = new ViewContext();
		viewContext.imageLoader = imageLoader;
		
		GMLLayout layout = new GMLLayout(this.context, gml, GMLLayout.Type.Top);
		// With no layout supplied, the new top layout becomes the root. setupLayout then gets a
		// null parent, so the top layout is added nowhere.
		if (bindToLayout == null) {
			bindToLayout = null; //root layout
			this.rootLayout = layout;
		} else {
			// A supplied layout is cleared and reused as the root, tagged with this build's
			// context, and the new top layout is added inside it.
			this.rootLayout = bindToLayout;
			this.rootLayout.removeAllViews();
			this.rootLayout.setTag(viewContext);
		}
		// The top layout's id comes from the qualifier name, so it stays stable across rebuilds
		// with the same qualifiers.
		setupLayout(layout, bindToLayout, gml, viewContext, getIdForName(buildNameViaQualifiers()), createMatchWidthLayoutParams());
		// A list row view gets the top GML background, unless the list uses two alternating
		// colors.
		if (listView != null) {
			applyBackgroundUnlessAlternating(listView, gml);
		} 
			
		// An out-of-memory error during building is logged and reported, and the partly built tree
		// is still returned.
		try {
			CascadingGML[] elements = gml.getFilteredElements(this.orientation, this.formFactor, this.maintainable, this.zoomFactor);
			for (CascadingGML inner : elements) {
				// Only top-level elements matching the requested qualifiers are built.
				if (inner.hasQualifier(qualifiers)) {
					addGML(layout, inner, bindings, viewContext);
				}
			}
		} catch (OutOfMemoryError err) {
			err.printStackTrace(System.err);
			CrashReporter.logError(err);
			DialogHelper.showMessage("Out of memory error");
		}
		
		// An empty top layout is dropped from a supplied root. When no root was supplied the root
		// is the layout itself, so this check never matches.
		if (layout.getChildCount() == 0 && layout.getParent() == this.rootLayout) {
			this.rootLayout.removeView(layout);
		}
	
		// Bindings are published only after the whole tree exists, on the context object already
		// set as every layout's tag.
		GMLBinding[] bindArray = new GMLBinding[bindings.size()];
		bindings.toArray(bindArray);
		viewContext.propertyBindings = bindArray;
		retval = rootLayout;
		return retval;
	}
	
	private boolean hasBorderOrRadius(CascadingGML gml) {
		return (gml.borderThickness != null
				|| gml.borderColor != null
				|| gml.cornerRadius != null);
	}
	
	/**
	 * Two alternating colors leave the background untouched, so this builder never applies a color
	 * that the alternation would replace.
	 */
	private void applyBackgroundUnlessAlternating(View view, CascadingGML gml) {
		if (gml.listAlternatingColors != null && gml.listAlternatingColors.length == 2) {
			return;
		} else {
			applyBackground(view, gml);
		}
	}
	
	private void applyBackground (View view, CascadingGML gml) {
		// Debug-colored layouts keep their debug color and skip all background handling.
		if (!isDebugColored(gml)) {
			// Clearing first removes any background left on a reused view; padding is kept because
			// applyPadding sets it separately.
			UiUtil.setBackgroundKeepPadding(view, null); 
			// Only asset-URL images are loaded, asynchronously, with a 200x200 size request and
			// the nine-patch insets. A non-asset image falls through to the border and color
			// cases.
			if (gml.backgroundImage != null && TopGML.isAssetURL(gml.backgroundImage.getValue())) {
				ViewImageCallback cb = new ViewImageCallback(this.context.getResources(), view, gml);
				BinaryRef imagePropDef = new BinaryRef(TopGML.resolveAssetURL(gml.backgroundImage.getValue()));
				Point size = new Point(200, 200);
				cb.setInsets(gml.backgroundNinePatchInsets);
				getViewSource().getImageLoader().loadImage(imagePropDef, null, cb, size);
			} else if (hasBorderOrRadius(gml)) {
				UiUtil.setBackgroundKeepPadding(view, createBorderDrawable(gml));
			} else if (gml.backgroundColor != null) {
				Integer color = parseColor(gml.backgroundColor);
				view.setBackgroundColor(color);
			} else {
				// Transparent is set explicitly so a reused view loses any earlier color.
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * Protected hook for subclasses; by default every container wraps its content.
	 */
	protected LinearLayout.LayoutParams createLayoutParams(CascadingGML gml) {
		return createWrapLayoutParams();
	}
	
	private boolean isDebugColored(CascadingGML gml) {
		// Any non-null debugOverride, true or false, turns debug coloring on, as does either debug
		// flag on the element.
		return (this.debugOverride != null || gml.debugColor || gml.debugColor1);
	}
	
	protected Integer parseColor(StringProperty colorProperty) {
		
		Integer colorInt = null;
		// A null color property means transparent rather than an error.
		if (colorProperty == null) {
			colorInt = Color.TRANSPARENT;
		} else {
			colorInt = StyleAttributes.colorFromHex(colorProperty.getValue());
		}
		return colorInt;
	}
	
	private void applyPadding(View view, CascadingGML gml) {
		int thickness = 0;
		// Only container kinds add the border thickness to each side, so their content is not
		// drawn under the stroke. Example: paddingLeft 4 px with a 2 px border gives 6 px.
		if (gml instanceof DivGML || gml instanceof PlistGML || gml instanceof AlistGML || gml instanceof DetailGML || gml instanceof ListGML) {
			if (gml.borderThickness != null) {
				thickness = gml.borderThickness.asPixels();
			}
		}
		view.setPadding(gml.getPaddingLeft() + thickness, 
				gml.getPaddingTop() + thickness, 
				gml.getPaddingRight() + thickness, 
				gml.getPaddingBottom() + thickness);
	}
	
	protected void applyDebugColor(LinearLayout layout, CascadingGML gml) {
		// Each debug-colored layout takes the next of the eight colors and wraps back to the
		// first.
		if (isDebugColored(gml)) {
			layout.setBackgroundColor(debugColors[colorIndex++]);
			if (colorIndex >= debugColors.length) {
				colorIndex = 0;
			}
		}
	}
	
	/**
	 * Returns the first non-null of a, b and c, or null when all three are null.
	 */
	private static StringProperty[] firstNonNullStyles(StringProperty[] a, StringProperty[] b, StringProperty[] c) {
		if (a != null) {
			return a;
		} else {
			return firstNonNullStyleArray(b, c);
		}
	}
	
	private static StringProperty[] firstNonNullStyleArray(StringProperty[] a, StringProperty[] b) {
		StringProperty[] retval = a;
		if (retval == null) {
			if (b != null) {
				retval = b;
			} else {
				retval = null;
			}
		}
		return retval;
	}
	
	private static String firstNonNullValue(StringProperty a, StringProperty b) {
		if (a != null) {
			return a.getValue();
		} else if (b != null) {
			return b.getValue();
		} else {
			return null;
		}
	}
	
	/**
	 * The result is a's value when a is set, otherwise b's, otherwise c's. b is never consulted
	 * when a is set.
	 */
	private static String valueWithFallback(StringProperty a, StringProperty b, StringProperty c) {
		String retval = null;
		if (a != null) {
			retval = firstNonNullValue(a, b);
		} else {
			retval = firstNonNullValue(b, c);
		}
		return retval;
	}
	
	private void applyMargins(View view, CascadingGML gml) {
		// Needs LinearLayout.LayoutParams already on the view, which exist only after it is added
		// to a LinearLayout; without params nothing happens.
		if (view != null && view.getLayoutParams() != null) {
			((LinearLayout.LayoutParams)view.getLayoutParams()).topMargin = gml.getMarginTop();
			((LinearLayout.LayoutParams)view.getLayoutParams()).rightMargin = gml.getMarginRight();
			((LinearLayout.LayoutParams)view.getLayoutParams()).bottomMargin = gml.getMarginBottom();
			((LinearLayout.LayoutParams)view.getLayoutParams()).leftMargin = gml.getMarginLeft();
		}
	}
	
	/**
	 * Width of two spaces at the given text size, used as the leading gap before the next entry in
	 * a horizontal plist. A null size measures at the default size.
	 */
	private int getSizeWidth(SizeProperty textSize) {
		int textSizeInt = 0;
		if (textSize != null) {
			textSizeInt = textSize.asDP();
		}
		int width = this.doubleSpaceWidths.get(textSizeInt);
		if (width == 0) {
			width = measureTextWidth("  ", textSizeInt);
			this.doubleSpaceWidths.put(textSizeInt, width);
		}
		return width;
	}
	
	/**
	 * Width of one space, used as the gap between a label and its value.
	 */
	private int getSpaceWidth(SizeProperty textSize) {
		int textSizeInt = 0;
		if (textSize != null) {
			textSizeInt = textSize.asDP();
		}
		int width = this.spaceWidths.get(textSizeInt);
		if (width == 0) {
			width = measureTextWidth(" ", textSizeInt);
			this.spaceWidths.put(textSizeInt, width);
		}
		return width;
	}

	private SizeProperty getSizeWidthFirst(SizeProperty first, SizeProperty second) {
		SizeProperty retval = null;
		if (first != null) {
			retval = first;
		} else if (second != null) {
			retval = second;
		}
		return retval;
	}
	
	/**
	 * Measures with a throwaway TextView, using the same unit rule as styleTextView so the gaps
	 * match the rendered text. A 0 measure spec is unspecified, so the width is the text's natural
	 * width.
	 */
	private int measureTextWidth(String text, int textSizeInt) {
		TextView textView = new TextView(getContext());
		if (textSizeInt == 0) {
			textSizeInt = GMLViewBuilder.defaultTextSize;
		}
		if (GlobalGML.isStyleEnabled()) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInt); //convert to sps
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(textSizeInt)); //convert to px
		}
		textView.setText(text);
		textView.measure(0, 0); //calculate the view's dimensions
		return textView.getMeasuredWidth();
	}
	private Drawable createBorderDrawable(CascadingGML gml) {
		// When only one of border color or thickness is set, the other defaults to black or 2 px.
		// Example: a red borderColor alone gives a 2 px red stroke.
		GradientDrawable retval = new GradientDrawable();
		if (gml.backgroundColor  != null) {
			retval.setColor(parseColor(gml.backgroundColor));
		}
		if (gml.borderColor != null || gml.borderThickness != null) {
			int borderColor = (gml.borderColor != null) ? parseColor(gml.borderColor) : Color.BLACK;
			int borderPixels = (gml.borderThickness != null) ? gml.borderThickness.asPixels() : 2;
			retval.setStroke(borderPixels, borderColor);
		}
		if (gml.cornerRadius != null) {
			retval.setCornerRadius(gml.cornerRadius.asPixels());
		}
		return retval;
	}
	
	private String buildLabelText(GMLPropertySpec spec, CascadingGML gml) {
		String labelText = "";
		// An empty label gets no separator at all; otherwise the separator defaults to ":", so
		// "Name" becomes "Name:".
		if (!spec.label.isEmpty()) {
			labelText = gml.labelValueSeparator != null ? spec.label  + gml.labelValueSeparator.getValue() : spec.label  + ":";
		}
		return labelText;
	}
	
	private void addGML(LinearLayout layout, CascadingGML gml, ArrayList<GMLBinding> bindings, ViewContext viewContext) {	
		// Conditionals are tested first; element kinds not listed here are skipped without any
		// view.
		if (gml.isConditional()) {
			addConditional(layout, (ConditionalGML)gml, bindings, viewContext);
		} else if (gml.isDiv()) {
			addDiv(layout, (DivGML)gml, bindings, viewContext);
		} else if (gml.isPlist()) {
			addPlist(layout, (PlistGML)gml, bindings, viewContext);
		} else if (gml.isAlist()) {
			addAlist(layout, (AlistGML)gml, bindings, viewContext);
		} else if (gml.isLine()) {
			addLine(layout, (LineGML)gml, bindings, viewContext);
		}
	}
	
	/**
	 * Builds the children into the conditional's layout as usual, then detaches them and hands
	 * them to the binding. The layout stays empty until a bind finds the condition true. Child
	 * PropertyBindings are still registered, but their views cannot be found while detached, so
	 * they are skipped.
	 */
	private void addConditional(LinearLayout parentLayout, ConditionalGML conditional, ArrayList<GMLBinding> bindings, ViewContext viewContext) {
		GMLLayout layout = new GMLLayout(this.context, conditional);
		setupLayout(layout, parentLayout, conditional, viewContext, IdFactory.nextId(), createLayoutParams(conditional));
		ConditionalBinding binding = new ConditionalBinding(layout.getId(), conditional, this.orientation);
		bindings.add(binding);
		// Children are filtered with the same orientation, form factor, edit mode and zoom as the
		// rest of the build.
		for (CascadingGML gml : conditional.getFilteredElements(this.orientation, this.formFactor, this.maintainable, this.zoomFactor)) {
			addGML(layout, gml, bindings, viewContext);				
		}
		ArrayList<View> children = new ArrayList<View>();
		for (int i=0; i < layout.getChildCount(); i++) {
			children.add(layout.getChildAt(i));
		}
		layout.removeAllViews();
		
		View[] childrenArray = new View[children.size()];
		children.toArray(childrenArray);
		binding.setChildren(childrenArray);
	}
	
	private void addDiv(LinearLayout parentLayout, DivGML gml, ArrayList<GMLBinding> bindings, ViewContext viewContext) {
		GMLLayout layout = new GMLLayout(this.context, gml);
		setupLayout(layout, parentLayout, gml, viewContext, IdFactory.nextId(), createLayoutParams(gml));
		// A div only nests its filtered elements; it adds no views of its own.
		CascadingGML[] elements = gml.getFilteredElements(this.orientation, this.formFactor, this.maintainable, this.zoomFactor);
		for (CascadingGML inner : elements) {
			addGML(layout, inner, bindings, viewContext);
		}
	}
	
	/**
	 * Turns each plist entry into a labeled row or cell. Label widths in a vertical, left-labeled
	 * plist are measured, set to the widest label, and cached by plist id, so later builds reuse
	 * the width without measuring again.
	 */
	private void addPlist(LinearLayout parentLayout, PlistGML gml, ArrayList<GMLBinding> bindings, ViewContext viewContext) {
		int maxWidth = -1;
		GMLLayout layout = new GMLLayout(this.context, gml);
		setupLayout(layout, parentLayout, gml, viewContext, IdFactory.nextId(), createLayoutParams(gml));
		// Width stored by an earlier build of this plist; when present it is applied directly and
		// no measuring happens.
		Integer lastWidth = this.widthsById.get(gml.getID());
		// Labels are collected for alignment only in a vertical plist with left labels and more
		// than one entry, and only when no width is cached yet.
		ArrayList<View> labelViews = (gml.orientation == LinearLayout.VERTICAL && gml.isLabelPlacementLeft() && lastWidth == null && gml.propertyNames.length > 1) ? new ArrayList<View>() : null;
		int typeCount = 0;
		boolean hasLabel = false;
		boolean hasLabelOnLeft = false;
		
		for (String prop : gml.propertyNames) { //whether any resolvable property gets a label on the left
			if (gml.isLabelPlacementLeft()) {
				if (this.viewSource.getPropertySpecs().get(prop) != null) {
					hasLabel = true;
					break;
				}
			}
		}
		
		
		// Entries are checked in order: filler, constant, asset image, bar gauge, dial gauge, then
		// a plain property. Anything unresolved goes to reportUnresolvedEntry.
		for (String prop : gml.propertyNames) {
			if (prop.equals("*filler")) {
				typeCount++;
				addFiller(layout, gml);
				// A filler ends the run of values, so the next entry gets no leading gap.
				hasLabelOnLeft = false;
			} 
			else if (prop.startsWith("@const/")) {
				typeCount++;
				LabelValuePair pair = new LabelValuePair(this.context);
				applyMargins(pair, gml);
				if (layout.getOrientation() == LinearLayout.VERTICAL) {
					layout.addView(pair, createMatchWidthLayoutParams());	
				} else {
					layout.addView(pair, createWrapLayoutParams());
				}
				
				TextView view = new TextView(this.context);
				
				// Constants resolve per orientation; a missing constant shows a message and leaves
				// the text empty.
				String constant = gml.getTopGML().getConstant(this.orientation, prop);
				if (constant == null) {
					DialogHelper.showMessage("Constant not found: "+prop);
				}
				view.setText(constant);
				
				LinearLayout.LayoutParams params = createWrapLayoutParams();
				styleTextView(view, null, gml.dataColor, gml.dataSize, gml.dataStyle, gml, false);
				pair.assignAsConstant(this.context);
				pair.addView(view, params);
				
				// A constant's label view takes part in alignment like any other label, or gets
				// the cached width.
				if (labelViews != null) {
					labelViews.add(pair.getLabelView());
				} else if (lastWidth != null) {
					pair.getLabelView().getLayoutParams().width = lastWidth;
				}		
				if (hasLabel) {
					//this makes sure that if a constant value follows some value (editable or not) that we still apply a margin between the label and value
					((LinearLayout.LayoutParams)pair.getLabelView().getLayoutParams()).rightMargin = getSpaceWidth(getSizeWidthFirst(gml.dataSize, gml.textSize));
				}
				hasLabelOnLeft = false;
			} 
			else if (TopGML.isAssetURL(prop)) {
				typeCount++;
				LabelValuePair pair = new LabelValuePair(this.context);
				applyMargins(pair, gml);
				if (layout.getOrientation() == LinearLayout.VERTICAL) {
					layout.addView(pair, createMatchWidthLayoutParams());	
				} else {
					layout.addView(pair, createWrapLayoutParams());
				}
				
				// A fixed asset image with no binding, so it never changes after the build.
				PlaceholderImageView imageView = new PlaceholderImageView(getContext());
				imageView.setIsMarkedAsRes(true);
				ImageFieldController imageController = new ImageFieldController(viewContext.dialogModel, null, false, null, viewContext.imageLoader, this.viewSource, null, imageView);
				pair.assignPlaceholderLabel(this.context);
				pair.addView(imageView, createWrapLayoutParams());
				
				imageController.setIntegers(gml.getImageSize());
				imageController.setOptional(gml.imagePreviewOnTap);

				if (gml.imageBorderColor != null) {
					Integer borderColor = StyleAttributes.colorFromHex(gml.imageBorderColor.getValue());
					imageController.addInteger(borderColor); 
				}
				if (gml.imageBorderThickness != null) {
					Integer borderThickness = gml.imageBorderThickness.asPixels();
					imageController.setInteger(borderThickness);
				}
				if (gml.imageMask != null) imageController.setString(gml.imageMask.getValue());
				// The image URL is set directly from the entry, so the image shows without any
				// record data.
				imageController.setValue(TopGML.resolveAssetURL(prop));
				hasLabelOnLeft = false;
			}
			else if (gml.barProps.contains(prop)) {
				GMLPropertySpec propSpec = this.viewSource.getPropertySpecs().get(prop);
				if (propSpec != null) {
					typeCount++;
					BarGauge gauge = new BarGauge(getContext());
					gauge.initWith(viewContext.dialogModel, propSpec.propertyDef, viewContext.imageLoader);
					// The gauge asks commonIds for an id again further down; each call advances
					// this key's index, so the gauge ends with the later id, and that id is the
					// one bound.
					gauge.setId(this.commonIds.next(prop));
					
					gauge.setAnimate(gml.barAnimate);
					if (gml.barBackColor != null) gauge.setBackColor(StyleAttributes.colorFromHex(gml.barBackColor.getValue()));
					if (gml.barBorderColor != null) gauge.setBorderColor(StyleAttributes.colorFromHex(gml.barBorderColor.getValue()));
					if (gml.barBorderThickness != null) gauge.setBorderThickness(gml.barBorderThickness.asPixels());
					gauge.setDrawBack(gml.barDrawBack);
					if (gml.barForeColor != null) gauge.setForeColor(StyleAttributes.colorFromHex(gml.barForeColor.getValue()));
					if (gml.barOrientation != null) gauge.setOrientation(gml.barOrientation.getValue());
					if (gml.barMinValue != null) gauge.setMinValue(gml.barMinValue);
					if (gml.barMaxValue != null) gauge.setMaxValue(gml.barMaxValue);
					gauge.setReverse(gml.barReverse);
					if (gml.barValueCenterX != null) gauge.setValueCenterX(gml.barValueCenterX);
					if (gml.barValueCenterY != null) gauge.setValueCenterY(gml.barValueCenterY);
					if (gml.barValueColor != null) gauge.setValueColor(StyleAttributes.colorFromHex(gml.barValueColor.getValue()));
					if (gml.barValueFormat != null) gauge.setValueFormat(gml.barValueFormat.getValue());
					if (gml.barValuePlacement != null) gauge.setValuePlacement(gml.barValuePlacement.getValue());
					if (gml.barValueTextSize != null) gauge.setValueTextSizePxls(gml.barValueTextSize.asPixels());
					if (gml.barValueWidth != null) gauge.setValueWidth(gml.barValueWidth.asPixels());
					
					// Chart pairs are sized by the bar width and height.
					LabelValuePairChart pair = new LabelValuePairChart(this.context, propSpec.propertyDef, gml.barWidth, gml.barHeight);
					applyMargins(pair, gml);
					if (layout.getOrientation() == LinearLayout.VERTICAL) {
						layout.addView(pair, createMatchWidthLayoutParams());	
					} else {
						layout.addView(pair, createWrapLayoutParams());
					}
					
					if (gml.isLabelPlacementLeft()) {
						TextView view = new TextView(this.context);
						styleTextView(view, null, gml.labelColor, gml.labelSize, gml.labelStyle, gml, false);
						String labelText = buildLabelText(propSpec, gml);
						view.setText(labelText);
						
						LinearLayout.LayoutParams params = createWrapLayoutParams();
						// In a horizontal plist, the entry after a value starts with a two-space
						// gap. The flag is consumed here, so only the first view of the entry gets
						// it.
						if (hasLabelOnLeft) {
							hasLabelOnLeft = false;
							params.leftMargin = getSizeWidth(getSizeWidthFirst(gml.labelSize, gml.textSize));
						}
						// One space width separates each label from its value.
						params.rightMargin = getSpaceWidth(getSizeWidthFirst(gml.dataSize, gml.textSize));
		
						// Labels are measured unconstrained, and the widest becomes maxWidth for
						// the alignment pass at the end.
						if (labelViews != null) {
							labelViews.add(view);
							view.measure(0, 0);
							maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
						} else if (lastWidth != null) {
							params.width = lastWidth;
						}
						
						pair.addView(view, params);
					} else {
						pair.assignPlaceholderLabel(this.context);
					}
					
					
					gauge.setId(this.commonIds.next(prop));
					LinearLayout.LayoutParams params = createWrapLayoutParams();
					if (hasLabelOnLeft) {
						hasLabelOnLeft = false;
						params.leftMargin = getSizeWidth(getSizeWidthFirst(gml.dataSize, gml.textSize));
					}
					pair.addView(gauge, params); 					
					
					// Gauge bindings pass null link flags, so no linkify runs for them.
					bindings.add(new PropertyBinding(gauge.getFieldController(), gauge.getId(), null));
				}
			}
			else if (gml.gaugeProps.contains(prop)) {
				GMLPropertySpec propSpec = this.viewSource.getPropertySpecs().get(prop);
				if (propSpec != null) {
					typeCount++;
					DialGauge gauge = new DialGauge(getContext());
					gauge.initWith(viewContext.dialogModel, propSpec.propertyDef, viewContext.imageLoader);
					// As with the bar gauge, this id is replaced by the later commonIds call for
					// the same key.
					gauge.setId(this.commonIds.next(prop));
					
					gauge.setAnimate(gml.gaugeAnimate);
					if (gml.gaugeImageMode != null) gauge.setGaugeImageMode(gml.gaugeImageMode.getValue());
					if (gml.gaugeImageURL != null) gauge.setGaugeImageURL(TopGML.resolveAssetURL(gml.gaugeImageURL.getValue()));
					if (gml.gaugeMinDegrees != null) gauge.setMinDegrees(gml.gaugeMinDegrees);
					if (gml.gaugeMaxDegrees != null) gauge.setMaxDegrees(gml.gaugeMaxDegrees);
					if (gml.gaugeMinValue != null) gauge.setMinValue(gml.gaugeMinValue);
					if (gml.gaugeMaxValue != null) gauge.setMaxValue(gml.gaugeMaxValue);
					if (gml.gaugePointerColor != null) gauge.setPointerColor(StyleAttributes.colorFromHex(gml.gaugePointerColor.getValue()));
					if (gml.gaugePointerHorizontalLength != null) gauge.setPointerHorizontalLength(gml.gaugePointerHorizontalLength.floatValue());
					if (gml.gaugePointerPivotX != null) gauge.setPointerPivotX(gml.gaugePointerPivotX.floatValue());
					if (gml.gaugePointerPivotY != null) gauge.setPointerPivotY(gml.gaugePointerPivotY.floatValue());
					if (gml.gaugePointerStyle != null) gauge.setPointerStyle(gml.gaugePointerStyle.getValue());
					if (gml.gaugePointerThickness != null) gauge.setPointerThickness(gml.gaugePointerThickness.asPixels());
					if (gml.gaugePointerVerticalLength != null) gauge.setPointerVerticalLength(gml.gaugePointerVerticalLength.floatValue());
					gauge.setReverse(gml.gaugeReverse);
					if (gml.gaugeValueCenterX != null) gauge.setValueCenterX(gml.gaugeValueCenterX);
					if (gml.gaugeValueCenterY != null) gauge.setValueCenterY(gml.gaugeValueCenterY);
					if (gml.gaugeValueColor != null) gauge.setValueColor(StyleAttributes.colorFromHex(gml.gaugeValueColor.getValue()));
					if (gml.gaugeValueFormat != null) gauge.setValueFormat(gml.gaugeValueFormat.getValue());
					if (gml.gaugeValuePlacement != null) gauge.setValuePlacement(gml.gaugeValuePlacement.getValue());
					if (gml.gaugeValueTextSize != null) gauge.setValueTextSizePxls(gml.gaugeValueTextSize.asPixels());
					if (gml.gaugeValueWidth != null) gauge.setValueWidth(gml.gaugeValueWidth.asPixels());
					
					LabelValuePairChart pair = new LabelValuePairChart(this.context, propSpec.propertyDef, gml.gaugeWidth, gml.gaugeHeight);
					applyMargins(pair, gml);
					if (layout.getOrientation() == LinearLayout.VERTICAL) {
						layout.addView(pair, createMatchWidthLayoutParams());	
					} else {
						layout.addView(pair, createWrapLayoutParams());
					}
					
					if (gml.isLabelPlacementLeft()) {
						TextView view = new TextView(this.context);
						styleTextView(view, null, gml.labelColor, gml.labelSize, gml.labelStyle, gml, false);
						String labelText = buildLabelText(propSpec, gml);
						view.setText(labelText);
						
						
						LinearLayout.LayoutParams params = createWrapLayoutParams();
						if (hasLabelOnLeft) {
							hasLabelOnLeft = false;
							params.leftMargin = getSizeWidth(getSizeWidthFirst(gml.labelSize, gml.textSize));
						}
						params.rightMargin = getSpaceWidth(getSizeWidthFirst(gml.dataSize, gml.textSize));
		
						if (labelViews != null) {
							labelViews.add(view);
							view.measure(0, 0);
							maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
						} else if (lastWidth != null) {
							params.width = lastWidth;
						}
						
						pair.addView(view, params);
					} else {
						pair.assignPlaceholderLabel(this.context);
					}
					
					
					gauge.setId(this.commonIds.next(prop));
					LinearLayout.LayoutParams params = createWrapLayoutParams();
					if (hasLabelOnLeft) {
						hasLabelOnLeft = false;
						params.leftMargin = getSizeWidth(getSizeWidthFirst(gml.dataSize, gml.textSize));
					}
					pair.addView(gauge, params); 					
					
					bindings.add(new PropertyBinding(gauge.getFieldController(), gauge.getId(), null));
				}
			}
			else {
			
				GMLPropertySpec propSpec = this.viewSource.getPropertySpecs().get(prop);
				if (propSpec != null) {					
					typeCount++;
					
					// The renderer is editable only when the builder and the property are both
					// maintainable.
					FieldPresenter controller = ComponentFactory.createRenderer(this.context, viewContext.dialogModel, propSpec.propertyDef, 
							propSpec.dataBinding, getIsMaintainable() && propSpec.propertyDef.getMaintainable(), viewContext.imageLoader, this.viewSource);
	
					// Protected hook, called before the value view is placed, so a subclass can
					// adjust the new presenter.
					onPresenterCreated(controller);
					LabelValuePair pair = new LabelValuePair(this.context, propSpec.propertyDef, gml.getValueWidth(), gml.editTextWidth, gml.editValueWidth);
					applyMargins(pair, gml);
					if (layout.getOrientation() == LinearLayout.VERTICAL) {
						layout.addView(pair, createMatchWidthLayoutParams());	
					} else {
						layout.addView(pair, createWrapLayoutParams());
					}
					
					if (gml.isLabelPlacementLeft()) {
						TextView view = new TextView(this.context);
						styleTextView(view, null, gml.labelColor, gml.labelSize, gml.labelStyle, gml, false);
						String labelText = buildLabelText(propSpec, gml);
						view.setText(labelText);
						
						
						LinearLayout.LayoutParams params = createWrapLayoutParams();
						if (hasLabelOnLeft) {
							hasLabelOnLeft = false;
							params.leftMargin = getSizeWidth(getSizeWidthFirst(gml.labelSize, gml.textSize));
						}
						params.rightMargin = getSpaceWidth(getSizeWidthFirst(gml.dataSize, gml.textSize));
		
						if (labelViews != null) {
							labelViews.add(view);
							view.measure(0, 0);
							maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
						} else if (lastWidth != null) {
							params.width = lastWidth;
						}
						
						pair.addView(view, params);
					} else {
						pair.assignPlaceholderLabel(this.context);
					}
					
					if (controller instanceof ViewProvider) {
						ViewProvider viewProvider = (ViewProvider)controller;

						View view = viewProvider.getView2();
						// The id comes from commonIds, so the same property keeps the same view id
						// across rebuilds, which is how bindings find their views later.
						view.setId(this.commonIds.next(prop));
						if (view instanceof TextView) {
							styleTextView((TextView)view, propSpec.propertyDef, gml.dataColor, gml.dataSize, gml.dataStyle, gml, getIsMaintainable() && propSpec.propertyDef.getMaintainable());
						} else if (view instanceof MultiSelectionSpinner) {
							if (controller instanceof MultiSelectFieldController) {
								((MultiSelectFieldController)controller).setPlist(gml);
							}
							// Sizing by values is turned off when the governing width is a minimum
							// definition. The edit width governs for editable fields that have
							// one; otherwise the value width does.
							if ((getIsMaintainable() && propSpec.propertyDef.getMaintainable() && gml.editValueWidth != null) ? gml.editValueWidth.isMinDefinition() : gml.getValueWidth().isMinDefinition()) {
								((MultiSelectionSpinner)view).setSizeByValues(false);
							}
						}
						
						// Only the value view of the focus property gets a FocusBinding, keyed by
						// the same stable id.
						if (this.focusPropertyName != null && this.focusPropertyName.equals(prop)) {
							FocusBinding binding = new FocusBinding(controller, getViewSource(), view.getId());
							bindings.add(binding);
						}
						LinearLayout.LayoutParams params = createWrapLayoutParams();
						if (hasLabelOnLeft) {
							hasLabelOnLeft = false;
							params.leftMargin = getSizeWidth(getSizeWidthFirst(gml.dataSize, gml.textSize));
						}
						pair.addView(view, params); 
					
						// Image-capable controllers get size, preview, border and mask settings.
						// Annotation is enabled only when the field is editable.
						if (controller instanceof ValueListener) {
							ValueListener listener = (ValueListener)controller;
							listener.setIntegers(gml.getImageSize());
							listener.setOptional(gml.imagePreviewOnTap);
							if (getIsMaintainable() && propSpec.propertyDef.getMaintainable()) {
								listener.setBoolean(gml.imageAnnotate);
							} 
	
							if (view instanceof PlaceholderImageView) {
								((PlaceholderImageView)view).setPlaceholderCache(this.placeholderCache);
							}
							if (gml.imageBorderColor != null) {
								Integer borderColor = StyleAttributes.colorFromHex(gml.imageBorderColor.getValue());
								listener.addInteger(borderColor); 
							}
							if (gml.imageBorderThickness != null) {
								Integer borderThickness = gml.imageBorderThickness.asPixels();
								listener.setInteger(borderThickness);
							}
							
							if (gml.imageMask != null) listener.setString(gml.imageMask.getValue());
						}

						if (!TopGML.isAssetURL(prop)) {
							
							// Read-only fields pass the default link flags and editable fields
							// pass null, as chosen by chooseBindingWidth.
							bindings.add(new PropertyBinding(controller, view.getId(), chooseBindingWidth(gml, propSpec)));
						}
					} else {
						// Such a controller gets no value view and no binding, but its label has
						// already been added.
						new RuntimeException("Controller from factory not supported: "+controller.getClass().getName()).printStackTrace();
					}
					
					//in a horizontal plist the next label or value gets a leading margin
					if (gml.orientation == LinearLayout.HORIZONTAL) {
						hasLabelOnLeft = true;
					}
				} else {
					// The default report returns 0, so an unresolved entry adds nothing to
					// typeCount and the next entry gets no leading gap.
					typeCount += reportUnresolvedEntry(layout, gml, prop, false);
					hasLabelOnLeft = false;
				}
			}
		}
		
		//cycle through the new labelViews and assign the max so the controllers will line up vertically
		if (typeCount > 0 && labelViews != null) {
			// Example: measured labels of 80 and 120 px all become 120 px, and 120 is cached for
			// this plist id. If nothing was counted, no width is cached.
			for (View label : labelViews) {
				label.getLayoutParams().width = maxWidth;
			}
			this.widthsById.put(gml.getID(), maxWidth);
		}
	}

	/**
	 * Adds one button per action id that resolves against the view source's actions. Buttons share
	 * the width equally in a horizontal alist and fill the width in a vertical one. An alist with
	 * no resolved action is removed again.
	 */
	private void addAlist(LinearLayout parentLayout, AlistGML gml, ArrayList<GMLBinding> bindings, ViewContext viewContext) {
		int weight = 0;
		GMLLayout layout = new GMLLayout(this.context, gml);
		setupLayout(layout, parentLayout, gml, viewContext, IdFactory.nextId(), createLayoutParams(gml));
			
		for (String actionId : gml.actionIDs) {
			MenuItem2 menuItem2 = MenuItem2.MenuItemFinder.find(actionId, this.viewSource.getActions());
			if (menuItem2 != null) {
				weight++;
				Button button = new Button(this.context);
				// The button carries the build's context as its tag, like the layouts do.
				button.setTag(viewContext);
				button.setText(menuItem2.getTitle());
				button.setFocusable(false);
				// Lets a subclass attach behavior for this action id; the base hook does nothing.
				onActionBound(button, actionId, orientation, gml.getTopGML());
				LinearLayout.LayoutParams params;
				if (layout.getOrientation() == LinearLayout.HORIZONTAL) {
					 params = new LinearLayout.LayoutParams(0, GMLViewBuilder.buttonHeight);
					 params.weight = 1.0f;
				} else {
					 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GMLViewBuilder.buttonHeight);
				}
				layout.addView(button, params);
			}
		}
		// weight counts the added buttons, so zero means the layout would stay empty.
		if (weight == 0) {
			parentLayout.removeView(layout);
		}
	}
	
	private void addLine(LinearLayout parentLayout, LineGML gml, ArrayList<GMLBinding> bindings, ViewContext viewContext) {
		GMLLine line = new GMLLine(this.context);
		line.setId(IdFactory.nextId());
		line.setThickness(gml.lineThickness);
		// A vertical parent gets a line with a height equal to the thickness in pixels and a width
		// of 0; a horizontal parent swaps the two.
		LinearLayout.LayoutParams params = (parentLayout.getOrientation() == LinearLayout.VERTICAL) 
			? new LinearLayout.LayoutParams(0, gml.lineThickness.asPixels()) 
			: new LinearLayout.LayoutParams(gml.lineThickness.asPixels(), 0) ;
		line.setBackgroundColor(this.parseColor(gml.lineColor));
		parentLayout.addView(line, params);
		// Margins are applied after addView because applyMargins needs the layout params that
		// adding creates.
		applyMargins(line, gml);
		applyPadding(line, gml);
	}

	
	private Integer chooseBindingWidth(CascadingGML gml, GMLPropertySpec propSpec) {
		// Returns null for editable fields and the shared default for read-only ones; callers pass
		// the result as PropertyBinding link flags.
		return (getIsMaintainable() && propSpec.propertyDef.getMaintainable()) ? null : GMLViewBuilder.defaultWidth;
	}

	/**
	 * Protected no-op hook, called once per renderer created in addPlist.
	 */
	protected void onPresenterCreated(FieldPresenter presenter) {
		//override
	}
	
	/**
	 * Protected no-op hook, called for each alist button and for each layout whose GML has an
	 * actionID.
	 */
	protected void onActionBound(View view, String GMLActionID, String orientation, TopGML gml) {
		//override
	}
	
	/**
	 * Order matters here. The tag and background are set before the layout is added to its parent;
	 * margins come after adding, because they need the params that addView attaches; the action
	 * hook runs last on the fully configured layout.
	 */
	private void setupLayout(GMLLayout layout, LinearLayout parentLayout, CascadingGML gml, ViewContext viewContext, int id, LinearLayout.LayoutParams params) {
		layout.setId(id);
		applyDebugColor(layout, gml);
		layout.setOrientation(gml.orientation);
		layout.setTag(viewContext);
		boolean isFullscreenComponent = gml instanceof DetailGML || gml instanceof ListGML;
		
		// Detail and list components skip the background here. newView applies the top GML
		// background to the list row view instead.
		if (!isFullscreenComponent) {
			applyBackground(layout, gml);
		}
		if (parentLayout != null) {
			parentLayout.addView(layout, params);
		}
		applyMargins(layout, gml);
		applyPadding(layout, gml);
		if (gml.actionID != null) {
			onActionBound(layout, gml.actionID.getValue(), this.orientation, gml.getTopGML());
		}
	}
}
