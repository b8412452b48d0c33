/*
 * Turns property values into display or edit text, choosing the format from the property
 * definition's type and data dictionary keys, and otherwise from the value's Java class. Numbers
 * go through a shared, lazily created NumberFormatter that setFormatter can replace. Dates and
 * times use Joda-Time patterns. List values are formatted element by element and shortened by
 * truncate, which measures width with textWidth so that narrow characters count as half.
 */
package app.core;

import app.core.base.data.model.FieldTypes;
import app.dialog.client.CodeRef;
import app.dialog.client.PropertyDef;
import app.dialog.client.QualifiedName;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.base.AbstractPartial;
import org.joda.time.format.DateTimeFormat;

public abstract class ValueFormatter {

    
    /**
     * Mutable static texts for Boolean values, shared by every caller.
     */
    public static String yesText = "Yes";
    public static String noText = "No";
    /**
     * Created lazily by getFormatter unless setFormatter installed one first.
     */
    private static NumberFormatter formatter;
    
	/**
	 * forEdit=true skips password masking and the grouped money and cents percent formats, so
	 * editors get plain numbers.
	 */
	public static String formatValue(Object pValue, PropertyDef pPropertyDef, boolean forEdit) {
		
	    Object value = pValue;
        PropertyDef propDef = pPropertyDef;

        String text = "";
        //plain text representation of the value; null results in ""
        String valueText = value == null ? "" : value.toString();
        
        // Without a definition, only BigDecimal and Integer are formatted, passing a null
        // definition to the formatter; anything else uses toString().
        if(propDef == null) {        	
        	
            if(value instanceof java.math.BigDecimal) {
                text = getFormatter().formatDecimal((BigDecimal)value, propDef, forEdit);    
            }
            else if(value instanceof java.lang.Integer) {
                text = getFormatter().formatDecimal(BigDecimal.valueOf((Integer)value), propDef, forEdit);
            }
            else {
            	text = valueText;
            }
        }
        else {

            //turn on password masking
            if(!forEdit && propDef.matchesDataDictionaryKey(FieldTypes.PASSWORD_TYPE))
                valueText = "*****";

            // Date and time types are tested before the null check, so a null date reaches
            // formatDate and friends and comes back as their placeholder text.
            if(propDef.getType().equals("DATE")) {
                text = formatDate(value);
            }
            else if(propDef.getType().equals("TIME")) {
                text = formatTime(value);
            }
            else if(propDef.getType().equals("DATE_TIME") ) {
                text = formatDateTime(value);
            }
            //if the value was null just return blank unless there is a special case
            else if (value == null){
                //text blank here unless the type indicates something else
                if(propDef.getType().equals("LIST")) {
                	// A null LIST value reads as "All"; other null values stay "".
                	text = "All"; //TODO: I18n
                }
            }
            else if(value instanceof java.math.BigDecimal) {
                if (!forEdit && propDef.matchesDataDictionaryKey(FieldTypes.MONEY_TYPE)) {
                    text = getFormatter().formatDecimalGrouped((BigDecimal)value, propDef);
                }
                else if(!forEdit && propDef.matchesDataDictionaryKey(FieldTypes.PERCENT_TYPE)) {
                    text = getFormatter().formatAsCents((BigDecimal)value, propDef);
                }
                else {
                    text = getFormatter().formatDecimal((BigDecimal)value, propDef, forEdit);
                }
            }
            else if(value instanceof java.lang.Integer) {
                text = getFormatter().formatInteger((Integer)value, propDef, forEdit);
            }
            else if(value instanceof QualifiedName) {
            	text = ((QualifiedName) value).getLocalPart();
            }
            else if(value instanceof app.dialog.client.CodeRef) {
            	text = ((CodeRef) value).getValue();
            }
            else if(value instanceof java.lang.Boolean) {
            	text = (Boolean) value ? yesText : noText;
            }
            else if(propDef.getType().equals("LIST") && value instanceof List) {
            	List<?> values = (List<?>) value;
            	if(values.size() == 0) {
            		text = "(none selected)";
            	} else {
	            	for(int i=0; i < values.size(); i++) {
	            		text += formatValue(values.get(i), propDef, forEdit);
	            		if(i != values.size() -1 && values.size() > 0) text += ", ";
	            	}
            	}
            	text = truncate(text, 100);
            }
            else {
            	// Only this branch uses valueText, so the password mask applies only to values
            	// that fall through to here.
            	text = valueText;
            }
        }

        return text;
	}	
	
	
	/**
	 * Anything other than LocalDateTime, including null and LocalDate, gives Messages.blankText. A
	 * LocalDateTime gives a medium date, a space, then a short time.
	 */
	public static String formatDateTime(Object date) {
		String text = date != null ? date.toString() : "";
		if(!(date instanceof LocalDateTime)) {
			text = Messages.blankText;
		} 
		else {
				AbstractPartial localDate = (LocalDateTime) date;
				text = localDate.toString(DateTimeFormat.mediumDate()) + " " +  localDate.toString(DateTimeFormat.shortTime());
		}
		return text;
	}

