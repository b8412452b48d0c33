/*
 * Acts as the GUI view delegate for a native form shown in a CNFViewFragment. It loads the form
 * spec on a background thread, builds GUI components on the activity handler's thread, and relays
 * control events between those components, the DataSource and the fragment. Parsed specs are kept
 * per URL in a process-wide FormCache, which is trimmed by size on each insert and by age from a
 * timer. Edits flow from the change callbacks into the DataSource, while loadFormData pushes
 * DataSource values back into the controls with ignoreChanges raised. componentFactory and guiForm
 * stay null until the first load has been posted and built.
 */
package com.eldato.cnf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;

import app.core.base.data.model.EditorContext;
import app.dialog.client.BinaryRef;
import app.dialog.client.PropertyDef;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppPreferences;
import com.eldato.android.EldatoLog;
import com.eldato.android.DialogHelper;
import com.eldato.android.WeakObjectCache;
import com.eldato.android.field.DateTimeDialog;
import com.eldato.android.fragment.CNFViewFragment;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.cnf.gui.GUIAnnotation;
import com.eldato.cnf.gui.GUIButton;
import com.eldato.cnf.gui.GUICheckBox;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIComponentFactory;
import com.eldato.cnf.gui.GUIDatePicker;
import com.eldato.cnf.gui.GUIForm;
import com.eldato.cnf.gui.GUITextArea;
import com.eldato.cnf.gui.GUITextField;
import com.eldato.cnf.gui.GUITimePicker;
import com.eldato.cnf.gui.GUIValueHolder;
import com.eldato.cnf.gui.GUIValuePicker;
import com.eldato.cnf.gui.GUIViewDelegate;
import com.eldato.cnf.spec.BarcodeScanner;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.Button;
import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.DataSource;
import com.eldato.cnf.spec.DatePicker;
import com.eldato.cnf.spec.Form;
import com.eldato.cnf.spec.FormMode;
import com.eldato.cnf.spec.Globals;
import com.eldato.cnf.spec.Image;
import com.eldato.cnf.spec.SignatureCapture;
import com.eldato.cnf.spec.TextArea;
import com.eldato.cnf.spec.TextField;
import com.eldato.cnf.spec.TimePicker;
import com.eldato.cnf.spec.ValuePicker;
import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.xml.sax.SAXException;

public class CNFController implements GUIViewDelegate {
	
	public static final String FORMS_URL = "com.eldato.android.fragment.FORMS_URL";
	
	public static final String BUTTON_PREFIX = "eldato:action:name:";

	/**
	 * Runs on the cache's Timer thread every fifteen minutes and holds the cache lock while
	 * purging, so it cannot interleave with get or set from a loader thread.
	 */
	private static class FormCacheTimerTask extends TimerTask {

		@Override
		public void run() {
			
			System.gc();
			
			// try to purge the form cache, just in case...
			synchronized (FormCache.instance) {
				EldatoLog.debug("CNF Form Cache size (before): " + FormCache.instance.entries.size());
				// Passing true also drops an entry older than one hour, and the nested updateTimer
				// call cancels this timer once the cache is empty.
				FormCache.instance.purge(true);
				EldatoLog.debug("CNF Form Cache size (after): " + FormCache.instance.entries.size());
			}
			
			System.gc();
		}
		
	}
	
	/**
	 * The timestamp is set once at creation and never refreshed by get, so age is measured from
	 * insertion, not from last use.
	 */
	private static class FormCacheEntry {
		private final String url;
		private final Vector<Assoc<String, Object>> forms;
		private final long timestamp;
		
		FormCacheEntry(String url, Vector<Assoc<String, Object>> forms) {
			this.url = url;
			this.forms = forms;
			timestamp = System.currentTimeMillis();
		}
		
		// time to live, in milliseconds
		private boolean isExpired(int ttl) {
			// With the one-hour ttl of 3,600,000 ms, an entry created 3,600,001 ms ago counts as
			// expired.
			return System.currentTimeMillis() - timestamp > ttl;
		}
	}
	
	/**
	 * Process-wide, insertion-ordered cache of parsed forms; it is used from the loader thread and
	 * the timer thread, locking on the cache instance.
	 */
	private static class FormCache {

		/**
		 * Created when FormCache is first used, reading the caching preference from whatever
		 * activity context is current at that moment.
		 */
		private static FormCache instance = new FormCache();
		
