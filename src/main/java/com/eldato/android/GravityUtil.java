/*
 * Decides how a form field is shown from its PropertyDef: whether a binary field counts as active
 * and whether a value is right-aligned. Numeric types right-align unless they are the
 * unformatted-number type, and alignText and alignLayout apply that choice as gravity on a
 * TextView or LinearLayout.
 */
package com.eldato.android;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.base.data.model.FieldTypes;
import app.dialog.client.PropertyDef;

public abstract class GravityUtil {

    public static boolean isFieldActive(PropertyDef propertyDef) {
        // only binary fields holding large binaries, signatures or uploaded files are active
        boolean isActive = false;

        if( propertyDef != null ) {
            if( propertyDef.isBinaryRef() ) {
                // A field is active only if it is a binary reference and matches one of these
                // three data-dictionary keys; a null PropertyDef is inactive.
                isActive = propertyDef.matchesDataDictionaryKey(FieldTypes.LARGE_BINARY_TYPE) ||
                        propertyDef.matchesDataDictionaryKey(FieldTypes.LARGE_BINARY_SIGNATURE_TYPE) ||
                        propertyDef.matchesDataDictionaryKey(FieldTypes.UPLOAD_FILE_TYPE);
            }
        }
        return isActive;
    }

    public static boolean isSpecialField(PropertyDef propertyDef) {
        return FieldTypes.isNumericType(propertyDef);
    }

    public static boolean isRightAligned(PropertyDef propertyDef) {
        // Any other field keeps the default LEFT gravity.
        return isSpecialField(propertyDef) && !propertyDef.matchesDataDictionaryKey(FieldTypes.UNFORMATTED_NUMBER_TYPE);
    }

    public static void alignText(TextView tv, PropertyDef propertyDef) {
        int gravity = Gravity.LEFT;

        if( isRightAligned(propertyDef) )
            gravity = Gravity.RIGHT;

        tv.setGravity(gravity);
    }

    public static void alignLayout(LinearLayout layout, PropertyDef propertyDef) {
        int gravity = Gravity.LEFT;

        if( isRightAligned(propertyDef) )
            gravity = Gravity.RIGHT;

        layout.setGravity(gravity);
    }

}
