/*
 * Pairs a constraint kind with an optional query object. Agent passes an array of these to
 * Habitat.findEntities, whose implementations decide how to apply each one.
 */
package dali.alife;

import dali.GDebug;

/**
A search constraint used to find entities in a Habitat,
made of a constraint type and optional query details.
*/
public class EntitySearchConstraint {

  public static int BY_TYPE = 0;
  public static int BY_INDEX = 1;
  public static int BY_SPECIES_ID = 2;
  /**
   * Sits one past BY_SPECIES_ID, the last kind.
   */
  public static int MAX_CONSTRAINT = 3;

  private int constraintType;
  private Object queryDetails;

  public EntitySearchConstraint(int constraintType) {
    // Leaves the query details null; setQueryDetails can fill them in later.
    this(constraintType, null);
  }

  public EntitySearchConstraint(int constraintType, Object queryDetails) {
    this.constraintType = constraintType;
    this.queryDetails = queryDetails;
  }

  public int getType() {return constraintType;}

  public Object getQueryDetails() {return queryDetails;}

  public void setQueryDetails(Object queryDetails) {
    this.queryDetails = queryDetails;
  }

  public boolean classInvariant() {
    boolean inv = false;
    GDebug.Assert(false);
    if (BY_TYPE <= constraintType && constraintType <= MAX_CONSTRAINT)
      inv = true;
    return inv;
  }

}
