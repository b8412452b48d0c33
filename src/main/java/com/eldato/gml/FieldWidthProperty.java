/*
 * Turns a width spec string, or a constant that holds one, into pixel widths for GML layout
 * fields. A spec parses into a ComplexSize of type discrete, percent, meta or min. Constant keys
 * are looked up again in the top GML for the current orientation on each resolve. Meta widths are
 * measured with two shared off-screen views, an EditText and a TextView, and the results are kept
 * in static caches keyed by font size and then by digit count or sample string. The returned
 * ComplexSize object is reused between calls, and the shared views and caches assume single
 * UI-thread use.
 */
package com.eldato.gml;

import android.graphics.Point;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.core.base.data.model.FieldTypes;
import app.dialog.client.PropertyDef;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.DisplayUtils;

import java.util.HashMap;

/**
 * Plain size property
 * *meta - meta is replace with the format length of the data
 * *min - min means take up no more space than required by the child
 * <nnn> - a discrete size
 * <nnn>% - a percentage of the parent
 * @const/... - resolved from the top GML's constants for the current orientation
 *
 */
public class FieldWidthProperty extends GMLProperty {
	// these are shared: not thread-safe.  Should be fine with normal single UI thread execution model.
	private static EditText editMeasureView;
	private static TextView textMeasureView;
	/**
	 * Kinds of width: discrete is a dp count that asPixels converts, percent yields 0 pixels, meta
	 * is measured from the property definition, and min cannot be turned into pixels.
	 */
	public static enum Type{
		discrete,
		percent,
		meta,
		min;
	}
	public static class ComplexSize{
		public Type type;
		public Integer size;
	}
	/**
	 * Size 0 of type min, so calling asPixels on it throws.
	 */
	public final static FieldWidthProperty DEFAULT = new FieldWidthProperty(0, Type.min);
	/**
	 * Scratch result that every parseSize and resolveSize call overwrites and returns to the
	 * caller, so a returned ComplexSize must be read before the next call on the same property.
	 */
	private ComplexSize sizeResult = new ComplexSize();
	private String constantKey; //if set, we always uses this rule
	private Integer rawSize;  //number alone.  Only used for discrete and indirect types.
	private Type sizeType;
	/**
	 * Count caches are split into currency and plain, and into EditText and TextView, because both
	 * the sample text and the measuring view differ.
	 */
	private static CacheByCount plainCountCache = new CacheByCount();
	private static CacheByCount currencyCountCache = new CacheByCount();
	private static CacheByCount editPlainCountCache = new CacheByCount();
	private static CacheByCount editCurrencyCountCache = new CacheByCount();
	private static CacheBySample sampleCache = new CacheBySample();
	private static CacheBySample editSampleCache = new CacheBySample();
	
	/**
	 * Two-level cache from font size in pixels, then digit count, to a Point whose x is the fixed
	 * width and y the width per character.
	 */
	public static class CacheByCount{
		private SparseArray<SparseArray<Point>> pointsBySize = new SparseArray<SparseArray<Point>>();

		public Point getSizeFor(int digitCount, int fontSize) {
			SparseArray<Point> pointsByLength = pointsBySize.get(fontSize);
			return pointsByLength == null ? null : pointsByLength.get(digitCount);
		}

		public void putSizeFor(int digitCount, int fontSize, Point size) {
			SparseArray<Point> pointsByLength = pointsBySize.get(fontSize);
			if (pointsByLength == null){
				pointsByLength = new SparseArray<Point>();
				pointsBySize.put(fontSize, pointsByLength);
			}
			pointsByLength.put(digitCount, size);
		}
	}
	/**
	 * Caches measured widths of sample strings by font size.
	 *
	 */
	public static class CacheBySample{
		private SparseArray<HashMap<String, Integer>> sizesByFont = new SparseArray<HashMap<String, Integer>>();;

		/**
		 * Returns null on a miss, though a miss still creates an empty map for that font size.
		 */
		public Integer getSizeFor(String sample, int fontSize) {
			HashMap<String, Integer> samplesBySize = sizesByFont.get(fontSize);
			if (samplesBySize == null){
				samplesBySize = new HashMap<String, Integer>();
				sizesByFont.put(fontSize, samplesBySize);
			}
			return samplesBySize.get(sample);
		}

		public void putSizeFor(String sample, int fontSize, int size) {
			HashMap<String, Integer> samplesBySize = sizesByFont.get(fontSize);
			if (samplesBySize == null){
				samplesBySize = new HashMap<String, Integer>();
				sizesByFont.put(fontSize, samplesBySize);
			}
			samplesBySize.put(sample, size);
		}

	}
	public FieldWidthProperty(CascadingGML cascadingGml, String constantKeyOrIndirect){
		super(cascadingGml);
		if (constantKeyOrIndirect.startsWith("@const/")){
			this.constantKey = constantKeyOrIndirect;
		}else{
			//indirect
			ComplexSize cs = parseSize(constantKeyOrIndirect);
			this.rawSize = cs.size;
			this.sizeType = cs.type;
		}
		
	}
	
