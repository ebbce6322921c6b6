package soba.simulation;

import dali.GDebug;

// debugging class for simulation package
class PDebug extends GDebug
{
    /**
     * Compile-time constant, so classes in this package that read it must be recompiled after it
     * changes.
     */
    public static final boolean DEBUG = false;	
}
