package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONException;
import com.github.openjson.JSONArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Property definition read from a JSONObject record; absent optional integer attributes stay at -1, so
 * callers can tell unset from zero.
 */
public class PropertyDef extends Component2 {
	private boolean canCauseSideEffects;
	private String dataDictionaryKey;
	private boolean maintainable;
	private String name;
	private int presLength = -1;
	private int presScale = -1;
	private int propertyLength = -1;
	private String style;
	private String type;
	private boolean writeEnabled;

	/**
	 * Attributes are read in a fixed order; name and type use getString, which is not guarded by a
	 * has presence check, unlike style and elementType.
	 */
	PropertyDef(JSONObject s) {
		setCanCauseSideEffects(s.getBoolean("canCauseSideEffects"));
		// dataDictionaryKey defaults to null when absent, which matchesDataDictionaryKey relies
		// on.
		setDataDictionaryKey(s.optString("dataDictionaryKey", (String) null));
		setMaintainable(s.getBoolean("maintainable"));
		setName(s.getString("name"));
		// optional integer attributes
		if (s.has("presLength"))
			setPresLength(s.getInt("presLength"));
		if (s.has("presScale"))
			setPresScale(s.getInt("presScale"));
		if (s.has("propertyLength"))
			setPropertyLength(s.getInt("propertyLength"));
		// The key is spelled "proprtyScale" here and in the builder; both must stay the same or
		// the value is no longer passed through.
		if (s.has("proprtyScale"))
			setProprtyScale(s.getInt("proprtyScale"));
		if (s.has("style"))
			setStyle(s.getString("style"));
		if (s.has("elementType"))
			setElementType(s.getString("elementType"));
		setType(s.getString("type"));
		setWriteEnabled(s.getBoolean("writeEnabled"));
	}
	
	private void setDataDictionaryKey(String dataDictionaryKey) {
		this.dataDictionaryKey = dataDictionaryKey;
	}

	/**
	 * Gets the canCauseSideEffects value for this PropertyDef.
	 * 
	 * @return canCauseSideEffects
	 */
	public final boolean getCanCauseSideEffects() {
		return canCauseSideEffects;
	}

	/**
	 * Gets the dataDictionaryKey value for this PropertyDef.
	 * 
	 * @return dataDictionaryKey
	 */
	public final String getDataDictionaryKey() {
		return dataDictionaryKey;
	}

	/**
	 * Gets the name value for this PropertyDef.
	 * 
	 * @return name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Gets the presLength value for this PropertyDef.
	 * 
	 * @return presLength
	 */
	public final int getPresLength() {
		return presLength;
	}

	/**
	 * Gets the presScale value for this PropertyDef.
	 * 
	 * @return presScale
	 */
	public final int getPresScale() {
		return presScale;
	}

	/**
	 * Gets the propertyLength value for this PropertyDef.
	 * 
	 * @return propertyLength
	 */
	public final int getPropertyLength() {
		return propertyLength;
	}

	/**
	 * Gets the style value for this PropertyDef.
	 * 
	 * @return style
	 */
	public final String getStyle() {
		return style;
	}

	/**
	 * The elementType value is accepted but not stored.
	 */
	public final void setElementType(String elementType) {
	}

	public boolean isBinaryRef() {
		// Throws NullPointerException if type was never set.
		return getType().equals("com.dgoi.core.domain.BinaryRef");
	}

	public boolean isNumeric() {
		// Compares case-sensitively, so "INT" and "int" both count but "Int" does not; throws if
		// type is null.
		return getType().equals("DECIMAL") || getType().equals("INT") || getType().equals("int") || getType().equals("LONG");
	}

	/**
	 * Gets the type value for this PropertyDef.
	 * 
	 * @return type
	 */
	public final String getType() {
		return type;
	}

	/**
	 * Sets the canCauseSideEffects value for this PropertyDef.
	 *
	 * @param b
	 */
	private void setCanCauseSideEffects(boolean b) {
		this.canCauseSideEffects = b;

	}

	/**
	 * Sets the maintainable value for this PropertyDef.
	 *
	 * @param maintainable
	 */
	private void setMaintainable(boolean b) {
		this.maintainable = b;
	}

	/**
	 * Sets the name value for this PropertyDef.
	 * 
	 * @param name
	 */
	private void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the presLength value for this PropertyDef.
	 * 
	 * @param presLength
	 */
	private final void setPresLength(int presLength) {
		this.presLength = presLength;
	}

