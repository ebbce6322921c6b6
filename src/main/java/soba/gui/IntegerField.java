/*
 * Digit-only text field whose column count also caps its length.
 */
package soba.gui;

import javax.swing.JTextField;
import javax.swing.text.Document;

class IntegerField extends JTextField
{		
	public IntegerField(int max)
	{
		super(max);
	}
	
	protected Document createDefaultModel()
	{
		return new IntegerDocument(getColumns());
	}
}
