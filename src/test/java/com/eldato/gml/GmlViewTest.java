/*
 * Checks that GML documents, parsed by GmlXmlHandler and finalized for a portrait, small device,
 * become themes on GlobalGML, detail sections and list rows with the expected texts, widths,
 * colours and click behaviour. Each record-based test logs on, then opens the customer form's
 * editor pane as an EditorContext or its list pane as a RecordListContext. It wraps that pane's
 * property specs and menu actions in a Source. Detail views are built by newView into a holder
 * followed by bindView, and list rows through GmlArrayAdapter.getView. Clicks on built views end
 * in Source, whose done list records each perform, update or append request in order for the
 * action tests to compare.
 */
package com.eldato.gml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTestBase;
import app.controller.EditorController;
import app.core.Application2;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.RecordBase;
import app.core.base.data.model.RecordListContext;
import app.core.presenter.LargeBinaryPresenter;
import app.core.presenter.ListPresenter;
import app.dialog.client.CellValue;
import app.dialog.client.DialogRedirection;
import app.dialog.client.MenuAction;

import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.controller.LogonController;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.GMLViewBuilder.GMLPropertySpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowRestrictionsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * GML themes, detail forms and list rows, built by the app's GML builders from records the dialog-server stand-in serves.
 */
public class GmlViewTest extends ServerTestBase {
	/**
	 * Tenant passed to startApp, and the key under which GlobalGML holds its theme; clearTheme
	 * resets the theme under the same key.
	 */
	private static final String TENANT = "demo";
	/**
	 * Set by startApp or logon, and left null by tests that only parse GML, so clearTheme then
	 * does nothing.
	 */
	private Application2 app;

