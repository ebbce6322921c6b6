/*
 * Prints SAX parse warnings, errors and fatal errors to a print stream, standard error by default,
 * as two lines: a label with the message, then a tab-indented location. None of the three
 * callbacks rethrows, so the handler itself never stops a parse; fatal errors get the same
 * "ERROR:" label as plain errors.
 */
package dali.xml;

import java.io.PrintStream;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler implements ErrorHandler {
	protected PrintStream out;
	
	public XMLErrorHandler() {
		this(System.err);
	}
	
	public XMLErrorHandler(PrintStream out) {
		this.out= out;
	}
	
	protected String getErrorContext(SAXParseException e) {
		String context= "";
		
		int lineNumber= e.getLineNumber();
		if (lineNumber != -1) {
			context= "at line " + lineNumber;
			int columnNumber= e.getColumnNumber();
			if (columnNumber != -1) {
				context+= ", col " + columnNumber;
			}
		}
		
		String systemId= e.getSystemId();
		if (systemId == null) {
			systemId= "Unknown Document";
		}
		if (context.length() > 0) {
			context+= " ";
		}
		context+= "in " + systemId;
		
		return context;
	}
	
	public void warning(SAXParseException e) throws SAXException {
		out.println("WARNING:  " + e.getMessage());
		out.println("\t" + getErrorContext(e));
	}
	
	public void error(SAXParseException e) throws SAXException {
		out.println("ERROR:  " + e.getMessage());
		out.println("\t" + getErrorContext(e));
	}
	
	public void fatalError(SAXParseException e) throws SAXException {
		out.println("ERROR:  " + e.getMessage());
		out.println("\t" + getErrorContext(e));
	}
}
