/*
 * A leaf element that holds a comma-separated list of property names. Each name is checked when
 * imported, and hasFiller asks whether the names include the filler entry.
 */
package com.eldato.gml;

import java.util.ArrayList;

public class PlistGML extends CascadingGML
{

	public String[] propertyNames = new String[0];

	public PlistGML(TopGML topGML) {
		super(topGML);
	}

	@Override
	public void addElement(CascadingGML elem, String as) throws GMLException {
		throw new GMLException("Invalid heirarchy.  plist may not have children.");
	}

	/**
	 * A null, empty or badly formed list is rethrown as an unchecked RuntimeException, and
	 * propertyNames is left as it was.
	 */
	public void importPropertyNames(String sizeProp)
	{
		try
		{
			propertyNames = parseSize(sizeProp);
		} catch (GMLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Entries are trimmed in place before being checked: " *all , name" gives ["*all", "name"].
	 */
	private String[] parseSize(String sizeProp) throws GMLException {
		if(sizeProp == null || sizeProp.isEmpty()){
			throw new GMLException("Empty property list ignored");
		}
		String[] props = sizeProp.split(",");

		// check entries for formatting errors
		for(int x = 0; x < props.length; x++){
			props[x] = props[x].trim();
			parseFieldWidth(props[x]);
		}
		return props;
	}

	/**
	 * Names without a leading "*" pass unchecked. Starred names must be one of the four fixed
	 * names or "*const" followed by a bracketed suffix. "*const[a]" (9 chars) passes, while
	 * "*const[]" (8 chars) fails the length check and "*constxyz" fails the bracket check.
	 */
	private void parseFieldWidth(String value) throws GMLException {
		boolean invalidSpecialType = false;

		if(value.startsWith("*")){
			// all special field types begin with "*".  Verify the rest of the type is a legal value
			if(!(value.equals("*filler") || value.equals("*all") || value.equals("*remaining") || value.equals("*repeatOption"))) {
				if (value.startsWith("*const") && value.length() >= "*const[].".length()) {
					String constType = value.substring("*const".length());
					if (!(constType.charAt(0) == '[' && constType.charAt(constType.length() - 1) == ']')) {
						invalidSpecialType = true;
					}
				}
				else invalidSpecialType = true;
			}
		}
		else if(value.startsWith("@const/"))
		{
			// constant references are accepted as they are
		}

		if(invalidSpecialType)
			throw new GMLException("Property: " + value + " is an unknown or ill formatted special type");
	}

	@Override
	protected ArrayList<String> getDisallowedProperties() {
	    ArrayList<String> disallowed = super.getDisallowedProperties();
		return disallowed;
	}

	@Override
	public boolean isPlist() {
		return true;
	}

    /**
     * An exact match is enough here because importPropertyNames already trimmed every entry.
     */
    public boolean hasFiller()
    {
        boolean hasFiller = false;
        for(String prop : propertyNames)
        {
            if(prop.equals("*filler")){
                hasFiller = true;
                break;
            }
        }
        return hasFiller;
    }
}
