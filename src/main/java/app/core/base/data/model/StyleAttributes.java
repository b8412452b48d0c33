/*
 * Parses KEY:VALUE annotation strings into a style dictionary and answers style questions for a
 * record field by merging field-level and record-level attributes. Flag lookups such as bold,
 * italic, underline and the placement checks are true when either level sets them. Value lookups
 * such as colours, image name and override text take the field's value first and fall back to the
 * record's. Colour strings are read as hex after an optional '#' and 'x' prefix and returned as
 * ints with a full alpha byte.
 */
package app.core.base.data.model;

import app.dialog.client.Annotations;
import com.eldato.android.DialogHelper;

import java.util.Dictionary;
import java.util.Hashtable;

public class StyleAttributes {

    /**
     * Maps each annotation name to its raw value, taken from the text before and after the first
     * colon.
     */
    private Dictionary<String, String> values;

    /**
     * Each *Of helper looks up the field's attributes by name when the record has a field map. It
     * passes them, with the record-level attributes, to the matching merge method; either argument
     * may be null.
     */
    public static Integer backgroundColorOf(StyledRecord record, String name) {
        return StyleAttributes.mergeBackgroundColor(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static Integer foregroundColorOf(StyledRecord record, String name) {
        return StyleAttributes.mergeForegroundColor(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static String imageNameOf(StyledRecord record, String name) {
        return StyleAttributes.mergeImageName(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static String overrideTextOf(StyledRecord record, String name) {
        return StyleAttributes.mergeOverrideText(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static boolean isBoldOf(StyledRecord record, String name) {
        return StyleAttributes.mergeBold(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static boolean isItalicOf(StyledRecord record, String name) {
        return StyleAttributes.mergeItalic(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static boolean isCenteredOf(StyledRecord record, String name) {
        return StyleAttributes.mergeCentered(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static boolean isLeftAlignedOf(StyledRecord record, String name) {
        return StyleAttributes.mergeLeftAligned(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static boolean isRightAlignedOf(StyledRecord record, String name) {
        return StyleAttributes.mergeRightAligned(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static boolean underlinedOf(StyledRecord record, String name) {
        return StyleAttributes.mergeUnderlined(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public static boolean underPlacementOf(StyledRecord record, String name) {
        return StyleAttributes.mergeUnderPlacement(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    /**
     * Accepts only a ListRow, unlike the other helpers, which accept any StyledRecord.
     */
    public static boolean stretchUnderOf(ListRow record, String name) {
        return StyleAttributes.mergeStretchUnder(record.getRecordAttributes(), record.getFieldAttributes() != null ? record.getFieldAttributes().get(name) : null);
    }

    public StyleAttributes(Annotations annotations) {
        this.values = new Hashtable<String, String>();
        for (int i = 0; i < annotations.getAnnotations().size(); i++) {
            String annotation = annotations.getAnnotations().get(i);
            // Splits at the first colon, so 'IMAGE_NAME:a:b' gives key IMAGE_NAME and value 'a:b'.
            // A string with no colon makes substring throw, and a repeated key keeps the last
            // value.
            int divider = annotation.indexOf(":");
            getValues().put(annotation.substring(0, divider), annotation.substring(divider + 1));
        }
    }

    private Dictionary<String, String> getValues() {
        return values;
    }

    /**
     * Sets the alpha byte of the parsed value to 255*alpha, so alpha 1.0 gives an alpha byte of
     * 0xFF; the colour channels are kept as parsed.
     */
    public static Integer colorWithAlpha(String aHex, float alpha) {
        // For example, alpha 0.5 gives (int)127.5 = 127, so '#FF0000' becomes 0x7FFF0000.
        Integer oRet = parseColor(aHex);
        if (oRet!=null) {
            // add in alpha:
            oRet = (oRet & 0x00FFFFFF) | (((int) (255*alpha)) << 24);
        }
        return oRet;
    }

    private static Integer parseColor(String aHex) {
        // Returns 0 for null, blank, prefix-only or unparsable input; the result is never null.
        Integer oRet = 0;
        if (aHex!=null && aHex.trim().length()>0) {
            int i = 0;
            i = aHex.indexOf('#');
            String hex = null;
            // Everything up to and including the first '#' is dropped, then everything up to the
            // first 'x' or 'X'. For example, '#0xff8800' leaves 'ff8800'.
            if (i!=-1) {
                hex = aHex.substring(i+1);
            }
            else {
                hex = aHex;
            }
            i = hex.toLowerCase().indexOf('x');
            if (i!=-1) {
                hex = hex.substring(i+1);
            }
            try {
                if (hex.length()>0) {
                    oRet = Integer.parseInt(hex, 16); // hex parse
                }
            } catch (Exception e) {
                e.printStackTrace();
                DialogHelper.showErrorWithMessage("Color value not parsable: "+aHex, e);
            }
        }
        return oRet;
    }

    public static Integer colorFromHex(String aHex) {
        Integer c = parseColor(aHex);
        if (c!=null) {
            // sets the alpha byte to 0xFF
            return c - 0x1000000;
        }
        return c;
    }

    /**
     * Returns true when either level's IMAGE_PLACEMENT is UNDER, so a field cannot switch off a
     * record-level flag.
     */
    public static boolean mergeUnderPlacement(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if ((fieldPart != null ? fieldPart.isUnderPlacement() : false)
                || (recordPart != null ? recordPart.isUnderPlacement() : false)) {
            return true;
        }
        return false;
    }

    public static boolean mergeUnderlined(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if ((fieldPart != null ? fieldPart.isUnderlined() : false)
                || ((recordPart != null ? recordPart.isUnderlined() : false)) ){
            return true;
        }
        return false;
    }

    /**
     * Returns the OVRD_TEXT value; the field value wins over the record
     * value, and null means that neither level sets it.
     */
    public static String mergeOverrideText(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if (fieldPart != null && fieldPart.overrideText() != null ) {
            return fieldPart.overrideText();
        }
        if (recordPart != null && recordPart.overrideText() != null) {
            return recordPart.overrideText();
        }
        return null;
    }

    public static boolean mergeStretchUnder(StyleAttributes recordPart, StyleAttributes fieldPart) {
        return ((fieldPart != null ? fieldPart.isStretchUnder() : false) || (recordPart != null ? recordPart.isStretchUnder() : false)) ;
    }

    /**
     * Uses the same precedence as mergeOverrideText: a non-null field IMAGE_NAME wins, then the
     * record's, else null.
     */
    public static String mergeImageName(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if (fieldPart != null && fieldPart.imageName() != null ) {
            return fieldPart.imageName();
        }
        if (recordPart != null && recordPart.imageName() != null) {
            return recordPart.imageName();
        }
        return null;
    }

    /**
     * The field colour wins whenever FGND_COLOR is present. Because colorFromHex never yields
     * null, a present but unparsable value still wins and comes out as 0xFF000000.
     */
    public static Integer mergeForegroundColor(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if (fieldPart != null && fieldPart.foregroundColor() != null) {
            return fieldPart.foregroundColor();
        }
        if (recordPart != null && recordPart.foregroundColor() != null) {
            return recordPart.foregroundColor();
        }
        return null;
    }

    /**
     * Uses the same precedence for BGND_COLOR: field first, then record, and null when neither
     * sets it.
     */
    public static Integer mergeBackgroundColor(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if (fieldPart != null && fieldPart.backgroundColor() != null) {
            return fieldPart.backgroundColor();
        }
        if (recordPart != null && recordPart.backgroundColor() != null) {
            return recordPart.backgroundColor();
        }
        return null;
    }

    /**
     * The boolean merges OR the two levels, so a record-level BOLD_TEXT of 1 makes every field of
     * that record bold.
     */
    public static boolean mergeBold(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if ((fieldPart != null ? fieldPart.isBold() : false) || (recordPart != null ? recordPart.isBold() : false)) {
            return true;
        }
        return false;
    }

    public static boolean mergeItalic(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if ((fieldPart != null ? fieldPart.isItalic() : false) || (recordPart != null ? recordPart.isItalic() : false)) {
            return true;
        }
        return false;
    }

    /**
     * Centering and the two alignments read the same IMAGE_PLACEMENT key, so at most one is true
     * per level. A field and its record can still set different ones, and then both merges return
     * true.
     */
    public static boolean mergeCentered(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if ((fieldPart != null ? fieldPart.isCentered() : false) || (recordPart != null ? recordPart.isCentered() : false)) {
            return true;
        }
        return false;
    }

    public static boolean mergeLeftAligned(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if ((fieldPart != null ? fieldPart.isLeftAligned() : false) || (recordPart != null ? recordPart.isLeftAligned() : false)) {
            return true;
        }
        return false;
    }

    public static boolean mergeRightAligned(StyleAttributes recordPart, StyleAttributes fieldPart) {
        if ((fieldPart != null ? fieldPart.isRightAligned() : false) || (recordPart != null ? recordPart.isRightAligned() : false)) {
            return true;
        }
        return false;
    }

    /**
     * Flag keys count as set only for the exact string '1', so 'true' or '0' reads as false.
     */
    boolean isUnderlined() {
        String s = getValues().get("UNDERLINE");
        return (s != null && s.equals("1"));
    }

    /**
     * UNDER and STRETCH_UNDER are distinct exact values, so a STRETCH_UNDER placement is not an
     * UNDER placement.
     */
    boolean isUnderPlacement() {
        return (imagePlacement()!=null && imagePlacement().equals("UNDER"));
    }

    boolean isStretchUnder() {
        return (imagePlacement()!=null && imagePlacement().equals("STRETCH_UNDER"));
    }

    String overrideText() {
        return getValues().get("OVRD_TEXT");
    }

    boolean isBold() {
        String s = getValues().get("BOLD_TEXT");
        return (s != null && s.equals("1"));
    }

    boolean isItalic() {
        String s = getValues().get("ITALIC_TEXT");
        return (s != null && s.equals("1"));
    }

    boolean isCentered() {
        return (imagePlacement()!=null && imagePlacement().equals("CENTER"));
    }

    boolean isLeftAligned() {
        return (imagePlacement()!=null && imagePlacement().equals("LEFT"));
    }

    boolean isRightAligned() {
        return (imagePlacement()!=null && imagePlacement().equals("RIGHT"));
    }

    /**
     * Colour keys are converted on every call, and a missing key gives null.
     */
    Integer foregroundColor() {
        String s = getValues().get("FGND_COLOR");
        return s != null ? colorFromHex(s) : null;
    }

    Integer backgroundColor() {
        String s = getValues().get("BGND_COLOR");
        return s != null ? colorFromHex(s) : null;
    }

    String imagePlacement() {
        return getValues().get("IMAGE_PLACEMENT");
    }

    String imageName() {
        return getValues().get("IMAGE_NAME");
    }

}
