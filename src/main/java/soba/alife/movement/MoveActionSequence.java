/*
 * Keeps MoveActions in the order they were appended, reads them back by index, and averages their
 * reinforcement values. Index and null checks go through Assert.assert_.
 */
package soba.alife.movement;

import idebug.Assert;

import java.util.Vector;

/**
 * Container for a sequence of <code>MoveAction</code>s,
 * used to store a short-term history of movement commands.
 */
public class MoveActionSequence
{

  protected Vector sequence;


  public MoveActionSequence()
  {
    sequence = new Vector();
  }

  public MoveActionSequence(int initialCapacity)
  {
    sequence = new Vector(initialCapacity);
  }


  public MoveAction getAction(int index)
  {
    Assert.assert_(sequence != null);
    Assert.assert_(0 <= index);
    Assert.assert_(index < getActionCount());

    return (MoveAction) sequence.elementAt(index);
  }


  public void appendAction(MoveAction a)
  {
    Assert.assert_(sequence != null);
    Assert.assert_(a != null);

    sequence.addElement(a);

    // Checks that the appended action sits at the last index.
    Assert.assert_(getAction(getActionCount() - 1) == a);
  }


  public int getActionCount()
  {
    Assert.assert_(sequence != null);

    return sequence.size();
  }


  public float getAverageScore()
  {
    float retVal = 0;
    int action_count = getActionCount();
    // An empty sequence averages to 0 instead of dividing by zero; reinforcements 1, 2 and 6 give
    // 9 / 3 = 3.
    if(action_count > 0)
    {
      float sum = 0;
      for(int i = 0; i < action_count; i++)
      {
        sum += getAction(i).getReinforcement();
      }
      retVal = sum / action_count;
    }
    return retVal;
  }

}
