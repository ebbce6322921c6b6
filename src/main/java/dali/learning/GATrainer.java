package dali.learning;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class/object is target to take some sort of genetic-type entity
 * and attempt to train it.  Basically all of the gruntwork of actually
 * running a genetic algorithm or similar search type is taken care of
 * in this calss.  Only the physical genetic data and parameterization
 * are left to the application developer, which is a handy thing.
 *
 */
public class GATrainer {
    /**
     * This parameter alters the mutation rate of the genetic algorithm.
     */
    public static float MUTATION_RATE = 0.05f;
    /**
     * This parameter alters the crosslinking rate of the genetic algorithm.
     */
    public static float CROSSLINK_RATE = 0.05f;
    /**
     * The population which is to be trained by this class.
     */
    protected GAPopulation gaPopulation = null;
    /**
     * The name of the file in which this population is to be stored.
     */
    protected String savePopFileName = null;
    
    /**
     * Creates a new GATrainer for the given GAPopulation instance
     *
     * @param pop The population to use for this training instance.
     * @param savefilename The name of the file to use when saving the population.
     */
    public GATrainer(GAPopulation pop, String savefilename) {
        gaPopulation = pop;
        savePopFileName = savefilename;
    }
    
    /**
     * This function will run a genetic algorithm experiment on the population
     * stored in this classes <pre>gaPopulation</pre> variable.  The experiment
     * will proceed for the given number of epochs, and the population is saved
     * after each reproduction cycle and once more at the end.
     *
     * @param numEpochs The number of epochs to complete for this run.
     */
    public void runExperiment(int numEpochs) {
        System.out.println("Running experiment.");
        System.out.println("  - Max population size:  " + gaPopulation.getMaxPopulationSize() + " agents");
        System.out.println("  - Experiment length:  " + numEpochs + " epochs");
        
        // Get a timestamp...
        
        long then = new Date().getTime();
        
        // Run the experiment...
        
        for (int i = 1; i <= numEpochs; i++) {
            // Print a status message
            
            System.out.println("Epoch " + i + " of " + numEpochs + ":");
            
            // Score the population...
            
            System.out.println("  Evaluating population's fitness scores...");
            // The population is scored every epoch, including the last, so best and worst always
            // describe the population that was just evaluated.
            gaPopulation.scorePopulation();
            System.out.println("  Best Fitness:  " + gaPopulation.getBestFitness() +
                    "\tWorstFitness:  " +
                    gaPopulation.getWorstFitness());
            
            // Perform a reproduction cycle if this is not the last of the
            // epochs.
            
            if (i != numEpochs) {
                System.out.println("  Performing reproduction cycle...");
                // The static rates are read at each call, so changing MUTATION_RATE or
                // CROSSLINK_RATE affects the next cycle. Reproduction is skipped on the last
                // epoch, so the population saved at the end is the scored one, not an unscored new
                // generation.
                gaPopulation.reproductionCycle(MUTATION_RATE, CROSSLINK_RATE);
                
                // Print out an estimate for when the experiment will be completed
                // based on the time taken so far...
                
                long now = new Date().getTime();
                // This projects total run time from elapsed time, multiplying before dividing to
                // keep long precision. For example, 60000 ms elapsed at i = 2 of 10 gives 60000 *
                // 10 / 2 = 300000 ms after the start.
                long ms_rem = ((now - then) * numEpochs) / i;
                System.out.println("  Estimated total completion time:  " +
                        new Date(then + ms_rem).toString());
                
                // Save the current population to  disk file.
                
                System.out.println("  Saving population at the end of this epoch.");
                // The save comes after reproduction, so this file holds the new, not yet scored
                // generation. Each save replaces the same file.
                savePopulation(gaPopulation, savePopFileName);
            }
        }
        
        System.out.println("Experiment completed.");
        
        // Store the final population.
        
        savePopulation(gaPopulation, savePopFileName);
    }
    
