/*
 * Checks the path from the workbench menu to an open dialog. After logon, fetchMenu returns the
 * workbenches, and buildPage launches the first Sales action. That action starts a
 * TabbedFormActivity whose intent carries a handle, and the handle finds the DialogController the
 * application keeps for that form.
 */
package app.core.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ServerTestBase;
import app.controller.Controller;
import app.controller.DialogController;
import app.core.Application2;
import app.dialog.client.ApplicationWindowDef;
import app.dialog.client.WorkbenchInfo;

import com.eldato.android.NoOpListener;
import com.eldato.android.activity.TabbedFormActivity;
import com.eldato.android.controller.ControllerContext;
import com.eldato.android.controller.WorkbenchController;

import org.junit.Test;

/** The workbench menu is fetched and an action launched, which opens the dialog its redirection names. */
public class PageBuilderTest extends ServerTestBase {

	@Test
	public void launchingAMenuActionOpensTheFormItRedirectsTo() throws Exception {
		final Application2 app = logon();
		// The caller is a WorkbenchController with a no-op listener, so nothing responds to its
		// callbacks.
		final Controller caller = new WorkbenchController(new NoOpListener("menu"));
		ApplicationWindowDef menu = PageBuilder.fetchMenu(caller);
		assertEquals("Sales", menu.getWorkbenches().get(0).getName());
		final WorkbenchInfo customers = menu.getWorkbenches().get(0).getActions().get(0);
		assertEquals("Customers", customers.getName());
		// buildPage runs inside offMain; the lambda returns null only because offMain takes a
		// value-returning block.
		offMain(() -> {
			PageBuilder.buildPage(caller, customers);
			return null;
		});
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabbedFormActivity.intentClass().getName(), started.getComponent().getClassName());
		// The started intent's view-controller handle looks up the dialog through the application,
		// which shows the build registered it there.
		DialogController dialog = (DialogController) app.getDialog(ControllerContext.fromIntent(started).getViewControllerHandle());
		assertEquals("Customers", dialog.getDisplayTitle());
		assertEquals(6, dialog.getQuery().getChildren().size());
		assertTrue(dialog.isShown());
	}
}
