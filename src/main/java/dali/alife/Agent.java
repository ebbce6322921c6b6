package dali.alife;

import java.io.Serializable;
import java.util.ArrayList;

/**
Object that can exhibit behavior.
An Agent can define it's behavior in terms of responses
of any kind to an Entity.
*/
public abstract class Agent extends Entity implements Serializable {

  protected Genome myGenome;

  /**
  Creates an Agent with the given genome and entity type.
  */
  public Agent(Genome genome, int entityType) {
    super(entityType);
    myGenome = genome;
  }


  public Genome getGenome() {
    return myGenome;
  }


  /**
   * Gives "Unknown" when the Agent is in no Habitat. Otherwise it needs the Habitat's Taxonomy,
   * and an unknown ID yields null.
   */
  public final String getSpeciesName() {
    String name = "Unknown";
    Habitat hab = getHabitat();
    if (hab != null) {
      name = hab.getTaxonomy().getSpeciesName(getSpeciesID());
    }
    return name;
  }

  /**
   * Needs a genome; returns the genome's own array, not a copy.
   */
  public final byte[] getSpeciesID() {
    return myGenome.getSpeciesID();
  }

  /**
  Returns a List of Observations.
  The list can be a an empty list if no
  entities match the search labels.
  This method does not affect the Agent state.
  */

  public ArrayList getMyObservations(
         EntitySearchConstraint[] searchQueries) {
    ArrayList obsList = new ArrayList();

    // The Agent must be in a Habitat. Observations follow the order findEntities returns.
    ArrayList entList =
      getHabitat().findEntities(this, searchQueries);
    int size = entList.size();
    for (int i=0; i<size; i++) {
      obsList.add(observeEntity((Entity)entList.get(i)));
    }

    return obsList;
  }


  public abstract Observation observeEntity(Entity e);

}
