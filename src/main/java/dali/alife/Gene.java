package dali.alife;

import dali.GDebug;

import java.io.Serializable;

public abstract class Gene implements Serializable {

  public static int Empty_GENE = 0;
  public static int MAX_GENE = 1;


  private int myType;

  /**
   * The type is not checked here; only classInvariant tests it against Empty_GENE and MAX_GENE.
   */
  public Gene(int type) {
    myType = type;
  }

  public int getType() {
    return myType;
  }

  /**
  Mutate this Gene, and return the number of mutations that
  were made to it.
  */
  public abstract int mutate(MutateParams p);

  public boolean classInvariant() {
    boolean inv = false;
    GDebug.Assert(false);
    if (Empty_GENE <= myType && myType <= MAX_GENE)
      inv = true;
    return inv;
  }

}
