/*
 * Converts values between Java objects and the WS JSON format: scalar values become value objects
 * tagged WS_PTYPE with a string "value", lists become objects tagged WS_LTYPE with a "values"
 * array, and maps become parallel key and value arrays. encodeValue and decodeValue are the
 * per-value pair and recurse through encodeObjectList and decodeObjectList for nested lists; the
 * remaining methods handle string lists, string maps, challenges and error rows.
 */
package app.dialog.client;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

/**
 * <p>Static methods to support the encoding and decoding of data and objects using the <b><i>WS</i></b> Value object pattern.</p>
 */
public class ValueCodec implements ResultContract {
	
	/**
	 * Encodes a challenge as a WSChallenge value object.
	 * 
	 * @param challenge the challenge to encode, may be null
	 * @return A local store representation of the given challenge, or null
	 */
	public final static JSONObject encodeChallenge(Challenge challenge) {
		// A null challenge yields null instead of an empty object, so encodeChallengeList writes
		// null for null entries.
		if (challenge != null) {
			JSONObject valueObject = new JSONObject();
			
			valueObject.put("WS_OTYPE", "WSChallenge");
			valueObject.put("challengeId", challenge.getChallengeId());
			valueObject.put("challengeDescription", challenge.getChallengeDescription());
			valueObject.put("challengeData", challenge.getChallengeData());
			valueObject.put("challengeResponse", challenge.getChallengeResponse());
			valueObject.put("challengeType", challenge.getChallengeType());

			return valueObject;

		} else {
			return null;
		}
	}
	
	/**
	 * Encodes the given values as a list of LTYPE Object; nested lists are encoded recursively.
	 * 
	 * @param objList
	 * @return The encoded list
	 */
	final static JSONObject encodeObjectList(List<? extends Object> objList) {
		final JSONArray array = new JSONArray();
		// Lists inside the list are encoded as nested Object lists, e.g. [1, [BigDecimal 2.5]]
		// gives {WS_LTYPE: Object, values: [1, {WS_LTYPE: Object, values: [{WS_PTYPE: Decimal,
		// value: "2.5"}]}]}.
		for (Object obj : objList) {
			if (obj instanceof List<?>) {
				array.put( encodeObjectList((List<?>) obj) );
			} else {
				array.put( encodeValue(obj) );
			}
		}
		final JSONObject localStore = new JSONObject();
		localStore.put("WS_LTYPE", "Object");
		localStore.put("values",  array);
		return localStore;
	}
	
	/**
	 * Encodes the given strings as a list of LTYPE String.
	 * 
	 * @param strValList
	 * @return The encoded list
	 */
	final static JSONObject encodeStringList(List<String> strValList) {
		final JSONObject localStore = new JSONObject();
		
		localStore.put("WS_LTYPE","String");
		// The strings go in as given, matching decodeStringList, which reads each entry with
		// getString.
		localStore.put("values",strValList);
			
		return localStore;
	}
	
	final static Map<String, String> decodeStringMap(JSONObject localStore) {
		// Treats every top-level key of the store as one entry and reads its value with getString;
		// a null name array is checked so it gives an empty map.
		final Map<String, String> strMap = new HashMap<String, String>();
		final String[] keys = JSONObject.getNames(localStore);
		if (keys != null) {
			for (String key : keys) {
				strMap.put(key, localStore.getString(key));
			}
		}
		return strMap;
	}
	
	final static JSONObject encodeChallengeList(List<Challenge> challengeList) {
		// Returns null for a null list; otherwise order is kept and each element goes through
		// encodeChallenge.
		if (challengeList != null) {
			final JSONObject localStore = new JSONObject();
			
			localStore.put("WS_LTYPE", "WSChallenge");
			
			final JSONArray localStoreList = new JSONArray();
			for (Challenge challenge : challengeList) {
				localStoreList.put(encodeChallenge(challenge));
			}
			localStore.put("values", localStoreList);
			return localStore;
		} else {
			return null;
		}
	}
	
	final static List<String> decodeStringList(JSONObject localStoreList) {
		// A null store returns null; any list type other than String throws
		// IllegalArgumentException, and each entry must be readable as a string.
		if (localStoreList != null) {			
			if (!localStoreList.getString("WS_LTYPE").equals("String")) {
				throw new IllegalArgumentException("List type must be String");
			}
			final JSONArray entries = localStoreList.getJSONArray("values");
			List<String> strList = new ArrayList<String>(entries.length());
			for (int i = 0; i < entries.length(); i++) {
				strList.add(entries.getString(i));
			}
			return strList;
		} else {
			return null;
		}
	}
	
