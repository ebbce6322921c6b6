/*
 * Accepts only files whose names end in ".rp", case-sensitively; directories are judged by name
 * alone.
 */
package soba.gui;

import java.io.File;
import java.io.FileFilter;

class ProfileFilter implements FileFilter
{
    public boolean accept(File f)
    {
        boolean rv = false;
        
        if(f.getName().endsWith(".rp"))
        {
            rv = true;
        }	        
        
        return rv;
    }
}
