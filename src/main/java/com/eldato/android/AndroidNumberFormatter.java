/*
 * Formats numbers for display. Plain decimals and integers use shared formats from FormatCache,
 * and percent values use a percent format chosen by the property's presentation scale. Currency
 * strings use either a caller-set symbol or the default locale's currency format. The constructor
 * builds that currency format once, and setPattern stores the symbol and rebuilds it, so the
 * negative form reads as a minus sign before the symbol.
 */
package com.eldato.android;

import app.core.NumberFormatter;
import app.dialog.client.PropertyDef;
import app.core.base.data.model.FieldTypes;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class AndroidNumberFormatter implements NumberFormatter {


    protected DecimalFormat currencyFormat;
    protected String currencySymbol;

    public AndroidNumberFormatter() {
        super();
        this.updateCurrencyFormat();
    }

    @Override
    public String formatDecimal(BigDecimal value, PropertyDef propDef, boolean skipGrouping) {
        // Grouping separators are dropped when either the caller's flag is set or the property
        // matches the unformatted-number key; otherwise the format depends on the property's
        // presentation scale.
        if (skipGrouping || propDef.matchesDataDictionaryKey(FieldTypes.UNFORMATTED_NUMBER_TYPE)) {
            return FormatCache.nonGroupingFormat().format(value);
        } else {
            return FormatCache.numberFormat(propDef).format(value);
        }
    }

    @Override
    public String formatDecimalGrouped(BigDecimal value, PropertyDef propDef) {
        // Calling toString here makes a null value fail with NullPointerException.
        value.toString();
        String result = null;
        if (currencySymbol != null) {
            // Zero takes this branch. For a negative value the sign is stripped and written ahead
            // of the symbol, so with symbol "$" the result starts with "-$" rather than having the
            // minus after the symbol.
            if (value.doubleValue() >= 0) {
                result = this.currencySymbol + this.formatDecimal(value, propDef, false);
            } else {
                BigDecimal positiveValue = new BigDecimal(Math.abs(value.doubleValue()));
                result = "-" + this.currencySymbol + this.formatDecimal(positiveValue, propDef, false);
            }
        } else {
            result = this.currencyFormat.format(value);
        }
        return result;
    }

    @Override
    public String formatInteger(Integer value, PropertyDef propDef, boolean skipGrouping) {
        if (skipGrouping || propDef.matchesDataDictionaryKey(FieldTypes.UNFORMATTED_NUMBER_TYPE)) {
            return FormatCache.nonGroupingFormat().format(value);
        } else {
            return FormatCache.integerFormat().format(value.intValue());
        }
    }

    @Override
    public String formatAsCents(BigDecimal value, PropertyDef propDef) {
        return FormatCache.percentFormat(propDef).format(value);
    }


    @Override
    public void setPattern(String pattern) {
        if (pattern != null && !pattern.isEmpty()) {
            this.currencySymbol = pattern;
        } else {
            this.currencySymbol = null;
        }
        // this needs done regardless
        this.updateCurrencyFormat();
    }

    private void updateCurrencyFormat() {
        // If the default currency instance is not a DecimalFormat, currencyFormat keeps its
        // previous value. The negative prefix uses the custom symbol when one is set and the
        // locale currency's symbol otherwise. The empty suffix replaces any locale-specific
        // negative wrapping.
        if (NumberFormat.getCurrencyInstance() instanceof DecimalFormat) {
            this.currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
            String symbol = this.currencySymbol;
            if (symbol == null) {
                symbol = this.currencyFormat.getCurrency().getSymbol();
            }
            this.currencyFormat.setNegativePrefix("-" + symbol);
            this.currencyFormat.setNegativeSuffix("");
        }
    }
}
