/*
 * Parses and holds the layout attributes of one node in a tree of GML elements, and keeps each
 * accepted attribute as a name/value pair so that children and styles can replay it. addElement
 * attaches a child, replays this node's cascading pairs into it through importFrom, and then
 * replays every pair of each named style, so style values overwrite inherited ones.
 * importAttribute sends each attribute name to a typed parser, records any @const/ keys in
 * constantKeys, and drops GMLException unless strictMode is already set. Once the tree is built,
 * normalizeQualifiers fills in default qualifier groups and validate checks layout rules
 * recursively. getFilteredElements and filterPropertyNames then select the children that match the
 * current orientation, form factor and access mode.
 */
package com.eldato.gml;

import android.content.Context;
import android.content.res.Configuration;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.BitmapHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Abstract base for every GML node; the type tests near the end all return false here, and the
 * parsing, normalising and validation logic branches on them.
 */
public abstract class CascadingGML {

    public static final String ALIGN_BOTTOM = "bottom";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";
    public static final String ALIGN_TOP = "top";
    public static final String BAR_ORIENTATION_HORIZONTAL = "horizontal";
    public static final String BAR_ORIENTATION_VERTICAL = "vertical";
    public static final String BOOL_FALSE = "false";
    public static final String BOOL_TRUE = "true";
    public static final String CHART_VALUE_PLACEMENT_ABSOLUTE = "absolute";
    public static final String CHART_VALUE_PLACEMENT_NONE = "none";
    /**
     * A value that starts with this prefix is not checked as a color, enum or size; its whole text
     * is kept in constantKeys so collectConstants can gather it for the tree.
     */
    public static final String CONST_PREFIX = "@const/";
    public static final String DISTRIBUTE_BOTTOM = "bottom";
    public static final String DISTRIBUTE_CENTER = "center";
    public static final String DISTRIBUTE_EVEN = "even";
    public static final String DISTRIBUTE_FULL = "full";
    public static final String DISTRIBUTE_LEFT = "left";
    public static final String DISTRIBUTE_RIGHT = "right";
    public static final String DISTRIBUTE_TOP = "top";
    public static final String EXPANDABLE_BOTH = "both";
    public static final String EXPANDABLE_HORIZONTAL = "horizontal";
    public static final String EXPANDABLE_VERTICAL = "vertical";
    public static final String GAUGE_IMAGE_MODE_FIT = "fit";
    public static final String GAUGE_IMAGE_MODE_STRETCH = "stretch";
    public static final String GAUGE_POINTER_STYLE_BASIC = "basic";
    public static final String GAUGE_POINTER_STYLE_LINE = "line";
    /**
     * Placeholders that can appear in a plist's propertyNames; filterPropertyNames expands or
     * strips them, and validate rejects the filler one on vertical plists.
     */
    public static final String ID_ALL = "*all";
    public static final String ID_CONST = "*const";
    public static final String ID_FILLER = "*filler";
    public static final String ID_REMAINING = "*remaining";
    public static final String ID_REPEAT = "*repeatOption";
    /**
     * filterPropertyNames writes this name in place of the repeat placeholder.
     */
    public static final String ID_REPEAT_EXTENDER_NAME = "ZZREPEAT_ACTION_PROPERTY_NAMEZZ";
    public static final String IMAGE_MASK_CIRCLE = "circle";
    public static final String IMAGE_MASK_NONE = "none";
    public static final String IMAGE_MASK_ROUNDED = "rounded";
    public static final String LABEL_PLACEMENT_LEFT = "left";
    public static final String LABEL_PLACEMENT_NONE = "none";


    public static final String ORIENTATION_HORIZONTAL = "horizontal";
    public static final String ORIENTATION_VERTICAL = "vertical";
    /**
     * Qualifier names fall into groups: orientation, access (readOnly/maintenance), form factor,
     * and section (header/body/footer/nodata); normalizeQualifiers fills in defaults for each
     * group.
     */
    public static final String QUAL_BODY = "body";
    public static final String QUAL_FOOTER = "footer";
    public static final String QUAL_HEADER = "header";
    public static final String QUAL_IGNORE = "ignore";
    public static final String QUAL_LANDSCAPE = "landscape";
    public static final String QUAL_LARGE = "large";
    public static final String QUAL_MAINTENANCE = "maintenance";
    public static final String QUAL_MEDIUM = "medium";
    public static final String QUAL_NODATA = "nodata";
    public static final String QUAL_PORTRAIT = "portrait";
    public static final String QUAL_READ_ONLY = "readOnly";
    public static final String QUAL_SMALL = "small";
    public static final String STYLE_BOLD = "bold";
    public static final String STYLE_ITALIC = "italic";
    public static final String STYLE_UNDERLINE = "underline";
    /**
     * Values accepted by parseEnum for align; whether one fits the element's orientation is only
     * checked later in validate.
     */
    public static final String[] ALIGN_ARRAY = new String[]
            {ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER, ALIGN_TOP, ALIGN_BOTTOM};
    /**
     * Values accepted by parseEnum for distribute; validate later narrows them by orientation.
     */
    public static final String[] DISTRIBUTE_ARRAY = new String[]
            {DISTRIBUTE_LEFT, DISTRIBUTE_RIGHT, DISTRIBUTE_CENTER, DISTRIBUTE_TOP, DISTRIBUTE_BOTTOM,DISTRIBUTE_EVEN, DISTRIBUTE_FULL};

    /**
     * One shared instance that every element's textSize starts from until a textSize attribute
     * replaces it.
     */
    public static final SizeProperty DEFAULT_TEXT_SIZE = new SizeProperty(18, SizeProperty.Type.dp);

    /**
     * Shared default for barProps and gaugeProps; parsing those attributes assigns a new HashSet
     * and does not add to this one.
     */
    private static final Set<String> emptySet = new HashSet<String>();


    /**
     * Attribute names that importFrom does not copy from a parent, because of its importAll=false
     * path, so sizing, margins, alignment and markup flags stay with the element that declares
     * them; styles are imported with importAll and still pass them on.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static final String[]NON_CASCADING = new String[]{
        "actionID",
        "align",
        "backgroundColor",
        "backgroundImage",
        "backgroundNineSliceInsetPxs",
        "borderColor",
        "borderThickness",
        "cornerRadius",
        "distribute",
        "equallySized",
        "expandable",
        "height",
        "margin",
        "marginBottom",
        "marginLeft",
        "marginRight",
        "marginTop",
        "markupEdit",
        "markupSaveCancel",
        "markupSelection",
        "markupTitle",
        "padding",
        "qualifiers",
        "styleNames",
        "width",
        "debugColor1"};

    /**
     * Record of one attribute that importAttribute parsed without error, kept so importFrom can
     * replay the raw text on another element.
     */
    public static class AttributePair {
        public String attributeName;
        public String attributeValue;
        public AttributePair(String attributeName, String attributeValue) {
            this.attributeName = attributeName;
            this.attributeValue = attributeValue;
        }
    }

    /**
     * Keeps, in input order, the elements whose qualifiers contain the given orientation, the
     * given form factor and the chosen access qualifier, and that are not marked ignore. Example:
     * qualifiers {portrait, readOnly, small, body} pass for ("portrait", "small", false) but fail
     * for includeMaintenance=true. A null orientation or form factor matches nothing, because
     * String.equals(null) is false.
     */
    public static CascadingGML[] getFilteredElements(CascadingGML[] elements, String orientationQualifier,
                                                     String formFactorQualifier, boolean includeMaintenance,
                                                     @SuppressWarnings("SameParameterValue") int acsVersion) {
        ArrayList<CascadingGML> filteredElements = new ArrayList<CascadingGML>();
        // Maintenance mode selects children qualified for maintenance; otherwise only children
        // qualified readOnly are kept.
        final String accessQualifier = includeMaintenance ? QUAL_MAINTENANCE : QUAL_READ_ONLY;
        for (CascadingGML child : elements) {
            if (child.hasQualifier(orientationQualifier)
                    && child.hasQualifier(formFactorQualifier)
                    && child.hasQualifier(accessQualifier)
                    && !child.hasQualifier(QUAL_IGNORE)) {
                filteredElements.add(child);
            }
        }
        CascadingGML[] result = new CascadingGML[filteredElements.size()];
        filteredElements.toArray(result);
        return result;
    }

