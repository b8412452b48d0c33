/*
 * Parses a pane definition on top of the fields ElementDefBase reads. Border style, form layout
 * and form style strings are required, a header reference is optional, and paneDefRefs must be a
 * typed list of WSPaneDefRef entries.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONArray;
import java.util.ArrayList;
import java.util.List;

public class PaneDef
	extends ElementDefBase {
	PaneDef(JSONObject document) {
		super(document);
		this.setBorderStyle(document.getString("borderStyle"));
		this.setFormLayout(document.getString("formLayout"));
		this.setFormStyle(document.getString("formStyle"));
		if (document.has("headerDefRef"))
			this.setHeaderDefRef(new PaneDef2(document.getJSONObject("headerDefRef")));

		// paneDefRefs is required. Its WS_LTYPE must equal WSPaneDefRef, otherwise an
		// IllegalArgumentException reports the type actually found.
		JSONObject lst = document.getJSONObject("paneDefRefs");
		String type = lst.getString("WS_LTYPE");
		if (!type.equals("WSPaneDefRef")) {
			throw new IllegalArgumentException("Expected list type of WSPaneDefRef: " + type);
		} else {
			JSONArray list = lst.getJSONArray("values");
			// References keep the JSON order. The list is stored as built and getPaneDefRefs
			// returns it unwrapped, so callers can modify it.
			List<PaneDef2> result = new ArrayList<PaneDef2>(list.length());

			for (int i = 0; i < list.length(); i++) {
				result.add(new PaneDef2(list.getJSONObject(i)));
			}

			this.setPaneDefRefs(result);
		}
	}

	public final void setHeaderDefRef(PaneDef2 pHeaderDef) {
	}

	public final void setPaneDefRefs(List<PaneDef2> pPaneDefRefs) {
		m_paneDefRefs = pPaneDefRefs;
	}

	public final List<PaneDef2> getPaneDefRefs() {
		return m_paneDefRefs;
	}

	public void setFormLayout(String pFormLayout) {
		m_formLayout = pFormLayout;
	}

	public final String getFormLayout() {
		return m_formLayout;
	}

	public void setBorderStyle(String pBorderStyle) {
	}

	public void setFormStyle(String pFormStyle) {
	}

	private List<PaneDef2> m_paneDefRefs;
	private String m_formLayout;
}
