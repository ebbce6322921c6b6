/*
 * Text field whose document model is a HostnameDocument built with the field's column count.
 */
package soba.gui;

import javax.swing.JTextField;
import javax.swing.text.Document;

class HostnameField extends JTextField
{
    public HostnameField(int columns) {
	super(columns);
    }

    protected Document createDefaultModel() {
        return new HostnameDocument(getColumns());
    }
}
