/*
 * Holds the record of one time step: the step number, a state vector, an action vector and a
 * reinforcement value. All are fixed at construction and read through getters, and toString prints
 * both vectors tab-separated.
 */
package soba.alife.movement;

/**
 * Represents a <code>MoveAction</code> at one time step.
 * <code>MoveAction</code> holds the current state vector, actions,
 * and the reinforcement level.
 */
public class MoveAction
{

  protected int timeStep;

  protected float state[];
  protected float actions[];
  protected float reinf;


  public MoveAction(int timeStep, float[] state, float[] actions, float reinf)
  {
    this.timeStep = timeStep;
    // The arrays are kept by reference, so later changes the caller makes to them show through
    // getState and getActions.
    this.state = state;
    this.actions = actions;
    this.reinf = reinf;
  }

  public int getTimeStep()
  {
    return timeStep;
  }


  public float[] getState()
  {
    return state;
  }

  public float[] getActions()
  {
    return actions;
  }


  public float getReinforcement()
  {
    return reinf;
  }


  public String toString()
  {
    String str = "MoveAction @ time " + timeStep + " (reinf " + reinf + "):\n";

    str += "  State:";
    for(int i = 0; i < state.length; i++)
    {
      str += "\t" + state[i];
    }
    str += "\n";

    str += "  Actions:";
    for(int i = 0; i < actions.length; i++)
    {
      str += "\t" + actions[i];
    }
    str += "\n";

    return str;
  }

}
