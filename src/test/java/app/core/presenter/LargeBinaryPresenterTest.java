/*
 * Round-trips a binary property through the editor presenter. The logo is downloaded to a local
 * file and compared with the bytes the server serves. A random file is then uploaded on commit and
 * streamed back, and clearing the property leaves no data on the server.
 */
package app.core.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.ServerTestBase;
import app.controller.EditorController;
import app.core.Application2;
import app.core.base.data.model.EditorContext;
import app.dialog.client.BinaryRef;
import app.dialog.client.DialogRedirection;
import app.dialog.client.EditorService;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Test;

/** A binary property streamed from the server to a file, and a file uploaded into it, in chunks. */
public class LargeBinaryPresenterTest extends ServerTestBase {

	@Test
	public void streamsABinaryPropertyToAFileAndUploadsOne() throws Exception {
		Application2 app = logon();
		DialogRedirection form = launch(app.getSessionContext(), "WB_SALES", "A_CUSTOMERS");
		DialogRedirection pane = form.getFormModel().getChildren().get(0).getRedirection();
		EditorContext record = new EditorContext(pane);
		LargeBinaryPresenter editor = new LargeBinaryPresenter(new EditorController(form), record, pane.getEditorModelDetails());
		editor.refresh();

		BinaryRef logo = (BinaryRef) record.getRecord().getValue("logo");
		editor.downloadTo(logo, "logo");
		// The local path is derived from the editor's source and the property name, and the
		// reference's URL now points to that file.
		String local = LargeBinaryPresenter.primaryFilePath(record.getSource(), null, "logo");
		assertEquals("file://" + local, logo.getUrl());
		try (InputStream served = new URL(server.url() + "/images/logo-orange").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(local)));
		}

		byte[] data = new byte[600000]; // three chunks each way
		// A fixed seed keeps the data the same on every run.
		new Random(7).nextBytes(data);
		Path file = Files.createTempFile("upload", ".bin");
		Files.write(file, data);
		// A reference built from a local path is uploaded when the edit is committed.
		record.setEditedValue("logo", new BinaryRef(file.toString()));
		assertFalse(editor.commitChanges(false).hasException());
		BinaryRef stored = (BinaryRef) record.getRecord().getValue("logo");
		// Streaming the stored value writes to the same local path and replaces the earlier
		// download.
		LargeBinaryPresenter.streamBinaryToFile(record.getSource(), stored, "logo", null);
		assertEquals("file://" + local, stored.getUrl());
		assertArrayEquals(data, Files.readAllBytes(Paths.get(local)));

		record.setEditedValue("logo", null); // removed
		assertFalse(editor.commitChanges(false).hasException());
		// Reading the removed property returns no bytes.
		assertEquals(0, EditorService.getInstance().readProperty(record.getSource(), "logo", 0, 10).getDataLength());
	}
}
