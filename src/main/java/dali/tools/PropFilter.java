package dali.tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class PropFilter extends FileFilter {

    /**
     * Accept only .props files and directories.
     */
    public boolean accept (File f) {

   		boolean ret_val = false;

		// Directories also pass so the chooser can navigate. The check is case-sensitive, so
		// ".PROPS" is rejected.
		if (f.getName().endsWith(".props")) ret_val = true;

		if (f.isDirectory()) ret_val = true;

		return ret_val;

    } // end of accept

    /**
     * Return the description for this filter.
     */
    public String getDescription() {

		return "*.props";

    } // end of getDescription

} // end of PropFilter
