/*
 * Gathers the string keys and default values shared by the spec classes. Component and property
 * keys are derived from class objects through StringTools.unqualifiedName, so they follow a class
 * rename. The remaining keys are fixed literals that the components' make methods look up,
 * GaugeChart's among them. Everything is static final and set once when the class initializes, and
 * numeric fractions and default colors and edges sit between the two key groups.
 */
package com.eldato.cnf.spec;

public class Globals {

  // Component names (derived from classes)
  public static final String SPEC_PACKAGE_NAME = Component.class.getPackage().getName();

  /**
   * Uses the enum constant's name() string, so it is exactly the constant's identifier and follows
   * a rename of FillParent.
   */
  public static final String FILL_PARENT = RichNumUsage.FillParent.name();

  /**
   * Each key below is built from its class at initialization rather than written as a literal;
   * renaming a class therefore changes the key that input must use.
   */
  public static final String ASPECT_MODE = StringTools.unqualifiedName ( AspectMode.class );
  public static final String BACKGROUND_COLOR = StringTools.unqualifiedName ( BackgroundColor.class );
  public static final String BORDER_COLOR = StringTools.unqualifiedName ( BorderColor.class );
  public static final String BORDER_WIDTHS = StringTools.unqualifiedName ( BorderWidths.class );
  public static final String BINDING = StringTools.unqualifiedName ( Binding.class );
  public static final String CAPTURE_BOUNDS = StringTools.unqualifiedName ( CaptureBounds.class );
  public static final String CHECKED_COLOR = StringTools.unqualifiedName ( CheckedColor.class );
  public static final String CHILDREN = StringTools.unqualifiedName ( Children.class );
  public static final String COLOR = StringTools.unqualifiedName ( Color.class );
  public static final String FORM = StringTools.unqualifiedName ( Form.class );
  public static final String HEIGHT = StringTools.unqualifiedName ( Height.class );
  public static final String LAYOUT = StringTools.unqualifiedName ( Layout.class );
  public static final String LINE_COLOR = StringTools.unqualifiedName ( LineColor.class );
  public static final String ORIGIN = StringTools.unqualifiedName ( Origin.class );
  public static final String PADDING = StringTools.unqualifiedName ( Padding.class );
  public static final String RESIZE_MODE = StringTools.unqualifiedName ( ResizeMode.class );
  public static final String SETTINGS = StringTools.unqualifiedName ( Settings.class );  
  public static final String SIZE = StringTools.unqualifiedName ( Size.class );
  public static final String TEXT_ALIGNMENT = StringTools.unqualifiedName ( TextAlignment.class );
  public static final String UNCHECKED_COLOR = StringTools.unqualifiedName ( UncheckedColor.class );
  public static final String WIDTH = StringTools.unqualifiedName ( Width.class );

  
  // Universal properties, shared across components
  
  public static final double a15over16 = .9375;
  /**
   * Power-of-two fractions written as decimals, e.g. 15/16 = 0.9375 and 7/8 = 0.875, so a double
   * holds each one exactly.
   */
  public static final double a1over16 = .0625;
  public static final double a1over8 = .125;
  public static final double a3over8 = .375;
  public static final double a5over8 = .625;
  public static final double a7over8 = .875;
  /**
   * The d suffix keeps these divisions in floating point; without it 1/128 would be integer
   * division giving 0, while 1d/128d is the constant 0.0078125.
   */
  public static final double a1over128 = 1d / 128d;
  public static final double a15over32 = 15d / 32d;
  public static final double a1over64 = 1d / 64d;
  public static final double a1over32 = 1d / 32d;
  public static final double a5over32 = 5d / 32d;
  public static final double a5over16 = 5d / 16d;
  public static final double a9over16 = 9d / 16d;
  
  /**
   * Shared default instances; all code reading these fields gets the same object.
   */
  public static final Color defaultBackgroundColor = new Color(245, 245, 245, 1);
  public static final Color defaultBorderColor = new Color(0, 0, 0, 1);
  /**
   * All four edges use a1over128, so each default border width is 0.0078125.
   */
  public static final Edges defaultBorderWidths = new Edges(a1over128, a1over128, a1over128, a1over128);

  public static final String URL = "URL";

  public static final String DEFAULT = "Default";
  public static final String STRING_LITERAL = "(STRING_LITERAL)";
  
  
  // Combined properties across multiple components but not universal
  
  public static final String TEXT_COLOR = "TextColor";
  /**
   * Keys with literal values; a class rename does not touch them, and they must equal the key
   * strings the make methods pass to ImportTools.
   */
  public static final String RED = "Red";
  public static final String GREEN = "Green";
  public static final String BLUE = "Blue";
  public static final String BOLD = "Bold";