    /**
     * Uses 12-hour "hh:mm a", e.g. 14:05 gives "02:05 PM", with the AM/PM marker following the
     * locale. Other types give Messages.emptyLabel.
     */
    public static String formatTime(Object date) {
        String text = date != null ? date.toString() : "";
        if(date instanceof LocalTime) {
            LocalTime lt = (LocalTime) date;
            text = lt.toString("hh:mm a");
        } else if(date instanceof LocalDateTime) {
            LocalDateTime lt = (LocalDateTime) date;
            text = lt.toString("hh:mm a");
        } else {
            text = Messages.emptyLabel;
        }
        return text;
    }
    
    
    /**
     * Counts the characters i, I, l, 1, backslash, dot, comma and apostrophe as half width, using
     * integer division. For example "ill" has length 3 and three narrow characters, so its width
     * is 3 - 3/2 = 2.
     */
    private static int textWidth(String text) {
        String invisibleChars = "iIl1\\.,\'";
        return 
                text.length() - (
                        text.replaceAll("[^" + invisibleChars + "]", "").length()/2
                    ); 
    }

	/**
	 * LocalDateTime keeps only its date part; values that are neither LocalDate nor LocalDateTime
	 * give Messages.emptyText.
	 */
	public static String formatDate(Object date) {	
		String text = date != null ? date.toString() : "";
		if(date instanceof LocalDate) {
			LocalDate localDate = (LocalDate) date;
			text =  localDate.toString(DateTimeFormat.mediumDate());
		} else if(date instanceof LocalDateTime) {
			LocalDateTime localDate = (LocalDateTime) date;
			text =  localDate.toString(DateTimeFormat.mediumDate());			
		} else {
			text = Messages.emptyText;
		}
		return text;
	}
	
	
	public static void setFormatter(NumberFormatter format)
	{
		formatter = format;
	}

	/**
	 * Sets the pattern on the shared formatter, creating the default formatter first if none is
	 * set.
	 */
	public static void logMessage( String message)
	{
		getFormatter().setPattern(message);
	}
	
	private static NumberFormatter getFormatter()
	{
		if(formatter == null)
		{
			formatter = new DefaultNumberFormatter();
		}
		
		return formatter;
	}

	/*
	 * Elides the string to fit the width.
	 */
	public static String truncate(String text, int width) {
	    
	    // Width is the weighted textWidth, so text longer than width characters can still pass
	    // unchanged.
	    if(textWidth(text) <= width) {
	        return text;
	    }
	    
	    // width must be at least 3, or substring gets a negative end and throws.
	    int widthAdjusted = width - 3; // room for the ellipsis
        int lastSpace = text.lastIndexOf(' ', widthAdjusted);	    
	    if(lastSpace == -1) {
	        //no space to break at, so the word is cut
	        return text.substring(0, widthAdjusted) + "...";      
	    } else {
	        // Moves forward one word at a time until the next word plus "..." would reach width.
	        // Example: "aaa bbb ccc" with width 8 gives lastSpace 3, then "aaa bbb..." has width
	        // 10 ≥ 8, so the result is "aaa...".
	        while(true) {
	            int nextSpace = text.indexOf(' ', lastSpace + 1);
	            if(nextSpace == -1) nextSpace = text.length();
	            String t = text.substring(0, nextSpace) + "...";	            
	            if(textWidth(t) >= width) {
	                //we will be right at the boundaries between words at this point 
	                return text.substring(0, lastSpace) + "...";
	            }
	            lastSpace = nextSpace;	        
	        }
	    }
	    	
	}	
	

}
