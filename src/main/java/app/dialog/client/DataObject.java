/*
 * Reads a data record from a JSON object. The objectId is required. The properties are decoded
 * through ValueCodec.decodeObjectList. Property annotations come from a typed list whose WS_LTYPE
 * must be WSDataAnnotation. The record annotation is optional. Every setter is private, so only
 * the constructor fills the fields, and any absent key leaves its field null.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataObject extends Component2 {

	private List<Annotations> annotations;
	private String objectId;
	private List<Object> properties;
	private Annotations recordAnnotation;

	DataObject(final JSONObject ls) {
		setObjectId(ls.getString("objectId"));
		if (ls.has("properties"))
			setProperties(ValueCodec.decodeObjectList(ls.getJSONObject("properties")));
		// Entries stay in source order, so annotation i lines up with position i in the list.
		if (ls.has("propertyAnnotations")) {
			JSONObject lsa = ls.getJSONObject("propertyAnnotations");
			String type = lsa.getString("WS_LTYPE");
			if (!type.equals("WSDataAnnotation"))
				throw new IllegalArgumentException("Expected list type of WSDataAnnotation: " + "WSDataAnnotation");

			JSONArray values = lsa.getJSONArray("values");
			List<Annotations> list = new ArrayList<Annotations>(values.length());
			for (int i = 0; i < values.length(); i++) {
				// Only the JSONObject.NULL marker becomes null; any other non-JSONObject value throws
				// ClassCastException.
				Object obj = values.get(i);
				if (obj == JSONObject.NULL) {
					list.add(null);
				} else {
					Annotations ann = new Annotations((JSONObject) obj);
					list.add(ann);
				}
			}
			this.setAnnotations(list);
		}
		// The record annotation applies to the record as a whole, not to a single property, and is
		// parsed directly without a list wrapper.
		if (ls.has("recordAnnotation")) {
			JSONObject lsr = ls.getJSONObject("recordAnnotation");
			Annotations ra = new Annotations(lsr);
			this.setRecordAnnotation(ra);
		}

	}

	private void setAnnotations(List<Annotations> annotations) {
		// Wraps the list in an unmodifiable view, so callers of getAnnotations cannot add, remove
		// or replace entries.
		this.annotations = Collections.unmodifiableList(annotations);
	}

	public final String getObjectId() {
		return objectId;
	}

	public final List<Annotations> getAnnotations() {
		return annotations;
	}

	public final Annotations getRecordAnnotation() {
		return recordAnnotation;
	}

	private void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public final List<Object> getProperties() {
		return properties;
	}

	private void setProperties(List<Object> properties) {
		this.properties = Collections.unmodifiableList(properties);
	}

	private void setRecordAnnotation(Annotations recordAnnotation) {
		this.recordAnnotation = recordAnnotation;
	}

}
