/*
 * Logs on, launches workbench actions, pages a query, writes and reads an editor record, and moves
 * a binary property in chunks, checking both the results and the server's error messages. Most
 * tests get a session from session(user, password), launch the customer form, and pick a child
 * pane's handle with pane(redirection, index). The indexes follow the pane order asserted in the
 * launch test.
 */
package dialogserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.ServerTestBase;
import app.dialog.client.AuthService;
import app.dialog.client.ContextualValue;
import app.dialog.client.DataObject;
import app.dialog.client.DialogHandle;
import app.dialog.client.DialogRedirection;
import app.dialog.client.EditorRecord;
import app.dialog.client.EditorService;
import app.dialog.client.FormModelComponent;
import app.dialog.client.PropertyValue;
import app.dialog.client.QueryResult;
import app.dialog.client.QueryService;
import app.dialog.client.ReadPropertyResult;
import app.dialog.client.ServerRedirectResponse;
import app.dialog.client.WorkbenchDef;
import app.dialog.client.WorkbenchInfo;
import app.dialog.client.WorkbenchService;
import app.dialog.client.WriteResult;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

/** The dialog-server stand-in, driven through the client library's own service classes. */
public class DialogServerTest extends ServerTestBase {

	@Test
	public void logsInWithTheRightPasswordOnly() {
		// Tenant "DEMO" and user "Alice" succeed although the other calls use lower case, so both
		// are matched regardless of case; the server path uses the lower-case tenant.
		ServerRedirectResponse ok = AuthService.getInstance().login(server.url(), "LIMITED_ACCESS", "DEMO", "Alice", "alice123", "1");
		assertFalse(ok.hasException());
		assertTrue(ok.getServerRedirection().getProfileToken().length() > 0);
		assertEquals(server.url() + "/html/demo/index.html", ok.getServerRedirection().getServerPath());
		// Only the password differs, "alice124".
		ServerRedirectResponse wrong = AuthService.getInstance().login(server.url(), "LIMITED_ACCESS", "demo", "alice", "alice124", "1");
		assertEquals("com.dgoi.core.security.AuthenticationException", wrong.getException().getName());
		assertEquals("Invalid user ID or password.", wrong.getException().getMessage());
		// An unknown tenant fails with its own message even when the password is right.
		ServerRedirectResponse tenant = AuthService.getInstance().login(server.url(), "LIMITED_ACCESS", "other", "alice", "alice123", "1");
		assertEquals("Unknown tenant: other", tenant.getException().getMessage());
	}

	@Test
	public void eachLaunchActionOfTheWindowRedirectsToItsForm() {
		// Every action of every workbench is launched and recorded as workbench id/action
		// name:form title:child pane count, so Customers shows six panes.
		ContextualValue s = session("alice", "alice123");
		List<WorkbenchDef> workbenches = WorkbenchService.getInstance().getApplicationWindow(s).getApplicationWindowDef().getWorkbenches();
		List<String> launched = new ArrayList<String>();
		for (WorkbenchDef wb : workbenches) {
			for (WorkbenchInfo action : wb.getActions()) {
				DialogRedirection r = launch(s, action.getWorkbenchId(), action.getId());
				launched.add(wb.getId() + "/" + action.getName() + ":" + r.getFormModel().getForm().getTitle() + ":" + r.getFormModel().getChildren().size());
			}
		}
		assertEquals(Arrays.asList("WB_SALES/Customers:Customers:6", "WB_SALES/Inspection:Inspection:1", "WB_SALES/Products:Products:2",
				"WB_SALES/Returns:Returns:1", "WB_FIELD/Check in (GPS):Check in:1",
				"WB_FIELD/Mark place:Mark place:1", "WB_FIELD/Scan code:Scan code:1"), launched);
		List<String> panes = new ArrayList<String>();
		for (FormModelComponent c : launch(s, "WB_SALES", "A_CUSTOMERS").getFormModel().getChildren()) {
			panes.add(c.getRedirection().getDialogType() + " " + c.getRedirection().getEditorModel().getPaneDef().getPane().getPaneId());
		}
		// One editor pane followed by five query panes; pane(..., n) elsewhere relies on this
		// order: 0 details, 2 visits, 5 photos.
		assertEquals(Arrays.asList("EDITOR P_DETAILS", "QUERY P_LIST", "QUERY P_VISITS", "QUERY P_SALES", "QUERY P_MAP", "QUERY P_PHOTOS"), panes);
		// An action id that no workbench has comes back as an exception naming both the workbench
		// and the action.
		assertEquals("Unknown launch action: WB_SALES/A_NONE", WorkbenchService.getInstance().launchAction(s, "WB_SALES", "A_NONE").getException().getMessage());
	}

