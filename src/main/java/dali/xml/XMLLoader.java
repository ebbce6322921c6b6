/*
 * Parses an XML document from a URI into a DOM Document, with parser options chosen by OR-ing the
 * flag constants. Every load uses one static error handler, which starts as an XMLErrorHandler and
 * can be replaced at any time through setErrorHandler; the replacement applies to all later loads.
 * Parse, I/O and configuration failures are not caught and reach the caller.
 */
package dali.xml;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

public class XMLLoader {
	/* Parser Settings Constants */
	public static final int EXPAND_ENTITY_REFERENCES= 1;
	/**
	 * Each flag is a distinct bit, so flags combine with | and are tested with &.
	 */
	public static final int IGNORE_COMMENTS= 2;
	public static final int IGNORE_ELEMENT_CONTENT_WHITESPACE= 4;
	public static final int NAMESPACE_AWARE= 8;
	public static final int VALIDATE_DOCUMENT= 16;
	public static final int COALESCE_TEXT= 32;
	/**
	 * When this bit is set, every other bit is ignored and the factory keeps its own defaults.
	 */
	public static final int DEFAULT_SETTINGS= 32768;
	
	/* Static error handler. */
	protected static final ErrorHandler defaultErrorHandler= new XMLErrorHandler();
	protected static ErrorHandler errorHandler= null;
	
	static {
		// Installs the default handler when the class loads, before any document is loaded.
		setErrorHandler(defaultErrorHandler);
	}
	
	public static void setErrorHandler(ErrorHandler _errorHandler) {
		errorHandler= _errorHandler;
	}
	
	public static Document loadXMLDocument(String uri) 
		throws FileNotFoundException, ParserConfigurationException, SAXException, IOException
	{
		return loadXMLDocument(uri, DEFAULT_SETTINGS);
	}
	
	public static Document loadXMLDocument(String uri, int settings) 
		throws FileNotFoundException, ParserConfigurationException, SAXException, IOException
	{
		Document document= null;
		
		DocumentBuilderFactory factory= null;
		
		//Make an instance of the DocumentBuilderFactory
		factory= DocumentBuilderFactory.newInstance();
		
		//The DEFAULT_SETTINGS flag leaves the factory's own defaults untouched
		if ((settings & DEFAULT_SETTINGS) == 0) {
			// Each option is set to true or false, so a cleared bit turns it off. Settings 24,
			// which is NAMESPACE_AWARE | VALIDATE_DOCUMENT, enable validation and namespace
			// awareness and disable the other four options.
			factory.setValidating((settings & VALIDATE_DOCUMENT) != 0);
			factory.setIgnoringComments((settings & IGNORE_COMMENTS) != 0);
			factory.setIgnoringElementContentWhitespace((settings & IGNORE_ELEMENT_CONTENT_WHITESPACE) != 0);
			factory.setCoalescing((settings & COALESCE_TEXT) != 0);
			factory.setNamespaceAware((settings & NAMESPACE_AWARE) != 0);
			factory.setExpandEntityReferences((settings & EXPAND_ENTITY_REFERENCES) != 0);
		}
			
		//Make an instance of DocumentBuilder
		DocumentBuilder builder= null;
		// Throws ParserConfigurationException if the factory cannot build a parser with these
		// options.
		builder= factory.newDocumentBuilder();
		
		//Set error handling
		builder.setErrorHandler(errorHandler);
	    
		//use the Builder to parse the file
		document= builder.parse(uri);

		return document;
	}
}
