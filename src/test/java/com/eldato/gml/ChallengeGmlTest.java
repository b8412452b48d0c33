/*
 * Checks that the three challenge screens build their bodies and footers from GML. Each activity
 * is created through Robolectric after a demo logon. The test reads the property names bound in
 * the body section and the button labels found under the footer. The password screen is built both
 * with and without the old-password extra, to show the extra adds the oldPassword field. The
 * messages screen gets a ControllerContext for a PasswordChangeController that is first registered
 * with the application.
 */
package com.eldato.gml;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.ServerTestBase;

import com.eldato.android.activity.ChallengeEnterEmailActivity;
import com.eldato.android.activity.ChallengeEnterPasswordActivity;
import com.eldato.android.activity.ChallengeUserMessagesActivity;
import com.eldato.android.controller.ControllerContext;
import com.eldato.android.controller.PasswordChangeController;
import com.eldato.android.resources.ResourceIds;
import com.eldato.gml.GMLViewBuilder.GMLBinding;
import com.eldato.gml.GMLViewBuilder.PropertyBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowRestrictionsManager;

/** The challenge screens are laid out from their bundled GML (res/raw/gml_challenge_*.gml). */
public class ChallengeGmlTest extends ServerTestBase {

	@Before
	public void noManagedRestrictions() {
		// a device gives an empty bundle when no restrictions are managed; Robolectric gives null
		((ShadowRestrictionsManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE)))
				.setApplicationRestrictions(new Bundle());
	}

	@Test
	public void theChallengeScreensShowTheirFieldsAndButtons() throws Exception {
		// startApp comes from ServerTestBase and logs on as alice in demo.
		startApp("demo", "alice", "alice123");
		// The activity is only created, not started or resumed, so the checks rely on the GML
		// being applied during onCreate.
		Activity email = Robolectric.buildActivity(ChallengeEnterEmailActivity.class).create().get();
		assertEquals(Arrays.asList("email"), fields(email, ResourceIds.cBody));
		assertEquals(Arrays.asList("Cancel", "Continue"), buttons(email.findViewById(ResourceIds.cFooter)));

		// The extra asks for the old password too, giving three fields where the reset screen has
		// two.
		Intent change = new Intent(RuntimeEnvironment.getApplication(), ChallengeEnterPasswordActivity.class).putExtra("INTENT_ID_PROMPT_OLD_PASSWORD", true);
		Activity password = Robolectric.buildActivity(ChallengeEnterPasswordActivity.class, change).create().get();
		assertEquals(Arrays.asList("oldPassword", "newPassword1", "newPassword2"), fields(password, ResourceIds.cBody));
		Activity reset = Robolectric.buildActivity(ChallengeEnterPasswordActivity.class).create().get();
		assertEquals(Arrays.asList("newPassword1", "newPassword2"), fields(reset, ResourceIds.cBody));
		assertEquals(Arrays.asList("Cancel", "Continue"), buttons(reset.findViewById(ResourceIds.cFooter)));

		PasswordChangeController challenge = new PasswordChangeController("demo");
		app.core.Application2.getInstance().addDialog(challenge); // as the controller is registered when it opens its screen
		// The controller reaches the messages screen through this extra.
		Intent shown = new Intent(RuntimeEnvironment.getApplication(), ChallengeUserMessagesActivity.class)
				.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(challenge));
		Activity messages = Robolectric.buildActivity(ChallengeUserMessagesActivity.class, shown).create().get();
		assertEquals(Arrays.asList("messages"), fields(messages, ResourceIds.cBody));
		assertEquals(Arrays.asList("Continue"), buttons(messages.findViewById(ResourceIds.cFooter)));
	}

	/** The properties bound in a section, as GmlViewActivity.getPropertyBindings reads them. */
	private static List<String> fields(Activity activity, int section) {
		List<String> names = new ArrayList<String>();
		// The section view's tag holds its ViewContext. Only PropertyBinding entries count, in
		// binding order, each giving its controller's property name.
		for (GMLBinding b : ((GMLViewBuilder.ViewContext) activity.findViewById(section).getTag()).propertyBindings) {
			if (b instanceof PropertyBinding) names.add(((PropertyBinding) b).getController().getPropertyName());
		}
		return names;
	}

	private static List<String> buttons(View v) {
		// Collects labels depth-first in child order, so the expected lists follow the layout,
		// Cancel before Continue. A Button is not a ViewGroup, so no label is counted twice.
		List<String> out = new ArrayList<String>();
		if (v instanceof Button) out.add(((Button) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
