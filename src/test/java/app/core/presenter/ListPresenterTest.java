/*
 * Checks that a list presenter fills a RecordListContext from a form's list pane and pages through
 * it. The test logs on, launches the customers form and takes pane 1, which is the list. It wraps
 * that pane in a context and a ListPresenter, then calls fetchRows with a direction and a row
 * count. It then reads rows, columns and the more-rows flag back from the context, not from the
 * presenter. A last check reads the unordered pane 3 whole.
 */
package app.core.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ServerTestBase;
import app.controller.EditorController;
import app.core.Application2;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordListContext;
import app.dialog.client.DialogRedirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A list pane's presenter opens its query and pages through it to the end. */
public class ListPresenterTest extends ServerTestBase {

	@Test
	public void opensTheQueryAndPagesToTheEnd() throws Exception {
		Application2 app = logon();
		DialogRedirection form = launch(app.getSessionContext(), "WB_SALES", "A_CUSTOMERS");
		DialogRedirection pane = form.getFormModel().getChildren().get(1).getRedirection();
		RecordListContext list = new RecordListContext(pane);
		// The presenter writes into list, so every later assertion reads that context rather than
		// the presenter.
		ListPresenter presenter = new ListPresenter(new EditorController(form), list, pane.getQueryModelDetails());
		// Columns and the menu action are already present before any fetch, so they come from the
		// pane's query details.
		assertEquals(16, list.getColumns().size());
		assertEquals("Actions", list.getMenuAction().getLabel());
		// Direction 0 with count 2 reads the first two rows.
		presenter.fetchRows(0, 2);
		assertEquals(names("Acme Tools", "Blue Harbor Foods"), names(list));
		assertTrue(list.hasMoreRows());
		// Each direction-1 call appends up to two rows: the first brings the list to 4, and the
		// second finds only Evergreen Books, making 5 and clearing hasMoreRows.
		presenter.fetchRows(1, 2);
		presenter.fetchRows(1, 2);
		assertEquals(names("Acme Tools", "Blue Harbor Foods", "Cedar Labs", "Delta Logistics", "Evergreen Books"), names(list));
		assertFalse(list.hasMoreRows());
		ListRow cedar = list.getRows().get(2);
		assertEquals("C3", cedar.getRowId());
		// Cedar Labs has no last contact, so the value comes through as null.
		assertEquals(null, cedar.getValue("lastContact"));
		assertEquals("name", list.getListDefinition().getFieldNames().get(0));
		// any other direction starts again from the top
		presenter.fetchRows(0, 3);
		// The earlier 5 rows are dropped, and only the 3 just fetched remain.
		assertEquals(3, list.getRowCount());
		assertTrue(list.hasMoreRows());

		// a list in no order (the sales graph) read whole, as the graph and map panes do
		DialogRedirection graph = form.getFormModel().getChildren().get(3).getRedirection();
		RecordListContext sales = new RecordListContext(graph);
		// A count of 99999999 exceeds any page, so direction 2 reads all 4 sales rows in one call.
		new ListPresenter(new EditorController(form), sales, graph.getQueryModelDetails()).fetchRows(2, 99999999);
		assertEquals(4, sales.getRowCount());
		assertFalse(sales.hasMoreRows());
	}

	private static List<String> names(String... names) {
		return Arrays.asList(names);
	}

	/**
	 * Collects the "name" value of each row in list order, for comparison with the expected names.
	 */
	private static List<String> names(RecordListContext list) {
		List<String> names = new ArrayList<String>();
		for (ListRow row : list.getRows()) names.add((String) row.getValue("name"));
		return names;
	}
}
