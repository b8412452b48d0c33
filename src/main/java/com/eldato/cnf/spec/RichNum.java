/*
 * Immutable number paired with a RichNumUsage that says how the number is applied, such as an
 * absolute amount, a percentage of the parent or a placement marker. Constructors, shared
 * constants and asList produce instances. The arithmetic methods return new instances, and the is*
 * predicates only test the usage tag.
 */
package com.eldato.cnf.spec;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents usage of how to calculated the value
 */

public class RichNum {

    /**
     * Magnitude; for the placement and fill constants it is 0.0, and only the usage carries
     * meaning.
     */
    final public double value;
    /**
     * Tag telling consumers how to read value; the one-argument constructor sets Absolute.
     */
    final public RichNumUsage  usage;
    
    public RichNum(double value) {
        this.value = value;
        this.usage = RichNumUsage.Absolute;
    }
    
    public RichNum(double value, RichNumUsage usage) {
        this.value = value;
        this.usage = usage;
    }
    
    /**
     * Percent constants hold whole numbers, so pop25 means 25 percent of the parent, not 0.25.
     */
    static public final RichNum pop25 = new RichNum(25.0, RichNumUsage.PercentOfParent);
    static public final RichNum pop33 = new RichNum(33.0, RichNumUsage.PercentOfParent);
    static public final RichNum pop50 = new RichNum(50.0, RichNumUsage.PercentOfParent);
    static public final RichNum Zero = new RichNum(0.0);
    static public final RichNum FillParent = new RichNum(0.0, RichNumUsage.FillParent);
    static public final RichNum HorizontalCenter = new RichNum(0.0, RichNumUsage.HorizontalCenter);
    static public final RichNum HorizontalLeft = new RichNum(0.0, RichNumUsage.HorizontalLeft);
    static public final RichNum HorizontalRight = new RichNum(0.0, RichNumUsage.HorizontalRight);
    static public final RichNum Remainder = new RichNum(0.0, RichNumUsage.Remainder);
    static public final RichNum Undefined = new RichNum(0.0, RichNumUsage.Undefined);
    static public final RichNum VerticalBottom = new RichNum(0.0, RichNumUsage.VerticalBottom);
    static public final RichNum VerticalCenter = new RichNum(0.0, RichNumUsage.VerticalCenter);
    static public final RichNum VerticalTop = new RichNum(0.0, RichNumUsage.VerticalTop);

    /**
     * Wraps each double as an Absolute RichNum in argument order, e.g. asList(10, 20) gives two
     * Absolute entries; an empty call gives an empty list.
     */
    static public List<RichNum> asList(double... values){
    	final List<RichNum> list = new ArrayList<RichNum>(values.length);
    	for (double value: values) {
    		list.add(new RichNum(value));
    	}
    	return list;
    }
    
    /**
     * Arithmetic ignores this usage and always returns Absolute, so pop50.add(5) yields
     * RichNum(55.0, Absolute).
     */
    public RichNum add(double x) { return new RichNum(this.value + x); }
    public RichNum divideBy(double x) { return new RichNum(this.value / x); }
    /**
     * Equal only when both value (compared with ==) and usage match, so RichNum(25) differs from
     * pop25.
     */
    @Override public boolean equals(Object rn) { return (rn instanceof RichNum) && (((RichNum)rn).value == this.value) && (((RichNum)rn).usage == this.usage); }
    /**
     * Truncates value and adds the usage ordinal; pop25 hashes to 25 + 6 = 31.
     */
    @Override public int hashCode() { return (int)value + usage.ordinal(); }
    public boolean isAbsolute() { return (usage == RichNumUsage.Absolute); }
    /**
     * True for every usage except Undefined, including the zero-valued placement constants.
     */
    public boolean isDefined() { return (usage != RichNumUsage.Undefined); }
    public boolean isFillParent() { return (usage == RichNumUsage.FillParent); }
    public boolean isHorizontalCenter() { return (usage == RichNumUsage.HorizontalCenter); }
    public boolean isHorizontalLeft() { return (usage == RichNumUsage.HorizontalLeft); }
    public boolean isHorizontalRight() { return (usage == RichNumUsage.HorizontalRight); }
    public boolean isPercentOfParent() { return (usage == RichNumUsage.PercentOfParent); }
    public boolean isRemainder() { return (usage == RichNumUsage.Remainder); }
    public boolean isUndefined() { return (usage == RichNumUsage.Undefined); }
    public boolean isVerticalBottom() { return (usage == RichNumUsage.VerticalBottom); }
    public boolean isVerticalCenter() { return (usage == RichNumUsage.VerticalCenter); }
    public boolean isVerticalTop() { return (usage == RichNumUsage.VerticalTop); }
    public RichNum multiply(double x) { return new RichNum(this.value * x); }
    public RichNum subtract(double x) { return new RichNum(this.value - x); }
    @Override
	public String toString() {
		return "RichNum(usage=" + usage + ",value=" + value + ")";
	}
}
