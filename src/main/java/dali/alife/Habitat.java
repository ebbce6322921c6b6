package dali.alife;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

/**
A Habitat is essentially the world in which Entities exist.
It holds a list of all of the Entities contained, and a
list of the Agents among them.

Use the addEntity or removeEntity methods to change
the contents of the Habitat.
*/
public abstract class Habitat implements Serializable {

    /**
    The list of Entities contained in the Habitat.
    */
    protected HashSet entityList;

    /**
    The list of Agents contained in the Habitat.
    This list is dependent on the entities list,
    and should be updated at the same time as
    the entityList is updated.
    This list is a subset of the the entities list.
    */
    protected HashSet agentList;

    /**
    The Taxonomy for the Habitat, mapping species IDs
    to species names.
    */
    private Taxonomy taxonomy;



    /**
     * Leaves the taxonomy null, so getTaxonomy returns null for a Habitat made this way.
     */
    public Habitat() {
        agentList = new HashSet();
        entityList = new HashSet();
    }

    /**
    Creates a Habitat whose Taxonomy is built from the given properties.

    * @param props
    * The species entries for the Habitat's Taxonomy.
     */
    public Habitat(Properties props) {
      taxonomy = new Taxonomy(props);
      agentList = new HashSet();
      entityList = new HashSet();
    }


    /**
    Perform the given Action within the Habitat.
    The base implementation always throws
    ActionNotPerformedException.
    */
    public void performAction(Action action)
    throws ActionNotPerformedException {
      // Subclasses that support actions must override this.
      if (true) {
        throw new ActionNotPerformedException();
      }
    }

    /**
     * setHabitat first takes the entity out of any previous Habitat. Agents go into both sets,
     * which keeps agentList a subset of entityList; a HashSet ignores a repeated add.
     */
    public synchronized void addEntity(Entity e) {
      entityList.add(e);
      e.setHabitat(this);
      if (e instanceof Agent)
        agentList.add(e);
    }

    /**
     * Membership is checked first, so an unknown entity throws before any state changes.
     */
    public synchronized void removeEntity(Entity e)
    throws EntityNotFoundException {
      if (! entityList.contains(e))
        throw new EntityNotFoundException();
      entityList.remove(e);
      // This must come after the removal: setHabitat with null skips its own removal step.
      e.setHabitat(null);
      if (e instanceof Agent)
        agentList.remove(e);
    }

    public boolean containsEntity(Entity e) {
      boolean found = false;
      if (entityList.contains(e))
          found = true;
      return found;
    }

  /**
   * These iterate over the live sets, not copies. Adding or removing entities during iteration can
   * throw ConcurrentModificationException.
   */
  public Iterator getEntities() {
    return entityList.iterator();
  }

  public Iterator getAgents() {
    return agentList.iterator();
  }

  public int numAgents() {
    return agentList.size();
  }

  public int numEntities() {
    return entityList.size();
  }


  public Taxonomy getTaxonomy() {
    return taxonomy;
  }

  /**
  Lets every Entity of the Habitat perform its behavior.

  * @param millis
  * The time value passed on to each Entity's doBehavior method.
  */
  public synchronized void updateHabitat(long millis)
  {
    // doBehavior must not add or remove entities in this Habitat while this loop runs. Entities
    // run in HashSet order, which is not fixed.
    for (Iterator ei = getEntities(); ei.hasNext();)
      ((Entity)ei.next()).doBehavior(millis);
  }


  /**
  Returns a List of Entities matching the search constraints.
  The list can be empty.
  */
  public abstract ArrayList findEntities(
         Agent requester,
         EntitySearchConstraint[] searchQueries);

}
