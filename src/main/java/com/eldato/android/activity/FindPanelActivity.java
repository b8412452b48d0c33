/*
 * Shows a search and sort dialog over the list behind the current view controller, which this
 * activity treats both as a FindPanelLauncher and as a DialogController. showSearchDialog builds
 * the dialog. It has a filter field prefilled from the editor context's "keyword", a spinner of
 * sortable attributes and ascending or descending radios. Search/Sort turns the choice into zero
 * or one SortEntry and calls applySortAndFind, and Clear calls it with an empty keyword and no
 * sorts. After either button, or Cancel, the controller is closed and navigation goes back, while
 * the Back key only finishes the activity.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldato.android.DialogHelper;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.v2.activity.FindPanelActivityV2;
import com.eldato.android.controller.FindPanelLauncher;
import app.core.base.data.model.EditorContext;
import app.controller.DialogController;
import app.controller.FindSortController.SortEntry;
import app.dialog.client.CodeRef;
import com.github.openjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FindPanelActivity extends BaseActivity {

	/**
	 * Shows each CodeRef by its value, or an empty string for a null item; the closed spinner and
	 * its dropdown use different built-in layouts and reuse convertView.
	 */
	public class SortFieldAdapter extends ArrayAdapter<CodeRef> {
		SortFieldAdapter(List<CodeRef> managedAttrs) {
			super(FindPanelActivity.this, android.R.layout.simple_list_item_1, managedAttrs);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
			}
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			CodeRef a = getItem(position);
			tv.setText(a == null ? "" : a.getValue());
			return v;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			}
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			CodeRef a = getItem(position);
			tv.setText(a == null ? "" : a.getValue());
			return v;
		}
	}

	/**
	 * Same controller object as getFindPanel, cast to another type; the Search/Sort handler checks
	 * it for null.
	 */
	private DialogController getPanelData() {
		return (DialogController) getUtil().getViewController();
	}

	private EditorContext getSearchParams() {

		return getFindPanel().getEditorContext();
	}

	private void showSearchDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = DisplayUtils.dpToPx(10);
		layout.setPadding(padding, padding, padding, padding);

		TextView searchPromptTxt = new TextView(this);
		searchPromptTxt.setText("Filter criteria (optional)");
		layout.addView(searchPromptTxt);

		final EditText input = new EditText(this);
		input.setSingleLine();

		// The stored keyword is either JSONObject.NULL or a String, and is shown as an empty
		// field in the first case.
		Object value = getSearchParams().getRecord().getValue("keyword");

		if (value == JSONObject.NULL) {
			input.setText("");
		} else {
			input.setText((String) value);
		}
		layout.addView(input);

		final TextView promptTxt2 = new TextView(this);
		promptTxt2.setText("Sort criteria (optional)");
		layout.addView(promptTxt2);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) promptTxt2.getLayoutParams();
		// Read after addView, because the view has LinearLayout layout params only once it has
		// been added to the layout.
		params.topMargin = DisplayUtils.dpToPx(20); // margin in dips

		final RadioGroup sortOrderGroup = new RadioGroup(this);
		final Spinner sortSpinner = new Spinner(this);
		ArrayAdapter<CodeRef> adapter = new SortFieldAdapter(getFindPanel().getAttributes());
		adapter.notifyDataSetChanged();
		sortSpinner.setAdapter(adapter);
		layout.addView(sortSpinner);

		final TextView sortOrderLabel = new TextView(this);
		sortOrderLabel.setText("Sort order (optional)");
		sortOrderLabel.setVisibility(View.GONE);
		layout.addView(sortOrderLabel);
		sortOrderGroup.setOrientation(RadioGroup.HORIZONTAL);

		RadioButton sortAscendingRadioButton = new RadioButton(this);
		sortAscendingRadioButton.setText("Ascending");

		sortOrderGroup.addView(sortAscendingRadioButton);

		RadioButton sortDescendingRadioButton = new RadioButton(this);
		sortDescendingRadioButton.setText("Descending");
		sortOrderGroup.addView(sortDescendingRadioButton);
		((RadioButton) sortOrderGroup.getChildAt(0)).setChecked(true);
		layout.addView(sortOrderGroup);

		// The listener is attached only when sort properties exist, so otherwise the sort-order
		// radios stay visible and are never hidden.
		// Entry 0 of the sorted columns is the "(no change)" option; entry 1 is the current sort.
		if (getFindPanel().getSortedColumns().size() > 1) {
			// Preselects the attribute of the current sort, found by name through findSortIndex.
			sortSpinner.setSelection(getFindPanel().findSortIndex(getFindPanel().getSortedColumns().get(1).getName()));

			sortSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
					Log.d("exampleapp", "Item selected: " + Integer.toString(pos));
					// Position 0 hides the sort-order controls; any other position shows them.
					boolean showSortOrder = pos != 0;

					if (showSortOrder) {
						sortOrderLabel.setVisibility(View.VISIBLE);
						sortOrderGroup.setVisibility(View.VISIBLE);
					} else {
						sortOrderLabel.setVisibility(View.GONE);
						sortOrderGroup.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Search/Sort in list");
		builder.setMessage("Enter a term to be searched for and/or sorted on throughout the list data.");

		builder.setView(layout);

		builder.setPositiveButton("Search/Sort", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SortEntry.SortDirection sortOrder = SortEntry.SortDirection.ASCENDING;

				// Index 0 means ascending; any other index, such as 1 for the second radio, means
				// descending.
				int sortRadioButtonIndex = sortOrderGroup.indexOfChild(sortOrderGroup
						.findViewById(sortOrderGroup.getCheckedRadioButtonId()));
				if (sortRadioButtonIndex == 0) {
					sortOrder = SortEntry.SortDirection.ASCENDING;
				} else {
					sortOrder = SortEntry.SortDirection.DECSENDING;
				}

				try {
					List<SortEntry> sortEntries = new ArrayList<SortEntry>();
					// A sort entry is added only when the selected attribute has a name; otherwise
					// the list stays empty and only the keyword filter is applied.
					if (((CodeRef) sortSpinner.getSelectedItem()).getName() != null) {
						sortEntries.add(new SortEntry(((CodeRef) sortSpinner.getSelectedItem()).getName(), sortOrder));
					}
					getFindPanel().applySortAndFind(input.getText().toString(),  sortEntries);
				} catch (Throwable t) {
					t.printStackTrace();
					DialogHelper.showError(t);
				} finally {
					hideKeyboard(input);
					if (getPanelData() != null) {
						getPanelData().close();
						getUtil().goBack();
					} else {
						FindPanelActivity.this.finish();
					}
				}
			}
		});

		builder.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					List<SortEntry> sortEntries = new ArrayList<SortEntry>();

					// An empty keyword with an empty sort list resets both the filter and the
					// sort.
					getFindPanel().applySortAndFind("", sortEntries);
				} catch (Throwable t) {
					t.printStackTrace();
					DialogHelper.showError(t);
				} finally {
					getPanelData().close();
					getUtil().goBack();
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hideKeyboard(input);
				getPanelData().close();
				getUtil().goBack();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);

		// The Back key finishes the activity and dismisses the dialog without closing the
		// controller or going back through the util.
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isKeyConsumed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					FindPanelActivity.this.finish();
					dialog.dismiss();

					isKeyConsumed = true;
				}
				return isKeyConsumed;
			}
		});

		alert.show();
		// getWindow can return null; when it does not, the soft keyboard stays hidden when the
		// dialog opens.
		if (alert.getWindow() != null) {
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	public static Class<?> intentClass() {
		return FindPanelActivityV2.class;
	}

	protected FindPanelLauncher getFindPanel() {
		return (FindPanelLauncher) getUtil().getViewController();
	}

	@Override
	public void handleSessionNotFound() {
		getUtil().goBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog is built only when finishIfCrashout returns false.
		if (!finishIfCrashout()) {
			showSearchDialog();
		}

	}

	/**
	 * Uses the field's window token, so it works while that field is still attached.
	 */
	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

}
