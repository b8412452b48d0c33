/*
 * Holds one object's property values for editing and converts it to and from the WS JSON form. The
 * JSON constructor reads parallel name and value lists into the original properties plus optional
 * per-property and record annotations; toWsObject writes back only what getChangedProperties
 * yields, through ValueCodec. Every list is stored unmodifiable, so setProperty replaces the
 * original list with a rebuilt one instead of editing it.
 */
package app.dialog.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

public class EditorRecord extends Component2 {
	
	private String objectId;
	private List<PropertyValue> properties;
	/**
	 * Positional counterpart of properties; getChangedProperties compares the two index by index.
	 */
	private List<PropertyValue> originalProperties;
	/**
	 * Indexed like the decoded properties; JSON null entries stay null so positions line up.
	 */
	private List<Annotations> propertyAnnotations;
	private Annotations recordAnnotation; 

	public EditorRecord(final String objectId) {
		// Both lists start empty, so getChangedProperties takes its early branch and returns the
		// empty originals.
		this(objectId, Collections.<PropertyValue>emptyList());
	}
	
    public final List<PropertyValue> getChangedProperties() {
        final List<PropertyValue> changedProperties = new ArrayList<PropertyValue>();
        
        // Records built from JSON never set properties, so this branch returns the whole original
        // list and toWsObject sends every property.
        if(this.getProperties() == null || this.getProperties().size() == 0) {
        		return this.getOriginalProperties();
        }
        
        // Comparison is by position and null-safe; the original list must be at least as long as
        // properties or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < this.getProperties().size(); i++) {
            final PropertyValue newPropValue = this.getProperties().get(i);
            final PropertyValue oldPropValue = this.getOriginalProperties().get(i);
            if (newPropValue.getValue() == null ? oldPropValue.getValue() != null : !newPropValue.getValue().equals(oldPropValue.getValue())) {
                changedProperties.add(oldPropValue);
            }
        }
        // Originals past the end of properties have nothing to compare with and are always
        // reported.
        for (int i = this.getProperties().size(); i < this.getOriginalProperties().size(); i++) {
            changedProperties.add(this.getOriginalProperties().get(i));
        }
        return Collections.unmodifiableList(changedProperties);
    }

	public final String getObjectId() {
		return objectId;
	}

	public final List<PropertyValue> getProperties() {
		return properties;
	}

	public final List<PropertyValue> getOriginalProperties() {
		return originalProperties;
	}

	public final List<Annotations> getPropertyAnnotations() {
		return propertyAnnotations;
	}

	public final Annotations getRecordAnnotation() {
		return recordAnnotation;
	}
	
    Object toWsObject() {
    	 final JSONObject localStore = new JSONObject();
 		
    	 localStore.put("WS_OTYPE", "WSEditorRecord");

        localStore.put("objectId", this.getObjectId());

        // Names and values are split into two lists in the same order, so index i of one matches
        // index i of the other, which the JSON constructor relies on.
        final List<PropertyValue> changedProperties = getChangedProperties();
        final List<String> names = new ArrayList<String>(changedProperties.size());
        final List<Object> values = new ArrayList<Object>(changedProperties.size());
        for (final PropertyValue propValue : changedProperties) {
            names.add(propValue.getName());
            values.add(propValue.getValue());
        }
        localStore.put("names", ValueCodec.encodeStringList(names));
        // Values go through encodeValue, so e.g. a BigDecimal becomes a Decimal value object
        // rather than a plain number.
        localStore.put("properties", ValueCodec.encodeObjectList(values));

        return localStore;
    }

    EditorRecord( JSONObject localStore ) {
        if (localStore.has("objectId")) {
            this.setObjectId(localStore.getString("objectId"));
        }
        // Both keys are required; a values list shorter than names makes values.get(i) throw.
        final List<String> names = ValueCodec.decodeStringList(localStore.getJSONObject("names"));
        final List<Object> values = ValueCodec.decodeObjectList(localStore.getJSONObject("properties"));
        final List<PropertyValue> props = new ArrayList<PropertyValue>(names.size());
        for (int i = 0; i < names.size(); i++) {
            props.add(new PropertyValue(names.get(i), values.get(i)));
        }
        setOriginalProperties(props);
        
        if (localStore.has( "propertyAnnotations" )) {
        	final JSONObject localStoreChange = localStore.getJSONObject( "propertyAnnotations" );
        
        	final String ltype = localStoreChange.getString("WS_LTYPE");
			// Any list type other than WSDataAnnotation is rejected.
			if(ltype.equals("WSDataAnnotation")){
				final JSONArray entries = localStoreChange.getJSONArray( "values" );
				final List<Annotations> retList = new ArrayList<Annotations>(entries.length());
				for( int i= 0; i<entries.length(); ++i ) {
					final Object object = entries.get( i );
					if(object == JSONObject.NULL) {
						retList.add( null );
					} else {
						retList.add(new Annotations( (JSONObject) object ));
					}
				}
				this.setPropertyAnnotations(retList);
			} else {
				throw new IllegalArgumentException("Expected list type of WSDataAnnotation: WSDataAnnotation");
			}
        }
        
        if (localStore.has( "recordAnnotation" )) {
        	final JSONObject annotation = localStore.getJSONObject( "recordAnnotation" );
        	this.setRecordAnnotation(new Annotations(annotation));
        }
    }
    
	private void setOriginalProperties(final List<PropertyValue> originalProperties) {
		// Copies before wrapping, so later changes to the caller's list don't reach this record.
		this.originalProperties = Collections.unmodifiableList(new ArrayList<PropertyValue>(originalProperties));
	}
	
	private void setPropertyAnnotations(final List<Annotations> propertyAnnotations) {
		// Wraps without copying; the list built in the JSON constructor is not referenced
		// elsewhere.
		this.propertyAnnotations = Collections.unmodifiableList(propertyAnnotations);
	}

	private void setObjectId(final String objectId) {
		this.objectId = objectId;
	}

	private void setProperties(final List<PropertyValue> properties) {
		this.properties = Collections.unmodifiableList(new ArrayList<PropertyValue>(properties));
	}

    /**
     * Rebuilds the originals, replacing every entry whose name matches or appending one at the end
     * when none does; properties is left unchanged. E.g. originals [a=1, b=2]: setProperty("b", 3)
     * gives [a=1, b=3], setProperty("c", 4) gives [a=1, b=2, c=4].
     */
    public final void setProperty(final String propertyName, final Object pValue) {
        if (propertyName == null)
            throw new NullPointerException("Property name cannot be null");
        boolean updated = false;
        final List<PropertyValue> newPropertyList = new ArrayList<PropertyValue>(this.getOriginalProperties().size());
        for (PropertyValue propVal : this.getOriginalProperties()) {
        		if (propVal.getName().equals(propertyName)) {
        			newPropertyList.add(new PropertyValue(propertyName, pValue));
        			updated = true;
        		} else {
        			newPropertyList.add(propVal);
        		}
        }
        if (!updated) {
        	newPropertyList.add(new PropertyValue(propertyName, pValue));
        }
        setOriginalProperties(newPropertyList);
    }
    
	private void setRecordAnnotation(Annotations recordAnnotation) {
		this.recordAnnotation = recordAnnotation;
	}
	
	EditorRecord(final String objectId, final List<PropertyValue> properties) {
		this.setObjectId(objectId);
		// Properties and originals each get their own copy of the same input, so right after
		// construction they match element for element.
		this.setProperties(properties);
    	this.setOriginalProperties(properties);
	}
}
