/*
 * Reports a bad binding, identified by a vertex index or a bone. getMessage builds its text from
 * these instead of the message passed in.
 */
package dali.graphics.data;

import dali.GDebug;

public class IllegalBindingException extends Exception {
  private int problemVertex = -1;
  private BoneShape problemBone;

  public IllegalBindingException(int vIndex, BoneShape bone, String message) {
    super(message);
    GDebug.Assert(vIndex != -1 || bone != null);
    problemVertex = vIndex;
    problemBone = bone;
  }

  /**
   * The vertex index takes priority over the bone. The method returns null only when neither is
   * set.
   */
  public String getMessage() {
    if (problemVertex != -1)
      return "The vertex at index " + problemVertex + " is improperly bound.";
    else if (problemBone != null)
      return "The bond " + problemBone + " is not a legal bone.";
    else
      return null;
  }
}
