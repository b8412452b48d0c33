/*
 * Creates number formats on first request and keeps them in one static map shared by all callers,
 * so each format is built once per key. Integer and non-grouping formats have fixed keys. Number
 * and percent formats are keyed by the property's presentation scale, so all properties with the
 * same scale share one instance. Each format comes from the default locale at creation and is not
 * rebuilt afterwards.
 */
package com.eldato.android;

import app.dialog.client.PropertyDef;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public abstract class FormatCache {

    protected static Map<String, Format> cache = new HashMap<String, Format>();

    public static Format integerFormat() {
        Format integerFormat = cache.get("Integer");
        if (integerFormat == null) {
            integerFormat = NumberFormat.getIntegerInstance();
            cache.put("Integer", integerFormat);
        }
        return integerFormat;
    }

    public static DecimalFormat nonGroupingFormat() {
        DecimalFormat nonGroupingFormat = (DecimalFormat) cache.get("NonGrouping");
        if (nonGroupingFormat == null) {
            // The default DecimalFormat pattern is kept; only grouping is switched off.
            nonGroupingFormat = new DecimalFormat();
            nonGroupingFormat.setGroupingUsed(false);
            cache.put("NonGrouping", nonGroupingFormat);
        }
        return nonGroupingFormat;
    }

    public static Format numberFormat(PropertyDef propDef) {
        String cacheKey = cacheKey("Number", propDef);
        NumberFormat numberFormat = (NumberFormat) cache.get(cacheKey);
        if (numberFormat == null) {
            numberFormat = NumberFormat.getNumberInstance();
            applyDigits(numberFormat, propDef, 0);
            cache.put(cacheKey, numberFormat);
        }
        return numberFormat;
    }

    public static Format percentFormat(PropertyDef propDef) {
        String cacheKey = cacheKey("Percent", propDef);
        NumberFormat percentFormat = (NumberFormat) cache.get(cacheKey);
        if (percentFormat == null) {
            percentFormat = NumberFormat.getPercentInstance();
            // Percent formats multiply by 100, so two fewer fraction digits are needed. Scale 4
            // gives 2 digits, and 0.1234 prints as 12.34% in a US locale.
            applyDigits(percentFormat, propDef, -2);
            cache.put(cacheKey, percentFormat);
        }
        return percentFormat;
    }

    private static String cacheKey(String formatTypeAbbrev, PropertyDef propDef) {
        String key = formatTypeAbbrev;
        // A scale of -1 leaves the key as the bare type, such as "Number"; scale 2 gives
        // "Number-2".
        if (propDef.getPresScale() != -1) {
            key += "-" + propDef.getPresScale();
        }
        return key;
    }

    private static void applyDigits(NumberFormat numFormat, PropertyDef propDef, int adjust) {
        int digits = propDef.getPresScale() + adjust;
        // A result of 0 to 8 fixes both the minimum and maximum fraction digits to that count.
        // Anything above 8 uses 9, and a negative result, as with scale -1, keeps the format's own
        // defaults.
        switch (digits) {
            case 0:
                setFractionDigits(numFormat, 0);
                break;
            case 1:
                setFractionDigits(numFormat, 1);
                break;
            case 2:
                setFractionDigits(numFormat, 2);
                break;
            case 3:
                setFractionDigits(numFormat, 3);
                break;
            case 4:
                setFractionDigits(numFormat, 4);
                break;
            case 5:
                setFractionDigits(numFormat, 5);
                break;
            case 6:
                setFractionDigits(numFormat, 6);
                break;
            case 7:
                setFractionDigits(numFormat, 7);
                break;
            case 8:
                setFractionDigits(numFormat, 8);
                break;
            default:
                if (digits > 0) {
                    setFractionDigits(numFormat, 9);
                }
        }
    }

    private static void setFractionDigits(NumberFormat numFormat, int digits) {
        numFormat.setMinimumFractionDigits(digits);
        numFormat.setMaximumFractionDigits(digits);
    }
}
