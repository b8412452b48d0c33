package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;

public class Layout extends Property {
	
	public final String uom;
	public final RichNum x;
	public final RichNum y;
	public final Vector<RichNum> widths;
	public final Vector<RichNum> heights;
	public final RichNum column;
	public final RichNum row;
		
	/**
	 * Default layout fills its parent from a zero origin with no grid cell.
	 */
	public Layout() {
		this.uom = "inches";
		this.x = RichNum.Zero;
		this.y = this.x;
		this.widths = new Vector<RichNum>().added(RichNum.FillParent);
		this.heights = new Vector<RichNum>().added(RichNum.FillParent);	
		this.column = RichNum.Undefined;
		this.row = this.column;
	}
	
	/**
	 * Useful shortcut to create a simple layout with an Origin and a Size.
	 * 
	 * @param uom
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * 
	 */
	public Layout(String uom, double x, double y, double width, double height) {
		this.uom = uom;
		this.x = new RichNum(x);
		this.y = new RichNum(y);
		this.widths = new Vector<RichNum>().added(new RichNum(width));
		this.heights = new Vector<RichNum>().added(new RichNum(height));	
		this.column = RichNum.Undefined;
		this.row = this.column;
	}

	/**
	 * Useful shortcut to create a simple layout with an Origin and a Size.
	 * 
	 * @param uom
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * 
	 */
	public Layout(String uom, RichNum x, RichNum y, RichNum width, RichNum height) {
		this.uom = uom;
		this.x = x;
		this.y = y;
		this.widths = new Vector<RichNum>().added(width);
		this.heights = new Vector<RichNum>().added(height);	
		this.column = RichNum.Undefined;
		this.row = this.column;
	}

	public Layout(String uom, RichNum x, RichNum y, Vector<RichNum> widths, Vector<RichNum> heights) {
		this.uom = uom;
		this.x = x;
		this.y = y;
		this.widths = widths;
		this.heights = heights;
		this.column = RichNum.Undefined;
		this.row = this.column;
	}
	
	/**
	 * Useful shortcut to create a simple layout with a Column reference and a Row reference.
	 * 
	 * @param uom
	 * @param column
	 * @param row
	 */
	public Layout(String uom, int column, int row) {
		this.uom = uom;
		this.x = RichNum.Undefined;
		this.y =this.x;
		this.widths = new Vector<RichNum>();
		this.heights = new Vector<RichNum>();
		this.column = new RichNum( column, RichNumUsage.Absolute );
		this.row = new RichNum( row, RichNumUsage.Absolute );
	}
	
	public Layout(String uom, RichNum column, RichNum row) {
		this.uom = uom;
		this.x = RichNum.Undefined;
		this.y =this.x;
		this.widths = new Vector<RichNum>();
		this.heights = new Vector<RichNum>();
		this.column = column;
		this.row = row;
	}
	
	/**
	 * Column and Row take precedence; origin and size are used only when either one is missing.
	 */
	public static Layout make(Vector<Assoc<String,Object>> pairs) {
		/* NOTE: there is a principle in NativeForms that a Layout any one of the following criteria ...
		 *    Column and Row
		 * or 
		 *    Origin and Size
		 *    
		 *    where Origin is X and Y
		 *          Size is Width and Height
		 */
		Vector<RichNum> widths = new Vector<RichNum>();
		Vector<RichNum> heights = new Vector<RichNum>();
		RichNum rn = RichNum.Undefined;
		
		String uom = ImportTools.getString("UOM", pairs, "inches");
		
		RichNum x = rn;
		RichNum y = rn;
		
		// FILL_PARENT only seeds the values; an explicit Origin or Size given with it replaces
		// them.
		Option<Object> fillParentOpt = AssocList.get(Globals.FILL_PARENT, pairs);
		if (fillParentOpt.isSome()) {
			x = new RichNum(0.0, RichNumUsage.FillParent);
			y = new RichNum(0.0, RichNumUsage.FillParent);
			widths = widths.added( new RichNum(0.0, RichNumUsage.FillParent) );
			heights = heights.added( new RichNum(0.0, RichNumUsage.FillParent) );
		} else {
			x = rn;
			y = rn;
		}
		
		Option<Object> originOpt = AssocList.get(Globals.ORIGIN, pairs);
		if(originOpt.isSome()) {
			Origin origin = (Origin) originOpt.value();
			x = origin.x;
			y = origin.y;
		}

		Option<Object> sizeOpt = AssocList.get(Globals.SIZE, pairs);
		if(sizeOpt.isSome()) {
			Size size = (Size)sizeOpt.value();
			widths = size.widths;
			heights = size.heights;
		}

		RichNum column = null;
		Option<Object> columnOpt = AssocList.get("Column", pairs);
		if(columnOpt.isSome()) {		
			// Column and Row are parsed from text, so "2" becomes RichNum(2.0); a bad number
			// throws NumberFormatException.
			column = new RichNum(Double.parseDouble((String)columnOpt.value())); 
		} else {
			column = rn;
		}
		
		RichNum row = null;
		Option<Object> rowOpt = AssocList.get("Row", pairs);
		row = rn;
		if(rowOpt.isSome()) {
			row = new RichNum(Double.parseDouble((String)rowOpt.value()));			
		}
		
		if(column.isDefined() && row.isDefined()) {
			return new Layout(uom, column, row);
		} else {
			return new Layout(uom,  x, y, widths, heights);
		}
	}


	@Override
    public String defaultFormatted() {
		return "Layout(x=" + x + 
				 ",y=" + y + 
				 ",widths=" + widths + 
				 ",heights=" + heights +
				 ",column=" + column +
				 ",row=" + row +
				 ",)";
	}	
	
	/**
	 * True only for an exact zero origin and a single FillParent width and height, as built by the
	 * no-argument constructor.
	 */
	public boolean isFillParent() {
		boolean xOrigin = this.x.equals( RichNum.Zero );
		boolean yOrigin = this.y.equals( RichNum.Zero );
		boolean width = this.widths.size() == 1 && this.widths.get(0).equals(RichNum.FillParent);
		boolean height = this.heights.size() == 1 && this.heights.get(0).equals(RichNum.FillParent);
		return xOrigin && yOrigin && width && height;
	}

	/**
	 * Justification is carried in the usage of x, not in its numeric value.
	 */
	public boolean isHorizontalJustification() {
		RichNumUsage usage = this.x.usage;
		return usage == RichNumUsage.HorizontalLeft || usage == RichNumUsage.HorizontalCenter || usage == RichNumUsage.HorizontalRight;
	}

	public boolean isVerticalJustification() {
		RichNumUsage usage = this.y.usage;
		return usage == RichNumUsage.VerticalTop || usage == RichNumUsage.VerticalCenter || usage == RichNumUsage.VerticalBottom;
	}

}
