package com.eldato.android.component;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Limits typing to maxIntegerDigits before the locale's decimal separator and maxDecimalDigits
 * after it.
 */
public class DecimalInputFilter  implements InputFilter {

    private final int maxIntegerDigits;
    private final int maxDecimalDigits;

    public DecimalInputFilter( int maxIntegerDigits, int maxDecimalDigits  ) {
        this.maxIntegerDigits = maxIntegerDigits;
        this.maxDecimalDigits = maxDecimalDigits;
    }

    @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // The separator is read from the default locale on every call, so a locale change applies
        // at once.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        String separator = Character.toString(symbols.getDecimalSeparator());

        String input = source.toString();
        // Deletions are always allowed.
        if(input.equals("")){
            return null;
        }

        // scan for decimal separator
        int sepIndex = -1;
        int length = dest.length();
        for(int i=0;i<length;i++){
            if(Character.toString(dest.charAt(i)).equals(separator)){
                sepIndex = i;
                break;
            }
        }

        // The edit ends at or before the separator, or there is no separator, so the integer part
        // is what grows.
        if(sepIndex < 0 || dend <= sepIndex) {

            // count integer digits (before the separator, or the whole text)
            int intDigits = sepIndex >= 0 ? sepIndex : length;

            // same length when disregarding negative sign
            if(intDigits > 0 && dest.charAt(0) == '-'){
                --intDigits;
            }

            // With a separator already present, a second one is rejected, as is one that would
            // leave more than maxDecimalDigits digits after it.
            boolean partSep = input.equals(separator) && (sepIndex >= 0 || length - dend > this.maxDecimalDigits);
            boolean fullSep = (this.maxDecimalDigits > 0 && input.equals(separator));

            if(partSep) {
                return "";
            }

            // At the integer limit only a separator is still allowed, and only when decimals are
            // permitted.
            if(!fullSep && intDigits >= this.maxIntegerDigits){
                return "";
            }

            return null;

        } else {

            // inside or right of dec sep
            if(input.equals(separator)){
                return "";
            }

            // Counts the separator itself, so with a limit of 2, "1.2" gives 2 and is accepted
            // while "1.23" gives 3 and is rejected.
            int decDigits = length - sepIndex;
            if(decDigits > this.maxDecimalDigits){
                return "";
            }

            return null;
        }
    }

}