	public FieldWidthProperty(Integer size, Type type){
		super(null);
		this.rawSize = size;
		if (type == null){
			this.sizeType = Type.discrete;
		}else{
			this.sizeType = type;
		}
		
	}
	/**
	 * Has effect only when no constant key is set, since resolveSize ignores rawSize otherwise.
	 */
	public void adjustRawSize(Integer size) {
		this.rawSize = size;
	}
	/**
	 * @param def may be null, in which case *meta falls back to the view's measured width
	 * @param currentView the view to measure for
	 * @return the width in pixels; 0 for percent sizes
	 */
	public Integer asPixels(PropertyDef def, View currentView){
		// Example: "120" resolves to discrete 120, which DisplayUtils converts from dp to pixels,
		// while "*meta" goes to text measurement.
		ComplexSize cs = resolveSize();
		if (cs.type == Type.percent){
			return 0;
		}else if(cs.type == Type.discrete){
			return DisplayUtils.dpToPx(cs.size);
		}else if(cs.type == Type.meta){
			return measurePropertyPixels(def, currentView);
		}else if(cs.type == Type.min){
			throw new RuntimeException("asPixels not applicable if type is *min.  Please contact support as this is a program failure.");
		}else{
			return 0;
		}
	}
	
	public String getConstantKey() {
		return constantKey;
	}
	/**
	 * Returns the resolved size, so for a constant key it is the number parsed from the constant,
	 * not the rawSize field.
	 */
	public Integer getRawSize() {
		return resolveSize().size;
	}
	
	public Boolean isMetaDefinition() {
		return resolveSize().type == Type.meta;
	}
	public Boolean isMinDefinition() {
		return resolveSize().type == Type.min;
	}
	public Boolean isPercentDefinition() {
		return resolveSize().type == Type.percent;
	}
	
	/**
	 * Width for digitCount characters is the cached base width plus digitCount times the
	 * per-character width, e.g. Point(30, 12) with 8 digits gives 30 + 96 = 126 pixels.
	 */
	private static int measureCountWidth(int digitCount, boolean isCurrency, TextView tv) {
		int fontSize = (int)tv.getTextSize();
		
		CacheByCount cache = cacheFor(isCurrency, tv);
		Point p = cache.getSizeFor(digitCount, fontSize);
		if (p == null){
			p = measureSampleSize(digitCount, isCurrency, fontSize, tv);
			cache.putSizeFor(digitCount, fontSize, p);
		}
		int rightSideLength = Math.min(digitCount, 10000);
		return (p.x + (p.y * rightSideLength));
	}
	private static CacheByCount cacheFor(boolean isCurrency, TextView tv) {
		if (tv instanceof EditText)
			return isCurrency ? editCurrencyCountCache : editPlainCountCache;
		return isCurrency ? currencyCountCache : plainCountCache;
	}

	private static Point measureSampleSize(int digitCount, boolean isCurrency, int fontSize, View view) {
		ensureMeasureViews();

		TextView tv = view instanceof EditText ? editMeasureView : textMeasureView;
		// Measuring empty text first gives the base width that later samples subtract, so only
		// glyph widths remain.
		tv.setText("");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);		
		tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int base = tv.getMeasuredWidth();
		int leftSideExtra = 0;
		if (isCurrency){
			//extra width for currency symbol, decimal point, sign and group separators
			tv.setText("$.-");
			// Adds digitCount / 3 commas, e.g. 7 digits adds two commas and 9 digits adds three.
			for(int i = 0; i < digitCount / 3; i++){
				tv.setText(tv.getText() + ","); 
			}
			tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			leftSideExtra += tv.getMeasuredWidth() - base;
		}
		
		//measure width per character from a 10 character sample
		Point result = null;
		// Currency fields are sampled with digits and plain fields with a wide capital letter, so
		// plain widths err on the large side.
		if (isCurrency){
			tv.setText("9999999999");
		}else{
			tv.setText("WWWWWWWWWW"); //note capitals W and M are wider than numerals in most sans fonts
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);	
		tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int rightSideLength = tv.getMeasuredWidth() - base;
		// Integer division: a sample 125 pixels wider than the base gives 12 pixels per character.
		int perPoint = rightSideLength/10;
		
		base += leftSideExtra;
		
		result = new Point(base, perPoint);
		
