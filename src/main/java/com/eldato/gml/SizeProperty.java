/*
 * A size attribute given either as a literal number with an optional "px" or "dp" suffix, or as an
 * "@const/" key resolved through the top-level element each time it is read. It converts to
 * pixels, dp or a discrete field width. Static helpers turn arrays of sizes into four-sided
 * margins, a Point, or a one- or two-entry image size.
 */
package com.eldato.gml;

import android.graphics.Point;

import com.eldato.android.util.DisplayUtils;

public class SizeProperty extends GMLProperty
{
    public enum Type {px, dp}

    private Integer sizeValue;
    private Type sizeUnit;
    private String constantKey;

    /**
     * A constant key is stored unparsed and resolved only when a value is requested.
     */
    public SizeProperty(CascadingGML cascadingGML, String width)
    {
        super(cascadingGML);
        if(width.startsWith("@const/"))
            constantKey = width;
        else {
            ComplexSize s = parseComplexSize(width);
            sizeValue = s.size;
            sizeUnit = s.type;
        }
    }

    /**
     * Has no owning element, so it can hold only a literal; a null unit means dp.
     */
    public SizeProperty(Integer size, Type unit)
    {
        super(null);
        sizeValue = size;
        if(unit == null)
            unit = Type.dp;
        sizeUnit = unit;
    }

    public Integer asPixels()
    {
        ComplexSize n;
        if(constantKey != null) {
            String constVal = resolveConstantValue();
            n = parseComplexSize(constVal);
        }
        else {
            n = new ComplexSize(sizeValue, sizeUnit);
        }
        // "12px" returns 12 unchanged, while "10dp" or "10" passes 10 through DisplayUtils.dpToPx.
        return (n.type == Type.dp) ? Integer.valueOf(DisplayUtils.dpToPx(n.size)) : n.size;
    }

    public Integer asDP()
    {
        ComplexSize n;
        if(constantKey != null) {
            String constVal = resolveConstantValue();
            n = parseComplexSize(constVal);
        }
        else {
            n = new ComplexSize(sizeValue, sizeUnit);
        }
        return (n.type == Type.px) ? Integer.valueOf(DisplayUtils.pxToDp(n.size)) : n.size;
    }

    /**
     * A constant key leaves sizeUnit null, so it takes the asDP branch, which resolves the
     * constant.
     */
    public FieldWidthProperty asFieldWidthProperty()
    {
        return (sizeUnit == Type.dp)
                ?   new FieldWidthProperty(sizeValue, FieldWidthProperty.Type.discrete)
                :   new FieldWidthProperty(asDP(), FieldWidthProperty.Type.discrete);
    }

    public String getConstantKey()
    {
        return constantKey;
    }

    /**
     * Looked up under the current orientation, so the same key can give different values on
     * different calls.
     */
    private String resolveConstantValue()
    {
        return getCascadingGml().getTopGML().getConstant(GMLProperty.getOrientation(), constantKey);
    }

    /**
     * Only a recognised two-letter suffix is stripped. "16px" gives 16 px. "120" has suffix "20",
     * which is not recognised, so it gives 120 dp. "16" is too short to carry a suffix and gives
     * 16 dp. Text that is not numeric throws NumberFormatException.
     */
    private ComplexSize parseComplexSize(String val)
    {
        ComplexSize size =  new ComplexSize();
        if(val.length() > 2)
        {
            size.type = parseUnit(val.substring(val.length() - 2).toLowerCase());
            if(size.type == null)
                size.type = Type.dp;
            else
                val = val.substring(0, val.length() - 2);
        }
        else {
            size.type = Type.dp;
        }
        size.size = Integer.parseInt(val.trim());
        return size;
    }

    private static Type parseUnit(String s)
    {

        if(s == null)
            return null;
        else if(s.equals(Type.dp.toString()))
            return Type.dp;
        else if(s.equals(Type.px.toString()))
            return Type.px;
        else
            return null;
    }