  public static final String PLACEHOLDER = "Placeholder";
  public static final String TEXT = "Text";
  public static final String ENTRY_SEQ = "EntrySeq";
  public static final String HIDE_CONTROL_FRAMING = "HideControlFraming";
  public static final String MINIMUM = "Minimum";
  public static final String MAXIMUM = "Maximum";
  public static final String NUMBER_OF_LINES = "NumberOfLines";
  public static final String REFRESH_TIMER = "RefreshTimer";
  public static final String ENABLED_IN_READ_MODE = "EnabledInReadMode";
  
  public static final String RADIO_GROUP = "RadioGroup";
  public static final String ROW = "Row";
  public static final String COLUMN = "Column";
  
  public static final String UOM = "UOM";
  public static final String ALPHA = "Alpha";

  public static final String TOP = "Top";
  public static final String LEFT = "Left";
  public static final String CENTER = "Center";
  public static final String BOTTOM = "Bottom";
  public static final String RIGHT = "Right";
  
  public static final String ID = "Id";
  public static final String CAP_INSETS = "CapInsets";
  public static final String ALLOW_PICKER = "AllowPicker";
  public static final String ALLOW_PICK_OPTIONS = "AllowPickOptions";
  public static final String ALLOW_ANNOTATIONS = "AllowAnnotations";
  public static final String LINE_WIDTH = "LineWidth";
  
  /**
   * The constant names carry a BAR_ prefix but the key values do not, so a bar's keys are
   * "Orientation", "ForeColor" and so on.
   */
  public static final String BAR_ORIENTATION = "Orientation";
  public static final String BAR_FORE_COLOR = "ForeColor";
  public static final String BAR_BACK_COLOR = "BackColor";	
  public static final String BAR_BORDER_THICKNESS = "BorderThickness";	
  public static final String BAR_BORDER_COLOR = "BorderColor";
  public static final String BAR_DRAW_BACK = "DrawBack";
  
  /**
   * GaugeChart.make passes these same strings as literals, for example "Animate" with fallback
   * true, so a change here must be matched there.
   */
  public static final String CHART_ANIMATE = "Animate";
  public static final String CHART_MIN_VALUE = "MinValue";
  public static final String CHART_MAX_VALUE = "MaxValue";
  public static final String CHART_REVERSE = "Reverse";
  public static final String CHART_VALUE_PLACEMENT = "ValuePlacement";
  public static final String CHART_VALUE_CENTER_X = "ValueCenterX";
  public static final String CHART_VALUE_CENTER_Y = "ValueCenterY";
  public static final String CHART_VALUE_WIDTH = "ValueWidth";
  public static final String CHART_VALUE_TEXT_SIZE = "ValueTextSize";
  public static final String CHART_VALUE_COLOR = "ValueColor";  
  public static final String CHART_VALUE_FORMAT = "ValueFormat";

  /**
   * Gauge-only keys: GaugeChart.make reads MinDegrees and MaxDegrees as Integers and the pointer
   * lengths and pivots as Doubles.
   */
  public static final String GAUGE_IMAGE_URL = "GaugeImageURL";
  public static final String GAUGE_IMAGE_MODE = "GaugeImageMode";
  public static final String GAUGE_MIN_DEGREES = "MinDegrees";
  public static final String GAUGE_MAX_DEGREES = "MaxDegrees";
  public static final String GAUGE_POINTER_VERTICAL_LENGTH = "PointerVerticalLength";  
  public static final String GAUGE_POINTER_HORIZONTAL_LENGTH = "PointerHorizontalLength";
  public static final String GAUGE_POINTER_PIVOT_X = "PointerPivotX";
  public static final String GAUGE_POINTER_PIVOT_Y = "PointerPivotY";  
  public static final String GAUGE_POINTER_COLOR = "PointerColor";
  public static final String GAUGE_POINTER_STYLE = "PointerStyle";
  public static final String GAUGE_POINTER_THICKNESS = "PointerThickness";

  public static final String ITALIC = "Italic";
  public static final String UNDERLINE = "Underline";
  public static final String HIDE_SAVE_CANCEL_BUTTONS = "HideSaveCancelButtons";

  /**
   * defaultTextColor points at this field, so changing the checked default also changes the text
   * default.
   */
  public static final Color defaultCheckedColor = Color.Black;  
  /**
   * Static fields initialize in declaration order, so this line must stay below
   * defaultCheckedColor; a qualified forward reference would compile yet read null.
   */
  public static final Color defaultTextColor = Globals.defaultCheckedColor;

}
