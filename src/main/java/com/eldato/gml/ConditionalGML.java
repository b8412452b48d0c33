package com.eldato.gml;

public class ConditionalGML extends CascadingGML {

	public static String CONDITIONAL_OPERATOR_EQUAL = "EQ";
	public static String CONDITIONAL_OPERATOR_NOT_EQUAL = "NE";
	public static String CONDITIONAL_OPERATOR_GREATER_THAN = "GT";
	public static String CONDITIONAL_OPERATOR_GREATER_THAN_OR_EQUAL = "GE";
	public static String CONDITIONAL_OPERATOR_LESS_THAN = "LT";
	public static String CONDITIONAL_OPERATOR_LESS_THAN_OR_EQUAL = "LE";

	public static boolean isSpecial100(WidthProperty wp) {
		return wp!=null && wp.isPercentDefinition() && wp.getRawSize()==-1;
	}
	
	public ConditionalGML(TopGML top) {
		super(top);
	}

	@Override
	public boolean isConditional() {
		return true;
	}

	/**
	 * Expand horizontal if any of the children expand horizontally. Expand
	 * vertical if any of the children are vertical. Does nothing once
	 * expandable is set.
	 * 
	 * NOTE: This technically should not touch any of the widths but it does:
	 * when simplifying, a child with a percentage width gives this element
	 * the special 100% width
	 */
	protected void computeExpandable(boolean simplify) {
		if(expandable != null)
			return;
		Boolean expandHorizontal = false;
		Boolean expandVertical = false;

		for (CascadingGML e : getElements()) {
			WidthProperty width;

			// compute for all conditional elements
			if (e.isConditional())
				((ConditionalGML) e).computeExpandable(orientation ==1 || getElements().length == 1);

			if (simplify && (width = e.width)!=null && width.isPercentDefinition()){
				expandHorizontal = null;
				// -1 percent is the special 100% width (see isSpecial100)
				this.width = new WidthProperty(-1,WidthProperty.Type.percent);
			}
			else if (e.expandable != null) {
				if (e.isExpandableHorizontal()&&expandHorizontal!=null)
					expandHorizontal = true;
				if (e.isExpandableVertical())
					expandVertical = true;
			}
		}
		// only expand one for simplified

		if (expandHorizontal==null) {
			if (expandVertical)
				expandable = new StringPropertyC(this,"vertical");
			// else no expansion
		} else if (expandHorizontal && expandVertical) {
			expandable = new StringPropertyC(this,"both");
		} else if (expandHorizontal) {
			expandable = new StringPropertyC(this,"horizontal");
		} else if (expandVertical) {
			expandable = new StringPropertyC(this,"vertical");
		}
		// else no expansion (none expand)
	}

	@Override
	public void importAttribute(String k, String v, Boolean parseOnly)
			throws GMLException {
		try {
			if (k.equals("property"))
				conditionalProperty = new StringProperty(this, v);
			else if (k.equals("operator"))
				conditionalOperator = this.parseEnum(v, 
						new String[] 
                                {  CONDITIONAL_OPERATOR_EQUAL,
                                   CONDITIONAL_OPERATOR_NOT_EQUAL,
                                   CONDITIONAL_OPERATOR_GREATER_THAN,
                                   CONDITIONAL_OPERATOR_GREATER_THAN_OR_EQUAL,
                                   CONDITIONAL_OPERATOR_LESS_THAN,
                                   CONDITIONAL_OPERATOR_LESS_THAN_OR_EQUAL});
			else if (k.equals("operandConstant"))
				conditionalOperandConstant = new StringProperty(this, v);
			else if (k.equals("operandProperty"))
				conditionalOperandProperty = new StringProperty(this, v);
			else
				super.importAttribute(k,v,parseOnly);

		} catch (GMLException e) {
			if (strictMode)
				throw e;
		}
	}
}