    /**
     * Two values map to x and y. Any other non-zero count copies the first value to both. Null or
     * empty gives (-1, -1).
     */
    public static Point asPoint(Integer[] values)
    {
        Point p = new Point(-1,-1);

        if(values != null && values.length != 0)
        {
            if(values.length == 2)
            {
                p.x = values[0];
                p.y = values[1];
            }
            else
            {
                p.x = values[0];
                p.y = values[0];
            }
        }
        return p;
    }

    public class ComplexSize
    {
        public Integer size;
        public Type type;

        public ComplexSize(Integer size, Type type)
        {
            this.size = size;
            this.type = type;
        }

        public ComplexSize() {super();}
    }

    /**
     * This one shared array is returned directly whenever there are no margin properties.
     */
    public static final Integer[] EMPTY = new Integer[] {0,0,0,0};


    /**
     * Counts expand CSS-style: one value fills all four sides, and two values alternate, so "8,4"
     * gives [8, 4, 8, 4] after dp-to-pixel conversion. Four values are kept as they are, and three
     * or more than four throw.
     */
    public static Integer[] resolveMarginsArray(SizeProperty[] properties)
    {
        // Convert from SizeProperty to margin Integer array

        Integer[] s = null;
        if(properties != null)
        {
            // When the first entry is a constant, the whole comma list comes from that constant
            // and any other entries are ignored.
            if(properties[0].getConstantKey() != null)
            {
                // Since the first element is a constant, assume the rest are
                String v = properties[0].resolveConstantValue();
                if(v.indexOf(",") == -1) s = new Integer[] { DisplayUtils.dpToPx(Integer.parseInt(v.trim())) };
                else {
                    String[] values = v.split(",");
                    s = new Integer[values.length];
                    int idx = 0;
                    for(String val : values) {
                        s[idx] = DisplayUtils.dpToPx(Integer.parseInt(val.trim()));
                        idx++;
                    }
                }
            }
            else
            {
                // Elements are discrete
                s = new Integer[properties.length];
                for(int idx = 0; idx < properties.length; idx++) {
                    s[idx] = properties[idx].asPixels();
                }
            }
            }

        Integer[] margins;

        if(s == null)
            margins = SizeProperty.EMPTY;
        else if(s.length == 1)
            margins = new Integer[] { s[0], s[0], s[0], s[0] };
        else if(s.length == 2)
            margins = new Integer[] { s[0], s[1], s[0], s[1] };
        else if(s.length == 4)
            margins = s;
        else if(s.length == 3 || s.length > 4)
            throw new RuntimeException("Invalid margin value provided.  Margin must contain exactly 1, 2 or 4 values.");
        else margins = null; // No supported case here.

        return margins;
    }

    /**
     * Returns null for null input. Otherwise it uses at most the first two values: a constant
     * "40,30,20" yields two pixel entries and a single constant yields one. With discrete entries
     * only indexes 0 and 1 are filled.
     */
    public static Integer[] resolveImageSizeArray(SizeProperty[] properties)
    {
        // Convert from SizeProperty to pixel Integer array

        Integer[] s = null;
        if(properties != null)
        {
            if(properties[0].getConstantKey() != null)
            {
                String v = properties[0].resolveConstantValue();
                if(v.indexOf(",") == -1) s = new Integer[] { DisplayUtils.dpToPx(Integer.parseInt(v.trim())) };
                else {
                    s = new Integer[2];
                    int idx = 0;
                    for(String val : v.split(",")) {
                        s[idx++] = DisplayUtils.dpToPx(Integer.parseInt(val.trim()));
                        if(idx >= 2)
                            break;
                    }
                }
            }
            else
            {
                // Elements are discrete
                s = new Integer[properties.length];
                s[0] = properties[0].asPixels();

                if(properties.length > 1)
                    s[1] = properties[1].asPixels();
            }
        }
        return s;
    }
}
