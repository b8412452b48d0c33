/*
 * Provides an abstract base for form screens laid out from a GML raw resource; subclasses supply
 * the resource, the property specs and the Cancel and Continue handlers. onCreate inflates header,
 * body and footer containers and calls buildView, which reads and parses the GML, finalizes it
 * against the property names, builds each section into its container and then calls onViewBuilt.
 * The activity acts as its own GMLViewSource for the builder. Property bindings are read back from
 * the ViewContext stored as each container's tag. Once lockInput runs, touches and Back are
 * blocked for the rest of the activity's life.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.dialog.client.FieldDef;
import app.dialog.client.MenuAction;
import app.dialog.client.PropertyDef;

import com.eldato.android.ComponentFactory;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.TextEditControl;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.GMLDetailViewBuilder;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.gml.GMLViewBuilder.GMLBinding;
import com.eldato.gml.GMLViewBuilder.GMLPropertySpec;
import com.eldato.gml.GMLViewBuilder.PropertyBinding;
import com.eldato.gml.GMLViewBuilder.ViewContext;
import com.eldato.gml.GMLViewSource;
import com.eldato.gml.GmlXmlHandler;
import com.eldato.gml.GmlXmlHandler.ParseType;
import com.eldato.gml.QualifierSet;
import com.eldato.gml.TopGML;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class GmlViewActivity extends BaseActivity implements GMLViewSource { 
	
	protected LinearLayout headerLayout, bodyLayout, footerLayout;
	
	private TopGML gmlRoot;	
	/**
	 * Set only by lockInput and never reset, since the field is private and no method clears it.
	 */
	private boolean inputLocked = false;
	/**
	 * Filled lazily by getPropertySpecs from createPropertySpecs.
	 */
	private HashMap<String, GMLPropertySpec> propertySpecs;
	
	protected abstract int getGmlResourceId();
	protected abstract HashMap<String, GMLPropertySpec> createPropertySpecs();
	protected abstract void onCancel();
	protected abstract void onContinue();
	protected boolean hasActionBar() {
	    return true;
	}
	
	@Override
	public void setFocusView(FieldPresenter view) {
	}
	
	/**
	 * Menu action with id "#cancel"; execute ignores its arguments and calls the subclass's
	 * onCancel.
	 */
	public class CancelAction implements MenuItem2 {
		@Override
		public String getId() {
			return "#cancel";
		}
		@Override
		public String getTitle() {
			return "Cancel";
		}
		@Override
		public void execute(List<String> targetIds, Runnable fireAction) {
			onCancel();			
		}
	}
	
	/**
	 * Menu action with id "#cont"; execute ignores its arguments and calls the subclass's
	 * onContinue.
	 */
	public class ContinueAction implements MenuItem2 {
		@Override
		public String getId() {
			return "#cont";
		}

		@Override
		public String getTitle() {
			return "Continue";
		}

		@Override
		public void execute(List<String> targetIds, Runnable fireAction) {
			onContinue();			
		}

	}
	
	/**
	 * Closes the current view controller before finishing the activity. Both the GML error dialog
	 * and a missing session end here.
	 */
	protected void closeView() {
		getUtil().getViewController().close();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// While input is locked, Back is swallowed.
		if (!inputLocked) {			
			super.onBackPressed();
		}
	}
	
	@Override
	public void performAction(MenuItem2 action) {
		// Both overloads ignore the row index and run the action with null targets and a null fire
		// callback. CancelAction and ContinueAction accept this because they ignore both
		// arguments.
		action.execute(null, null);
	}
	
	@Override
	public void performAction(MenuItem2 action, int rowIndex) {
		action.execute(null, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getSupportActionBar() is used without a null check, so a subclass whose theme has no
		// support action bar must override hasActionBar to return false.
		if (hasActionBar()) {
		    getSupportActionBar().hide();
		}
        setContentView(LayoutResources.gml_view);

		headerLayout = (LinearLayout)findViewById(ResourceIds.cHeader);
        bodyLayout = (LinearLayout)findViewById(ResourceIds.cBody);
        footerLayout = (LinearLayout)findViewById(ResourceIds.cFooter);
        // The containers must be assigned before buildView, which fills them and then reads their
        // bindings.
        buildView();
	}

	protected void lockInput() {
		inputLocked = true;
		// setEnabled on a layout does not disable its child views; touches are stopped in
		// dispatchTouchEvent instead.
		headerLayout.setEnabled(false);
		bodyLayout.setEnabled(false);
		footerLayout.setEnabled(false);	
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (inputLocked) {
			// Returning true consumes every touch before any view sees it.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void buildView() {
		parseGml();
		// gmlRoot is null when the source is empty, carries the "ignore" qualifier or failed to
		// parse; then no view is built and onViewBuilt is not called.
		if (gmlRoot != null) {
	        GMLViewBuilder viewBuilder = new GMLDetailViewBuilder(this, this, (String) null);
	        viewBuilder.setIsMaintable(true);

	        // The same root is built three times, once per container, each with a qualifier set
	        // naming that section.
	        viewBuilder.newView(new QualifierSet("body", "maintenance"), gmlRoot, null, bodyLayout, null);        
	        viewBuilder.newView(new QualifierSet("header", "maintenance"), gmlRoot, null, headerLayout, null);        
	        viewBuilder.newView(new QualifierSet("footer", "maintenance"), gmlRoot, null, footerLayout, null);    
	        
	        // Runs after all three sections exist, so bindings from every container are seen. Only
	        // text edit controls get input configuration, from their property and actions.
	        for (PropertyBinding binding : getAllPropertyBindings()) {
	        	if (binding.getController() instanceof TextEditControl) {
	        		ComponentFactory.configureInput(((TextEditControl) binding.getController()).getEditText(), binding.getController().getProperty(), binding.getController().getActions());
	        	}
	        }	        	        
	        onViewBuilt();
		}
	}
	
	/**
	 * Hook for subclasses, called only after a successful build.
	 */
	protected void onViewBuilt() {}
	
	@Override
    public String[] getConstants() {
        // Returns a new empty array on each call.
        return new String[0];
    }

	private void parseGml() {
		String gml = "";
		gmlRoot = null;
		try {
			gml = readGmlSource();
			if (gml != null && !gml.isEmpty()) {	
				gmlRoot = GmlXmlHandler.parseGML(gml, CascadingGML.getFormFactor(this), ParseType.DETAILS);
				// A root carrying the "ignore" qualifier is dropped, leaving the screen without
				// GML content.
				if (gmlRoot.hasQualifier("ignore")) {
				    gmlRoot = null;
				} else {				    
				    // Finalizing needs the property names, which triggers getPropertySpecs and so
				    // the subclass's createPropertySpecs during onCreate.
				    gmlRoot.finalizeGML(getPropertyNames(), CascadingGML.getOrientation(this), CascadingGML.getFormFactor(this), true, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or finalize exception is shown with its stack trace text in a
			// non-cancelable dialog whose Continue button closes the view.
			showGmlError(Arrays.toString(e.getStackTrace()));
			gmlRoot = null;
		}
	}

    private void showGmlError(String detail) {
        new AlertDialog.Builder(this).setTitle("Internal GML Error")
            .setCancelable(false)
            .setMessage("The GML associated with this view produced an error.  Contact Example Corp to correct this unexpected problem.  " + detail)
            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeView();                    
                }
            })
            .create().show();
    }


	private String readGmlSource() {
		String gml = "";
        try (InputStream inputStream = getResources().openRawResource(getGmlResourceId())) {
            // available() is taken as the whole resource length and one read fills the buffer; any
            // failure is printed and yields an empty string.
            byte[] byteBuffer = new byte[inputStream.available()];
            inputStream.read(byteBuffer);
                
            // Decoded with the platform default charset.
            gml = new String(byteBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gml;
	}

    private ArrayList<String> getPropertyNames() {
        ArrayList<String> propertyNames = new ArrayList<String>();
        // Order follows the HashMap's iteration order, which is unspecified.
        for (String propertyName : getPropertySpecs().keySet()) {
            propertyNames.add(propertyName);
        }
        return propertyNames;
    }

	
	protected List<GMLViewBuilder.PropertyBinding> getPropertyBindings(View parentView) {
	    List<PropertyBinding> result;
        result = new ArrayList<GMLViewBuilder.PropertyBinding>();
	    // The ViewContext is read from the container's tag. An untagged container yields an empty
	    // list, and only PropertyBinding entries are kept.
	    ViewContext tagContext = (ViewContext)parentView.getTag();
	    if (tagContext != null) {
	        for (GMLBinding propertyBinding : tagContext.propertyBindings) {
	            if (propertyBinding instanceof PropertyBinding) {
	                result.add((PropertyBinding)propertyBinding);
	            }
	        }
	    }
	    return result;
	}
	
	protected List<GMLViewBuilder.PropertyBinding> getAllPropertyBindings() {
	    // getPropertyBindings returns a fresh list, so appending to it is safe; results run
	    // header, then body, then footer.
	    List<GMLViewBuilder.PropertyBinding> bindings = getPropertyBindings(headerLayout);
	    bindings.addAll(getPropertyBindings(bodyLayout));
	    bindings.addAll(getPropertyBindings(footerLayout));
	    return bindings;
	}
	
	protected List<GMLViewBuilder.PropertyBinding> getBindingsByName(String name) {
        List<GMLViewBuilder.PropertyBinding> bindings = getViewBindingsByName(headerLayout, name);
        bindings.addAll(getViewBindingsByName(bodyLayout, name));
        bindings.addAll(getViewBindingsByName(footerLayout, name));
        return bindings;
	}
	
	protected GMLViewBuilder.PropertyBinding getFirstBindingByName(String name) {
	    List<GMLViewBuilder.PropertyBinding> bindings = getBindingsByName(name);
	    // Header bindings win over body and footer ones; returns null when no container has the
	    // name.
	    return bindings.size() > 0 ? bindings.get(0) : null;
	}
	
	protected List<GMLViewBuilder.PropertyBinding> getViewBindingsByName(View parentView, String propertyName) {
	    List<GMLViewBuilder.PropertyBinding> result;
        result = new ArrayList<GMLViewBuilder.PropertyBinding>();
	    ViewContext tagContext = (ViewContext)parentView.getTag();
	    if (tagContext != null) {
	        for (GMLBinding propertyBinding : tagContext.propertyBindings) {
	            if (propertyBinding instanceof PropertyBinding) {
	                PropertyBinding pb = (PropertyBinding)propertyBinding;
	                // The break keeps at most one binding per container, so getBindingsByName
	                // returns up to three.
	                if (pb.getController().getPropertyName().equals(propertyName)) {
	                    result.add(pb);
	                    break;
	                }
	            }
	        }
	    }
	    return result;
	}
	
	protected void addStringProperty(HashMap<String, GMLPropertySpec> propSpecs, String propertyName, String promptText, int propertyLength, boolean isMaintainable) {
	    addStringProperty(propSpecs, propertyName, promptText, propertyLength, null, isMaintainable);
	}
	
	/**
	 * Without a data dictionary key, the builder's default is kept. A later call with the same
	 * property name replaces the earlier spec in the map.
	 */
	protected void addStringProperty(HashMap<String, GMLPropertySpec> propSpecs, String propertyName, String promptText, int propertyLength, String dataDictionaryKey, boolean isMaintainable) {
        PropertyDef.PropertyDefBuilder propDefBuilder = new PropertyDef.PropertyDefBuilder(propertyName, "STRING", isMaintainable);
        propDefBuilder.propertyLength = propertyLength;
        if (dataDictionaryKey != null) {
            propDefBuilder.dataDictionaryKey = dataDictionaryKey;
        }
        PropertyDef propertyDef = propDefBuilder.build();
        FieldDef formatter = createFormatter(propertyName, propertyLength);
        GMLPropertySpec propertySpec = new GMLPropertySpec(propertyDef, formatter, promptText);
        propSpecs.put(propertyName, propertySpec);
    }
	
	/**
	 * Overridable, so subclasses can supply a different FieldDef for string properties.
	 */
	protected FieldDef createFormatter(String propName, int length) {
	    FieldDef.FieldDefBuilder builder = new FieldDef.FieldDefBuilder(propName, length);
	    return builder.build();
	}
	
	
	@Override
	public AsyncImageLoader getImageLoader() {
		return null;
	}
	
	
    @Override
    public void handleSessionNotFound() {
        closeView();
    }
	
	@Override
	public void onTextChanged(String newText) {
	}
	
	@Override
	public void onPropertyChanged(String propertyName, Object oldValue,Object newValue) {
	}
	
	@Override
	public void onItemSelected(MenuAction menuAction) {
	}
	
	@Override
	public void onLinkClicked(String linkPropertyName) {
	}
	
	@Override
	public List<MenuItem2> getActions() {
		List<MenuItem2> result = new ArrayList<MenuItem2>();
		result.add(new ContinueAction());
		result.add(new CancelAction());
		return result;
	}
	
	@Override
	public Map<String, GMLPropertySpec> getPropertySpecs() {
	    // createPropertySpecs is therefore called at most once per instance, and the same map is
	    // returned afterwards.
	    if (propertySpecs == null) {
	        propertySpecs = createPropertySpecs();
	    }
	    return propertySpecs;
	}
	
	@Override
	public void onSpinnerChanged(
		MultiSelectionSpinner selectionSpinner, String boundPropertyName) {
	}
	@Override
	public void updateProperty(String propertyName, String newValue) {
		throw new RuntimeException("Not implemented");
	}
	@Override
	public void appendProperty(String propertyName, String newValue) {
		throw new RuntimeException("Not implemented");

	}
	@Override
	public void updateConstant(String constantValue, String newValue) {
		throw new RuntimeException("Not implemented");

	}
	@Override
	public void appendConstant(String constantValue, String newValue) {
		throw new RuntimeException("Not implemented");
	}

}
