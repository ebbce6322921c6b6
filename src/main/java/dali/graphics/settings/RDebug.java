package dali.graphics.settings;

import dali.GDebug;

/**
 ** Main debug class for the DALi Java graphics packages; it contains a master
 ** "DEBUG" flag variable that symmetricly specifies whether DALi debugging
 ** modes are built or not.
 **
 ** Should be a public class, available anywhere in dali.graphics.
 **
 **/
public class RDebug extends dali.GDebug{
    /**
     ** If true, internal DALi debugging modes should be included in the
     ** build(s).
     **/
    public static final boolean DEBUG
				= GDebug.DEBUG && false;
}