		private ArrayList<FormCacheEntry> entries;
		
		// Purge timer
		private Timer timer;
		
		/**
		 * Fixed for the process lifetime; when false, get always returns null and set stores
		 * nothing, so every load parses the spec again.
		 */
		private final boolean enabled;
		
		private int maxSize;
		
		private FormCache() {
			maxSize = 15;
			entries = new ArrayList<FormCacheEntry>();
			enabled = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityContext()).isCacheNativeForms();
		}
		
		/**
		 * Entries are appended, so index 0 is the oldest; with 17 entries and maxSize 15, two are
		 * removed from the front.
		 */
		private void evictEntries(boolean evictOnVintage) {
			// evict the oldest forms, if needed
			while (entries.size() > maxSize) {
				entries.remove(0);
			}
			
			if (evictOnVintage) {
				// one hour time-to-live
				final int ttl = 1000 * 60 * 60;
				
				for (FormCacheEntry ent: entries) {
					if (ent.isExpired(ttl)) {
						// The break ends the loop straight after the removal, which avoids a
						// ConcurrentModificationException from the iterator; as a result at most
						// one expired entry is dropped per pass.
						entries.remove(ent);
						break;
					}
				}
			}
		}

		/**
		 * Returns the forms of the first entry with an equal URL; set never replaces an existing
		 * entry, so if a URL were added twice the older entry is the one returned.
		 */
		public synchronized Vector<Assoc<String, Object>> get(String url) {
			if (enabled) {
				int idx = indexOfEntry(url);
				if (idx > -1) {
					return entries.get(idx).forms;
				}
			}
			
			return null;
		}

		public synchronized void set(String url, Vector<Assoc<String, Object>> forms) {
			if (enabled) {
				entries.add(new FormCacheEntry(url, forms));
				// Purging right after adding keeps the list within maxSize and starts the purge
				// timer on the first insert.
				purge(false);
			}
		}
		
		private synchronized void purge(boolean purgeExpired) {
			evictEntries(purgeExpired);
			updateTimer();
		}

		/**
		 * Callers must hold the cache lock and pass a non-null URL, since equals is called on it.
		 */
		private int indexOfEntry(String formUrl) {
			int idx = 0;
			for (FormCacheEntry ent: entries) {
				if (formUrl.equals(ent.url)) {
					return idx;
				}
				idx += 1;
			}
			return -1;
		}