    /**
     * Encodes a string map as parallel "keys" and "values" arrays.
     * 
     * @param strMap
     * @return The encoded map, or null
     */
	static JSONObject encodeStringMap(Map<String, String> strMap) {
		if (strMap != null) {
			final JSONObject localStore = new JSONObject();
			localStore.put("WS_LTYPE", "String,String");
			final JSONArray keys = new JSONArray();
			final JSONArray vals = new JSONArray();
			
			// Keys and values are appended in the same iteration, so index i in "keys" pairs with
			// index i in "values"; e.g. {a=1} gives keys [a] and values [1].
			for (String key : strMap.keySet()) {
				String val = strMap.get(key);
				keys.put(key);
				vals.put(val);
			}
			localStore.put("keys", keys);
			localStore.put("values", vals);
			
			return localStore;
		} else {
			return null;
		}
	}

	/**
	 * Decodes a WS_LTYPE list or a WS_PTYPE value object; other values are returned unchanged.
	 * 
	 * @param val
	 * @return The decoded value
	 */
	final static Object decodeValue(Object val) {
		// Only JSONObjects are decoded; strings, numbers, booleans and null pass through, matching
		// encodeValue, which leaves such values as they are.
		if (val != null && val instanceof JSONObject) {
			final JSONObject localStore = (JSONObject) val;
			// A non-empty WS_LTYPE marks a list, which decodeObjectList accepts only as type
			// Object; otherwise the store must be a value object carrying both WS_PTYPE and value,
			// or getString throws.
			final String ltype = localStore.optString("WS_LTYPE");
			if (ltype != null && !"".equals(ltype)) {
				return decodeObjectList(localStore);
			} else {
				final String ptype = localStore.getString("WS_PTYPE");
				final String value = localStore.getString("value");
				
				// Each branch reverses the matching encodeValue branch, e.g. {WS_PTYPE: Decimal,
				// value: "1.50"} becomes new BigDecimal("1.50") with its scale kept.
				if (ptype.equals("Decimal")) {
					return new BigDecimal(value);
				} else if (ptype.equals( "Date")) {
					return new org.joda.time.LocalDate(value);
				} else if (ptype.equals( "DateTime")) {
					return new org.joda.time.LocalDateTime(value);
				} else if (ptype.equals("Time" )) {
					return new org.joda.time.LocalTime(value);
				} else if (ptype.equals( "ObjectRef")) {
					return new QualifiedName(value);
				} else if (ptype.equals( "CodeRef" )) {
					// A store with code or description builds the two-part CodeRef, which is what
					// encodeValue writes; otherwise only value is used.
					if (localStore.has("code") || localStore.has("description")) {
						final String code = localStore.optString("code");
						final String description = localStore.optString("description");
						return new CodeRef(code, description);
					} else {
						return new CodeRef(value);
					}
				} else if (ptype.equals( "BinaryRef" )) {
					return new BinaryRef( new PropertyBag(localStore) );
				} else if (ptype.equals( "GeoFix" )) {
					return new GeoPointDetail(value);
				} else if (ptype.equals( "GeoLocation" )) {
					return new GeoPoint(value);
				} else if (ptype.equals( "Character" )) {
					// A value longer than one character is rejected; an empty value reaches
					// charAt(0) and throws StringIndexOutOfBoundsException.
					if (value.length()>1) {
						throw new IllegalArgumentException("Property value is not a valid Character: "+value);
					}
					return  new Character(value.charAt(0));
				} else {
					// Unknown type names are rejected rather than passed through.
					throw new IllegalArgumentException("Property type is not valid: "+ptype);
				} 
			}
		} else {
			return val;
		}
	}

