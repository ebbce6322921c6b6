/*
 * Holds the program's version string, shown in the startup banner.
 */
package soba;

public class Soba {
	protected final static String VERSION= "0.5beta1";
	
	public static String getVersion() {
		return VERSION;
	}
}