    /**
     * This function returns a human-readable string description of this
     * GATrainer object.
     */
    @Override
    public String toString() {
        String s = "GA-Trainer:\n";
        s = s + "  Mutation Rate:  " + MUTATION_RATE;
        s = s + "  Crosslink Rate:  " + CROSSLINK_RATE;
        s = s + "  Max Population Size:  " + gaPopulation.getMaxPopulationSize() + "\n";
        s = s + "  Population training epochs:  " + gaPopulation.getTotalEpochs() + "\n" ;
        return s;
    }
    
    /**
     * This function simply returns an instance reference to this classes
     * <pre>gaPopulation</pre> variable for perusal and stuff.
     */
    public GAPopulation getPopulation() { return gaPopulation; }
    
    /**
     * This function will load a given serialized GAPopulation subclass from
     * the disk into memory for training and conntinued use.  If an error
     * occurs, the return value will be null.
     *
     * @param filename The filename to read the population's data from
     * @return The loaded population, or null if an error occurs.
     */
    public static GAPopulation loadPopulation(String filename) {
        GAPopulation p = null;
        FileInputStream fis = null;
        System.out.println("Loading population from file '" + filename + "'.");
        
        try {
            fis = new FileInputStream(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            
            // Read the object and cast it to the right type
            
            p = (GAPopulation) ois.readObject();
            // Any failure is caught and yields null, including a file whose object is not a
            // GAPopulation (ClassCastException). The static randomSource is not part of the
            // stream.
            fis.close();
        } catch (Exception e) {
            System.out.println("An error occurred while loading the population.");
            System.out.println("Error:\n" + e.toString());
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (Exception e) { }
            }
        }
        
        return p;
    }
    
    /**
     * This function will save the given population to the disk under the
     * filename specifed.  Returns <pre>true</pre> if successful or <pre>false</pre>
     * otherwise.  If an error occurs, data will still be printed to the console.
     *
     * @param pop The population to save to the disk.
     * @param filename The filename to place the population's data into.
     * @return true if the population was saved, false if an error occurs.
     */
    public static boolean savePopulation(GAPopulation pop, String filename) {
        boolean retval = false;
        FileOutputStream fos = null;
        System.out.println("Saving population to file '" + filename + "'.");
        
        try {
            // FileOutputStream truncates an existing file before writing. Every object reachable
            // from pop must be Serializable, including each GeneticData subclass and any subclass
            // fields. Otherwise writeObject throws and false is returned.
            fos = new FileOutputStream(filename);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            
            // Write the object out
            
            oos.writeObject(pop);
            // ObjectOutputStream buffers internally. Closing fos does not flush that buffer, so
            // the flush here makes sure all bytes reach the file.
            oos.flush();
            fos.close();
            retval = true;
        } catch (Exception e) {
            System.out.println("An error occurred while saving the population.");
            System.out.println("Error:\n" + e.toString());
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (Exception e) { }
            }
        }
        
        return retval;
    }
    
    /**
     * This function will take a few custom statistics about the population
     * which it is given and use those to produce a nice filename for itself.
     * The <pre>extension</pre> argument is used to specify an appropriate
     * filename extension in a reusable manner.
     *
     * @param numagents The maximum population size.
     * @param numeps The number of epochs this population has been trained, total.
     * @param extension The extension to put onto the file, w/out the leading '.' char.
     */
    public static String getDefaultPopFileName(int numagents, int numeps,
            String extension) {
        String filename = "";
        
        // Lets make a timestamp that looks like this:  YYYY.MM.DD-HH.MM
        
        DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd-HH.mm");
        // "MM" is month and "mm" is minute. "HH" is a 24-hour clock, so times 12 hours apart give
        // different text.
        filename = filename + formatter.format(new Date());
        
        // Now let's append some population / simulation data to the filename
        
        filename = filename + "-" + numagents + "a";
        // For example, 32 agents, 100 epochs and extension "pop" yield the timestamp followed by
        // "-32a-100e.pop".
        filename = filename + "-" + numeps + "e";
        
        // Slap on the extension...
        
        filename = filename + "." + extension;
        
        // Done.  We'll return the final result...
        
        return filename;
    }
}
