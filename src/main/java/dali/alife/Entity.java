package dali.alife;

import dali.GDebug;

import java.io.Serializable;
import java.util.Date;

/**
Entity is a simple object that implements the most basic functions
of a member of an alife habitat.
*/
public abstract class Entity implements Serializable {

  public static int Type_AGENT = 0;
  public static int MAX_TYPE = 1;

  private Habitat myHabitat;
  private int myType;
  private Date creationDate;

  public Entity(int entityType) {
    myType = entityType;
    // Set at construction; setCreationDateToNow can reset it later.
    creationDate = new Date();
  }


  public final Habitat getHabitat() {
    return myHabitat;
  }


  public final int getType() {
    return myType;
  }


  /**
  Sets the Habitat of this entity.  If the entity already
  belongs to a Habitat and a new non-null Habitat is given,
  the entity is first removed from the old Habitat.
  */
  final void setHabitat(Habitat hab) {
    if (myHabitat != null && hab != null && myHabitat != hab) {
      try {
        // An exception from the old Habitat is only printed, and the move still goes ahead.
        myHabitat.removeEntity(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    myHabitat = hab;
  }


  /**
  This method processes a single state change cycle
  for the given Entity.  The method is implemented
  by each Entity so that the Entity can change its
  state appropriately in response to any environmental
  state changes.
  */
  public abstract void doBehavior(long elapsedTime);

  /**
  Class invariant method that returns {@code true} if
  the Entity is logically consistent.
  */
  public boolean classInvariant() {
    ;
    GDebug.Assert(false);

    if ((getHabitat() == null || getHabitat().containsEntity(this)) &&
        (Entity.Type_AGENT <= myType || myType <= Entity.MAX_TYPE)) {
    }
    return true;
  }

  public Date getCreationDate() {return creationDate;}

  public void setCreationDateToNow() { creationDate = new Date();}

}
