/*
 * Builds the Android widget for one record property, choosing among an image view, read-only text
 * and typed editors. createComponent inflates layout-based PropertyInput views bound to a
 * LargeBinaryPresenter's editor state. createRenderer builds plain widgets in code and wraps them
 * in FieldPresenter controllers tied to a RecordBase. Both first decide whether the value appears
 * as an image, then branch on whether it is modifiable, and for editors on drop-down entry and
 * property type. configureInput sets length or decimal filters, keyboard type, IME action and
 * password masking on an EditText.
 */
package com.eldato.android;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.base.data.model.EditorContext;
import app.core.base.data.model.FieldTypes;
import app.core.base.data.model.RecordBase;
import app.core.presenter.LargeBinaryPresenter;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import app.dialog.client.ValueProperty;

import com.eldato.android.component.ComponentCheckbox;
import com.eldato.android.component.ComponentDatePicker;
import com.eldato.android.component.ComponentDateTimePicker;
import com.eldato.android.component.ComponentEditText;
import com.eldato.android.component.ComponentFileUploadEditText;
import com.eldato.android.component.ComponentImageView;
import com.eldato.android.component.ComponentListener;
import com.eldato.android.component.ComponentSpinner;
import com.eldato.android.component.ComponentTextView;
import com.eldato.android.component.ComponentTimePicker;
import com.eldato.android.component.DecimalInputFilter;
import com.eldato.android.component.MultiLineEditText;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.PlaceholderImageView;
import com.eldato.android.component.PropertyInput;
import com.eldato.android.field.CheckBoxFieldPresenter;
import com.eldato.android.field.DateFieldPresenter;
import com.eldato.android.field.DateTimePicker;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.ImageFieldController;
import com.eldato.android.field.LinkifyTextController;
import com.eldato.android.field.MultiSelectFieldController;
import com.eldato.android.field.TextEditControl;
import com.eldato.android.field.TimeFieldController;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.AsyncImageLoader;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Component factory used to create UI components and their renderers for properties.
 */
public class ComponentFactory {

	/**
	 * Create the input component for a property.
	 */
	public static PropertyInput createComponent(LayoutInflater layoutInflater,
			LargeBinaryPresenter mgr, PropertyDef prop, FieldDef fieldDef,
			ValueProperty valueProperty, boolean isModifiable, 
			AsyncImageLoader asyncImageLoader,
			ComponentListener componentListener) {

		// recordProp and propertyName stay null when no fieldDef is given, which sends control to
		// the read-only text view below.
		PropertyDef recordProp = null;
		String propertyName = null;
		EditorContext rec = mgr.getBinaryState();
		boolean displayAsImage = true;
		if (fieldDef != null) {
			// The record's own definition is looked up by the field's property name. Only
			// recordProp drives the type decisions here; prop is just passed through to the image
			// and text views.
			recordProp = rec.getRecord().getDefinitions().getField(fieldDef.getPropertyName());
			propertyName = recordProp.getName();
		}
				
		PropertyInput pi = null;
		// an inline media URL is shown as an image unless it can be edited
		if (recordProp == null
				|| (recordProp.matchesDataDictionaryKey(FieldTypes.URL_TYPE)
						&& FieldTypes.INLINE_MEDIA_TYPE.equals(fieldDef.getPresentationStyle())
						? isModifiable && recordProp.getMaintainable()
						: !GravityUtil.isFieldActive(recordProp))) {
			// The condition reads: no definition, or, for a URL field with inline-media style,
			// editable and maintainable; for any other field, not isFieldActive. So a read-only
			// inline-media URL keeps displayAsImage true, and a non-URL field shows as an image
			// exactly when isFieldActive holds.
			displayAsImage = false;
		}

		// Editable path: image fields still use ComponentImageView, and every other field goes to
		// createEditor for a typed editor.
		if (isModifiable && recordProp != null) {
			if (displayAsImage) {
				pi = (PropertyInput) layoutInflater.inflate(LayoutResources.component_image_view, null);
				((ComponentImageView) pi).initWithImage(mgr, propertyName, prop,
						isModifiable, valueProperty, fieldDef, asyncImageLoader,
						componentListener);
			} else {
				// recordProp is passed both as the record definition and as typeProp, so
				// createEditor branches on the record's own type.
				pi = createEditor(layoutInflater, rec, propertyName, recordProp,
						fieldDef, valueProperty, isModifiable, asyncImageLoader,
						componentListener, recordProp);
			}
		} else {
			// Read-only path: both views below are made non-focusable, so focus navigation skips
			// them.
			if (displayAsImage) {
				pi = (PropertyInput) layoutInflater.inflate(LayoutResources.component_image_view, null);
				ComponentImageView imageView = (ComponentImageView) pi;
				imageView.initWithImage(mgr, propertyName, prop,
						isModifiable, valueProperty, fieldDef, asyncImageLoader,
						componentListener);
				imageView.setFocusable(false);
			} else {
				// The text view is initialised with the EditorContext rec, whereas the image view
				// receives the presenter mgr.
				pi = (PropertyInput) layoutInflater.inflate(LayoutResources.component_text_view, null);
				ComponentTextView textView = (ComponentTextView) pi;
				textView.initWith(rec, propertyName, prop,
						isModifiable, valueProperty, fieldDef, asyncImageLoader,
						componentListener);
				textView.setFocusable(false);
			}
		}

		return pi;
	}

