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
		setObjectId(ls.h("objectId"));
		if (ls.i("properties"))
			setProperties(ValueCodec.decodeObjectList(ls.f("properties")));
		if (ls.i("propertyAnnotations")) {
			JSONObject lsa = ls.f("propertyAnnotations");
			String type = lsa.h("WS_LTYPE");
			// The message always shows the expected type, not the one received.
			if (!type.equals("WSDataAnnotation"))
				throw new IllegalArgumentException("Expected list type of WSDataAnnotation: " + "WSDataAnnotation");

			JSONArray values = lsa.e("values");
			List<Annotations> list = new ArrayList<Annotations>(values.a());
			for (int i = 0; i < values.a(); i++) {
				// Only the c_2.b marker becomes null; any other non-c_2 value throws
				// ClassCastException.
				Object obj = values.a(i);
				if (obj == JSONObject.b) {
					list.add(null);
				} else {
					Annotations ann = new Annotations((JSONObject) obj);
					list.add(ann);
				}
			}
			this.setAnnotations(list);
		}
		if (ls.i("recordAnnotation")) {
			JSONObject lsr = ls.f("recordAnnotation");
			Annotations ra = new Annotations(lsr);
			this.setRecordAnnotation(ra);
		}

	}

	private void setAnnotations(List<Annotations> annotations) {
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
