/*
 * Pairs a species ID byte array with a list of chromosomes. mutate sums the mutation counts that
 * each chromosome reports. crosslink builds a new Genome from position-matched chromosome pairs
 * and does not change the parents' chromosome lists.
 */
package dali.alife;

import dali.GDebug;

import java.io.Serializable;
import java.util.ArrayList;

/**
A Genome holds a species ID and a library of Chromosomes.
 */
public class Genome implements Serializable {
  protected byte[] speciesID = null;
  protected ArrayList chromosomeLibrary;

  public Genome(byte[] extrinsicTaxonomy, ArrayList genetics) {
    // Copies the ID, so later edits to the caller's array don't change this genome; a null array
    // throws NullPointerException here.
    int idLength = extrinsicTaxonomy.length;
    speciesID = new byte[idLength];
    System.arraycopy(extrinsicTaxonomy, 0, speciesID, 0, idLength);
    // Shallow clone: the list is new, but the Chromosome objects are shared with the caller.
    chromosomeLibrary = (ArrayList)genetics.clone();
  }

  public byte[] getSpeciesID() {
    return speciesID;
  }

  public ArrayList getChromosomes() {
    return chromosomeLibrary;
  }


  public int mutate(MutateParams p) {
    int mutateCount = 0;
    Chromosome c = null;
    for (int i=0; i<chromosomeLibrary.size(); i++) {
      c = (Chromosome)chromosomeLibrary.get(i);
      mutateCount += c.mutate(p);
    }
    return mutateCount;
  }

  public Genome crosslink(Genome b, CrosslinkParams p) {
    ArrayList aLinks = getChromosomes();
    ArrayList bLinks = b.getChromosomes();
    // Uses this genome's chromosome count, so b needs at least that many. The child keeps this
    // genome's species ID, which the constructor copies again.
    int sz = aLinks.size();
    ArrayList crossLinks = new ArrayList(sz);
    // crosslink each pair of chromosomes at the same position
    for (int i=0; i<sz; i++) {
      crossLinks.add(i, ((Chromosome)aLinks.get(i)).crosslink(
                            (Chromosome)bLinks.get(i), p
                         )
                    );
    }
    return new Genome(getSpeciesID(), crossLinks);
  }

  public boolean classInvariant() {
    boolean inv = false;
    GDebug.Assert(false);
    if (speciesID != null && chromosomeLibrary != null)
      inv = true;
    return inv;
  }

}
