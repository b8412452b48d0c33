/*
 * Static helpers that pull typed values out of a parsed key/value list (a Vector of Assoc pairs)
 * for the make factories of spec classes. Most getters look a key up with AssocList and return the
 * caller's default when it is absent. When the key is present, they cast the stored object or
 * convert a string. Enum getters accept either a name string or an enum value that is already
 * built, while the numeric and boolean getters parse strings. The class has no fields, so callers
 * may query the same pairs in any order.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;

public class ImportTools {

	private ImportTools() {  }  // prevent instantiation
	
	/**
	 * A String value is converted by name with AspectMode.valueOf, which throws
	 * IllegalArgumentException for an unknown name. Any other value is cast directly, so a wrong
	 * type throws ClassCastException.
	 */
	static AspectMode getAspectMode(Vector<Assoc<String,Object>> pairs, AspectMode def) {
		AspectMode ret = def;
		Option<Object> aspectModeOpt = AssocList.get(Globals.ASPECT_MODE, pairs);
		if (aspectModeOpt.isSome()) {
			if(aspectModeOpt.value() instanceof String) {
				ret = AspectMode.valueOf((String)aspectModeOpt.value());
			} else {
				ret = (AspectMode)aspectModeOpt.value();
			}
		}
		return ret;
	}
	
	/**
	 * Tries the RichNumUsage constants in declaration order and returns the entry for the first
	 * constant whose name is a key in pairs. If two usage keys are present, the one declared
	 * earlier wins.
	 */
	static RichNum getRichNum(Vector<Assoc<String,Object>> pairs) {
		RichNum ret = null;
		for (RichNumUsage usage : RichNumUsage.class.getEnumConstants()) {
			Option<Object> rnOpt = AssocList.get(usage.name(), pairs);
			if (rnOpt.isSome()) {
				ret = (RichNum) rnOpt.value();
				break;
			}
		}
		// Fallback when no usage-named key exists: a string stored under "(STRING_LITERAL)" is
		// parsed as a double, so "2.5" gives new RichNum(2.5). With neither kind of key present,
		// the result is null.
		if (ret==null) {
			Option<Object> rnUnwrappedOpt = AssocList.get("(STRING_LITERAL)",  pairs);
			if (rnUnwrappedOpt.isSome()) {
				try {
					ret = new RichNum(Double.parseDouble((String)rnUnwrappedOpt.value()));
				} catch (Exception e) {
					throw new NativeFormsException("Cannot create RichNum from value: " + rnUnwrappedOpt, e);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Works like getRichNum but only considers usage names starting with "Vertical". It returns
	 * null when none of them is present.
	 */
	static RichNum getVerticalRichNum(Vector<Assoc<String, Object>> pairs) {
		RichNum ret = null;
		for (RichNumUsage usage : RichNumUsage.class.getEnumConstants()) {
			String usageName = usage.name();
			if (usageName.startsWith("Vertical")) {
				Option<Object> rnOpt = AssocList.get(usageName, pairs);
				if (rnOpt.isSome()) {
					ret = (RichNum) rnOpt.value();
					break;
				}
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public static Binding getBinding(String key, Vector<Assoc<String,Object>> pairs, Binding def) {
		Binding ret = def;
		Option<Object> bindingOpt = AssocList.get(key, pairs);
		if (bindingOpt.isSome()) {
			if(bindingOpt.value() instanceof String) {
				ret = new Binding((String) bindingOpt.value(), BindingType.Data);
			} else {
				ret = (Binding)bindingOpt.value();
			}
		}
		return ret;
	}
	
	/**
	 * Any stored string other than "true", in any letter case, yields false, so "TRUE" gives true
	 * and "yes" gives false. A value that is not a String throws ClassCastException.
	 */
	public static Boolean getBoolean(String key, Vector<Assoc<String,Object>> pairs, Boolean def) {
		Boolean ret = def;
		Option<Object> boolOpt = AssocList.get(key, pairs);
		if(boolOpt.isSome()) {
			String boolStr = (String)boolOpt.value();
			ret = boolStr.equalsIgnoreCase("true");
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public static Color getColor(String key, Vector<Assoc<String,Object>> pairs, Color def) {
		Color ret = def;
		Option<Object> opt = (Option<Object>) AssocList.get(key, pairs);
		if(opt.isSome()) {
			ret = (Color)opt.value();
		} 
		return ret;
	}
	
	/**
	 * Strict variant that throws NativeFormsException instead of returning null when there is no
	 * "Red" key.
	 */
	public static Color getColorFromRGB(Vector<Assoc<String, Object>> pairs) {
		Color color = getColorFromRGB(pairs, null);
		if(color == null){
			throw new NativeFormsException("Color value not found at: Red");
		}
		return color;
	}
	
	public static Double getDouble(String key, Vector<Assoc<String,Object>> pairs) {
		return getDouble(key, pairs, null);
	}
	
	public static Edges getEdges(String key, Vector<Assoc<String,Object>> pairs, Edges def) {
		Edges ret = def;
		Option<Object> edgesOpt = AssocList.get(key, pairs);
		if(edgesOpt.isSome()) {
				ret = (Edges)edgesOpt.value(); 
		}
		return ret;
	}
	
	/**
	 * Uses the "Id" entry when present. Otherwise it builds "id-" followed by the value of
	 * GenId.next().
	 */
	public static String getId(Vector<Assoc<String,Object>> pairs) {
		String ret = getString("Id", pairs, null);
		if(ret==null) {
			ret = "id-"+GenId.next();
		}
		return ret;
	}
	
	/**
	 * Parses the stored string with Integer.parseInt, so "3" gives 3, while "3.0" throws
	 * NumberFormatException.
	 */
	public static Integer getInteger(String key, Vector<Assoc<String,Object>> pairs, Integer def) {
		Integer ret = def;
		if(AssocList.containsKey(key, pairs)) {
			Option<Object> intOpt = AssocList.get(key, pairs);
			ret = Integer.parseInt((String)intOpt.value());
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public static Layout getLayout(String key, Vector<Assoc<String,Object>> pairs, Layout def) {
		Layout ret = def;
		Option<Object> layoutOpt = AssocList.get(key, pairs);
		if(layoutOpt.isSome()) {
				ret = (Layout)layoutOpt.value(); 
		}
		return ret;
	}
	
	public static String getString(String key, Vector<Assoc<String,Object>> pairs, String def) {
		String ret = def;
		Option<Object> strOpt = AssocList.get(key, pairs);
		if(strOpt.isSome()) {
			ret = (String)strOpt.value();
		}
		return ret;
	}
	
	/**
	 * Parses the stored string with Double.parseDouble. The two-argument overload passes a null
	 * default, so a missing key returns null.
	 */
	public static Double getDouble(String key, Vector<Assoc<String,Object>> pairs, Double def) {
		Double ret = def;
		if(AssocList.containsKey(key, pairs)) {
			Option<Object> doubleOpt = AssocList.get(key, pairs);
			ret = Double.parseDouble((String)doubleOpt.value());
		}
		return ret;
	}

	/**
	 * Only the presence of "Red" decides whether a color is built. Green, Blue and Alpha are then
	 * read through the getDouble overload without a default and unboxed to double.
	 */
	public static Color getColorFromRGB(Vector<Assoc<String, Object>> pairs, Color def) {
		Color ret = def;
		if(AssocList.containsKey("Red", pairs)){
			double red = getDouble("Red", pairs);
			double green = getDouble("Green", pairs);
			double blue = getDouble("Blue", pairs);
			double alpha = getDouble("Alpha", pairs);
			ret = new Color(red, green, blue, alpha);
		} 
		return ret;
	}

	/**
	 * Reads the fixed key "Orientation" and resolves it the same way as getAspectMode.
	 */
	static BarOrientation getBarOrientation(Vector<Assoc<String, Object>> pairs, BarOrientation def) {
		BarOrientation ret = def;
		Option<Object> boOpt = AssocList.get("Orientation", pairs);
		if(boOpt.isSome()) {
			if(boOpt.value() instanceof String) {
				ret = BarOrientation.valueOf((String)boOpt.value());
			} else {
				ret = (BarOrientation)boOpt.value();
			}
		}
		return ret;
	}
	
	/**
	 * Horizontal counterpart of getVerticalRichNum, filtering usage names that start with
	 * "Horizontal".
	 */
	static RichNum getHorizontalRichNum(Vector<Assoc<String, Object>> pairs) {
		RichNum ret = null;
		for (RichNumUsage usage : RichNumUsage.class.getEnumConstants()) {
			String usageName = usage.name();
			if (usageName.startsWith("Horizontal")) {
				Option<Object> rnOpt = AssocList.get(usageName, pairs);
				if (rnOpt.isSome()) {
					ret = (RichNum) rnOpt.value();
					break;
				}
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	static CaptureBounds getCaptureBounds(String key,
			Vector<Assoc<String, Object>> pairs, CaptureBounds def) {
		CaptureBounds ret = def;
		Option<Object> captureBoundsOpt = AssocList.get(key, pairs);
		if(captureBoundsOpt.isSome()){
			ret = (CaptureBounds) captureBoundsOpt.value();
		}
		return ret;
	}

	/**
	 * The cast to Vector<T> is unchecked and element types are not verified, so a mismatch
	 * surfaces only when an element is used as T.
	 */
	@SuppressWarnings("unchecked")
	static <T> Vector<T> getVector(String key,
			Vector<Assoc<String,Object>> pairs, Vector<T> def) {
		Vector<T> ret = def;
		Option<Object> fsOpt = AssocList.get(key, pairs);
		if(fsOpt.isSome()){
			ret = (Vector<T>) fsOpt.value();
		}
		return ret;
	}

	/**
	 * Resolves Globals.RESIZE_MODE from a name string or an existing enum value, as getAspectMode
	 * does.
	 */
	static ResizeMode getResizeMode(Vector<Assoc<String, Object>> pairs, ResizeMode def) {
		ResizeMode ret = def;
		Option<Object> rmOpt = AssocList.get(Globals.RESIZE_MODE, pairs);
		if (rmOpt.isSome()) {
			if(rmOpt.value() instanceof String) {
				ret = ResizeMode.valueOf((String)rmOpt.value());
			} else {
				ret = (ResizeMode)rmOpt.value();
			}
		}
		return ret;
	}

	static Settings getSettings(Vector<Assoc<String,Object>> pairs, Settings def) {
		Settings ret = def;
		Option<Object> settingsOpt = AssocList.get(Globals.SETTINGS, pairs);
		if(settingsOpt.isSome()) {
				ret = (Settings)settingsOpt.value(); 
		}
		return ret;
	}

	static TextAlignment getTextAlignment(Vector<Assoc<String, Object>> pairs, TextAlignment def) {
		TextAlignment ret = def;
		Option<Object> taOpt = AssocList.get(Globals.TEXT_ALIGNMENT, pairs);
		if (taOpt.isSome()) {
			if(taOpt.value() instanceof String) {
				ret = TextAlignment.valueOf((String)taOpt.value());
			} else {
				ret = (TextAlignment)taOpt.value();
			}
		}
		return ret;
	}
		
	/**
	 * Reads the fixed key "ValuePlacement" and accepts either a name string or a ValuePlacement
	 * value.
	 */
	static ValuePlacement getValuePlacement(Vector<Assoc<String, Object>> pairs, ValuePlacement def) {
		ValuePlacement ret = def;
		Option<Object> taOpt = AssocList.get("ValuePlacement", pairs);
		if (taOpt.isSome()) {
			if(taOpt.value() instanceof String) {
				ret = ValuePlacement.valueOf((String)taOpt.value());
			} else {
				ret = (ValuePlacement)taOpt.value();
			}
		}
		return ret;
	}
	
}
