/*
 * Holds type name constants matched against property definition type strings, plus a helper that
 * classifies numeric properties.
 */
package app.core.base.data.model;

import app.dialog.client.PropertyDef;

public class FieldTypes {
    /**
     * These are plain type names, unlike the DATA_ prefixed keys below; only the four numeric ones
     * are read in this class.
     */
    public static String INLINE_MEDIA_TYPE = "inlineMedia";
    public static String IMAGE_VIDEO_TYPE = "Image/Video";
    public static String DECIMAL_TYPE = "DECIMAL";
    public static String DOUBLE_TYPE = "DOUBLE";
    public static String INT_TYPE = "INT";
    public static String LONG_TYPE = "LONG";

    /**
     * Data dictionary keys. UPLOAD_FILE_TYPE is the one EditorRecord.toRecord passes to
     * matchesDataDictionaryKey to keep upload fields.
     */
    public static String BARCODE_TYPE = "DATA_BARCODE";
    public static String DATE_TYPE = "DATA_DATE";
    public static String DATE_TIME_TYPE = "DATA_DATE_TIME";
    public static String EMAIL_TYPE = "DATA_EMAIL";
    public static String HTML_TYPE = "DATA_HTML";
    public static String LARGE_BINARY_TYPE = "DATA_LARGEBINARY";
    public static String LARGE_BINARY_SIGNATURE_TYPE = "DATA_LARGEBINARY_SIGNATURE";
    public static String MONEY_TYPE = "DATA_MONEY";
    public static String PASSWORD_TYPE = "DATA_PASSWORD";
    public static String TELEPHONE_TYPE = "DATA_TELEPHONE";
    public static String PERCENT_TYPE = "DATA_PERCENT";
    public static String TEXT_BLOCK_TYPE = "DATA_TEXT_BLOCK";
    public static String TIME_TYPE = "DATA_TIME";
    public static String UPLOAD_FILE_TYPE = "DATA_UPLOAD_FILE";
    public static String UNFORMATTED_NUMBER_TYPE = "DATA_UNFORMATTED_NUMBER";
    public static String URL_TYPE = "DATA_URL";


    /**
     * Returns true only for the four type strings DECIMAL, DOUBLE, INT and LONG, compared exactly
     * and case-sensitively. For example, DATA_MONEY or decimal gives false, and a null type
     * throws.
     */
    public static boolean isNumericType(PropertyDef prop) {
        if ( prop.getType().equals(DECIMAL_TYPE) ||
                prop.getType().equals(DOUBLE_TYPE) ||
                prop.getType().equals(INT_TYPE) ||
                prop.getType().equals(LONG_TYPE)) {

            return true;
        }
        return false;
    }
}
