/*
 * Drives a list's find/sort panel through the list presenter. The search opens the panel as a new
 * activity, and the test takes the controller the app holds for it. It applies a filter and a
 * two-column sort off the main thread, then reads the list and reopens the panel to see that the
 * sort was kept.
 */
package app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.ServerTestBase;
import app.controller.FindSortController.SortEntry;
import app.controller.FindSortController.SortEntry.SortDirection;
import app.core.Application2;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordListContext;
import app.core.presenter.ListPresenter;
import app.dialog.client.CodeRef;
import app.dialog.client.DialogRedirection;

import com.eldato.android.controller.ControllerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A list's find/sort panel opened from the list, applied, and the list read again found and sorted. */
public class FindSortControllerTest extends ServerTestBase {

	@Test
	public void findsAndSortsAList() throws Exception {
		Application2 app = logon();
		DialogRedirection form = launch(app.getSessionContext(), "WB_SALES", "A_CUSTOMERS");
		// Child 1 of the customers form is its list pane.
		DialogRedirection pane = form.getFormModel().getChildren().get(1).getRedirection();
		RecordListContext list = new RecordListContext(pane);
		ListPresenter presenter = new ListPresenter(new EditorController(form), list, pane.getQueryModelDetails());

		FindSortController find = openSearch(app, presenter);
		assertEquals(Arrays.asList("(no change)", "Name", "City"), values(find.getAttributes()));
		// Indexes count from the leading "(no change)" entry, so city sits at 2 and a property
		// that is not offered, such as notes, falls back to 0.
		assertEquals(2, find.findSortIndex("city"));
		assertEquals(0, find.findSortIndex("notes"));
		offMain(() -> {
			find.applySortAndFind("ar", Arrays.asList(new SortEntry("city", SortDirection.DECSENDING), new SortEntry("name", SortDirection.ASCENDING)));
			return null;
		});
		assertTrue(find.isClosed());
		presenter.fetchRows(0, 20);
		List<String> names = new ArrayList<String>();
		for (ListRow row : list.getRows()) names.add((String) row.getValue("name"));
		// Only two customers come back for "ar", ordered by city descending.
		assertEquals(Arrays.asList("Cedar Labs", "Blue Harbor Foods"), names); // Denver before Boston

		// opened again, the panel lists the sorted columns in their sequence
		List<CodeRef> sorted = openSearch(app, presenter).getSortedColumns();
		// Slot 0 carries no name; the sorted columns follow in the order they were applied.
		assertEquals(Arrays.asList(null, "city", "name"), Arrays.asList(sorted.get(0).getName(), sorted.get(1).getName(), sorted.get(2).getName()));
	}

	/** The list's search action, as the list panel runs it: the panel it opens is the app's find/sort dialog. */
	private FindSortController openSearch(Application2 app, ListPresenter presenter) throws Exception {
		offMain(() -> {
			presenter.openSearch(null);
			return null;
		});
		// The next started activity's intent carries the handle under which the app holds the new
		// controller.
		String handle = ControllerContext.fromIntent(shadowOf(activity).getNextStartedActivity()).getViewControllerHandle();
		return (FindSortController) app.getDialog(handle);
	}

	private static List<String> values(List<CodeRef> codes) {
		List<String> values = new ArrayList<String>();
		for (CodeRef c : codes) values.add(c.getValue());
		return values;
	}
}