	/**
	 * Sets the presScale value for this PropertyDef.
	 * 
	 * @param presScale
	 */
	private final void setPresScale(int presScale) {
		this.presScale = presScale;
	}

	/**
	 * Sets the propertyLength value for this PropertyDef.
	 * 
	 * @param propertyLength
	 */
	private final void setPropertyLength(int propertyLength) {
		this.propertyLength = propertyLength;
	}

	/**
	 * Accepts the proprtyScale value for this PropertyDef; the value is not stored.
	 * 
	 * @param proprtyScale
	 */
	private final void setProprtyScale(int proprtyScale) {
	}

	/**
	 * Sets the style value for this PropertyDef.
	 * 
	 * @param style
	 */
	private final void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Sets the type value for this PropertyDef.
	 * 
	 * @param type
	 */
	private void setType(String type) {
		this.type = type;
	}

	/**
	 * Sets the writeEnabled value for this PropertyDef.
	 * 
	 * @param writeEnabled
	 */
	private void setWriteEnabled(boolean writeEnabled) {
		this.writeEnabled = writeEnabled;
	}

	/**
	 * Gets the writeEnabled value for this PropertyDef.
	 * 
	 * @return writeEnabled
	 */
	public final boolean isWritable() {
		return writeEnabled;
	}

	/**
	 * Gets the maintainable value for this PropertyDef.
	 * 
	 * @return maintainable
	 */
	public final boolean getMaintainable() {
		return maintainable;
	}

	/**
	 * Null never matches, even if key is null.
	 */
	public boolean matchesDataDictionaryKey(String key) {
		return getDataDictionaryKey() != null && getDataDictionaryKey().equals(key);
	}

	static final class PropertyDefList {
		/**
		 * Rejects any list whose WS_LTYPE is not WSPropertyDef; the result cannot be modified.
		 */
		static final List<PropertyDef> parseList(JSONObject list) {
			String type = list.getString("WS_LTYPE");
			if (!type.equals("WSPropertyDef"))
				throw new IllegalArgumentException("List type must be WSPropertyDef");

			JSONArray values = list.getJSONArray("values");
			List<PropertyDef> l = new ArrayList<PropertyDef>(values.length());
			for (int i = 0; i < values.length(); i++) {
				PropertyDef propertyDef = new PropertyDef(values.getJSONObject(i));
				l.add(propertyDef);
			}
			return Collections.unmodifiableList(l);
		}
	}

	@SuppressWarnings("unused")
	public static final class PropertyDefBuilder {
		public String name;
		public String dataDictionaryKey;
		public String type;
		public String elementType;
		public String style;
		public Integer propertyLength;
		public Integer presLength;
		public Integer proprtyScale;
		public Integer presScale;
		/**
		 * Booleans default to false so build always writes them; set one to null to leave it out
		 * of the record.
		 */
		public Boolean canCauseSideEffects = false;
		public Boolean maintainable = false;
		public Boolean writeEnabled = false;

		// Required fields
		public PropertyDefBuilder(String name, String type, boolean writeEnabled) {
			this.name = name;
			this.type = type;
			// maintainable starts out equal to writeEnabled, but either field can be changed
			// before build.
			this.maintainable = writeEnabled;
			this.writeEnabled = writeEnabled;
		}

		/**
		 * Returns null if the record cannot be built, after printing the stack trace.
		 */
		public PropertyDef build() {
			PropertyDef pd = null;
			try {
				JSONObject pdLS = new JSONObject();
				// String values are cast to Object to pick the Object-valued overload
				if (canCauseSideEffects != null) pdLS.put("canCauseSideEffects", canCauseSideEffects);
				if (dataDictionaryKey != null) pdLS.put("dataDictionaryKey", (Object) dataDictionaryKey);
				if (maintainable != null) pdLS.put("maintainable", maintainable);
				if (name != null) pdLS.put("name", (Object) name);
				if (presLength != null) pdLS.put("presLength", presLength);
				if (presScale != null) pdLS.put("presScale", presScale);
				if (propertyLength != null) pdLS.put("propertyLength", propertyLength);
				if (proprtyScale != null) pdLS.put("proprtyScale", proprtyScale);
				if (style != null) pdLS.put("style", (Object) style);
				if (elementType != null) pdLS.put("elementType", (Object) elementType);
				if (type != null) pdLS.put("type", (Object) type);
				if (writeEnabled != null) pdLS.put("writeEnabled", writeEnabled);

				pd = new PropertyDef(pdLS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pd;
		}
	}
}
