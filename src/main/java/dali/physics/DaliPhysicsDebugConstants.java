/*
 * Adds one debug category string and its level to the inherited debug constants.
 */
package dali.physics;

import idebug.DebugConstants;

public interface DaliPhysicsDebugConstants
    extends DebugConstants
{
    public static final String COLLISIONS_CATEGORY = "COLLISIONS";
    public static final int COLLISIONS_LEVEL = 1;
}