	/**
	 * Create the renderer for a property.
	 */
	public static FieldPresenter createRenderer(Context context,
			RecordBase ownerRecord,
			PropertyDef prop, FieldDef fieldDef,
			boolean isModifiable, AsyncImageLoader asyncImageLoader,
			ComponentListener componentListener) {

		FieldPresenter pi = null;

		// The image decision comes before the modifiable check here, so an image field becomes an
		// ImageFieldController whether or not it can be edited.
		if (isDisplayableAsImage(prop, fieldDef, isModifiable)) {
			ImageView imageView = new PlaceholderImageView(context);
			// Lets the view resize its bounds to keep the image's aspect ratio when scaled.
			imageView.setAdjustViewBounds(true);
			pi = new ImageFieldController(ownerRecord, prop, isModifiable, fieldDef,
					asyncImageLoader, componentListener, null, imageView);
		} else {
			// A null or read-only property falls through to a LinkifyTextController over a plain
			// TextView.
			if (isModifiable && prop != null) {
				pi = createFieldRenderer(context, ownerRecord, fieldDef, isModifiable,
						asyncImageLoader, componentListener, prop);
			} else {
				TextView textView = new TextView(context);
				pi = new LinkifyTextController(ownerRecord, prop, isModifiable, fieldDef,
						asyncImageLoader, componentListener, null, textView);
			}
		}
		
		return pi;
	}

	/**
	 * Configure the UI component with the appropriate settings.
	 */
	public static void configureInput(EditText input, PropertyDef PropertyDef) {
		// Delegates with no FieldDef, so the fallback length of 15 applies when the property has
		// no presentation length.
		configureInput(input, PropertyDef, null);
	}
	
	public static void configureInput(EditText editText, PropertyDef propertyDef, FieldDef fieldDef) {
		// Delegates with no field type; the four-argument form turns null into an empty string.
		configureInput(editText, propertyDef, fieldDef, null);
	}

