/*
 * Turns a Binding whose path may carry a bracketed constant, such as "choice[yes]", into a
 * CvBinding that holds the bare path and, when present, the constant parsed against a PropertyDef.
 * Each instance is registered with WeakObjectCache under "CvBinding" as it is constructed.
 */
package com.eldato.cnf;

import app.dialog.client.PropertyDef;

import com.eldato.android.FieldValueParser;
import com.eldato.android.WeakObjectCache;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.BindingType;
import com.eldato.cnf.util.Pair;

public class CvBinding extends Binding {
    public final Object constant;

    /**
     * Splits b.path at the first "[" and the first "]": "flag[true]" gives ("flag", "true"), a
     * path without "[" gives (path, null), and a null b gives (null, null). It throws when "]" is
     * missing, comes before "[", or directly follows it, as in "flag[]". Text after "]" is
     * dropped.
     */
    static private Pair<String, String> splitConstant(Binding b) {
        String myPath = null;
        String myConstant = null;
        if (b != null) {
            myPath = b.path;
            int leftBracket = myPath.indexOf("[");
            if (leftBracket > -1) {
                int rightBracket = myPath.indexOf("]");
                if( rightBracket <= (leftBracket + 1) ) {
                    throw new RuntimeException(String.format("Boolean radio group value specified incorrectly: %s", myPath));
                }
                myConstant = myPath.substring(leftBracket + 1, rightBracket);
                myPath = myPath.substring(0, leftBracket);
            }
        }
        return new Pair<String, String>(myPath, myConstant);
    }

    static public CvBinding fromBinding(CvBinding b) {
        return b;
    }

    /**
     * Returns null for a null binding. With a constant, the path loses its bracket part and the
     * constant text is parsed by FieldValueParser using propDef. Without one, the original path is
     * kept.
     */
    public static CvBinding fromBinding(Binding b, PropertyDef propDef) {
        CvBinding result = null;
        if (b != null) {
            Pair<String, String> p = splitConstant(b);
            String myConstant = p.two;
            if (myConstant != null) {
                Object value = FieldValueParser.parseValue(myConstant, propDef);
                result = new CvBinding(p.one, b.type, value);
            } else {
                result = new CvBinding(b.path, b.type);
            }

        }

        return result;
    }

    /**
     * Looks only for "[" in the path text and does not check the bracket's form; b must not be
     * null.
     */
    public static boolean hasConstant(Binding b) {
        return b.path.contains("[");
    }

    public static String pathFromBinding(Binding b) {
        if (b != null) {
            Pair<String, String> p = splitConstant(b);
            return p.one;
        }
        return null;
    }

    private CvBinding(String path, BindingType type) {
        super(path, type);
        WeakObjectCache.getInstance().register("CvBinding", this);
        this.constant = null;
    }

    private CvBinding(String path, BindingType type, Object constant) {
        super(path, type);
        WeakObjectCache.getInstance().register("CvBinding", this);
        this.constant = constant;
    }

    /**
     * Tests the stored parsed value, unlike the static hasConstant(Binding), which looks at the
     * path text.
     */
    public boolean hasConstant() {
        return constant != null;
    }

}