		/**
		 * At most one Timer exists. It is created when the first entry arrives and first fires 15
		 * minutes later, and it is cancelled once the list empties so no timer thread stays alive
		 * for an empty cache.
		 */
		private void updateTimer() {
			
			if (entries.size() == 0) {
				// No cache, no need to check for expired forms
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} else if (timer == null) {
				// We have cached forms, time to check for expired forms
				timer = new Timer();
				final int runInterval = 1000 * 60 * 15;//15m
				timer.schedule(new FormCacheTimerTask(), runInterval, runInterval);
			}
		}
		
	}
	
	//
	// DATA MEMBERS
	//
	
	private final CNFViewFragment cnfViewFragment;

	/**
	 * Built lazily by getImageLoader on first request and reused after that.
	 */
	private AsyncImageLoader imageLoader;

	private String formURL;
	
    private final DataSource dataSource; 
    
    private GUIComponentFactory componentFactory;
    
    /**
     * Replaced together with componentFactory each time a load is built on the handler thread.
     */
    private GUIForm guiForm;
    
    /**
     * Raised while loadFormData pushes values into controls; the change handlers skip writing back
     * while it is set, so those values are not echoed into the DataSource.
     */
    private boolean ignoreChanges;

	/**
	 * Set after the first loadFormData reports its binding errors; later calls discard newly
	 * logged errors instead of showing the dialog again.
	 */
	private boolean errorReported;

	/**
	 * Counts load requests; a posted result is built only if its captured generation still equals
	 * this value. It is volatile because it is incremented on the caller's thread and read on the
	 * handler thread.
	 */
	private volatile int loadGeneration;
    
	//
	// MAIN
	//
	public CNFController(DataSource dataSource, String formURL, CNFViewFragment cnfViewFragment) {

		this.dataSource = dataSource;
		
		this.formURL = formURL;
		this.cnfViewFragment = cnfViewFragment;

		// Loading begins at once on a background thread, so the GUI is built some time after the
		// constructor returns.
		startFormLoad();
		
		WeakObjectCache.getInstance().register("CNFController", this);
	}

	//
	// GETTERS & SETTERS
	//
	public CNFViewFragment getCNFViewFragment() {
		return cnfViewFragment;
	}
	
	public GUIComponentFactory getComponentFactory() {
		return componentFactory;
	}

	@Override
	public Context getContext() {
		return cnfViewFragment.getContext();
	}
	
	public DataSource getDataSource() {
		return dataSource;
	}
	
	@Override
	public EditorContext getEditorModel() {
		return getCNFViewFragment().getEntity();
	}

	public String getFormURL() {
		return formURL;
	}
	
	@Override
	public GUIComponentFactory getGUIComponentFactory() {
		return componentFactory;
	}
	
	public GUIForm getGUIForm() {
		return guiForm;
	}
	
	public Handler getHandler() {
		return cnfViewFragment.getActivityModel().getHandler();
	}
	
	@Override
	public AsyncImageLoader getImageLoader() {
		if (imageLoader == null)
			imageLoader = new AsyncImageLoader(getContext(), 4000);
		return imageLoader;
	}

	@Override
	public PropertyDef getPropertyDef(Component component) {
		return getCNFViewFragment().findFieldForComponent(component);
	}

	public List<Binding> getValuePickerPaths() {
		List<Binding> result = new ArrayList<Binding>();
		// Needs a completed load, since componentFactory is null until then; only ValuePicker
		// components contribute their binding.
		for (String id : componentFactory.getComponentIDSet()) {
			Component c = componentFactory.getComponent(id);
			if (c instanceof ValuePicker)
				result.add(c.binding);
		}
		return result;
	}
	
	//
	// PUBLIC METHODS
	//
	@Override
	public void addView(View view) {
		getCNFViewFragment().addControl(view);
	}

	@Override
	public void barcodeScanValue(BarcodeScanner barcodeScanner) {
		throw new RuntimeException("Feature not available (barcodeScanValue)");
	}

	@Override
	public boolean barcodeShouldInteract(BarcodeScanner barcodeScanner) {
		return ! getDataSource().isReadOnly(barcodeScanner.id, barcodeScanner.binding);
	}

	@Override
	public void buttonClick(Button button) {
		Component component = componentFactory.getComponent(button.id);
		// Looks up the spec component by id and then its GUI counterpart, so the fragment receives
		// the native button view.
		GUIButton guiButton = (GUIButton) componentFactory.get(component);
		getCNFViewFragment().handleButtonClick(button, guiButton.realButton());
	}

	@Override
	public boolean buttonShouldInteract(Button button) {
		// In read-only mode a button responds only when its spec marks it enabledInReadMode.
		return (! getDataSource().isReadOnly()) || button.enabledInReadMode;
	}

	@Override
	public void checkboxChanged(CheckBox checkBox) {
		
		if (!ignoreChanges) {
			// The GUI value is stored first. Only when the box is checked is every other box in
			// the same radio group set to false, so at most one box in the group stays selected.
			Boolean checked = (Boolean)((GUICheckBox)componentFactory.get(checkBox)).getValue();
			getDataSource().setValue(checked, checkBox.id, checkBox.binding);
			if (checked) {
				List<CheckBox> checkBoxes = componentFactory.getRadioGroup(checkBox.radioGroup);
				if (checkBoxes != null && checkBoxes.size() > 0) {
					for (CheckBox box : checkBoxes)  {
						if (!box.id.equals(checkBox.id))
							((GUICheckBox)componentFactory.get(box)).setValue(false);
					}
				}
				
			}
		}
	}

	@Override
	public void checkboxPickValue(CheckBox checkBox) {
		throw new RuntimeException("Feature not available (checkboxPickValue)");
	}

	@Override
	public boolean checkboxShouldInteract(CheckBox checkBox) {
		return ! getDataSource().isReadOnly(checkBox.id, checkBox.binding);
	}

	@Override
	public void datePickerPickValue(final DatePicker datePicker) {
		final GUIDatePicker guiPicker = (GUIDatePicker) componentFactory.get(datePicker);
		
		// The listener writes the chosen date to the DataSource and mirrors it into the control,
		// keeping both in step.
		DateTimeDialog.DateEnteredListener dateEnteredListener = new DateTimeDialog.DateEnteredListener() {
			
			@Override
			public void onDateEntered(LocalDate date) {
				getDataSource().setValue(date, datePicker.id, datePicker.binding);
				guiPicker.setValue(date);
			}
		};
		
		LocalDate date = (LocalDate) getDataSource().value(datePicker.id, datePicker.binding);
		// With no stored date, the dialog starts at today's date.
		if (date == null) {
			date = new LocalDate();
		}
		
		new DateTimeDialog(getContext(), dateEnteredListener, date);
	}

	@Override
	public boolean datePickerShouldInteract(DatePicker datePicker) {
		return ! getDataSource().isReadOnly(datePicker.id, datePicker.binding);
	}

	@Override
	public String formatValue(Component component, Object value) {
		// Read-only components are formatted for display and editable ones for editing, so the
		// same value may render differently depending on mode.
		FormMode formMode = (getDataSource().isReadOnly(component.id, component.binding)) ? FormMode.Display : FormMode.Edit;  
		return getDataSource().format(value, formMode, component.id, component.binding);
	}

	@Override
	public void imagePickValue(Image image) {
		getCNFViewFragment().showImageOptions(image);
	}

	@Override
	public boolean imageShouldInteract(Image image) {
		// Both conditions must hold: the binding must be writable and the spec must allow the
		// picker.
		return ! getDataSource().isReadOnly(image.id, image.binding) && image.allowPicker;
	}

	@Override
	public void invalidateView(View view) {
		cnfViewFragment.refreshView(view);
	}

	public boolean isDestroyed() {
		return getCNFViewFragment().isInactive();
	}
	
	@Override
	public boolean isMaintainableNow(Component component) {
		boolean result = false;
		// Needs a binding path and a writable fragment; the binding is then combined with its
		// property definition through CvBinding and checked again with an empty id.
		if (GUIComponent.hasBindingPath(component) && ! getCNFViewFragment().isReadOnly()) {
			CvBinding binding = CvBinding.fromBinding(component.binding, getPropertyDef(component));
			result = ! getCNFViewFragment().isReadOnly("", binding);
		}
		return result;
	}

	/**
	 * Populate the form with data from the data source.
	 * 
	 * @return the gui control holding the value of the bindingPath that triggered the update. 
	 */
	public GUIValueHolder loadFormData(String bindingPath) {
		
		ignoreChanges = true;
		GUIValueHolder guiHolder = null;
		
		for (String id : componentFactory.getComponentIDSet()) {
			Component component = componentFactory.getComponent(id);
			GUIComponent guiComponent = componentFactory.get(component);

			if (guiComponent instanceof GUIValueHolder) {
				GUIValueHolder holder = (GUIValueHolder) guiComponent;
				// A holder whose binding does not fit its control is flagged and logged instead of
				// filled; holders without a non-empty path are left untouched.
				if (! holder.isBoundCorrectly(this)) {
					// An error occurred
					CNFErrorLog.INSTANCE.add(String.format("Binding error: %s  control type: %s", GUIComponent.hasBindingPath(component) ? component.binding.path : "(no binding)", guiComponent.getClass().getName()));
					holder.setInError();
				} else if (component.binding != null && component.binding.path != null && component.binding.path.length() > 0) {
					String path = component.binding.path;
					// Only the first holder bound to the requested path is returned. Later holders
					// on the same path are still filled but not returned, and null comes back when
					// none matches.
					if (path.equals(bindingPath) && guiHolder == null)
						guiHolder = holder;
					holder.setValue(getDataSource().value(component.id, component.binding));
				}
			} else if (guiComponent instanceof GUIButton) {
				GUIButton button = (GUIButton) guiComponent;
				if (! button.isBoundCorrectly(this)) {
					button.setInError();
					CNFErrorLog.INSTANCE.add(String.format("Binding error: %s  control type: %s", GUIComponent.hasBindingPath(component) ? component.binding.path : "(no binding)", guiComponent.getClass().getName()));
				}
			}
			
			// Annotations apply to any annotated component, whether it is a value holder, a button
			// or neither.
			if (guiComponent instanceof GUIAnnotation) {
				CNFAnnotations annos  = getDataSource().annotations(component.id, component.binding);
				((GUIAnnotation)guiComponent).applyAnnotations(annos);
			}
			
		}
		ignoreChanges = false;
		// For example, the first call shows its logged errors in a dialog and sets errorReported;
		// the second and later calls just clear whatever they logged.
		if (errorReported) {
			CNFErrorLog.INSTANCE.clear();
		} else {
			CNFErrorLog.INSTANCE.report(getCNFViewFragment().getContext());
			errorReported = true;
		}
		return guiHolder;
	}

	public void onSingleTapConfirmed(boolean canScan) {
		boolean readMode = getDataSource().isReadOnly();
		// The combined test reduces to read-only and not scannable, and only then is the edit-mode
		// message shown.
		boolean dontScan = readMode && !canScan;
		
		if (readMode && dontScan) {
			DialogHelper.showMessage("This form is not in Edit mode");
		}
	}
	
	@Override
	public void resolveLargeBinary(BinaryRef blobRef, Component component) throws IOException {
		getCNFViewFragment().saveAttachment(blobRef, component.binding.path);
	}

	@Override
	public void signatureCapturePickValue(SignatureCapture signatureCapture) {
		getCNFViewFragment().showSignatureCapture(signatureCapture);
	}

	@Override
	public boolean signatureCaptureShouldInteract(SignatureCapture signatureCapture) {
		return ! getDataSource().isReadOnly(signatureCapture.id, signatureCapture.binding);
	}

	@Override
	public void textAreaChanged(TextArea textArea, float offset, PointF point) {
		if (!ignoreChanges) {
			GUITextArea guiTextArea = (GUITextArea) componentFactory.get(textArea);
			getDataSource().setValue(guiTextArea.getValue(), textArea.id, textArea.binding);
			getCNFViewFragment().lockCursor((int)offset, (int)point.x, (int)point.y);
		}
	}

	@Override
	public void textAreaLostFocus(TextArea textArea) {
		getCNFViewFragment().showFooter();
	}

	@Override
	public void textAreaReceivedFocus(TextArea textArea, float offset, PointF point) {
		getCNFViewFragment().lockCursor((int)offset, (int)point.x, (int)point.y);
	}

	@Override
	public boolean textAreaShouldInteract(TextArea textArea) {
		return ! getDataSource().isReadOnly(textArea.id, textArea.binding);
	}

	@Override
	public void textFieldChanged(TextField textField, float offset, PointF point) {
		if (!ignoreChanges) {
			GUITextField guiTextField = (GUITextField) componentFactory.get(textField);
			getDataSource().setValue(guiTextField.getValue(), textField.id, textField.binding);
			getCNFViewFragment().lockCursor((int)offset, (int)point.x, (int)point.y);
		}
	}

	@Override
	public void textFieldLostFocus(TextField textField) {
		getCNFViewFragment().showFooter();
	}

	@Override
	public void textFieldReceivedFocus(TextField textField, float offset, PointF point) {
		getCNFViewFragment().lockCursor((int)offset, (int)point.x, (int)point.y);
	}

	@Override
	public boolean textFieldShouldInteract(TextField textField) {
		return ! getDataSource().isReadOnly(textField.id, textField.binding);
	}

	@Override
	public void timePickerPickValue(final TimePicker timePicker) {
		final GUITimePicker guiPicker = (GUITimePicker) componentFactory.get(timePicker);
		
		// Follows the same pattern as the date picker: the listener updates both the DataSource
		// and the control, and a null stored time defaults to the current time.
		DateTimeDialog.TimeEnteredListener timeEnteredListener = new DateTimeDialog.TimeEnteredListener() {
			
			@Override
			public void onTimeEntered(LocalTime time) {
				getDataSource().setValue(time, timePicker.id, timePicker.binding);
				guiPicker.setValue(time);
			}
		};
		
		LocalTime time = (LocalTime) getDataSource().value(timePicker.id, timePicker.binding);
		if (time == null) {
			time = new LocalTime();
		}
		
		new DateTimeDialog(getContext(), timeEnteredListener, time);
	}

	@Override
	public boolean timePickerShouldInteract(TimePicker timePicker) {
		return ! getDataSource().isReadOnly(timePicker.id, timePicker.binding);
	}

	/**
	 * Starts a new background load; an earlier load still running is not shown when it finishes.
	 */
	public void updateFormURL(String formURL) {
		this.formURL = formURL;
		startFormLoad();
	}
	
	@Override
	public void valuePickerPickValue(ValuePicker valuePicker) {
		GUIValuePicker guiPicker = (GUIValuePicker) componentFactory.get(valuePicker);
		getCNFViewFragment().showValuePicker(valuePicker.id, valuePicker.binding, guiPicker);
	}

	@Override
	public boolean valuePickerShouldInteract(ValuePicker valuePicker) {
		return ! getDataSource().isReadOnly(valuePicker.id, valuePicker.binding);
	}
	
	private void startFormLoad() {
		// 'final' required for inner class
		final CNFController this$ = this;
		// The generation and URL are captured before the thread starts, so a later updateFormURL
		// changes neither of them for this load.
		final int generation = ++loadGeneration;
		final String formUrl = getFormURL();
		final Runnable r = new Runnable() {
			public void run() {
				String errMsg = null;
				
				try
				{
					final long t0 = System.currentTimeMillis();
					// Cache lookup and parsing run on this background thread; only the GUI
					// building is posted to the handler.
					final Form form = loadForm(formUrl);
					final long t1 = System.currentTimeMillis() - t0;
					if(form!=null) {
						this$.getHandler().post(new Runnable() {
							@Override
							public void run() {
								// Skips the build when the fragment is detached or a newer load
								// has started, so only the latest request replaces the controls.
								if(!cnfViewFragment.isDetached() && generation == loadGeneration) {
									long t3 = 0;
									try {
										final long t2 = System.currentTimeMillis();
										// Old controls are cleared and a fresh factory is made
										// before the form is built, so components from an earlier
										// form do not remain. Data is loaded only after guiForm
										// has been set.
										getCNFViewFragment().clearControls();
										this$.componentFactory = new GUIComponentFactory();
										GUIForm guiForm = componentFactory.makeForm(form, this$);
										this$.guiForm = guiForm;
										t3 = System.currentTimeMillis() - t2;
										cnfViewFragment.loadData();
									} catch(Exception e) {
										e.printStackTrace();
										// Walks to the innermost cause so the error dialog shows
										// the root failure rather than a wrapper.
										Throwable t = e;
										while(t.getCause() != null)
											t = t.getCause();
										DialogHelper.showError(t);
									}
									// Times are logged in seconds with three decimals, so 1234 ms
									// becomes 1.234; t3 stays 0 if building failed.
									EldatoLog.info(String.format("Load times for CNF (in seconds): %,.3f, %,.3f", t1/(float)1000, t3/(float)1000));
								}
							}
						});
					} else {
						// A spec without a FORM entry is reported like a parse failure, but
						// without calling onXMLParseClose.
						errMsg = "Form not found in XMLSpecReader result";	
					}
				} catch (Exception e) {
					// Any failure in reading or parsing notifies the fragment through
					// onXMLParseClose, and the exception text becomes the dialog message.
					cnfViewFragment.onXMLParseClose();
					errMsg = e.toString();
				}
				// The error dialog is posted to the handler by showLoadError, since this code runs
				// on the loader thread.
				if(errMsg!=null) {
					this$.showLoadError(formUrl, errMsg);
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
	}
	
	private Form loadForm(String url) throws IOException, SAXException {
		// The cache holds the whole parsed association list for each URL, so a cache hit skips the
		// XML read entirely.
		Vector<Assoc<String, Object>> vector = FormCache.instance.get(url);
		if (vector == null) {
			vector = new CvXMLSpecReader().read(url, cnfViewFragment);
			FormCache.instance.set(url, vector);
		}
		// Returns null when the list has no FORM entry; the caller turns that into an error
		// message.
		Option<Object> opt = AssocList.get(Globals.FORM, vector);
		System.gc();
		Form result;
		if (opt.isSome()) {
			result = (Form) opt.value();
		} else {
			result = null;
		}
		return result;
	}

	private void showLoadError(final String formUrl, final String errMsg) {

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(String.format("URL: %s\n  %s", formUrl, errMsg));
				builder.setTitle("Error Opening FORM");
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		};
		// Posted to the activity handler because this method is called from the loader thread,
		// while the dialog is built on the handler's thread.
		getHandler().post(r);
	}
		
}
