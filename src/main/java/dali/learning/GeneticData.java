package dali.learning;

import java.io.Serializable;

/**
 * This class is intended to be a logical superclass of the various forms
 * of agent control.  The logical construct behind this organizational
 * decision is that all forms of agent control can be encapsulated in some
 * sort of similar type, which can be proliferated among populations in a
 * genetic manner.
 *
 */
public abstract class GeneticData implements Serializable, Comparable {
    /**
     * The genetic prototype instance contains the fitness score of its
     * associated agent during the most recent population evaluation cycle.
     * This information comes in play during the reproduction phases of training,
     * and it is also useful when the population records are reviewed later in
     * order to identify the best agent at that time and stuff.
     */
    protected float fitnessScore = 0;

    /**
     * This function will utilize a mutation method from the genetic algorithm
     * world to change the contents of this GeneticData instance.  Thio change
     * can occur in any number of areas, but is generally expected to occur
     * across the agent's genotype.  The given mutation rate is specified as
     * a ratio of mutated genes to total genetic material in a value in [0..1].
     *
     * @param mr The mutation rate to apply.  This is a ratio of mutated genes
     *  to total gene count in [0..1].
     */
    public abstract void mutate(double mr);

    /**
     * This function will combine decisions across both this crossDNA controller
     * and some other one in a way which is conducive to effective survival
     * of cognitive configurations within the target environment.  The crossLinkRate
     * parameter is used to determine the probability for any given element from
     * the supposed "first" parent to be mutated with this instance.
     *
     * @param that The other crossDNA neural controller to crosslink with.
     * @param xlr The crosslinking rate, in [0..1].
     * @return A new neural controller which is a genetic composite of these two,
     *  where each gene of "this" is dominant over "that" over a random probabilistic
     *  distribution function in some dimension as influenced by (xlr).
     */
    public abstract GeneticData crossLink(GeneticData that, double xlr);

    /**
     * Use this function to query for this instance's fitness score as measured
     * by the last such time a GAPopulation ran a scoring cycle.
     *
     * @return The fitness score of this Agent.
     */
    public float getFitnessScore() { return fitnessScore; }

    /**
     * This function will alter the fitness score attribute of this genotype
     * in some dimension.  It will generally only be used by the GAPopulation
     * which hosts this instance.
     *
     * @param fs The new fitness score for this instance, presumably as determined
     *  by a GAPopulation interpreting this object's genotype.
     */
    public void setFitnessScore(float fs) { fitnessScore = fs; }

    /**
     * This is the interface compliance method, which shall be used for comparing
     * two GeneticData objects together in a rank-ordered manner.  As a matter of
     * fact, this method will just use the values inside of this class's fitnessScore
     * variables to make the determination, no sweat!
     * <P>
     * This method performas comparisons in a rank-wise manner, such that the
     * GeneticData instance which has a higher fitness will be stored first in
     * a sorted list.
     *
     * @param o The other GeneticData instance to compare with.
     * @return A -1 if this one has a higher fitness, 0 if they're equally fit,
     *  or 1 if this one has a lower fitness.
     */
    @Override
    public int compareTo(Object o) {
        // This casts without checking: a non-GeneticData argument throws ClassCastException, and a
        // null one throws NullPointerException.
        GeneticData p2 = (GeneticData) o;
        int retval;
        
        // The result is reversed from numeric order so that Arrays.sort puts the fittest first:
        // 3.0 against 1.5 gives -1. Equal scores give 0 even for distinct objects, so this
        // ordering does not match equals. A NaN score fails both tests and compares equal to
        // everything.
        if (getFitnessScore() > p2.getFitnessScore()) {
            retval = -1;
        } else if (getFitnessScore() < p2.getFitnessScore()) {
            retval = 1;
        } else {
            retval = 0;
        }
        
        return retval;
    }
}
