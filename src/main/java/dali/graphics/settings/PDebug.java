package dali.graphics.settings;

/**
 ** Main debug class for the DALi Java graphics packages; it contains a master
 ** "DEBUG" flag variable that symmetricly specifies whether DALi debugging
 ** modes are built or not.
 **
 ** Should be a package-private class accessable from within dali.graphics.
 **
 **/
class PDebug extends RDebug {
    /**
     ** If true, internal DALi debugging modes should be included in the
     ** build(s).
     **/
    public static final boolean DEBUG = false;
}
