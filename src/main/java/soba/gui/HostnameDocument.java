package soba.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of a HostnameField: takes only the characters of a host name (letters, digits, '.'
 * and '-'), up to the length it is given.
 */
class HostnameDocument extends PlainDocument
{
	private int maxLength;
	
	public HostnameDocument(int max)
	{
		maxLength=max;
	}
	
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{ 
		if (str == null)
		    return;
		    
		char[] source = str.toCharArray();
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < source.length; i++) 
		{ 
		    char c = source[i];
		    if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) ||
			((c >= '0') && (c <= '9')) || (c == '.') || (c == '-'))
				sb.append(c);
		}
		// As in IntegerDocument, an insert that would pass maxLength is refused as a whole.
		if ((sb.length() + getLength()) > maxLength)
		    return;
		else
		    super.insertString(offset, sb.toString(), attr);
    }
}