	/**
	 * Encodes a value as a WS_PTYPE value object; lists are encoded as object lists
	 * and other values are returned unchanged.
	 * 
	 * @param val
	 * @return The encoded value
	 */
	final static Object encodeValue(Object val) {
		// Null and types without a branch, such as String, Integer or Boolean, are returned
		// unchanged, leaving them to be stored as plain JSON values.
		if (val == null) {
			return val;
		} else if ( val instanceof BigDecimal) {
			final JSONObject localStore = new JSONObject();
			
			localStore.put("WS_PTYPE", "Decimal");
			localStore.put("value", val.toString());
			
			return localStore;
		} else if (val instanceof LocalDate) {
			final JSONObject localStore = new JSONObject();
			
			localStore.put("WS_PTYPE", "Date");
			localStore.put("value", val.toString());
			
			return localStore;
		} else if (val instanceof LocalDateTime) {
			final JSONObject localStore = new JSONObject();
			
			localStore.put("WS_PTYPE", "DateTime");
			localStore.put("value", val.toString());
			
			return localStore;
		} else if (val instanceof LocalTime) {
			final JSONObject localStore = new JSONObject();
			
			localStore.put("WS_PTYPE", "Time");
			localStore.put("value", val.toString());
			
			return localStore;
		} else  if (val instanceof QualifiedName) {
			final JSONObject localStore = new JSONObject();
			
			localStore.put("WS_PTYPE", "ObjectRef");
			localStore.put("value", val.toString());
			
			return localStore;
		} else if (val instanceof BinaryRef) {
			final JSONObject localStore = new JSONObject();
		
			localStore.put( "WS_PTYPE", "BinaryRef" );
			
			final BinaryRef binaryRef = (BinaryRef) val;
			// value holds the source's string form and properties its string map through
			// encodeStringMap; decodeValue instead hands the whole store to PropertyBag.
			localStore.put("value", binaryRef.getSource().toString() );
			localStore.put("properties", encodeStringMap( binaryRef.getSource().getProperties() ) );
			
			return localStore;
		} else if (val instanceof CodeRef) {
			final JSONObject localStore = new JSONObject();
				
			localStore.put( "WS_PTYPE", "CodeRef" );
			localStore.put( "value", val.toString() );
			
			final CodeRef  codeRef = (CodeRef) val;
			// code comes from getName and description from getValue, the pair decodeValue reads
			// back into the two-argument CodeRef.
			localStore.put( "code", codeRef.getName() );
			localStore.put( "description", codeRef.getValue() );
			
			return localStore;
		} else  if (val instanceof GeoPointDetail) {
			final JSONObject localStore = new JSONObject();
			
			localStore.put( "WS_PTYPE", "GeoFix" );
			localStore.put( "value", val.toString() );
			
			return localStore;
		} else  if (val instanceof GeoPoint) {
			final JSONObject localStore = new JSONObject();
			
			localStore.put( "WS_PTYPE", "GeoLocation" );
			localStore.put( "value", val.toString() );
			
			return localStore;
		} else if (val instanceof List<?>) {
			// just pass it on...encodeObjectList() handles all this
			return encodeObjectList((List<?>) val);
		} else if (val instanceof Character) {
			final JSONObject localStore = new JSONObject();
			
			localStore.put("WS_PTYPE", "Character");
			localStore.put("value", val.toString());
			
			return localStore;
		} else {
			return val;
		}
	}

	static final List<Object> decodeObjectList(JSONObject localStore) {
		// The type must be Object; JSON nulls become Java null and every other entry goes through
		// decodeValue, so nested lists and value objects are decoded recursively and order is
		// kept.
		final String ltype = localStore.getString("WS_LTYPE");
		if(ltype.equals("Object")) {
			final JSONArray entries = localStore.getJSONArray( "values" );
			final List<Object> retList = new ArrayList<Object>(entries.length());
			for( int i= 0; i<entries.length(); ++i ) {
				if(entries.isNull( i )) {
					retList.add( null );
				} else {
					retList.add(decodeValue( entries.get( i ) ));
				}
			}
			return retList;
		} else {
			throw new IllegalArgumentException("List type must be Object");
		}
	}
	
	final static List<ErrorMessage2> decodeRecordList(JSONArray rows) {
		// Each row must be a JSON object; it becomes one ErrorMessage2 through that class's
		// constructor, in row order.
		final List<ErrorMessage2> errors = new ArrayList<ErrorMessage2>(rows.length());
		for (int i = 0; i < rows.length(); i++) {
			final JSONObject localStore = rows.getJSONObject(i);
			errors.add(new ErrorMessage2(localStore));
		}
		return errors;
	}
}
