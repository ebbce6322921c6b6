package dali.learning;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * This class is crucial for implementing implicitly-parallel genetic algorithms.
 * This function is abstract so that it can be customized and extended for
 * various genetic algorithm applications.  This implementation is also generic
 * with regard to the nature of an individual agent's genotype.  A separate
 * prototype class called <pre>GeneticData</pre> serves to store the genetic
 * information of an individual.  This generic population class will store
 * each individual genotype instance and allow for GA-like behaviours, such as
 * mutation, reproduction, and other stuff just as easily.
 *
 */
public abstract class GAPopulation implements Serializable {
    /**
     * This defines the maximum number of agents that can be encapsulated within
     * the structure and methods of this object.  Once set, this value may not
     * be changed so as to allow for indexing advantages, et cetera.
     */
    protected int maxPopulationSize;
    /**
     * This array will store references to each indidividual agent in the
     * population.  The array's size will be predicated on the value of the
     * <pre>maxPopulationSize</pre> variable.
     */
    protected GeneticData[] agents;
    /**
     * This variable will be used for storing the best fitness score in the
     * population after each evaluation cycle.
     */
    protected float bestFitness;
    /**
     * This variable will be used for storing the worst fitness score in the
     * population after each evaluation cycle.
     */
    protected float worstFitness;
    /**
     * Use this to store this population's total training experience.  (Like,
     * the sum of all agents' total perceptual window is what it should be
     * because there really isn't any way to measure how much training they
     * actually got in a directed manner anyway.)
     */
    protected int totalTrainingEpochs = 0;
    /**
     * This variable will be used to store a single instance of the random number
     * generator for all the propogation & mutation requirements throughout the
     * application.
     */
    protected static Random randomSource = new Random();
    
    /**
     * This function initializes the constant parameters of the population.
     *
     * @param mps The maximum population size to utilize, ie, 32 agents or the like.
     */
    public GAPopulation(int mps) {
        // All slots start null. scorePopulation skips null slots, but reproductionCycle sorts and
        // reads every slot, so it needs the array fully populated.
        maxPopulationSize = mps;
        agents = new GeneticData[mps];
    }
    
    /**
     * This function will return the population's maximum size in terms of the
     * number of agents.  It will be used in other functions so as to allow for
     * proper implicit parallelism in all circumstances, as well as for memory
     * allocation efficiency on the part of the neural networks.
     *
     * @return The value of the <pre>maxPopulationSize</pre> variable.
     */
    public int getMaxPopulationSize() {
        return maxPopulationSize;
    }
    
    /**
     * This function returns the requested agent's pured genotype for external
     * perusal or decoding.  If the requested index is not 0 <= i < maxPopSize
     * then an array index out-of-bounds exception will (of course) be thrown.
     * Furthermore, if the requested agent slot is empty, then the return value
     * will be null.
     *
     * @param i The index of the specific agent's genotype to retrieve.
     * @return The requested agent's genotype.
     */
    public GeneticData getAgent(int i) {
        // An index outside 0 .. maxPopulationSize - 1 throws ArrayIndexOutOfBoundsException.
        return agents[i];
    }
    
    /**
     * This function places a new GeneticData value into the specified agent slot.
     * If the submitted value is null, then that slot will be cleared.
     *
     * @param i The agent slot to add the new genotype to.
     * @param p The new genotype value for the specified agent slot.
     */
    public void setAgent(int i, GeneticData p) {
        agents[i] = p;
    }
    
    /**
     * This function returns the current epoch's greatest fitness score.
     */
    public float getBestFitness() { return bestFitness; }
    
    /**
     * This function returns the current epoch's lowest fitness score.
     */
    public float getWorstFitness() { return worstFitness; }
    
    /**
     * This function will invoke the abstract scoreAgent(GeneticData) class
     * method for each agent and track the best and worst scores.
     */
    public void scorePopulation() {
        // The returned score is used here only for best and worst. reproductionCycle sorts by
        // getFitnessScore(), and selectParent weighs by it too. scoreAgent must leave the two
        // equal for the normalization in selectParent to fall in [0..1].
        boolean first = true;
        for (int i = 0; i < maxPopulationSize; i++) {
            if (agents[i] != null) {
                System.out.println("Agent " + i + ":  ");
                float score = scoreAgent(agents[i]);
                System.out.println("  Done.  Fitness = " + score);
                
                // If this is the very first agent to be scored, then set all the
                // min and max fields to this agent's score.  If this is not the
                // first agent to be scored, then just check to see if we need to
                // modify the min or max fields.
                
                if (first || (score < worstFitness))
                    worstFitness = score;
                
                // Like the worst-score check above, this resets at the first non-null agent,
                // so values from a previous call are never the starting point.
                if (first || (score > bestFitness))
                    bestFitness = score;
                first = false;
            }
        }
    }
    
    /**
     * This function will run a complete reproduction, crosslinking, and mutation
     * cycle on the population.  This funcion bases its decisions for reproduction
     * on the fitness scores of the individuals and a random number generating device.
     *
     * @param mutationRate The mutation rate to use during the mutation process.
     * @param crosslinkRate The crosslinking rate to use during reproduction.
     */
    public void reproductionCycle(double mutationRate, double crosslinkRate) {
        GeneticData[] newAgents = new GeneticData[maxPopulationSize];
        
        // Do a sort on the agent array to make efficiency easy when we're doing
        // reproduction based on fitness scores.
        
        Arrays.sort(agents);
        
        // Arrays.sort used compareTo, so agents[0] now holds the highest fitness, and a null slot
        // would have thrown NullPointerException in the sort. The order does not affect selection,
        // since selectParent picks random indices.
        for (int i = 0; i < maxPopulationSize; i++) {
            System.out.println("Agent " + i + " fitness = " + agents[i].getFitnessScore());
        }
        
        // Then reproduction, crosslinking, and mutation.
        
        mateAgents(agents, newAgents, 0, maxPopulationSize,
                mutationRate, crosslinkRate);
        
        // Paste the new population over the old one.
        
        agents = newAgents;
    }
    
