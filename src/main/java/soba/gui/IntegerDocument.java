/*
 * Text model that keeps only the digits 0-9 from each insertion and drops the whole insertion if
 * it would exceed maxLength.
 */
package soba.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class IntegerDocument extends PlainDocument
{
	private int maxLength;
	
	public IntegerDocument(int max)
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
		    if (( c >= '0') && (c <= '9'))
				sb.append(c);
		}
		// With max 3 and "12" present, inserting "a45" filters to "45"; 2+2>3, so nothing is
		// inserted.
		if ((sb.length() + getLength()) > maxLength)
		    return;
		else
		    super.insertString(offset, sb.toString(), attr);
    }
}