	/**
	 * Runs before any test body, so the bundle is in place before the app starts or logs on.
	 */
	@Before
	public void noManagedRestrictions() {
		// a device gives an empty bundle when no restrictions are managed; Robolectric gives null
		((ShadowRestrictionsManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE)))
				.setApplicationRestrictions(new Bundle());
	}

	@After
	public void clearTheme() {
		// Removes the tenant's theme so that colours installed by one test, through logon or
		// setGlobalGML, cannot leak into the next.
		if (app != null) GlobalGML.setGlobalGML(TENANT, null);
	}

	@Test
	public void theTenantsThemeIsAppliedAtLogon() throws Exception {
		// offMain takes a value-returning lambda, hence the null below; the theme's colours are
		// checked once logon returns.
		app = startApp(TENANT, "alice", "alice123");
		// the tenant's GMLDefaults: <gml><android listTextColor="#333333" panelSelectorTextColor="#FFFFFF" actionBarBackgroundColor="#1E5AA8" actionBarTabBackgroundColor="#1E5AA8"/></gml>
		offMain(() -> {
			new LogonController().logon("alice", "alice123");
			return null;
		});
		// The theme's "#333333" has no alpha byte and comes back fully opaque, as 0xFF333333.
		assertEquals(Integer.valueOf(0xFF333333), GlobalGML.getListTextColor());
		assertEquals(Integer.valueOf(0xFF3A3A3A), GlobalGML.getDetailTextColor()); // not in the theme: the default stays
		TabLayout tabs = new TabLayout(activity);
		// With a null second argument the tabs are still styled: the theme's white "#FFFFFF"
		// becomes the default tab text colour, 0xFFFFFFFF.
		GlobalGML.applyTabLayoutStyle(tabs, null);
		assertEquals(Color.WHITE, tabs.getTabTextColors().getDefaultColor());
	}

	@Test
	public void theThemesStylesAndConstantsReachLaterDocuments() throws Exception {
		app = startApp(TENANT, "alice", "alice123");
		// Both the style's textColor and the first android element's listTextColor point at the
		// constant accent through @const/accent; the document is parsed as a top-level theme for
		// the "small" size.
		TopGML theme = GmlXmlHandler.parseGML("<gml><const accent=\"#AA0000\"/><style name=\"title\" textColor=\"@const/accent\"/>"
				+ "<android listTextColor=\"@const/accent\"/><android qualifiers=\"ignore\" listTextColor=\"#000000\"/></gml>", "small", GmlXmlHandler.ParseType.TOP);
		theme.finalizeGML("small");
		// Installing the finalized theme for the tenant is what lets documents parsed afterwards
		// use its styles and constants.
		GlobalGML.setGlobalGML(TENANT, theme);
		// The colour read back is the constant's "#AA0000" made opaque, which shows the reference
		// was resolved.
		assertEquals(Integer.valueOf(0xFFAA0000), GlobalGML.getListTextColor()); // the ignored android element is passed over

		// The plist sets no colour of its own, only the style name "title", which exists only in
		// the installed theme.
		TopGML form = GmlXmlHandler.parseGML("<gml><detail><plist styleNames=\"title\">name</plist></detail></gml>", "small", GmlXmlHandler.ParseType.DETAILS);
		// The arguments are the same throughout the file: the property names the view knows, then
		// orientation, size, false and 0; here "name" is the only known property.
		form.finalizeGML(new ArrayList<String>(Arrays.asList("name")), "portrait", "small", false, 0);
		// The element chosen for portrait and small holds the plist as its first child.
		CascadingGML plist = TopGML.getBestForQualifiers(form.getElements(), "portrait", "small", 0).getElements()[0];
		// The colour arrives through the style and the constant, and is kept as the text "#AA0000"
		// rather than as a parsed number.
		assertEquals("#AA0000", plist.textColor.getValue());
	}

	@Test
	public void buildsADetailFormForARecord() throws Exception {
		EditorContext record = openCustomer();
		// The spec order matters: *remaining takes, in this order, the properties that no other
		// plist names, here status, employees and preferred.
		Source source = detailSource(record, "name", "status", "city", "employees", "preferred", "notes");
		TopGML gml = details("<gml><detail>"
				+ "<div qualifiers=\"header\"><plist>name</plist></div>"
				+ "<div orientation=\"horizontal\" width=\"100%\"><plist width=\"30%\">city</plist><plist width=\"70%\">*remaining</plist></div>"
				+ "<conditional property=\"preferred\" operator=\"EQ\" operandConstant=\"true\"><plist>notes</plist></conditional>"
				+ "<div qualifiers=\"footer\"><alist orientation=\"horizontal\">refresh,website</alist></div>"
				+ "</detail></gml>", source);
		// One builder builds all three sections from the same gml; each section() call selects its
		// elements by qualifier.
		GMLDetailViewBuilder builder = new GMLDetailViewBuilder(activity, source, (String) null);
		LinearLayout header = section(builder, "header", gml, record);
		LinearLayout body = section(builder, "body", gml, record);
		LinearLayout footer = section(builder, "footer", gml, record);

		// Only the header div's plist lands in the header, while the divs without a header or
		// footer qualifier make up the body.
		assertEquals(Arrays.asList("Acme Tools"), values(header));
		// The body order is city, then *remaining's status, employees and preferred, then notes,
		// which shows because preferred is true.
		assertEquals(Arrays.asList("Chicago", "Active", "120", "Yes", "Key account."), values(body));
		// The buttons carry the labels of the refresh and website menu items, in the alist's
		// order.
		assertEquals(Arrays.asList("Refresh", "Open web site"), texts(footer, Button.class));

		// Measuring at an exact width of 1000 pixels with unbounded height, then laying out, gives
		// the percentage widths real pixel sizes.
		body.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		body.layout(0, 0, 1000, body.getMeasuredHeight());
		// The *remaining plist has no name of its own, so it is found by "status", one of the
		// properties it took in.
		GMLLayout city = layoutOf(body, "city"), remaining = layoutOf(body, "status");
		assertEquals(1000, city.getWidth() + remaining.getWidth());
		// 30% of 1000 is 300, which leaves 700 for the 70% plist; the sum check shows that nothing
		// else in that row takes width.
		assertEquals(300, city.getWidth());

		// bindView alone, with no new newView, re-evaluates the conditional against the edited
		// value on the views already built.
		record.setEditedValue("preferred", false); // the conditional's section goes
		builder.bindView(gml, body, record);
		assertFalse(values(body).contains("Key account."));
		record.setEditedValue("preferred", true);
		builder.bindView(gml, body, record);
		assertTrue(values(body).contains("Key account."));
	}

	@Test
	public void theConditionalOperatorsCompareTheRecordsValues() throws Exception {
		EditorContext record = openCustomer(); // employees 120, city Chicago, name Acme Tools
		Source source = detailSource(record, "name", "city", "employees");
		// Each row holds a property, an operator, an operand attribute and the expected result. GT
		// against 120 is false but GE is true, so GT and LT are strict. operandProperty compares
		// with another property's value, and city compared with itself is EQ.
		String[][] cases = {
				{"employees", "GT", "operandConstant=\"100\"", "true"}, {"employees", "GT", "operandConstant=\"120\"", "false"},
				{"employees", "GE", "operandConstant=\"120\"", "true"}, {"employees", "LT", "operandConstant=\"120\"", "false"},
				{"employees", "LE", "operandConstant=\"120\"", "true"}, {"city", "NE", "operandConstant=\"Chicago\"", "false"},
				{"city", "NE", "operandProperty=\"name\"", "true"}, {"city", "EQ", "operandProperty=\"city\"", "true"}};
		// Each case gets a fresh document and builder; "name" stays outside the conditional, and
		// the city plist inside it shows "Chicago" only when the condition holds.
		for (String[] c : cases) {
			TopGML gml = details("<gml><detail><plist>name</plist><conditional property=\"" + c[0] + "\" operator=\"" + c[1] + "\" " + c[2]
					+ "><plist>city</plist></conditional></detail></gml>", source);
			LinearLayout body = section(new GMLDetailViewBuilder(activity, source, (String) null), "body", gml, record);
			// The case itself is the failure message, so a failing row names its operator and
			// operand.
			assertEquals(Arrays.toString(c), Boolean.parseBoolean(c[3]), values(body).contains("Chicago"));
		}
	}

	@Test
	public void buildsListRowsInAlternatingColours() throws Exception {
		RecordListContext list = openCustomerList();
		Source source = listSource(list);
		// listAlternatingColors lists the row backgrounds in turn; in "*filler,city" only the city
		// value shows as text, after *filler.
		TopGML gml = GmlXmlHandler.parseGML("<gml><list listAlternatingColors=\"#FFFFFF,#EEEEEE\"><div orientation=\"horizontal\">"
				+ "<plist>name</plist><plist>*filler,city</plist></div></list></gml>", "small", GmlXmlHandler.ParseType.LIST);
		// Finalized with the list's column names, in column order.
		gml.finalizeGML(new ArrayList<String>(source.specs.keySet()), "portrait", "small", false, 0);
		ListView listView = new ListView(activity);
		GmlArrayAdapter adapter = new GmlArrayAdapter(activity, list, listView, source, gml);
		assertEquals(5, adapter.getCount()); // five rows, all loaded: no loading row

		View first = adapter.getView(0, null, listView), second = adapter.getView(1, null, listView);
		assertEquals(Arrays.asList("Acme Tools", "Chicago"), values((ViewGroup) first));
		assertEquals(Arrays.asList("Blue Harbor Foods", "Boston"), values((ViewGroup) second));
		// Row 0 takes the first colour and row 1 the second.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(0xFFEEEEEE, ((ColorDrawable) second.getBackground()).getColor());
		// Row 3 is odd, so the reused view switches from white to the second colour, #EEEEEE.
		View recycled = adapter.getView(3, first, listView); // a reused row takes its new row's values and colour
		// Only the first value, the name, is checked.
		assertEquals(Arrays.asList("Delta Logistics"), values((ViewGroup) recycled).subList(0, 1));
		assertEquals(0xFFEEEEEE, ((ColorDrawable) recycled.getBackground()).getColor());
	}

	@Test
	public void tableListAndFormListSwitchTheListsMode() throws Exception {
		// ListPanel.loadGml: the best element for the device decides between GML rows, the table and the form list
		TopGML gml = GmlXmlHandler.parseGML("<gml><list qualifiers=\"portrait\"><plist>name</plist></list>"
				+ "<tableList qualifiers=\"landscape\"/><formList qualifiers=\"landscape,large\"/></gml>", "small", GmlXmlHandler.ParseType.LIST);
		// Finalized once for portrait and small; getBestForQualifiers is then asked for other
		// orientations and sizes on the same elements.
		gml.finalizeGML(new ArrayList<String>(Arrays.asList("name")), "portrait", "small", false, 0);
		assertTrue(TopGML.getBestForQualifiers(gml.getElements(), "portrait", "small", 0).isList());
		assertTrue(TopGML.getBestForQualifiers(gml.getElements(), "landscape", "small", 0).isTableList());
		// For landscape and large both landscape elements match, and formList, which also names
		// large, is chosen; for landscape and small only tableList matches.
		assertTrue(TopGML.getBestForQualifiers(gml.getElements(), "landscape", "large", 0).isFormList());
	}

	@Test
	public void actionRequestsRunOnTheirViews() throws Exception {
		EditorContext record = openCustomer();
		Source source = detailSource(record, "name", "city");
		// There are three actionID forms: #perform/ID runs a menu item, #update/[name:value,...]
		// sets several properties (a value of @const/NAME meaning the document's constant), and
		// #update/ID with no ':', which is refused.
		TopGML gml = details("<gml><const acme=\"Acme Two\"/><detail><div actionID=\"#perform/refresh\"><plist>name</plist></div>"
				+ "<div actionID=\"#update/[city:Boston,name:@const/acme]\"><plist>city</plist></div>"
				+ "<div actionID=\"#update/city\"><plist>name</plist></div>"
				+ "<alist>website,nosuch</alist></detail></gml>", source);
		// Only the body section is built, and it holds all three divs and the alist.
		LinearLayout body = section(new GMLDetailViewBuilder(activity, source, (String) null), "body", gml, record);
		layoutWithAction(body, "#perform/refresh").performClick();
		layoutWithAction(body, "#update/[city:Boston,name:@const/acme]").performClick();
		assertEquals(Arrays.asList("Open web site"), texts(body, Button.class)); // no button for an action the record doesn't have
		find(body, "Open web site").performClick();
		// Requests appear in click order, and the bracketed update sends city before name as
		// written, with @const/acme already replaced by "Acme Two".
		assertEquals(Arrays.asList("perform refresh", "update city=Boston", "update name=Acme Two", "perform website"), source.done);

		layoutWithAction(body, "#update/city").performClick(); // a malformed request is refused with the code's message
		// The main looper is drained so that a toast posted to it is shown before its text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Malformed action ID request.  (missing property/value separator of ':'):#update/city", ShadowToast.getTextOfLatestToast());
		// The refused request adds nothing to done, so the count stays at the four earlier
		// entries.
		assertEquals(4, source.done.size());
	}

	@Test
	public void listRowsPerformButDoNotUpdate() throws Exception {
		RecordListContext list = openCustomerList();
		Source source = listSource(list);
		// The first plist performs the menu item open; the second asks for an update, which lists
		// refuse.
		TopGML gml = GmlXmlHandler.parseGML("<gml><list><plist actionID=\"#perform/open\">name</plist><plist actionID=\"#update/city:Boston\">city</plist></list></gml>",
				"small", GmlXmlHandler.ParseType.LIST);
		gml.finalizeGML(new ArrayList<String>(source.specs.keySet()), "portrait", "small", false, 0);
		ListView listView = new ListView(activity);
		// Row 1 is built so that its position can be seen in the perform request.
		ViewGroup row = (ViewGroup) new GmlArrayAdapter(activity, list, listView, source, gml).getView(1, null, listView);
		layoutWithAction(row, "#perform/open").performClick();
		// List rows call the position-taking performAction, which passes the row's index.
		assertEquals(Arrays.asList("perform open on row 1"), source.done);
		layoutWithAction(row, "#update/city:Boston").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Lists do not support the append or update action IDs: #update/city:Boston", ShadowToast.getTextOfLatestToast());
		// The refused update adds nothing to done.
		assertEquals(1, source.done.size());
	}

	// ---- the record model the server serves, and the app side the GML views talk to ----

	private EditorContext openCustomer() throws Exception {
		// The customer form's first child is its editor pane; refresh loads the record into the
		// EditorContext, which the tests then read and bind.
		app = logon();
		DialogRedirection form = launch(app.getSessionContext(), "WB_SALES", "A_CUSTOMERS");
		DialogRedirection pane = form.getFormModel().getChildren().get(0).getRedirection();
		EditorContext record = new EditorContext(pane);
		new LargeBinaryPresenter(new EditorController(form), record, pane.getEditorModelDetails()).refresh();
		return record;
	}

	private RecordListContext openCustomerList() throws Exception {
		app = logon();
		DialogRedirection form = launch(app.getSessionContext(), "WB_SALES", "A_CUSTOMERS");
		// Child 1 is the customer list pane.
		DialogRedirection pane = form.getFormModel().getChildren().get(1).getRedirection();
		RecordListContext list = new RecordListContext(pane);
		// Asks for up to ten rows from row 0; the served list has five, so every row is loaded and
		// the adapter shows no loading row.
		new ListPresenter(new EditorController(form), list, pane.getQueryModelDetails()).fetchRows(0, 10);
		return list;
	}

	/** As DetailsViewFragment.loadProperties: a spec per property of the panel, from the record's definitions. */
	private static Source detailSource(EditorContext record, String... names) {
		// specs is a LinkedHashMap, so the properties keep the order of names, and that order
		// reaches finalizeGML.
		Source source = new Source(record.getMenuAction());
		// Each spec takes the record's field definition, with the name as the second argument
		// where lists pass the column heading.
		for (String name : names) source.specs.put(name, new GMLPropertySpec(record.getRecord().getDefinitions().getField(name), name));
		return source;
	}

	/** As ListPanel.buildPropertySpecs: a spec per column of the list. */
	private static Source listSource(RecordListContext list) {
		Source source = new Source(list.getMenuAction());
		// Columns are keyed by name, with the heading as the spec's second argument.
		for (CellValue column : list.getColumns()) source.specs.put(column.getName(), new GMLPropertySpec(column.getPropertyDef(), column.getHeading()));
		return source;
	}

	/** As DetailsViewFragment.parseGML (read-only mode). */
	private static TopGML details(String doc, Source source) throws Exception {
		// Parsed as a detail document for "small"; the spec keys give finalizeGML the properties
		// that *remaining can draw on.
		TopGML gml = GmlXmlHandler.parseGML(doc, "small", GmlXmlHandler.ParseType.DETAILS);
		gml.finalizeGML(new ArrayList<String>(source.specs.keySet()), "portrait", "small", false, 0);
		return gml;
	}

	/** As DetailsViewFragment builds a section: newView into its holder, then bindView. */
	private LinearLayout section(GMLDetailViewBuilder builder, String qualifier, TopGML gml, EditorContext record) {
		LinearLayout holder = new LinearLayout(activity);
		holder.setOrientation(LinearLayout.VERTICAL);
		// The QualifierSet pairs the section's qualifier with "readOnly"; newView fills the
		// vertical holder with the matching elements, and bindView then puts the record's values
		// in them.
		builder.newView(new QualifierSet(qualifier, "readOnly"), gml, null, holder, null);
		builder.bindView(gml, holder, record);
		return holder;
	}

	/** The texts of the value views bound to properties (labels end in ':'), in order. */
	private static List<String> values(ViewGroup root) {
		List<String> out = new ArrayList<String>();
		// Button is a TextView, so button texts count as values too; any value ending in ':' would
		// be dropped along with the labels.
		for (String t : texts(root, TextView.class)) if (!t.endsWith(":")) out.add(t);
		return out;
	}

	private static List<String> texts(View v, Class<? extends TextView> type) {
		List<String> out = new ArrayList<String>();
		// Depth-first, parent before children, so texts come out in view-tree order; subclasses of
		// type match too.
		if (type.isInstance(v)) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), type));
		return out;
	}

	private static View find(View v, String text) {
		// Returns the first view, depth-first, whose whole text equals the given text, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The layout built for the plist that shows the property. */
	private static GMLLayout layoutOf(View v, String property) {
		// After finalizeGML a plist's propertyNames hold its properties, so a plist written as
		// *remaining is found by any property it took in.
		if (v instanceof GMLLayout && ((GMLLayout) v).getGML().isPlist() && Arrays.asList(((PlistGML) ((GMLLayout) v).getGML()).propertyNames).contains(property)) return (GMLLayout) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			GMLLayout found = layoutOf(((ViewGroup) v).getChildAt(i), property);
			if (found != null) return found;
		}
		return null;
	}

	private static GMLLayout layoutWithAction(View v, String actionId) {
		// Layouts without an actionID are skipped; the match is on the raw attribute text, so the
		// key must be written exactly as in the document.
		if (v instanceof GMLLayout && ((GMLLayout) v).getGML().actionID != null && actionId.equals(((GMLLayout) v).getGML().actionID.getValue())) return (GMLLayout) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			GMLLayout found = layoutWithAction(((ViewGroup) v).getChildAt(i), actionId);
			if (found != null) return found;
		}
		return null;
	}

	/** The app side of a GML view, as DetailsViewFragment and ListPanel are: specs, the record's menu actions; what the view asks of it is recorded. */
	static class Source implements GMLViewSource {
		/**
		 * Keyed by property name in insertion order; the views read it through getPropertySpecs.
		 */
		final Map<String, GMLPropertySpec> specs = new LinkedHashMap<String, GMLPropertySpec>();
		/**
		 * Built once from the record's menu in the constructor; action IDs and alist entries name
		 * these items, and an entry with no item gets no button.
		 */
		final List<MenuItem2> actions = new ArrayList<MenuItem2>();
		/**
		 * Each request the view makes is appended here as text.
		 */
		final List<String> done = new ArrayList<String>();
		/**
		 * One loader per Source, and getImageLoader returns it.
		 */
		final AsyncImageLoader images = new AsyncImageLoader(RuntimeEnvironment.getApplication(), 64);

		Source(MenuAction menu) {
			// flattenLeaves turns the menu definitions into their leaf actions, and each is
			// wrapped as a ModelMenuItem with null for the other two arguments.
			for (MenuAction action : RecordBase.flattenLeaves(menu.getMenuDefs())) actions.add(new ModelMenuItem(action, null, null));
		}

		public Map<String, GMLPropertySpec> getPropertySpecs() { return specs; }
		public List<MenuItem2> getActions() { return actions; }
		/**
		 * The text is "perform ID"; the row form adds " on row N".
		 */
		public void performAction(MenuItem2 action) { done.add("perform " + action.getId()); }
		public void performAction(MenuItem2 action, int position) { done.add("perform " + action.getId() + " on row " + position); }
		public void updateProperty(String name, String value) { done.add("update " + name + "=" + value); }
		/**
		 * Constant updates and appends write the same text as property ones, so done cannot tell
		 * them apart.
		 */
		public void updateConstant(String name, String value) { done.add("update " + name + "=" + value); }
		public void appendProperty(String name, String value) { done.add("append " + name + "=" + value); }
		public void appendConstant(String name, String value) { done.add("append " + name + "=" + value); }
		public String[] getConstants() { return new String[0]; }
		public AsyncImageLoader getImageLoader() { return images; }
		/**
		 * The remaining callbacks do nothing, since these tests only click and bind.
		 */
		public void setFocusView(FieldPresenter focusPresenter) { }
		public void onItemSelected(MenuAction menuAction) { }
		public void onSpinnerChanged(MultiSelectionSpinner spinner, String value) { }
		public void onTextChanged(String value) { }
		public void onPropertyChanged(String propName, Object oldVal, Object newVal) { }
		public void onLinkClicked(String absoluteUrl) { }
	}
}
