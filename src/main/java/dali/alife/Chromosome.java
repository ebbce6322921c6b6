/*
 * Holds an ordered list of genes that can be mutated or crossed with another chromosome into a new
 * one; Genome applies both operations to each of its chromosomes.
 */
package dali.alife;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class Chromosome implements Serializable {

  protected ArrayList geneSequence;

  public Chromosome(ArrayList heredityData) {
    // ArrayList.clone is shallow, so changes to the caller's list don't reach this chromosome, but
    // the Gene objects are shared.
    geneSequence = (ArrayList)heredityData.clone();
  }

  public ArrayList getGeneSequence() {
    return geneSequence;
  }

  public int mutate(MutateParams p) {
    int mutateCount = 0;
    for (int i=0; i<geneSequence.size(); i++) {
      mutateCount += ((Gene)geneSequence.get(i)).mutate(p);
    }
    return mutateCount;
  }

  public Chromosome crosslink(Chromosome b, CrosslinkParams p) {
    ArrayList aGenes = getGeneSequence();
    ArrayList bGenes = b.getGeneSequence();
    int sz = aGenes.size();
    ArrayList crossGenes = new ArrayList(sz);
    boolean fromThis = false;
    float r = p.getCrossLinkRate();
    Random rand = new Random();
    // Runs over this chromosome's length, so b needs at least that many genes. Because fromThis
    // starts false, genes come from b until the first switch.
    for (int i=0; i<sz; i++) {
      // switch the source chromosome with a chance of r percent
      if (rand.nextInt(100)<r) fromThis = !fromThis;
      if (fromThis) crossGenes.add(i, (Gene)aGenes.get(i));
      else crossGenes.add(i, (Gene)bGenes.get(i));
    }
    return new Chromosome(crossGenes);
  }

}
