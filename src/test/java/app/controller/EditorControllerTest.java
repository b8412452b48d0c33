package app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ServerTestBase;
import app.core.Application2;
import app.core.base.data.model.EditorContext;
import app.core.presenter.LargeBinaryPresenter;
import app.dialog.client.CodeRef;
import app.dialog.client.DialogRedirection;
import app.dialog.client.EditorService;
import app.dialog.client.PropertyValue;
import app.dialog.client.WriteResult;

import java.math.BigDecimal;

import org.junit.Test;

/** An editor pane of a dialog opened, edited (with a side-effecting change), written and cancelled. */
public class EditorControllerTest extends ServerTestBase {

	@Test
	public void editsWritesAndCancelsAnEditorRecord() throws Exception {
		Application2 app = logon();
		DialogRedirection form = launch(app.getSessionContext(), "WB_SALES", "A_CUSTOMERS");
		DialogRedirection pane = form.getFormModel().getChildren().get(0).getRedirection();
		EditorContext record = new EditorContext(pane);
		LargeBinaryPresenter editor = new LargeBinaryPresenter(new EditorController(form), record, pane.getEditorModelDetails());
		editor.refresh();
		assertEquals("Acme Tools", record.getRecord().getValue("name"));

		record.setEditedValue("creditLimit", new BigDecimal("25000.0")); // the server's value at another scale: no edit
		assertFalse(record.isEdited("creditLimit"));
		record.setEditedValue("name", "Acme Two");
		assertTrue(record.isEdited("name"));
		// a property that can cause side effects goes to the server at once; what it changed comes back into the record
		assertFalse(editor.callOperation(record.getSource(), "status", new CodeRef("P", "Prospect")).hasException());
		assertEquals("Prospect", ((CodeRef) record.getRecord().getValue("status")).getValue());
		assertTrue(record.isEdited("name"));

		record.setEditedValue("creditLimit", new BigDecimal("99.50"));
		WriteResult written = editor.commitChanges(false);
		assertFalse(written.hasException());
		assertEquals("READ", record.getLabel());
		assertFalse(record.isEdited("name"));
		assertEquals("Acme Two", record.getRecord().getValue("name"));
		assertEquals("Acme Two | P:Prospect | 99.50 | Chicago", serverValues(pane, 0, 1, 2, 8));

		// cancel: the edits are dropped and the pane goes back to READ, where nothing can be written
		editor.loadBinary("WRITE");
		record.setEditedValue("city", "Boston");
		record.resetEdits();
		assertFalse(record.isEdited("city"));
		editor.loadBinary("READ");
		assertFalse(record.getRecord().getDefinitions().getField("city").getMaintainable());
		record.setEditedValue("city", "Boston");
		assertEquals("Property is read-only: city", editor.commitChanges(false).getException().getMessage());
		assertTrue(record.isEdited("city"));
		assertEquals("Acme Two | P:Prospect | 99.50 | Chicago", serverValues(pane, 0, 1, 2, 8));
	}

	private static String serverValues(DialogRedirection pane, int... indexes) {
		StringBuilder b = new StringBuilder();
		for (int i : indexes) {
			PropertyValue v = EditorService.getInstance().read(pane.getDialogHandle()).getEditorRecord().getOriginalProperties().get(i);
			b.append(b.length() > 0 ? " | " : "").append(v.getValue());
		}
		return b.toString();
	}
}
