/*
 * Reads integer attributes from DOM elements, giving null or a caller's default when the attribute
 * is empty or absent.
 */
package dali.xml;

import org.w3c.dom.Element;

public class XMLHelper {

	public static Integer getIntegerAttribute(Element element, String name) 
		throws NumberFormatException
	{
		Integer value= null;
		
		// A DOM getAttribute returns an empty string for a missing attribute, so missing and empty
		// both yield null.
		String attribute= element.getAttribute(name);
		if (!attribute.equals("")) {
			try {
				value= new Integer(attribute);
			} catch (NumberFormatException e) {
				System.err.println(
					"ERROR:  Expected integer value for attribute '" + name + 
					"' on element '" + element.getTagName() + 
					"'; got '" + attribute + "'."
				);
				
				// The bad value is reported here, then the exception still reaches the caller.
				throw e;
			}
		}
		
		return value;
	}
	
	public static Integer getIntegerAttribute(Element element, 
		String name, int defaultValue) 
			throws NumberFormatException
	{
		Integer integerAttribute= getIntegerAttribute(element, name);
		if (integerAttribute == null) {
			integerAttribute= new Integer(defaultValue);
		}
		
		return integerAttribute;
	}
}
