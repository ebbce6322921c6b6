/*
 * Holds three float scores, one per category, read and written through the index constants; any
 * other index throws ArrayIndexOutOfBoundsException.
 */
package soba.alife.perception;

public class Classification
{

  public static final int THREAT_INDEX = 0;
  public static final int FOOD_INDEX   = 1;
  public static final int MATE_INDEX   = 2;

  protected float[] classValues = new float[3];


  public float getClassValue( int classId )
  {
    return classValues[classId];
  }


  public void setClassValue( int classId, float value )
  {
    classValues[classId] = value;
  }

}