    /**
     * Thus function will simply copy agents from the original generation into
     * the new generation, using a nondestructive copy by reference.  This is
     * one of the standard genetic operators of a genetic algorithm.
     *
     * @param oldAgents The list of agents in the original generation.
     * @param newAgents The list of agents in the new generation currently being formed.
     */
    protected void copyAgents(GeneticData[] oldAgents, GeneticData[] newAgents,
            int startIndex, int agentCount) {
        System.out.println("Copying " + agentCount + " agents.");
        
        for (int i = 0; i < agentCount; i++) {
            // This copies by reference at the same index in both arrays, so the old and new
            // generations share those objects. A later mutate on one changes the other.
            newAgents[startIndex + i] = oldAgents[startIndex + i];
        }
    }
    
    /**
     * This function will perform the process of actual reproduction between
     * agents in the old population, and the agents in the new population which
     * is currently being created.
     * <P>
     * The reproduction process occurs using two parents.  The first parent is
     * chosen as per the fitness scores of the agents in the population.  The
     * second parent is similarly selected, but it must differ from the first
     * one because it doesn't make sense to do asexual reproduction when we're
     * supposed to be dealing with GA's.  The child produced by crosslinking the
     * two parents is then mutated.
     *
     * @param oldAgents The list of agents in the original generation.
     * @param newAgents The list of agents in the new generation currently being formed.
     */
    protected void mateAgents(GeneticData[] oldAgents, GeneticData[] newAgents,
            int startIndex, int agentCount, double mutationRate, double crosslinkRate) {
        System.out.println("Reproducing " + agentCount + " agents.");
        
        // Every slot from startIndex to startIndex + agentCount - 1 gets a new child, and mutate
        // is applied to whatever crossLink returns.
        for (int i = 0; i < agentCount; i++) {
            // Select both parents; the second must differ from the first.
            
            GeneticData parent1 = selectParent(oldAgents, null);
            // Parents differ by reference only. With a single non-null agent, no second parent can
            // pass and selectParent never returns.
            GeneticData parent2 = selectParent(oldAgents, parent1);
            
            // Produce a single child by crosslinking the two parents.
            
            newAgents[startIndex + i] = parent1.crossLink(parent2, crosslinkRate);
            
            // Now we'll perform mutation on the new genotype.
            
            newAgents[startIndex + i].mutate(mutationRate);
            
            // Give a positive feedback status
            
            System.out.print(".");
        }
        
        System.out.println();
    }
    
    /**
     * This function will take a look at all the agents in the given list and
     * select an organism to reproduce based on the fitness scores of those
     * agents.
     * <P>
     * The reproduction probability for each agent is a square of the normalized
     * fitness score of that agent.  Agents are picked at random until one passes
     * this probability test.  Note also that if all agents have the same fitness
     * score, or no agent but parent2 scores above the worst, then the agent will
     * be selected through a purely random method.
     *
     * @param population The population to search through.
     * @param parent2 If given, this agent will never be chosen.
     * @return The chosen parent.
     */
    protected GeneticData selectParent(GeneticData[] population, GeneticData parent2) {
        boolean anyAboveWorst = false;
        for (int j = 0; j < population.length; j++)
            anyAboveWorst |= population[j] != null && population[j] != parent2
                    && population[j].getFitnessScore() > worstFitness;
        // There is no iteration limit: this returns only once a non-null agent other than parent2
        // passes the test.
        while (true) {
            double fitness = 0;
            
            // A completely random index will be chosen, and thereafter the repro-
            // duction probability for this agent shall be determined.
            
            int i = (int) (Math.random() * population.length);
            
            // The score is normalized and squared. With worst 2, best 6 and score 4: (4 - 2) / (6
            // - 2) = 0.5, squared 0.25. The worst agent gets 0 and passes only if Math.random()
            // returns exactly 0, unless no other candidate scores above it. Draws use
            // Math.random(), not randomSource.
            if (population[i] != null) {
                fitness = (bestFitness == worstFitness || !anyAboveWorst) ? 1
                        : (population[i].getFitnessScore() - worstFitness)
                        / (bestFitness - worstFitness);
                // Should provide a result in [0 .. 1]
                fitness = fitness * fitness;
            }
            
            // If this agent's fitness factor also happens to be greater than
            // a randomly-chosen number, then this agent will be chosen.
            
            if ((population[i] != null) && (population[i] != parent2) &&
                    (Math.random() <= fitness)) {
                return population[i];
            }
        }
    }

    /**
     * This function MUST BE IMPLEMENTED by classes which extend this one.
     * It will accept as an argument the genotype representation of an agent,
     * and will presumably interpret that genotype as a physical entity.  By
     * tracing the results of the physical representation with respect to some
     * sort of fitness criteria, this function will thereafter return a float
     * representation of that agent's success, fitness, skills, et cetera.
     *
     * @param p The agent's genotype.
     * @return A fitness score for the agent using the aforementioned genotype.
     */
    public abstract float scoreAgent(GeneticData p);

    /**
     * This value contains the total number of training epochs which this
     * population has been exposed to since its creation.  The name of the
     * game is fitness maximization, so executive decisions can be made in
     * keeping with the population's experience and whatnot.
     *
     * @return The total number of epochs the population has ever trained.
     */
    public int getTotalEpochs() { return totalTrainingEpochs; }

    /**
     * Increments the total number of training epochs by one.
     */
    public void incTotalEpochs()
    {
        totalTrainingEpochs++;
    }
}