    /**
     * Checks small, then medium, then large, and returns the first that matches; it returns null
     * if none does.
     */
    public static String getFormFactor(Context context) {
        String result = null;
        if (AndroidApplicationProvider.getInstance().isSmallFormFactor(context)) {
            result = QUAL_SMALL;
        } else if (AndroidApplicationProvider.getInstance().isMediumFormFactor(context)) {
            result = QUAL_MEDIUM;
        } else if (AndroidApplicationProvider.getInstance().isLargeFormFactor(context)) {
            result = QUAL_LARGE;
        }
        return result;
    }

    /**
     * Any configuration other than landscape, including an undefined one, is treated as portrait.
     */
    public static String getOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? QUAL_LANDSCAPE : QUAL_PORTRAIT;
    }

    /**
     * Children in the order they were added; getElements copies them into a new array each call.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private ArrayList<CascadingGML> elements = new ArrayList<CascadingGML>();
    private StringProperty align;
    /**
     * Appended once per successfully parsed attribute, repeats included; importFrom replays them
     * in order, so for a repeated name the later value ends up in the target.
     */
    private ArrayList<AttributePair> attributePairs = new ArrayList<AttributePair>();
    public boolean barAnimate = true;
    public StringProperty barBackColor;
    public StringProperty barBorderColor;
    public SizeProperty barBorderThickness;
    public boolean barDrawBack;
    public StringProperty barForeColor;
    public SizeProperty barHeight;
    /**
     * Starts as the shared empty set; replaced wholesale when barProps is parsed.
     */
    public Set<String> barProps = emptySet;
    public boolean barReverse;
    public Double barMaxValue;
    public Double barMinValue;
    public StringProperty barOrientation;
    public Double barValueCenterX;
    public Double barValueCenterY;
    public StringProperty barValueColor;
    public StringProperty barValueFormat;
    public StringProperty barValuePlacement;
    public SizeProperty barValueTextSize;
    public SizeProperty barValueWidth;
    public SizeProperty barWidth;
    public boolean debugColor;
    public boolean debugColor1;
    /**
     * Per-side margins; when set, each takes precedence over the matching entry of the margin
     * array in the getMargin* methods.
     */
    private SizeProperty marginBottomSize;
    private SizeProperty marginLeftSize;
    private SizeProperty marginRightSize;
    private SizeProperty marginTopSize;
    public StringProperty borderColor;
    public SizeProperty borderThickness;
    public SizeProperty cornerRadius;
    /**
     * Empty until a qualifiers attribute is parsed; normalizeQualifiers later rewrites it with
     * group defaults, and hasQualifier matches against it exactly.
     */
    public String[] qualifiers = new String[0];
    /**
     * Raw margin and padding lists; SizeProperty.resolveMarginsArray turns them into four values
     * that the getters read as top, right, bottom, left (indexes 0 to 3).
     */
    private SizeProperty[] marginSizes;
    private SizeProperty[] paddingSizes;
    public StringProperty conditionalOperandConstant;
    public StringProperty conditionalOperandProperty;
    public StringProperty conditionalOperator;
    public StringProperty conditionalProperty;
    public WidthProperty constWidth;
    public StringProperty dataColor;
    public SizeProperty dataSize;
    public StringProperty[] dataStyle;
    private StringProperty distribute;
    public boolean equallySized;
    public StringProperty expandable;
    public StringProperty backgroundColor;
    public StringProperty backgroundImage;
    public boolean gaugeAnimate = true;
    public SizeProperty gaugeHeight;
    public StringProperty gaugeImageMode;
    public StringProperty gaugeImageURL;
    public Integer gaugeMaxDegrees;
    public Double gaugeMaxValue;
    public Integer gaugeMinDegrees;
    public Double gaugeMinValue;
    public StringProperty gaugePointerColor;
    public Double gaugePointerHorizontalLength;
    public Double gaugePointerPivotX;
    public Double gaugePointerPivotY;
    public Set<String> gaugeProps = emptySet;
    public StringProperty gaugePointerStyle;
    public SizeProperty gaugePointerThickness;
    public Double gaugePointerVerticalLength;
    public boolean gaugeReverse;
    public Double gaugeValueCenterX;
    public Double gaugeValueCenterY;
    public StringProperty gaugeValueColor;
    public StringProperty gaugeValueFormat;
    public StringProperty gaugeValuePlacement;
    public SizeProperty gaugeValueTextSize;
    public SizeProperty gaugeValueWidth;
    public SizeProperty gaugeWidth;
    public SizeProperty height;
    @SuppressWarnings("SpellCheckingInspection")
    public boolean imageAnnotate;
    public StringProperty imageBorderColor;
    public SizeProperty imageBorderThickness;
    public StringProperty imageMask;
    public boolean imagePreviewOnTap;
    public StringProperty initialZoom;
    private SizeProperty[] imageSizes;
    public StringProperty labelColor;
    public SizeProperty labelSize;
    public StringProperty[] labelStyle;
    public StringProperty labelValueSeparator;
    public WidthProperty labelWidth;
    public FieldWidthProperty editTextWidth;
    public FieldWidthProperty editValueWidth;
    public StringProperty[] editStyle;
    public StringProperty editBackgroundColor;
    public StringProperty editTextColor;
    /**
     * Starts as left; set either by labelPlacement itself or by showLabel, which maps true to left
     * and false to none.
     */
    public StringProperty labelPlacement = new StringProperty(this,LABEL_PLACEMENT_LEFT);
    public StringProperty lineColor = new StringProperty(this,"#000000");
    public SizeProperty lineThickness = new SizeProperty(1, SizeProperty.Type.px);
    public boolean markupEdit;
    public boolean markupSaveCancel;
    public boolean markupSelection;
    public boolean markupTitle;
    /**
     * 1 means vertical and 0 means horizontal, as produced by parseOrientation; vertical is the
     * starting value and changes the align and distribute defaults.
     */
    public Integer orientation = 1;
    private FieldWidthProperty valueWidth;
    public WidthProperty width;
    public boolean softWidth = true;
    public boolean strictMode;
    public SizeProperty textSize = DEFAULT_TEXT_SIZE;
    public StringProperty textColor;
    public StringProperty[]textStyle;
    private ArrayList<String> constantKeys = new ArrayList<String>();
    public StringProperty[] listAlternatingColors;
    public StringProperty actionID;
    /**
     * Each construction takes the current counter value and then advances it, giving IDs that grow
     * in construction order; the static field is initialised before any instance exists.
     */
    private long instanceId = instanceCounter++;
    private static long instanceCounter = 0;
    /**
     * Snapshot of qualifiers taken on the first hasUnexpandedQualifier call and never refreshed
     * afterwards.
     */
    public String[]fOriginalqualifiers = null;
    /**
     * Root of the tree; addElement looks up style definitions through it, and validate asks it
     * whether the tree is a list.
     */
    private TopGML topGML;
    public BitmapHelper.NinePatchInsets backgroundNinePatchInsets;

    @SuppressWarnings("UnusedDeclaration")
    public CascadingGML(TopGML topGML) {
        this.topGML = topGML;
    }

    /**
     * Resolves the margin array on every call; nothing is cached.
     */
    private Integer[] resolveMargins() {
        return SizeProperty.resolveMarginsArray(marginSizes);
    }

    private Integer[] resolvePaddings() {
        return SizeProperty.resolveMarginsArray(paddingSizes);
    }

    /**
     * Trims the value first. A null or blank value raises GMLException, which importAttribute
     * drops unless strict. Non-numeric text raises NumberFormatException, which importAttribute
     * always rethrows with the property name added.
     */
    private Double parseDouble(String value, String attributeName) throws GMLException {
        String trimmedValue = trimValue(value);
        if (trimmedValue == null || trimmedValue.isEmpty()) {
            throw new GMLException("Empty attribute ignored: "+attributeName);
        } else {
            return Double.parseDouble(trimmedValue);
        }
    }

    /**
     * Matches the untrimmed value exactly, so " fit" is rejected; a null value makes the string
     * switch throw NullPointerException.
     */
    private StringProperty parseGaugeImageMode(String value, String fieldName) throws GMLException {
        StringProperty result;
        switch (value) {
            case GAUGE_IMAGE_MODE_FIT:
                result = new StringProperty(this, GAUGE_IMAGE_MODE_FIT);
                break;
            case GAUGE_IMAGE_MODE_STRETCH:
                result = new StringProperty(this, GAUGE_IMAGE_MODE_STRETCH);
                break;
            default:
                throw new GMLException("Gauge image mode (" + fieldName + ") must be " + GAUGE_IMAGE_MODE_FIT + " or " + GAUGE_IMAGE_MODE_STRETCH + '.');
        }
        return result;
    }

    /**
     * Same exact-match pattern as the image mode parser, for the two pointer styles.
     */
    private StringProperty parseGaugePointerStyle(String value, String fieldName) throws GMLException {
        StringProperty result;
        switch (value){
            case GAUGE_POINTER_STYLE_BASIC:
                result = new StringProperty(this, GAUGE_POINTER_STYLE_BASIC);
                break;
            case GAUGE_POINTER_STYLE_LINE:
                result = new StringProperty(this, GAUGE_POINTER_STYLE_LINE);
                break;
            default:
                throw new GMLException("Gauge image mode (" +fieldName +") must be "+GAUGE_POINTER_STYLE_BASIC+" or "+GAUGE_POINTER_STYLE_LINE+'.');
        }
        return result;
    }

    /**
     * Maps horizontal to 0 and vertical to 1, using an exact untrimmed match; the isAlign*,
     * isDistribute* and validate checks compare against these two numbers.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private Integer parseOrientation(String value) throws GMLException {
        final int result;
        switch (value) {
            case ORIENTATION_HORIZONTAL:
                result = 0;
                break;
            case ORIENTATION_VERTICAL:
                result = 1;
                break;
            default:
                throw new GMLException("Orientation must be "+ORIENTATION_HORIZONTAL+" or "+ORIENTATION_VERTICAL+'.');
        }
        return result;
    }

    @SneakyThrows
    private SizeProperty[] parseSizeArray(String value) {
        ArrayList<SizeProperty> tempList = new ArrayList<SizeProperty>();
        if (value == null || value.isEmpty()) {
            throw new GMLException("Empty attribute ignored");
        } else {
            String[]values = value.split(",");
            for (String x : values) {
                tempList.add(parseSize(x));
            }
        }
        SizeProperty[]ret = new SizeProperty[tempList.size()];
        tempList.toArray(ret);
        return ret;
    }

    /**
     * Trims every piece, so "small, large" becomes ["small","large"]; an inner empty piece, as in
     * "a,,b", stays as an empty string, while trailing empties are dropped by split.
     */
    @SneakyThrows
    private String[]parseStringArray(String value) {
        if (value == null || value.isEmpty()) {
            throw new GMLException("Empty attribute ignored");
        }
        String[]tmp = value.split(",");
        for (int i=0; i<tmp.length; i++) {
          tmp[i] = trimValue(tmp[i]);
        }
        return tmp;
    }

    /**
     * Unlike the other list parsers, a null or empty value returns null instead of throwing, so
     * the attribute is recorded and clears any inherited style. Each piece is trimmed and checked
     * by parseEnum against bold, italic and underline.
     */
    private StringProperty[] parseStyleArray(String value) {
        StringProperty[]ret = null;
        if (value != null && !value.isEmpty()) {
            String[]styleArray = value.split(",");
            int i = 0;
            ret = new StringProperty[styleArray.length];
            for (String x : styleArray) {
                ret[i++] = parseEnum(x, new String[]{STYLE_BOLD, STYLE_ITALIC, STYLE_UNDERLINE});
            }
        }
        return ret;
    }

    /**
     * Records the width's constant key, if it has one, so collectConstants can report it.
     */
    private WidthProperty parseWidth(String rawValue) {
        WidthProperty ret = new WidthProperty(this, rawValue);
        if (ret.getConstantKey() != null) {
            constantKeys.add(ret.getConstantKey());
        }
        return ret;
    }

    /**
     * Linear scan of NON_CASCADING; any name not listed there, including unknown ones, counts as
     * cascading.
     */
    private boolean isCascading(String key) {
        boolean ret = true;
        for (String x : NON_CASCADING) {
            if (x.equals(key)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * An ignored element contributes nothing, and neither do its descendants, since the recursion
     * happens only inside the check.
     */
    protected void collectConstants(ArrayList<String>constKeyList) {
        if (!hasQualifier(QUAL_IGNORE)) {
            constKeyList.addAll(constantKeys);
            for (CascadingGML x : getElements()) {
                x.collectConstants(constKeyList);
            }
        }
    }

    /**
     * The child is added to the list before any attributes are imported. Parent pairs are replayed
     * with importAll=false, so non-cascading ones are skipped. Style names that the top-level
     * style map does not contain are skipped silently.
     */
    public void addElement(CascadingGML element, String styleNames) throws GMLException {
        // Style attributes take precedence over parent attributes, so import the style after the parent.
        elements.add(element);
        element.importFrom(this, false);
        for (String x : parseList(styleNames)) {
            StyleGML style = (StyleGML) getTopGML().getStyles().get(x);
            if (style != null) {
                element.importFrom(style, true);
            }
        }
    }

    /**
     * A plist contributes its own property names and stops there; any other node only recurses.
     * Unlike collectConstants, ignored subtrees are still visited.
     */
    protected void collectPropertyNames(ArrayList<String>propertyList) {
        if (isPlist()) {
            PlistGML thiz = (PlistGML) this;
            Collections.addAll(propertyList, thiz.propertyNames);
        } else {
            for (CascadingGML child : getElements()) {
                child.collectPropertyNames(propertyList);
            }
        }
    }

    /**
     * Returns a new array each time, so callers can iterate it while the underlying list stays
     * unchanged.
     */
    public CascadingGML[] getElements() {
        CascadingGML[] ret = new CascadingGML[elements.size()];
        elements.toArray(ret);
        return ret;
    }

    public long getID() {
        return instanceId;
    }

    /**
     * The image size list is resolved by SizeProperty on each call; imageSizes stays null until
     * imageSize is parsed.
     */
    public Integer[]getImageSize() {
        return SizeProperty.resolveImageSizeArray(imageSizes);
    }

    /**
     * The per-side value wins; otherwise index 2 of the resolved margin array is used. The other
     * three margin getters follow the same pattern with indexes 3, 1 and 0.
     */
    public Integer getMarginBottom() {
        return marginBottomSize != null ? marginBottomSize.asPixels() : resolveMargins()[2];
    }

    public Integer getMarginLeft() {
        return marginLeftSize != null ? marginLeftSize.asPixels() : resolveMargins()[3];
    }

    public Integer getMarginRight() {
        return marginRightSize != null ? marginRightSize.asPixels() : resolveMargins()[1];
    }

    public Integer getMarginTop() {
        return marginTopSize != null ? marginTopSize.asPixels() : resolveMargins()[0];
    }

    /**
     * Padding has no per-side attributes, so each getter reads only the resolved padding array.
     */
    public Integer getPaddingBottom() {
        return resolvePaddings()[2];
    }

    public Integer getPaddingLeft() {
        return resolvePaddings()[3];
    }

    public Integer getPaddingRight() {
        return resolvePaddings()[1];
    }

    public Integer getPaddingTop() {
        return resolvePaddings()[0];
    }

    public TopGML getTopGML() {
        return topGML;
    }

    /**
     * Falls back to the shared default when valueWidth was never parsed.
     */
    public FieldWidthProperty getValueWidth() {
        return valueWidth == null ? FieldWidthProperty.DEFAULT : valueWidth;
    }

    /**
     * Case-sensitive exact match against the current, possibly normalised, qualifiers; a null
     * argument never matches.
     */
    public boolean hasQualifier(String qualifier) {
        boolean result = false;
        for (String x : qualifiers) {
            if (x.equals(qualifier)) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * The snapshot is taken on the first call, so the originals are only seen if that first call
     * comes before normalizeQualifiers rewrites qualifiers; a later first call captures the
     * normalised list.
     */
    public boolean hasUnexpandedQualifier(String qualifier){
    	if(fOriginalqualifiers == null){
    		fOriginalqualifiers = new String[qualifiers.length];
    		System.arraycopy(qualifiers, 0, fOriginalqualifiers, 0, qualifiers.length);
    	}
        boolean result = false;
        for (String x : fOriginalqualifiers) {
            if (x.equals(qualifier)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Convenience overload that passes true as requireControl.
     */
    public void importAttribute(String attributeName, String attributeValue) throws GMLException {
        importAttribute(attributeName, attributeValue, true);
    }

    /**
     * A null source is ignored. strictMode is itself cascading, so a child picks it up when that
     * pair is replayed; pairs replayed before it are judged by the child's earlier setting.
     */
    public void importFrom(CascadingGML other, boolean importAll) throws GMLException {
        if (other != null) {
            for (AttributePair pair : other.attributePairs) {
                if (isCascading(pair.attributeName) || importAll) {
                    importAttribute(pair.attributeName, pair.attributeValue, false);
                }
            }
        }
    }

    /**
     * With align unset, only center (horizontal) or left (vertical) report true; bottom, right and
     * top require an explicit value.
     */
    public boolean isAlignBottom() {
        return align != null && align.getValue().equals(ALIGN_BOTTOM);
    }

    /**
     * Center is the default for a horizontal element when no align was given.
     */
    public boolean isAlignCenter() {
        return align == null && orientation == 0 || (align != null && align.getValue().equals(ALIGN_CENTER));
    }

    /**
     * Left is the default for a vertical element when no align was given.
     */
    public boolean isAlignLeft() {
        return align == null && orientation == 1 || (align != null && align.getValue().equals(ALIGN_LEFT));
    }

    public boolean isAlignRight() {
        return align != null && align.getValue().equals(ALIGN_RIGHT);
    }

    public boolean isAlignTop() {
        return align != null && align.getValue().equals(ALIGN_TOP);
    }

    public boolean isDistributeBottom() {
        return distribute != null && distribute.getValue().equals(DISTRIBUTE_BOTTOM);
    }

    public boolean isDistributeCenter() {
        return distribute != null && distribute.getValue().equals(DISTRIBUTE_CENTER);
    }

    public boolean isDistributeEven() {
        return distribute != null && distribute.getValue().equals(DISTRIBUTE_EVEN);
    }

    public boolean isDistributeFull() {
        return distribute != null && distribute.getValue().equals(DISTRIBUTE_FULL);
    }

    /**
     * Left is the default distribution for a horizontal element; top is the default for a vertical
     * one.
     */
    public boolean isDistributeLeft() {
        return distribute == null && orientation == 0 || (distribute != null && distribute.getValue().equals(DISTRIBUTE_LEFT));
    }

    public boolean isDistributeRight() {
        return distribute != null && distribute.getValue().equals(DISTRIBUTE_RIGHT);
    }

    public boolean isDistributeTop() {
        return distribute == null && orientation == 1 || (distribute != null && distribute.getValue().equals(DISTRIBUTE_TOP));
    }

    /**
     * "both" counts for each axis, so expandable=both makes both this test and
     * isExpandableVertical true.
     */
    public boolean isExpandableHorizontal() {
        return expandable != null && (expandable.getValue().equals(EXPANDABLE_HORIZONTAL) || expandable.getValue().equals(EXPANDABLE_BOTH));
    }

    public boolean isExpandableVertical() {
        return expandable != null && (expandable.getValue().equals(EXPANDABLE_VERTICAL) || expandable.getValue().equals(EXPANDABLE_BOTH));
    }

    /**
     * labelPlacement always has a value because of its field default, so these tests never
     * dereference null unless a subclass clears it.
     */
    public boolean isLabelPlacementLeft() {
        return LABEL_PLACEMENT_LEFT.equals(labelPlacement.getValue());
    }

    public boolean isLabelPlacementNone() {
        return LABEL_PLACEMENT_NONE.equals(labelPlacement.getValue());
    }

    /**
     * Exact match on the untrimmed value; shared by the bar and gauge value placement attributes.
     */
    private StringProperty parseValuePlacement(String value, String fieldName) throws GMLException {
        StringProperty result;
        switch (value){
            case CHART_VALUE_PLACEMENT_ABSOLUTE:
                result = new StringProperty(this, CHART_VALUE_PLACEMENT_ABSOLUTE);
                break;
            case CHART_VALUE_PLACEMENT_NONE:
                result = new StringProperty(this, CHART_VALUE_PLACEMENT_NONE);
                break;
            default:
                throw new GMLException("Value placement (" + fieldName + ") must be " + CHART_VALUE_PLACEMENT_ABSOLUTE + " or " + CHART_VALUE_PLACEMENT_NONE + '.');
        }
        return result;
    }

    /**
     * Null passes through unchanged so callers can test it afterwards.
     */
    protected String trimValue(String value){
    	if(value!=null) return value.trim();
    	else return value;
    }

    /**
     * Central dispatcher: picks a parser by attribute name, stores the typed result in the
     * matching field, and records the raw pair for later cascading. requireControl is not
     * consulted in the body shown.
     */
    public void importAttribute(String attributeName, String attributeValue, Boolean requireControl) throws GMLException {
        // This check sits outside the try, so a disallowed property always reaches the caller,
        // whatever strictMode says.
        for (String x : getDisallowedProperties()) {
            if (x.equals(attributeName)) {
                throw new GMLException(String.format("The %s property is not allowed for a %s", attributeName, getClass().getName()));
            }
        }
        // A GMLException from any parser is dropped unless strictMode is true, and in that case
        // the pair is not recorded; a NumberFormatException is always rethrown with the property
        // name added.
        try {
            switch (attributeName) {
                case "actionID":
                    actionID = new StringProperty(this, attributeValue);
                    break;
                case "alternatingColors":
                    listAlternatingColors = parseStringProperties(attributeValue, attributeName);
                    throw new GMLException("alternatingColors is deprecated, use listAlternatingColors");
                case "align":
                    align = parseEnum(attributeValue, ALIGN_ARRAY);
                    break;
                case "backgroundColor":
                    backgroundColor = parseColor(attributeValue, attributeName);
                    break;
                case "backgroundImage":
                    backgroundImage = new StringProperty(this, attributeValue);
                    break;
                case "backgroundNineSliceInsetPxs":
                    backgroundNinePatchInsets = parseNinePatchInsets(attributeValue);
                    break;
                case "barAnimate":
                    barAnimate = parseBoolean(attributeValue);
                    break;
                case "barBackColor":
                    barBackColor = parseColor(attributeValue, attributeName);
                    break;
                case "barBorderColor":
                    barBorderColor = parseColor(attributeValue, attributeName);
                    break;
                case "barBorderThickness":
                    barBorderThickness = parseSize(attributeValue);
                    break;
                case "barDrawBack":
                    barDrawBack = parseBoolean(attributeValue);
                    break;
                case "barForeColor":
                    barForeColor = parseColor(attributeValue, attributeName);
                    break;
                case "barHeight":
                    barHeight = parseSize(attributeValue);
                    break;
                case "barMaxValue":
                    barMaxValue = parseDouble(attributeValue, attributeName);
                    break;
                case "barMinValue":
                    barMinValue = parseDouble(attributeValue, attributeName);
                    break;
                case "barOrientation":
                    barOrientation = parseBarOrientation(attributeValue, attributeName);
                    break;
                case "barProps":
                    barProps = new HashSet<String>(Arrays.asList(parseStringArray(attributeValue)));
                    break;
                case "barReverse":
                    barReverse = parseBoolean(attributeValue);
                    break;
                case "barValueCenterX":
                    barValueCenterX = parseDouble(attributeValue, attributeName);
                    break;
                case "barValueCenterY":
                    barValueCenterY = parseDouble(attributeValue, attributeName);
                    break;
                case "barValueColor":
                    barValueColor = parseColor(attributeValue, attributeName);
                    break;
                case "barValueFormat":
                    barValueFormat = new StringProperty(this, attributeValue);
                    break;
                case "barValuePlacement":
                    barValuePlacement = parseValuePlacement(attributeValue, attributeName);
                    break;
                case "barValueTextSize":
                    barValueTextSize = parseSize(attributeValue);
                    break;
                case "barValueWidth":
                    barValueWidth = parseSize(attributeValue);
                    break;
                case "barWidth":
                    barWidth = parseSize(attributeValue);
                    break;
                case "borderColor":
                    borderColor = parseColor(attributeValue, attributeName);
                    break;
                case "borderThickness":
                    borderThickness = parseSize(attributeValue);
                    break;
                case "constWidth":
                    constWidth = parseWidth(attributeValue);
                    break;
                case "cornerRadius":
                    cornerRadius = parseSize(attributeValue);
                    break;
                case "initialZoom":
                    initialZoom = new StringProperty(this, attributeValue);
                    break;
                case "dataSize":
                    dataSize = parseSize(attributeValue);
                    break;
                case "dataStyle":
                    dataStyle = parseStyleArray(attributeValue);
                    break;
                case "dataColor":
                    dataColor = parseColor(attributeValue, attributeName);
                    break;
                case "debugColor":
                    debugColor = parseBoolean(attributeValue);
                    break;
                case "debugColor1":
                    debugColor1 = parseBoolean(attributeValue);
                    break;
                case "distribute":
                    distribute = parseEnum(attributeValue, DISTRIBUTE_ARRAY);
                    break;
                case "editBackgroundColor":
                    editBackgroundColor = parseColor(attributeValue, attributeName);
                    break;
                case "editStyle":
                    editStyle = parseStyleArray(attributeValue);
                    break;
                case "editTextColor":
                    editTextColor = parseColor(attributeValue, attributeName);
                    break;
                case "editTextWidth":
                    editTextWidth = parseFieldWidth(attributeValue);
                    break;
                case "editValueWidth":
                    editValueWidth = parseFieldWidth(attributeValue);
                    break;
                case "equallySized":
                    equallySized = parseBoolean(attributeValue);
                    break;
                case "expandable":
                    expandable = parseEnum(attributeValue, new String[]{EXPANDABLE_HORIZONTAL, EXPANDABLE_VERTICAL, EXPANDABLE_BOTH});
                    break;
                case "gaugeAnimate":
                    gaugeAnimate = parseBoolean(attributeValue);
                    break;
                case "gaugeHeight":
                    gaugeHeight = parseSize(attributeValue);
                    break;
                case "gaugeImageMode":
                    gaugeImageMode = parseGaugeImageMode(attributeValue, attributeName);
                    break;
                case "gaugeImageURL":
                    gaugeImageURL = new StringProperty(this, attributeValue);
                    break;
                case "gaugeMaxDegrees":
                    gaugeMaxDegrees = parseInt(attributeValue);
                    break;
                case "gaugeMinDegrees":
                    gaugeMinDegrees = parseInt(attributeValue);
                    break;
                case "gaugeMaxValue":
                    gaugeMaxValue = parseDouble(attributeValue, attributeName);
                    break;
                case "gaugeMinValue":
                    gaugeMinValue = parseDouble(attributeValue, attributeName);
                    break;
                case "gaugePointerColor":
                    gaugePointerColor = parseColor(attributeValue, attributeName);
                    break;
                case "gaugeProps":
                    gaugeProps = new HashSet<String>(Arrays.asList(parseStringArray(attributeValue)));
                    break;
                case "gaugePointerHorizontalLength":
                    gaugePointerHorizontalLength = parseDouble(attributeValue, attributeName);
                    break;
                case "gaugePointerPivotX":
                    gaugePointerPivotX = parseDouble(attributeValue, attributeName);
                    break;
                case "gaugePointerPivotY":
                    gaugePointerPivotY = parseDouble(attributeValue, attributeName);
                    break;
                case "gaugePointerStyle":
                    gaugePointerStyle = parseGaugePointerStyle(attributeValue, attributeName);
                    break;
                case "gaugePointerThickness":
                    gaugePointerThickness = parseSize(attributeValue);
                    break;
                case "gaugePointerVerticalLength":
                    gaugePointerVerticalLength = parseDouble(attributeValue, attributeName);
                    break;
                case "gaugeReverse":
                    gaugeReverse = parseBoolean(attributeValue);
                    break;
                case "gaugeValueCenterX":
                    gaugeValueCenterX = parseDouble(attributeValue, attributeName);
                    break;
                case "gaugeValueCenterY":
                    gaugeValueCenterY = parseDouble(attributeValue, attributeName);
                    break;
                case "gaugeValueColor":
                    gaugeValueColor = parseColor(attributeValue, attributeName);
                    break;
                case "gaugeValueFormat":
                    gaugeValueFormat = new StringProperty(this, attributeValue);
                    break;
                case "gaugeValuePlacement":
                    gaugeValuePlacement = parseValuePlacement(attributeValue, attributeName);
                    break;
                case "gaugeValueTextSize":
                    gaugeValueTextSize = parseSize(attributeValue);
                    break;
                case "gaugeValueWidth":
                    gaugeValueWidth = parseSize(attributeValue);
                    break;
                case "gaugeWidth":
                    gaugeWidth = parseSize(attributeValue);
                    break;
                // A percent height is rejected by throwing NumberFormatException, so it escapes
                // even when strictMode is false.
                case "height":
                    if (attributeValue != null && attributeValue.indexOf("%") > -1) {
                        throw new NumberFormatException("'%' height is not currently supported.  Please use an integer value instead.");
                    }
                    height = parseSize(attributeValue);
                    break;
                case "imageAnnotate":
                    imageAnnotate = parseBoolean(attributeValue);
                    break;
                case "imageBorderColor":
                    imageBorderColor = parseColor(attributeValue, attributeName);
                    break;
                case "imageBorderThickness":
                    imageBorderThickness = parseSize(attributeValue);
                    break;
                case "imageMask":
                    imageMask = parseEnum(attributeValue, new String[]{IMAGE_MASK_NONE, IMAGE_MASK_CIRCLE, IMAGE_MASK_ROUNDED});
                    break;
                case "imagePreviewOnTap":
                    imagePreviewOnTap = parseBoolean(attributeValue);
                    break;
                case "imageSize":
                    imageSizes = parseSizeArray(attributeValue);
                    break;
                case "labelColor":
                    labelColor = parseColor(attributeValue, attributeName);
                    break;
                case "labelPlacement":
                    labelPlacement = parseEnum(attributeValue, new String[]{LABEL_PLACEMENT_NONE, LABEL_PLACEMENT_LEFT});
                    break;
                case "labelSize":
                    labelSize = parseSize(attributeValue);
                    break;
                case "labelStyle":
                    labelStyle = parseStyleArray(attributeValue);
                    break;
                case "labelValueSeparator":
                    labelValueSeparator = new StringProperty(this, attributeValue);
                    break;
                case "labelWidth":
                    labelWidth = parseWidth(attributeValue);
                    break;
                case "lineColor":
                    lineColor = parseColor(attributeValue, attributeName);
                    break;
                case "lineThickness":
                    lineThickness = parseSize(attributeValue);
                    break;
                // Only applied on the top element or list types; elsewhere nothing is stored, but
                // the pair is still recorded and cascades to children that may be lists.
                case "listAlternatingColors":
                    if (isTop() || isListType()) {
                        listAlternatingColors = parseStringProperties(attributeValue, attributeName);
                    }
                    break;
                case "margin":
                    marginSizes = parseSizeArray(attributeValue);
                    break;
                case "marginBottom":
                    marginBottomSize = parseSize(attributeValue);
                    break;
                case "marginLeft":
                    marginLeftSize = parseSize(attributeValue);
                    break;
                case "marginRight":
                    marginRightSize = parseSize(attributeValue);
                    break;
                case "marginTop":
                    marginTopSize = parseSize(attributeValue);
                    break;
                // The markup flags are type-restricted; a wrong type throws GMLException, so the
                // value is dropped and not recorded unless strict. They are also non-cascading, so
                // parents never push them down.
                case "markupEdit":
                    if (this instanceof DetailGML) {
                        markupEdit = parseBoolean(attributeValue);
                    } else {
                        throw new GMLException("markupEdit is only valid on detail");
                    }
                    break;
                case "markupSaveCancel":
                    if (this instanceof DetailGML) {
                        markupSaveCancel = parseBoolean(attributeValue);
                    } else {
                        throw new GMLException("markupSaveCancel is only valid on detail");
                    }
                    break;
                case "markupSelection":
                    if (isListType()) {
                        markupSelection = parseBoolean(attributeValue);
                    } else {
                        throw new GMLException("markupSelection is only valid on a type of list");
                    }
                    break;
                case "markupTitle":
                    if (this instanceof DetailGML || this instanceof ListGML) {
                        markupTitle = parseBoolean(attributeValue);
                    } else {
                        throw new GMLException("markupTitle is only valid on detail or list");
                    }
                    break;
                case "orientation":
                    orientation = parseOrientation(attributeValue);
                    break;
                case "padding":
                    paddingSizes = parseSizeArray(attributeValue);
                    break;
                // Replaces the whole qualifier array rather than adding to it.
                case "qualifiers":
                    qualifiers = parseStringArray(attributeValue);
                    break;
                case "showLabel":
                    if (parseBoolean(attributeValue)) {
                        labelPlacement = new StringProperty(this, LABEL_PLACEMENT_LEFT);
                    } else {
                        labelPlacement = new StringProperty(this, LABEL_PLACEMENT_NONE);
                    }
                    break;
                case "softWidth":
                    softWidth = parseBoolean(attributeValue);
                    break;
                // Affects how errors from later attributes are handled, since the catch reads the
                // field after the switch; an invalid value throws before anything is assigned.
                case "strictMode":
                    strictMode = parseBoolean(attributeValue);
                    break;
                case "styleNames":
                    // Style names are processed elsewhere
                    break;
                case "textSize":
                    textSize = parseSize(attributeValue);
                    break;
                case "textStyle":
                    textStyle = parseStyleArray(attributeValue);
                    break;
                case "textColor":
                    textColor = parseColor(attributeValue, attributeName);
                    break;
                case "valueWidth":
                    valueWidth = parseFieldWidth(attributeValue);
                    break;
                case "width":
                    width = parseWidth(attributeValue);
                    break;
                // Unknown names are treated like any parse error: dropped unless strict.
                default:
                    throw new GMLException("Unrecognized property: " + attributeName);
            }
            // Reached only when parsing succeeded; this list is what importFrom replays onto
            // children and what styles hand over.
            attributePairs.add(new AttributePair(attributeName, attributeValue));
        } catch (GMLException e) {
            if (strictMode) {
                throw e;
            }
        } catch (NumberFormatException e) {
            throw new NumberFormatException("Error parsing property \"" + attributeName + "\"  : " + e.getMessage());
        }
    }

    /**
     * Exact match on the untrimmed value, like the other two-choice parsers.
     */
    private StringProperty parseBarOrientation(String value, String fieldName) throws GMLException {
        StringProperty result;
        switch (value){
            case BAR_ORIENTATION_HORIZONTAL:
                result = new StringProperty(this, BAR_ORIENTATION_HORIZONTAL);
                break;
            case BAR_ORIENTATION_VERTICAL:
                result = new StringProperty(this, BAR_ORIENTATION_VERTICAL);
                break;
            default:
                throw new GMLException("Bar orientation value (" + fieldName + ") must be "
                                       + BAR_ORIENTATION_HORIZONTAL + " or " + BAR_ORIENTATION_VERTICAL + '.');
        }
        return result;
    }

    /**
     * Returns false here; validate casts to ConditionalGML and checks the operand fields only when
     * this is true.
     */
    public boolean isConditional() {
        return false;
    }

    /**
     * Hands the whole qualifier array to the set and lets the set decide whether every qualifier
     * it requires is present.
     */
    public boolean hasQualifier(QualifierSet qualifierSet) {
        return qualifierSet.hasAllQualifiers(qualifiers);
    }

    /**
     * Same constant-key bookkeeping as parseWidth and parseSize.
     */
    private FieldWidthProperty parseFieldWidth(String attributeValue) {
        FieldWidthProperty ret = new FieldWidthProperty(this, attributeValue);
        if (ret.getConstantKey() != null) {
            constantKeys.add(ret.getConstantKey());
        }
        return ret;
    }

    /**
     * Needs exactly four comma-separated integers: "1,2,3,4" gives insets (1,2,3,4); "1,2,3"
     * raises GMLException; "1,,3,4" raises the empty-value GMLException from parseInt; "1,x,3,4"
     * raises NumberFormatException.
     */
    @SneakyThrows
    private BitmapHelper.NinePatchInsets parseNinePatchInsets(String value) {
        int[] insetIntArr = new int[4];
        if (value == null || value.isEmpty()) {
            throw new GMLException("Empty attribute ignored");
        } else {
            String[] insetArr = value.split(",");
            if (insetArr.length != 4) {
                throw new GMLException("NinePatchInsets requires exactly 4 integers");
            }
            int i = 0;
            for (String x : insetArr) {
                insetIntArr[i++] = parseInt(x);
            }
        }
        return new BitmapHelper.NinePatchInsets(insetIntArr[0], insetIntArr[1], insetIntArr[2], insetIntArr[3]);
    }

    /**
     * Trims first; blank gives GMLException and non-numeric text gives NumberFormatException, and
     * importAttribute treats the two differently.
     */
    private Integer parseInt(String value) throws GMLException {
        String trimmedValue = trimValue(value);
        if (trimmedValue == null || trimmedValue.isEmpty()) {
            throw new GMLException("Empty attribute ignored");
        } else {
            return Integer.parseInt(trimmedValue);
        }
    }

    /**
     * Returns false here; validate, collectPropertyNames and filterPropertyNames cast this to
     * PlistGML when it is true.
     */
    public boolean isPlist() {
        return false;
    }

    /**
     * parseEnum throws for anything other than the two words or a constant key, including null, so
     * the equals call never sees a null value.
     */
    protected Boolean parseBoolean(String attributeValue) {
        String val = trimValue(attributeValue);
        parseEnum(val, new String[]{BOOL_FALSE, BOOL_TRUE});
        return val.equals(BOOL_TRUE);
    }

    @SneakyThrows
    protected StringProperty[] parseStringProperties(String rawValue, String fieldName) {
        if (rawValue == null || rawValue.isEmpty()) {
            throw new GMLException("Empty attribute ignored");
        } else {
            String[] parts = rawValue.split(",");
            StringProperty[] ret = new StringProperty[parts.length];
            int i = 0;
            for (String x : parts) {
                x = trimValue(x);
                if (x.startsWith(CONST_PREFIX)) {
                    constantKeys.add(x);
                } else {
                    parseColor(x, fieldName);
                }
                ret[i++] = new StringProperty(this, x);
            }
            return ret;
        }
    }

    /**
     * Accepts a constant key, or text of 2 to 7 characters whose characters after the first are
     * all hex digits; the first character is not checked. "#fff" passes; "#" and "#ggg" fail; null
     * leaves hasError true and throws.
     */
    @SneakyThrows
    protected StringProperty parseColor(final String rawValue, String fieldName) {
        String value = rawValue;
        value = trimValue(value);
        boolean hasError = true;
        if (value != null) {
            if (value.startsWith(CONST_PREFIX)) {
                constantKeys.add(value);
                hasError = false;
            } else if (value.length() <= 1 || value.length() > 7) {
                hasError = true;
            } else {
                hasError = false;
                for (int i = 1; i < value.length(); i++) {
                    // Lowercases with a fixed locale so the hex-digit check gives the same result
                    // whatever the device language; the stored value keeps its original case.
                    char curr = value.toLowerCase(Locale.US).charAt(i);
                    if ((curr < '0' || curr > '9') && (curr < 'a' || curr > 'f')) {
                        hasError = true;
                    }
                }
            }
        }
        if (hasError) {
            if (fieldName != null) {
                throw new GMLException("Invalid color (" + fieldName + "): " + value);
            } else {
                throw new GMLException("Invalid color: " + value);
            }
        }
        return new StringProperty(this, value);
    }

    /**
     * Builds the size and remembers its constant key, if any, for collectConstants.
     */
    private SizeProperty parseSize(String rawValue) {
        SizeProperty ret = new SizeProperty(this, rawValue);
        if (ret.getConstantKey() != null) {
            constantKeys.add(ret.getConstantKey());
        }
        return ret;
    }

    /**
     * Null or empty gives an empty array, so addElement with no styleNames imports no style; each
     * piece is trimmed.
     */
    protected String[] parseList(String rawValue) {
        String[]ret = new String[0];
        if (rawValue != null && !rawValue.isEmpty()) {
            String[]arr = rawValue.split(",");
            ret = new String[arr.length];
            int i = 0;
            for (String x : arr) {
                ret[i++] = trimValue(x);
            }
        }
        return ret;
    }

    /**
     * Trims first, so the returned property holds the trimmed text. A constant key skips the value
     * list; anything else must equal one entry exactly; null or empty always fails.
     */
    protected StringProperty parseEnum(String rawValue, String[] validValues) {
        final String value = trimValue(rawValue);
        boolean valid = false;
        if (value != null && !value.isEmpty()) {
            if (value.startsWith(CONST_PREFIX)) {
                constantKeys.add(value);
                valid = true;
            } else {
                for (String x : validValues) {
                    if (x.equals(value)) {
                        valid = true;
                        break;
                    }
                }
            }
        }
        if (!valid) {
            throwInvalidValue(value, validValues);
        }
        return new StringProperty(this, value);
    }

    /**
     * Copies this node's children into an array and applies the static filter to them.
     */
    public CascadingGML[] getFilteredElements(String orientationQualifier,
                                              String formFactorQualifier, boolean includeMaintenance,
                                              @SuppressWarnings("SameParameterValue") int acsVersion) {
        CascadingGML[] elementArr = new CascadingGML[elements.size()];
        elements.toArray(elementArr);
        return getFilteredElements(elementArr, orientationQualifier, formFactorQualifier, includeMaintenance, acsVersion);
    }

    /**
     * A new list on each call, so a subclass can call this and add names without affecting other
     * instances.
     */
    protected ArrayList<String> getDisallowedProperties(){
        ArrayList<String> ret=new ArrayList<String>();
        ret.add("alternatingColors");
        return ret;
    }

    /**
     * The message lists each valid value after a space, for example "Invalid value: x  Valid
     * values are: false true".
     */
    @SneakyThrows
    private void throwInvalidValue(String value, String[] validValues) {
        String validValueStr = "";
        for (String x : validValues) {
            validValueStr += " " + x;
        }
        throw new GMLException("Invalid value: " + value + "  Valid values are:" + validValueStr);
    }

    public boolean isConstant(){
        return false;
    }

    /**
     * Rewrites each plist's propertyNames in place, in traversal order over the children that pass
     * the filter. The boolean carries whether a placeholder has already been expanded: the first
     * plist that meets *all or *remaining while the flag is true expands it and clears the flag,
     * and later plists only strip those placeholders.
     */
    protected boolean filterPropertyNames(ArrayList<String> propertyNameList, ArrayList<String> blacklistedNameList,
                                          String orientationQualifier, String formFactorQualifier,
                                          boolean includeMaintenance, int acsVersion, boolean processAll) {
        if (isPlist()) {
            PlistGML thiz = (PlistGML) this;
            ArrayList<String>filteredPropertyNames = new ArrayList<String>();
            // The flag is checked once, before the loop, so every placeholder in this same plist
            // is still expanded even after one has cleared it.
            if (processAll) {
                for (String x : thiz.propertyNames) {
                    switch (x) {
                        case ID_ALL:
                            processAll = false;
                            for (String y : propertyNameList) {
                                filteredPropertyNames.add(y);
                            }
                            break;
                        case ID_REPEAT:
                            // Replace with the special extender name.
                            filteredPropertyNames.add(ID_REPEAT_EXTENDER_NAME);
                            break;
                        case ID_REMAINING:
                            // Example: names ["name", "*remaining"], full list [name, age, city],
                            // blacklist [name] gives ["name", "age", "city"].
                            addMissingNames(filteredPropertyNames, propertyNameList, blacklistedNameList);
                            processAll = false;
                            break;
                        default:
                            filteredPropertyNames.add(x);
                            break;
                    }
                }
            } else {
                // Filter out the *all and *remaining placeholders, they don't matter for the filtered version of the list.
                for (String x : thiz.propertyNames) {
                    if (!x.equals(ID_ALL) && !x.equals(ID_REMAINING)) {
                        filteredPropertyNames.add(x);
                    }
                }
            }
            // Replaces the plist's array; the original placeholders are lost, so running this a
            // second time sees only the expanded names.
            thiz.propertyNames = new String[filteredPropertyNames.size()];
            filteredPropertyNames.toArray(thiz.propertyNames);
        } else {
            // The flag returned by each child is passed on to the next, so placeholder expansion
            // happens at most once across the subtree.
            for (CascadingGML x : getFilteredElements(orientationQualifier, formFactorQualifier, includeMaintenance, acsVersion)) {
                processAll = x.filterPropertyNames(propertyNameList, blacklistedNameList, orientationQualifier,
                                                   formFactorQualifier, includeMaintenance, acsVersion, processAll);
            }
        }
        return processAll;
    }

    /**
     * For nodes that are neither detail nor list types, rebuilds qualifiers as the custom
     * qualifiers in their original order, followed by each known group in a fixed order. Any group
     * left empty gets its default: both orientations, both access modes, all three form factors,
     * or body. Example: ["landscape", "custom"] becomes [custom, landscape, readOnly, maintenance,
     * small, medium, large, body].
     */
    @SuppressWarnings("ConstantConditions")
    protected void normalizeQualifiers() {
        if (!isDetail() && !isListType()) {
            ArrayList<String> qualifierList = new ArrayList<String>();
            for (String x : qualifiers) {
                if (!x.equals(QUAL_PORTRAIT) && !x.equals(QUAL_LANDSCAPE)
                        && !x.equals(QUAL_READ_ONLY) && !x.equals(QUAL_MAINTENANCE)
                        && !x.equals(QUAL_SMALL) && !x.equals(QUAL_MEDIUM) && !x.equals(QUAL_LARGE)
                        && !x.equals(QUAL_HEADER) && !x.equals(QUAL_BODY) && !x.equals(QUAL_FOOTER)
                        && !x.equals(QUAL_NODATA)) {
                    qualifierList.add(x);
                }
            }
            boolean hasQualifier = false;
            // These hasQualifier calls still read the old array, because qualifiers is only
            // replaced once the list is complete; known qualifiers repeated in the input end up
            // only once.
            if (hasQualifier(QUAL_PORTRAIT)) {
                qualifierList.add(QUAL_PORTRAIT);
                hasQualifier = true;
            }
            if (hasQualifier(QUAL_LANDSCAPE)) {
                qualifierList.add(QUAL_LANDSCAPE);
                hasQualifier = true;
            }
            if (!hasQualifier) {
                // add both if no qualifier for orientation found...
                qualifierList.add(QUAL_PORTRAIT);
                qualifierList.add(QUAL_LANDSCAPE);
            }
            hasQualifier = false;
            if (hasQualifier(QUAL_READ_ONLY)) {
                qualifierList.add(QUAL_READ_ONLY);
                hasQualifier = true;
            }
            if (hasQualifier(QUAL_MAINTENANCE)) {
                qualifierList.add(QUAL_MAINTENANCE);
                hasQualifier = true;
            }
            if (!hasQualifier) {
                // add both if no qualifier for read-only found...
                qualifierList.add(QUAL_READ_ONLY);
                qualifierList.add(QUAL_MAINTENANCE);
            }
            hasQualifier = false;
            if (hasQualifier(QUAL_SMALL)) {
                qualifierList.add(QUAL_SMALL);
                hasQualifier = true;
            }
            if (hasQualifier(QUAL_MEDIUM)) {
                qualifierList.add(QUAL_MEDIUM);
                hasQualifier = true;
            }
            if (hasQualifier(QUAL_LARGE)) {
                qualifierList.add(QUAL_LARGE);
                hasQualifier = true;
            }
            if (!hasQualifier) {
                // add all if no qualifier for form factor found...
                qualifierList.add(QUAL_SMALL);
                qualifierList.add(QUAL_MEDIUM);
                qualifierList.add(QUAL_LARGE);
            }
            hasQualifier = false;
            if (hasQualifier(QUAL_HEADER)) {
                qualifierList.add(QUAL_HEADER);
                hasQualifier = true;
            }
            if (hasQualifier(QUAL_BODY)) {
                qualifierList.add(QUAL_BODY);
                hasQualifier = true;
            }
            if (hasQualifier(QUAL_FOOTER)) {
                qualifierList.add(QUAL_FOOTER);
                hasQualifier = true;
            }
            if (hasQualifier(QUAL_NODATA)) {
                qualifierList.add(QUAL_NODATA);
                hasQualifier = true;
            }
            if (!hasQualifier) {
                qualifierList.add(QUAL_BODY);
            }
            qualifiers = new String[qualifierList.size()];
            qualifierList.toArray(qualifiers);
        }
        // Recursion runs for every node, so children of details and lists are normalised even
        // though those nodes keep their own qualifiers.
        for (CascadingGML x : getElements()) {
            x.normalizeQualifiers();
        }
    }

    /**
     * Recursive layout check. level is the depth the caller passes (children get level + 1); the
     * three flags say whether an ancestor has an actionID, whether the parent fixes a width, and
     * whether an ancestor is a header or footer.
     */
    protected void validate(int level, boolean hasActionIdParent, boolean hasWidthParent, boolean onHeaderFooter) throws GMLException {
        boolean hasActionId;
        // Only one actionID is allowed on any path from the root; an alist under an actioned
        // ancestor is rejected too. A plist using the filler placeholder must be horizontal.
        if (hasActionIdParent && (actionID != null || isAlist())) {
                throw new GMLException("A parent already has an actionID defined.");
        } else if (isPlist()) {
            PlistGML thiz = (PlistGML) this;
            if (thiz.hasFiller() && thiz.orientation == 1) {
                throw new GMLException(ID_FILLER + " may not be used in a vertical orientation.");
            }
        }
        // A conditional's special full-width value is set to 100. Otherwise a percent width below
        // the first level needs a width-defining parent, and only divs, alists, plists and styles
        // may carry a width.
        if (width != null) {
            if (isConditional() && ConditionalGML.isSpecial100(width)) {
                width.adjustRawSize(100);
            } else {
                if (!hasWidthParent && (level > 1) && width.isPercentDefinition()) {
                    throw new GMLException("If specifying width as percent, parent must have width specified.");
                } else if (!isDiv() && !isAlist() && !isPlist() && !isStyle()) {
                    throw new GMLException("Width is only allowed on a div, plist, alist or style.");
                }
            }
        }
        // Field widths must be absolute; percent definitions are rejected for all three.
        if (editTextWidth != null && editTextWidth.isPercentDefinition()) {
            throw new GMLException("Percent sizing is not supported for the editTextWidth property.");
        }
        if (editValueWidth != null && editValueWidth.isPercentDefinition()) {
            throw new GMLException("Percent sizing is not supported for the editValueWidth property.");
        }
        if (valueWidth != null && valueWidth.isPercentDefinition()) {
            throw new GMLException("Percent sizing is not supported for the valueWidth property.");
        }
        if (height != null) {
            if (!isDiv() && !isAlist() && !isPlist() && !isStyle()) {
                throw new GMLException("Height is only allowed on a div, plist, alist or style.");
            }
        }
        if (expandable != null && isConditional() && !(expandable instanceof StringPropertyC)) {
            throw new GMLException("expandable may not be specified on a conditional");
        }
        // The defaults pass these checks: a horizontal element with nothing set is centered and
        // distributed left, and a vertical one is aligned left and distributed top.
        if (orientation == 0) {
            if (!isAlignTop() && !isAlignCenter() && !isAlignBottom()) {
                throw new GMLException("align value must be top, bottom or center for a horizontal.");
            } else if (!isDistributeLeft() && !isDistributeCenter() && !isDistributeRight() && !isDistributeEven() && !isDistributeFull()) {
                throw new GMLException("distribute value must be left, right, center, even or full for a horizontal.");
            }
        }
        if (orientation == 1) {
            if (!isAlignLeft() && !isAlignCenter() && !isAlignRight()) {
                throw new GMLException("align value must be left, right or center for a vertical.");
            } else if (!isDistributeTop() && !isDistributeCenter() && !isDistributeBottom() && !isDistributeEven() && !isDistributeFull()) {
                throw new GMLException("distribute value must be top, bottom, center, even or full for a vertical.");
            }
        }
        // Expanding along an axis and fixing the size on that axis cannot both be set.
        if (isExpandableHorizontal() && width != null) {
            throw new GMLException("expandableH and width are mutually exclusive.");
        }
        if (isExpandableVertical() && height != null) {
            throw new GMLException("expandableV and height are mutually exclusive.");
        }
        if (hasMixedConstants(imageSizes)) {
            throw new GMLException("The imageSize property may not have a mix of constants and sizes.  Either specify a constant or a size, but not both.");
        }
        if (hasMixedConstants(marginSizes)) {
            throw new GMLException("The margin property may not have a mix of constants and sizes.  Either specify a constant or a size, but not both.");
        }
        if (hasMixedConstants(paddingSizes)) {
            throw new GMLException("The padding property may not have a mix of constants and sizes.  Either specify a constant or a size, but not both.");
        }
        // The caller's level numbering puts direct children of a detail or list at level 2, so
        // header and footer are rejected any deeper than that.
        if ((hasQualifier(new QualifierSet(QUAL_HEADER)) || hasQualifier(new QualifierSet(QUAL_FOOTER))) && level > 2) {
            throw new GMLException("The header/footer qualifiers are only valid on divs which are a direct child of a detail or list.");
        }
        // A conditional needs a property, an operator and exactly one operand source, and may not
        // sit in a list's header or footer.
        if (isConditional()) {
            if (conditionalProperty == null
                    || conditionalOperator == null
                    || (conditionalOperandConstant == null && conditionalOperandProperty == null)) {
                throw new GMLException("Conditional must contain a property, operator and (operandConstant or operandProperty).");
            } else if (conditionalOperandConstant != null && conditionalOperandProperty != null) {
                throw new GMLException("Conditional may not contain both operandConstant and operandProperty.  Use one or the other.");
            } else if (onHeaderFooter && getTopGML().isList()) {
                throw new GMLException("Conditional may not be included in a header or footer of a list.");
            }
        }
        hasActionId = hasActionIdParent || actionID != null;

        // Once any ancestor or this node is a header or footer, every descendant is checked as
        // being in one.
        boolean onHeaderFooter1 = onHeaderFooter || hasQualifier(QUAL_HEADER) || hasQualifier(QUAL_FOOTER);

        // Sibling checks run over every child except lines and styles, which are still validated
        // recursively below.
        int widthAdjust = 0;
        Boolean isPercentWidth = null;
        for (CascadingGML x : getElements()) {
            if (x.isLine() || x.isStyle()) {
                /* ignore */
            } else {
                // In a vertical layout a percent child must be exactly 100%, or the conditional
                // special value.
                if (orientation == 1
                        && x.width != null
                        && x.width.isPercentDefinition()
                        && x.width.getRawSize() != 100
                        && !(ConditionalGML.isSpecial100(x.width))) {
                    throw new GMLException("Vertical percent width children must be specified as 100%.");
                }
                // A vertically expandable child needs this parent to have a fixed height, or to be
                // vertically expandable itself.
                if (x.isExpandableVertical()
                        && height == null
                        && !isExpandableVertical()) {
                    throw new GMLException("expandableV requires a height defined on it's parent.");
                }
                if (orientation == 0
                    && x.width != null
                    && x.width.isPercentDefinition()) {
                    widthAdjust += x.width.getRawSize();
                }
                // Percent widths count only in a horizontal layout, so in a vertical one every
                // child reads false and this check cannot fail.
                boolean childPercent = (orientation == 0) && x.width != null && x.width.isPercentDefinition();
                if (isPercentWidth == null) {
                    isPercentWidth = childPercent;
                } else if (isPercentWidth != childPercent) {
                    throw new GMLException("If a div has a percent based width, all of it's siblings must as well.");
                }
                if (x.isConditional()) {
                    // A conditional counts as single when the layout is vertical or it is the only
                    // child; that count also includes lines and styles.
                    boolean isSingleElement = (orientation == 1) || getElements().length == 1;
                    ConditionalGML c = (ConditionalGML) x;
                    c.computeExpandable(isSingleElement);
                }
            }
            // Children see a width-defining parent when this node is a detail or list or has its
            // own width.
            x.validate(level + 1, hasActionId, isDetail() || isList() || width != null, onHeaderFooter1);
        }
        // Example: 30% and 70% children total 100 and pass; 30% and 60% total 90 and fail. With no
        // percent children the sum stays 0 and the check is skipped.
        if (widthAdjust > 0 && widthAdjust != 100) {
            throw new GMLException("If percent widths are used, horizontal elements must total to 100%.");
        }
    }

    /**
     * Appends to the first list every name from allNames that is not blacklisted, in allNames
     * order; names the target already holds are added again.
     */
    private void addMissingNames(ArrayList<String> propertyNameList, ArrayList<String> allNames, ArrayList<String> blacklistedNameList) {
        for (String x : allNames) {
            boolean found = false;
            for (String y : blacklistedNameList) {
                if (y.equals(x)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                propertyNameList.add(x);
            }
        }
    }

    /**
     * True when the array has two or more entries and at least one of them carries a constant key;
     * a single constant entry, or a null array, returns false.
     */
    private boolean hasMixedConstants(SizeProperty[] properties) {
        boolean result = false;
        if (properties != null && properties.length > 1) {
            for (SizeProperty x : properties) {
                if (x.getConstantKey() != null) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The type tests from here down return false in this base class; validate, importAttribute,
     * normalizeQualifiers and filterPropertyNames branch on them, so a subclass is only treated as
     * a given kind if it overrides the matching test.
     */
    public boolean isDetail() {
        return false;
    }

    public boolean isList() {
        return false;
    }

    public boolean isFormList(){
        return false;
    }
    public boolean isAlist() {
        return false;
    }

    public boolean isTableList() {
        return false;
    }

    public boolean isDiv() {
        return false;
    }

    public boolean isLine() {
        return false;
    }

    public boolean isStyle() {
        return false;
    }

    public boolean isListType() {
        return false;
    }

    public boolean isTop() {
        return false;
    }

    public boolean isIOS() {
        return false;
    }

    public boolean isAndroid() {
        return false;
    }

}