	@Test
	public void pagesThroughAListInItsSortOrder() {
		DialogHandle list = pane(launch(session("alice", "alice123"), "WB_SALES", "A_CUSTOMERS"), 2); // visits, sorted by date
		QueryService qs = QueryService.getInstance();
		assertFalse(qs.open(list).hasException());
		List<String> ids = new ArrayList<String>();
		String from = null;
		QueryResult page;
		do {
			// Pages of two records go FORWARD from the last id collected: the first page gives V2
			// and V1 with more to come, and the second, from V1, gives V3 and ends.
			page = qs.query(list, 2, "FORWARD", from);
			for (DataObject r : page.getQueryRecords()) ids.add(r.getObjectId());
			// Each page must hold at least one record here, because the last collected id is read.
			from = ids.get(ids.size() - 1);
		} while (page.getHasMore());
		assertEquals(Arrays.asList("V2", "V1", "V3"), ids);
		// BACKWARD from V3 with a page of two begins at V2, the record before V3 in the sort
		// order, and reports no more.
		QueryResult back = qs.query(list, 2, "BACKWARD", "V3");
		assertEquals("V2", back.getQueryRecords().get(0).getObjectId());
		assertFalse(back.getHasMore());
	}

	@Test
	public void writesAnEditorRecordAndReadsItBackChanged() {
		DialogHandle details = pane(launch(session("alice", "alice123"), "WB_SALES", "A_CUSTOMERS"), 0);
		EditorService es = EditorService.getInstance();
		assertEquals("Acme Tools", value(es.read(details).getEditorRecord(), "name"));
		// Only the properties set are sent for object C1, so city stays Chicago.
		EditorRecord change = new EditorRecord("C1");
		change.setProperty("name", "Acme Two");
		change.setProperty("creditLimit", new BigDecimal("99.50"));
		WriteResult written = es.write(details, change);
		assertFalse(written.hasException());
		assertEquals("Acme Two", value(written.getEditorRecord(), "name"));
		EditorRecord read = es.read(details).getEditorRecord();
		assertEquals("Acme Two", value(read, "name"));
		// BigDecimal.equals compares scale too, so this shows 99.50 comes back with its two
		// decimals.
		assertEquals(new BigDecimal("99.50"), value(read, "creditLimit"));
		assertEquals("Chicago", value(read, "city"));

		EditorRecord readOnly = new EditorRecord("C1");
		readOnly.setProperty("name", "Acme Three");
		readOnly.setProperty("website", "http://x.example/");
		// A write that includes a read-only property is refused as a whole.
		assertEquals("Property is read-only: website", es.write(details, readOnly).getException().getMessage());
		assertEquals("Acme Two", value(es.read(details).getEditorRecord(), "name")); // nothing of a refused write is kept
		es.changePaneMode(details, "READ");
		// In READ mode the change accepted earlier is refused.
		assertTrue(es.write(details, change).hasException());
	}

	@Test
	public void uploadsAndDownloadsABinaryPropertyInChunks() {
		ContextualValue s = session("alice", "alice123");
		DialogHandle details = pane(launch(s, "WB_SALES", "A_CUSTOMERS"), 0);
		EditorService es = EditorService.getInstance();
		// The second call, with true, appends: "hello " (6 bytes) plus "world" (5 bytes) gives 11
		// bytes.
		assertFalse(es.writeProperty(details, "logo", encode("hello "), false).hasException());
		assertFalse(es.writeProperty(details, "logo", encode("world"), true).hasException());
		StringBuilder down = new StringBuilder();
		ReadPropertyResult chunk;
		int seq = 0;
		do {
			// Reads chunks of at most 4 bytes by sequence number, each its own Base64 text: 4, 4
			// and 3 bytes, so three reads and a last length of 3.
			chunk = es.readProperty(details, "logo", seq++, 4);
			down.append(new String(Base64.getDecoder().decode(chunk.getData()), StandardCharsets.UTF_8));
		} while (chunk.getHasMore());
		assertEquals("hello world", down.toString());
		assertEquals(3, seq);
		assertEquals(3, chunk.getDataLength());
		// the photo list's shared image is not touched by the upload
		ReadPropertyResult photo = QueryService.getInstance().readProperty(pane(launch(s, "WB_SALES", "A_CUSTOMERS"), 5), "image", "F1", 0, 256000);
		assertEquals(79, photo.getDataLength());
		// Reading a non-binary property in chunks fails.
		assertNotNull(es.readProperty(details, "name", 0, 4).getException());
	}

	private static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static Object value(EditorRecord r, String name) {
		// Looks only in the record's original properties; a missing name fails the test with that
		// name.
		for (PropertyValue v : r.getOriginalProperties()) if (v.getName().equals(name)) return v.getValue();
		throw new AssertionError("no property " + name);
	}
}