	public static void configureInput(EditText editText,
			PropertyDef propertyDef, FieldDef fieldDef, String fieldType) {
		// The empty string keeps the fieldType.equals checks below from throwing and matches none
		// of the type constants.
		if (fieldType == null) {
			fieldType = "";
		}
		// Fallback maximum input length used when neither the property nor the field gives one.
		int infinitePresentationLength = 15;
		
		int maxSizePresentationLength = infinitePresentationLength;
		
		// A positive field presentation length replaces the fallback, but it is used only when the
		// property itself has no positive presLength.
		if (fieldDef != null && fieldDef.getPresentationLength() > 0) {
			maxSizePresentationLength = fieldDef.getPresentationLength(); 
		}
		InputFilter[] newInputFilters;
		
		// A decimal with a positive scale no larger than its length gets a DecimalInputFilter of
		// integer digits and scale digits: presLength 10 and presScale 2 give 8 and 2. Every other
		// case, including a decimal with scale 0, gets a single LengthFilter.
		if ( propertyDef.getType().equals("DECIMAL") && propertyDef.getPresLength() >= propertyDef.getPresScale() && propertyDef.getPresScale() > 0) {
			newInputFilters = new InputFilter[1];
			newInputFilters[0] = new DecimalInputFilter(propertyDef.getPresLength() - propertyDef.getPresScale(), propertyDef.getPresScale());
		} else {
			// This is a text field, add a filter for input length.
			if( propertyDef.getPresLength() > 0 ) {
				// set maximum input length for this TextEdit
				newInputFilters = new InputFilter[1];
				newInputFilters[0]  = new InputFilter.LengthFilter( propertyDef.getPresLength() );
			}  else{
				// just use default maximum input length
				newInputFilters = new InputFilter[1];
				newInputFilters[0]  = new InputFilter.LengthFilter( maxSizePresentationLength );
			}
		}
		// setFilters replaces the view's whole filter array, so afterwards only this one filter
		// applies.
		editText.setFilters(newInputFilters);
		
		int inputType;
		// The keyboard class follows the property type. Every branch keeps
		// TYPE_TEXT_FLAG_MULTI_LINE, and the email, phone and URL check further down compares
		// against that flag alone.
		if (propertyDef.getType().equals("DECIMAL")) {
			inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
					| InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL;
		} else if (propertyDef.getType().equals("INT")
				|| propertyDef.getType().equals("int")
				|| propertyDef.getType().equals("LONG")) {
			// Type names are compared case-sensitively, which is why "int" is listed beside "INT";
			// any other spelling gets the text keyboard.
			inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
					| InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED;
		} else {
			inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		// A password is detected from either the caller's fieldType or the property's data
		// dictionary key; the same test is repeated at the end to turn on masking.
		if (fieldType.equals(FieldTypes.PASSWORD_TYPE) || propertyDef.matchesDataDictionaryKey(FieldTypes.PASSWORD_TYPE)) {
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		if (fieldType.equals(FieldTypes.TEXT_BLOCK_TYPE) || propertyDef.matchesDataDictionaryKey(FieldTypes.TEXT_BLOCK_TYPE)) {
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT;
			editText.setSingleLine(false);
		}

		// The email, phone and URL variations are added only while the value is still plain
		// multi-line, that is, for properties that are not numeric, not password and not text
		// block.
		if (inputType == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
			if (fieldType.equals(FieldTypes.EMAIL_TYPE) || propertyDef.matchesDataDictionaryKey(FieldTypes.EMAIL_TYPE)) {
				inputType |= InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
			}
			else if (fieldType.equals(FieldTypes.TELEPHONE_TYPE) || propertyDef.matchesDataDictionaryKey(FieldTypes.TELEPHONE_TYPE)) {
				inputType |= InputType.TYPE_CLASS_PHONE | InputType.TYPE_CLASS_TEXT;
			}
			else if (fieldType.equals(FieldTypes.URL_TYPE) || propertyDef.matchesDataDictionaryKey(FieldTypes.URL_TYPE)) {
				inputType |= InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
			}
		}

		if (inputType > 0) {
			editText.setInputType(inputType);
		}
		// Makes the keyboard's action key move to the next field instead of finishing input.
		editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);


		// Uses the same decimal test as the filter above. Where the locale's decimal separator is
		// not '.', such as ',', the key listener accepts digits, minus and that separator so the
		// user can type it.
		if ( propertyDef.getType().equals("DECIMAL") && propertyDef.getPresLength() >= propertyDef.getPresScale() && propertyDef.getPresScale() > 0) {
			DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
			if (symbols.getDecimalSeparator() != '.') {
				editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-"+symbols.getDecimalSeparator()));
			}
		}

		// Hides the typed characters for password fields, chosen by the same test that added the
		// password input variation.
		if (fieldType.equals(FieldTypes.PASSWORD_TYPE) || propertyDef.matchesDataDictionaryKey(FieldTypes.PASSWORD_TYPE)) {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	/**
	 * Decides image display for createRenderer and returns false for a null property. For an
	 * editable, maintainable URL property, the answer is isFieldActive alone. Otherwise
	 * isFieldActive counts, and so does a URL property whose field uses inline-media style.
	 * Failing both, a URL property whose own style is inline media or image/video also counts.
	 */
	private static boolean isDisplayableAsImage(PropertyDef typeProp,
			FieldDef fieldDef,
			boolean isModifiable) {
		boolean displayAsImage = false;
		if (typeProp != null) {
			boolean isImage = GravityUtil.isFieldActive(typeProp);
			if (isModifiable && typeProp.getMaintainable()
					&& typeProp.matchesDataDictionaryKey(FieldTypes.URL_TYPE)) {
				displayAsImage = isImage;
			} else {
				if (!isImage && fieldDef != null) {
					isImage = typeProp.matchesDataDictionaryKey(FieldTypes.URL_TYPE)
							&& FieldTypes.INLINE_MEDIA_TYPE
									.equals(fieldDef.getPresentationStyle());
				}
				// When isImage is still false and the property has no style, the else branch
				// copies that false into the result.
				if (!isImage && typeProp.getStyle() != null) {
					String recStyle = typeProp.getStyle();
					if (typeProp.matchesDataDictionaryKey(FieldTypes.URL_TYPE)
							&& (FieldTypes.INLINE_MEDIA_TYPE.equals(recStyle) || FieldTypes.IMAGE_VIDEO_TYPE
									.equals(recStyle))) {
						displayAsImage = true;
					}
				} else {
					displayAsImage = isImage;
				}
			}
		}
		
		return displayAsImage;
	}

	/**
	 * Picks the editor by precedence: drop-down first, then BOOLEAN, DATE, DATE_TIME and TIME by
	 * typeProp's type, then the upload-file key, then isFieldActive, and otherwise a plain edit
	 * text. Each branch inflates its layout, casts it to the matching component and initialises it
	 * with the same arguments. fieldDef is dereferenced without a check; createComponent calls
	 * this only when recordProp is set, which requires a fieldDef.
	 */
	private static PropertyInput createEditor(
			LayoutInflater layoutInflater, EditorContext service,
			String propertyName,
			PropertyDef recordProp, FieldDef fieldDef,
			ValueProperty valueProperty, boolean isModifiable,
			AsyncImageLoader asyncImageLoader,
			ComponentListener componentListener, PropertyDef typeProp) {

		PropertyInput input;

		if (fieldDef.isDropDownEntry()) {

			input = (PropertyInput) layoutInflater.inflate(
					LayoutResources.component_spinner, null);
			
			ComponentSpinner spinner = (ComponentSpinner) input;
			
			// The spinner layout holds a MultiSelectionSpinner with id cDataView. Its mode is set
			// before initWith, and only a LIST property allows several choices.
			MultiSelectionSpinner multiSpinner = (MultiSelectionSpinner) spinner.findViewById(ResourceIds.cDataView);
			multiSpinner.setMultiSelectMode(recordProp.getType().equals("LIST"));
			
			spinner.initWith(service, propertyName, recordProp, isModifiable,
					valueProperty, fieldDef, asyncImageLoader, componentListener);

		} else if (typeProp.getType().equals("BOOLEAN")) {

			input = (PropertyInput) layoutInflater.inflate(LayoutResources.component_checkbox, null);

			ComponentCheckbox checkbox = (ComponentCheckbox) input;
			checkbox.initWith(service, propertyName, recordProp, isModifiable,
					valueProperty, fieldDef, asyncImageLoader, componentListener);

		} else if (typeProp.getType().equals("DATE")) {

			input = (PropertyInput) layoutInflater.inflate(LayoutResources.component_date_picker, null);

			ComponentDatePicker picker = (ComponentDatePicker) input;
			picker.initWith(service, propertyName, recordProp, isModifiable,
					valueProperty, fieldDef, asyncImageLoader,
					componentListener);

		} else if (typeProp.getType().equals("DATE_TIME")) {

			input = (PropertyInput) layoutInflater.inflate(LayoutResources.component_date_time_picker, null);

			ComponentDateTimePicker picker = (ComponentDateTimePicker) input;
			picker.initWith(service, propertyName, recordProp, isModifiable,
					valueProperty, fieldDef, asyncImageLoader,
					componentListener);

		} else if (typeProp.getType().equals("TIME")) {

			input = (PropertyInput) layoutInflater.inflate(LayoutResources.component_time_picker, null);

			ComponentTimePicker picker = (ComponentTimePicker) input;
			picker.initWith(service, propertyName, recordProp, isModifiable,
					valueProperty, fieldDef, asyncImageLoader,
					componentListener);

		} else if (typeProp.matchesDataDictionaryKey(FieldTypes.UPLOAD_FILE_TYPE)) {

			input = (PropertyInput) layoutInflater.inflate(
					LayoutResources.component_file_upload_edit_text, null);

			ComponentFileUploadEditText picker = (ComponentFileUploadEditText) input;
			picker.initWith(service, propertyName, recordProp, isModifiable,
					valueProperty, fieldDef, asyncImageLoader,
					componentListener);

		} else if (GravityUtil.isFieldActive(typeProp)) {

			input = (PropertyInput) layoutInflater.inflate(
					LayoutResources.component_image_view, null);

			ComponentImageView picker = (ComponentImageView) input;
			// This branch calls initWithEntry, whereas createComponent's own image path calls
			// initWithImage.
			picker.initWithEntry(service, propertyName, recordProp, isModifiable,
					valueProperty, fieldDef, asyncImageLoader,
					componentListener);

		} else {

			input = (PropertyInput) layoutInflater.inflate(LayoutResources.component_edit_text, null);

			ComponentEditText editText = (ComponentEditText) input;
			editText.initWith(service, propertyName, recordProp, isModifiable,
					valueProperty, fieldDef, asyncImageLoader,
					componentListener);

		}

		return input;
	}

	/**
	 * Follows createEditor's precedence without the upload-file and image branches. It builds each
	 * widget in code and wraps it in a FieldPresenter controller bound to ownerRec.
	 */
	private static FieldPresenter createFieldRenderer(
			Context context, RecordBase ownerRec, FieldDef fieldDef, boolean isModifiable,
			AsyncImageLoader asyncImageLoader,
			ComponentListener componentListener,
			PropertyDef recordProp) {
		
		FieldPresenter pi;

		if (fieldDef.isDropDownEntry()) {
			MultiSelectionSpinner spinner = new MultiSelectionSpinner(context);
			// Only a LIST property makes the spinner multi-select.
			spinner.setMultiSelectMode(recordProp.getType().equals("LIST"));
			pi = new MultiSelectFieldController(ownerRec, recordProp, isModifiable,
					fieldDef, asyncImageLoader, componentListener, null,
					spinner);

		} else if (recordProp.getType().equals("BOOLEAN")) {
			CheckBox checkbox = new CheckBox(context);
			pi = new CheckBoxFieldPresenter(ownerRec, recordProp, isModifiable, fieldDef,
					asyncImageLoader, componentListener, null, checkbox);
			

		} else if (recordProp.getType().equals("DATE")) {
			EditText editText = new EditText(context);
			pi = new DateFieldPresenter(ownerRec, recordProp, isModifiable, fieldDef,
					asyncImageLoader, componentListener, null, editText);
		} else if (recordProp.getType().equals("DATE_TIME")) {
			EditText editText = new EditText(context);
			pi = new DateTimePicker(ownerRec, recordProp, isModifiable, fieldDef,
					asyncImageLoader, componentListener, null, editText);
		} else if (recordProp.getType().equals("TIME")) {
			EditText editText = new EditText(context);
			pi = new TimeFieldController(ownerRec, recordProp, isModifiable, fieldDef,
					asyncImageLoader, componentListener, null, editText);
		} else {
			// Text-block properties get a plain EditText, while all other text properties get a
			// MultiLineEditText.
			EditText editText = 
					recordProp.matchesDataDictionaryKey(FieldTypes.TEXT_BLOCK_TYPE)
							? new EditText(context) : new MultiLineEditText(context);
			pi = new TextEditControl(ownerRec, recordProp, isModifiable, fieldDef,
					asyncImageLoader, componentListener, null,
					editText);
		}
		
		return pi;
	}
}
