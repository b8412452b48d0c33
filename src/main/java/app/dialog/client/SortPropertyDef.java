/*
 * Parses sort property definitions: each entry adds a required direction string to the fields
 * PropertyDef reads, and the nested parser turns a WSSortPropertyDef typed list into entries.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortPropertyDef extends PropertyDef {
	SortPropertyDef(JSONObject document) {
		super(document);
		// direction is required; if it is absent, getString throws.
		setDataDictionaryKey(document.getString("direction"));
	}

	static final class SortPropertyDefList {
		static final List<SortPropertyDef> parse(JSONObject sortPropertyDefList) {
			String type = sortPropertyDefList.getString("WS_LTYPE");

			if (!type.equals("WSSortPropertyDef")) {
				throw new IllegalArgumentException("List type must be WSSortPropertyDef");
			} else {
				JSONArray list = sortPropertyDefList.getJSONArray("values");
				List<SortPropertyDef> result = new ArrayList<SortPropertyDef>(list.length());

				for (int i = 0; i < list.length(); i++) {
					result.add(new SortPropertyDef(list.getJSONObject(i)));
				}

				// Returns a read-only view in JSON order; adding or removing elements throws
				// UnsupportedOperationException.
				return Collections.unmodifiableList(result);
			}
		}
	}

	private void setDataDictionaryKey(String pDirection) {
	}
}