		return result;
	
	}
	/**
	 * Both views are created together on the first call, checked through editMeasureView alone,
	 * from the application context of the provider's activity context.
	 */
	private static void ensureMeasureViews() {
		if (editMeasureView == null){
			editMeasureView = new EditText(AndroidApplicationProvider.getInstance().getActivityContext().getApplicationContext());
			editMeasureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textMeasureView = new TextView(AndroidApplicationProvider.getInstance().getActivityContext().getApplicationContext());
			textMeasureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * Width for a *meta field: date and time types use a fixed sample. Other types use presLength
	 * as a character count, or propertyLength when presLength is not positive, and are measured as
	 * currency when the definition is numeric.
	 */
	private int measurePropertyPixels(PropertyDef def, View view) {
		// Without a definition or a TextView there is nothing to measure, so the view's own
		// measured width is used.
		if (def == null || !(view instanceof TextView)){
			return view.getMeasuredWidth();
		}
		String sample = sampleKeyFor(def);
		int result;
		if (sample != null){
			result = measureTextWidth(sample, (TextView)view);
		}else {
			int len_chars = 0;
			if (def.getPresLength() > 0){
				len_chars = def.getPresLength();
			}else{
				len_chars = def.getPropertyLength();
			}
			if (len_chars > 0 && (view instanceof TextView)){
				result = measureCountWidth(len_chars, def.isNumeric(), (TextView)view);
			}else{
				result = view.getMeasuredWidth();
			}
		}
		// The result never shrinks the view below its current measured width.
		return Math.max(result, view.getMeasuredWidth());
	}
	/**
	 * Returns the cached width of the sample at the view's font size, measuring only once per
	 * sample, font size and view kind.
	 */
	private static int measureTextWidth(String sample, TextView tv) {
		int fontSize = (int) tv.getTextSize();
		CacheBySample cache = tv instanceof EditText ? editSampleCache : sampleCache;
		Integer prior = cache.getSizeFor(sample, fontSize);
		if (prior == null){
			prior = measureStringWidth(sample, fontSize, tv);
			cache.putSizeFor(sample, fontSize, prior);			
		}
		return prior;
	}
	private static int measureStringWidth(String sample, int fontSize, View view) {
		ensureMeasureViews();

		TextView tv = view instanceof EditText ? editMeasureView : textMeasureView;
		tv.setText(sample);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);		
		tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int base = tv.getMeasuredWidth();
		return base;
	}
	private ComplexSize resolveSize(){
		if (constantKey != null){
			// The constant is looked up and parsed on every call, so an orientation change made
			// through GMLProperty takes effect without rebuilding the property.
			return parseSize(getCascadingGml().getTopGML().getConstant(getOrientation(), constantKey));
		}else{
			sizeResult.size = rawSize;
			sizeResult.type = this.sizeType;
			return sizeResult;
		}
	}
	/**
	 * Null, or a value without a trailing %, is discrete. *meta and *min match after trimming,
	 * while % is checked on the untrimmed value.
	 */
	private static Type parseType(String value){
		Type result = Type.discrete;
		if ( value != null && value.trim().equals("*meta")){
			result = Type.meta;
		}else if (value != null && value.trim().equals("*min")){
			result = Type.min;
		}else if (value == null || !value.endsWith("%")){
			result = Type.discrete;
		}else{
			result = Type.percent;
		}
		return result;
	}
	private ComplexSize parseSize(String value) {
		String adjustedValue = value;
		// A one-character value skips type detection and is parsed as a discrete number, e.g. "8".
		if (value.length() > 1){
			this.sizeResult.type = parseType(value);
			if (this.sizeResult.type == Type.percent){
				//treat it as #%
				adjustedValue = value.substring(0,value.length() - 1);
			}else if (this.sizeResult.type == Type.meta ||  this.sizeResult.type == Type.min){
				adjustedValue = "0"; //size ignored for meta and min
			}
		}else{
			sizeResult.type = Type.discrete;
		}
		this.sizeResult.size = Integer.parseInt(adjustedValue.trim());
		return this.sizeResult;
	}
	/**
	 * Date, time and date-time types get a fixed sample string, and any other type returns null so
	 * the caller falls back to a character count.
	 */
	private String sampleKeyFor(PropertyDef def) {
		String result = null;
		if (def.matchesDataDictionaryKey(FieldTypes.DATE_TYPE)){
			//Jan 99, 9999
			result = "Jan 99, 9999";
		}else if (def.matchesDataDictionaryKey(FieldTypes.TIME_TYPE)){
			//99:99 AM
			result = "99:99 AM";
		}else if (def.matchesDataDictionaryKey(FieldTypes.DATE_TIME_TYPE)){
			//Jan 99, 9999 99:99 AM
			result = "Jan 99, 9999 99:99 AM";
		}
		return result;
	}
}
