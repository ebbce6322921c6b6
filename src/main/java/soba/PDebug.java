package soba;

import dali.GDebug;

/******************************************************************************
* Package-Level Debuging Flags Class
* ---------------------
******************************************************************************/
class PDebug extends GDebug {
	/****************************************
	* Set the following flag to <code>true</code> in order to print
	* package debugging statements.  Note the "public" modifier, this
	* allows the flag to be accessed by all classes within the package.
	****************************************/
	public static final boolean DEBUG= false;
}
