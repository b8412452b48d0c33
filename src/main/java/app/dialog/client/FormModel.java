/*
 * Parses a form layout from server JSON: an optional typed list of child components, a required
 * form component, an optional header, and required placement and sizeToWindow values. Every
 * component is built with the session handle so its redirection is tied to that session.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONArray;
import java.util.ArrayList;
import java.util.List;

public class FormModel {
	FormModel(ContextualValue sessionHandle, JSONObject document) {
		// children must be a typed list whose WS_LTYPE is WSFormModelComp; any other type throws
		// IllegalArgumentException before any child is parsed. When children is absent,
		// getChildren returns null.
		if (document.has("children")) {
			JSONObject lst = document.getJSONObject("children");
			String type = lst.getString("WS_LTYPE");
			if (!type.equals("WSFormModelComp")) {
				throw new IllegalArgumentException("List type must be WSFormModelComp");
			} else {
				JSONArray list = lst.getJSONArray("values");
				// The list is presized to the array length, and children keep the order of the
				// JSON values array.
				List<FormModelComponent> result = new ArrayList<FormModelComponent>(list.length());

				for (int i = 0; i < list.length(); i++) {
					result.add(new FormModelComponent(sessionHandle, list.getJSONObject(i)));
				}

				this.setChildren(result);
			}
		}

		// form, placement and sizeToWindow are required; a missing one makes the openjson getter
		// throw.
		this.setForm(new FormModelComponent(sessionHandle, document.getJSONObject("form")));
		if (document.has("header"))
			this.setHeader(new FormModelComponent(sessionHandle, document.getJSONObject("header")));

		this.setPlacement(document.getString("placement"));
		this.setSizeToWindow(document.getBoolean("sizeToWindow"));
	}

	public final List<FormModelComponent> getChildren() {
		return this.m_children;
	}

	public final FormModelComponent getForm() {
		return this.m_form;
	}

	public final void setChildren(List<FormModelComponent> pChildren) {
		this.m_children = pChildren;
	}

	public final void setForm(FormModelComponent pForm) {
		this.m_form = pForm;
	}

	public final void setHeader(FormModelComponent pHeader) {
	}

	public final void setPlacement(String pPlacement) {
	}

	public final void setSizeToWindow(boolean pSizeToWindow) {
	}

	private List<FormModelComponent> m_children;
	private FormModelComponent m_form;
}
