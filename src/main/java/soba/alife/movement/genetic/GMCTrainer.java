/*
 * Command-line entry point that parses options, loads or creates a GMCPopulation, applies the
 * chosen task set and hands the population to a GATrainer for a set number of epochs. All settings
 * live in static fields that processArgs fills and the later steps read, so processArgs runs
 * first. A population either comes from a serialized file or is built fresh from a Peabody. That
 * Peabody is loaded from a file or made by the library's factory method. Argument errors print
 * usage and exit with -1, and a null population also exits with -1.
 */
package soba.alife.movement.genetic;

import dali.learning.GATrainer;
import dali.physics.Peabody;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class GMCTrainer
{
 /**
  * These are the defaults when a flag is absent. savePopFile stays null only until processArgs
  * fills in a generated name.
  */
 protected static String loadPopFile = null;
 protected static String savePopFile = null;
 protected static String peabodyFile = null;
 protected static int numAgents = 5;
 protected static int numEpochs = 5;
 protected static int popTrainingTasks = GMCPopulation.MOVETASKS_FWD;

 public static void main(String[] args)
 {
  processArgs(args);
  showParams();
  GMCPopulation pop = initPopulation();
  // A null here covers both a failed population load and a failed Peabody load; each path has
  // already printed its reason.
  if (pop == null)
   {
    System.out.println("Couldn't initialize population.  Aborting.");
    System.exit(-1);
   }

  // Applied after loading too, so the -train choice, fwd by default, replaces whatever task set a
  // saved population carried.
  pop.setTrainingTasks(popTrainingTasks);
  GATrainer trainer = new GATrainer(pop, savePopFile);
  // These are static fields shared by all GATrainer instances, and they are set before
  // runExperiment starts.
  GATrainer.MUTATION_RATE = 0.40f;
  GATrainer.CROSSLINK_RATE = 0.40f;
  trainer.runExperiment(numEpochs);

  System.out.println("Best Agent:");
  // Index 0 is reported as best on the assumption that the last reproduction cycle left agents
  // sorted by fitness.
  System.out.println(pop.getAgent(0));
  System.out.println("GMC Trainer completed.");
 }

 protected static void showParams()
 {
  if (loadPopFile != null)
   System.out.println("Loading population from '" + loadPopFile + "'.");
  else
   System.out.println("Creating new population of " + numAgents + " agents.");
  // savePopFile is not null here, because processArgs fills in a default before this runs.
  System.out.println("Saving population to '" + savePopFile + "'.");
  System.out.println("Training for " + numEpochs + " epochs.");
 }

 protected static void showUsage()
 {
  System.out.println("Usage:");
  System.out.println();
  System.out.println("-loadpop <filename>");
  System.out.println("  Load the population from the specified filename.");
  System.out.println("  The file must contain a serialized GMCPopulation");
  System.out.println("  object.  If this argument isn't specified, a new");
  System.out.println("  training population is created.");
  System.out.println();
  System.out.println("-savepop <filename>");
  System.out.println("  Save the population to the specified filename.");
  System.out.println("  If this argument isn't specified, the population");
  System.out.println("  will be stored to a file with a default filename.");
  System.out.println();
  System.out.println("-epochs <num>");
  System.out.println("  Tells the program how many epochs the experiment");
  System.out.println("  should run for.  The default is 5, and is for");
  System.out.println("  testing purposes.");
  System.out.println();
  System.out.println("-agents <num>");
  System.out.println("  Tells the program how many agents the population");
  System.out.println("  should contain.  This argument is only considered");
  System.out.println("  when -loadpop is not used.  The default value is");
  System.out.println("  5, and is for testing purposes.");
  System.out.println();
  System.out.println("-peabody <filename>");
  System.out.println("  Perform training using the specified Peabody.");
  System.out.println("  This argument is only considered when -loadpop is");
  System.out.println("  not used.  The specified file must contain a");
  System.out.println("  serialized Peabody in it.");
  System.out.println();
  System.out.println("-train {fwd|fwdyaw|full}");
  System.out.println("  Train the population on a specific set of goals.");
  System.out.println("  The 'fwd' switch trains only on moving forward,");
  System.out.println("  and is the default.  The 'fwdyaw' switch trains");
  System.out.println("  on both moving forward and yawing.  The 'full'");
  System.out.println("  switch trains on moving forward, yawing, rolling,");
  System.out.println("  and pitching.");
 }

 protected static void processArgs(String[] args)
 {
  try
   {
    // Each flag consumes the next argument by advancing i, and a repeated flag keeps its last
    // value. A flag given last makes args[i] throw ArrayIndexOutOfBoundsException. A non-numeric
    // -agents or -epochs value throws NumberFormatException. Both land in the catch below.
    for (int i = 0; i < args.length; i++)
     {
      if (args[i].equals("-loadpop"))
       {
	i++;
	loadPopFile = args[i];
       }
      else if (args[i].equals("-savepop"))
       {
	i++;
	savePopFile = args[i];
       }
      else if (args[i].equals("-agents"))
       {
	i++;
	numAgents = Integer.parseInt(args[i]);
       }
      else if (args[i].equals("-epochs"))
       {
	i++;
	numEpochs = Integer.parseInt(args[i]);
       }
      else if (args[i].equals("-peabody"))
       {
	i++;
	peabodyFile = args[i];
       }
      else if (args[i].equals("-train"))
       {
	i++;
	if (args[i].equals("fwd"))
	  popTrainingTasks = GMCPopulation.MOVETASKS_FWD;
	else if (args[i].equals("fwdyaw"))
	  popTrainingTasks = GMCPopulation.MOVETASKS_FWDYAW;
	else if (args[i].equals("full"))
	  popTrainingTasks = GMCPopulation.MOVETASKS_FULL;
	else
	  throw new Exception("The -train parameter got unrecognized '" + args[i] + "' switch.");
       }
      else
       {
	// Anything not a known flag stops parsing, including a stray value with no flag before it.
	throw new Exception("Unrecognized argument '" + args[i] + "'.");
       }
     }
   }
  catch (Exception e)
   {
    System.out.println("Error encountered in command-line arguments:");
    System.out.println(e);
    System.out.println();
    showUsage();
    System.exit(-1);
   }
  // Runs after the loop, so the generated name uses the final counts whatever the flag order. For
  // example, -epochs 50 -agents 20 passes 20 and 50.
  if (savePopFile == null) savePopFile = GATrainer.getDefaultPopFileName(numAgents, numEpochs, "gmc");
 }

 protected static GMCPopulation initPopulation()
 {
  GMCPopulation pop = null;
  // A loaded population keeps its own size and Peabody, so -agents and -peabody have no effect on
  // this path.
  if (loadPopFile != null)
   {
    System.out.println("Loading population from file '" + loadPopFile + "'.");
    try
     {
      // A file holding some other type throws ClassCastException here, which is caught below like
      // any other load error.
      pop = (GMCPopulation)GATrainer.loadPopulation(loadPopFile);
      System.out.println("Succeeded.");
     }
    catch (Exception e)
     {
      System.out.println("Unable to load.  Reason:  " + e);
      pop = null;
     }
   }
  else
   {
    Peabody p = initPeabody();
    if (p == null)
     {
      System.out.println("Unable to load Peabody.");
     }
    else
     {
      pop = new GMCPopulation(numAgents, p);
     }
   }
  return pop;
 }

 protected static Peabody initPeabody()
 {
  Peabody p = null;
  if (peabodyFile != null)
   {
    System.out.println("Loading Peabody from file '" + peabodyFile + "'.");
    // Declared outside the try so the finally block can close the file even when deserialization
    // fails; an error while closing is ignored.
    FileInputStream in = null;
    try
     {
      in = new FileInputStream(peabodyFile);
      ObjectInputStream obj = new ObjectInputStream(in);
      p = (Peabody)obj.readObject();
      System.out.println("Success.");
     }
    catch (Exception e)
     {
      System.out.println("Failed to load Peabody.  Reason:  " + e);
      p = null;
     }
    finally
     {
      if (in != null)
       {
	try { in.close(); } catch (IOException e) { }
       }
     }
   }
  else
   {
    System.out.println("Using Joe F. Peabody.");
    // Without -peabody, the body comes from the library's built-in factory method.
    p = Peabody.makeJoeFPeabody();
   }
  return p;
 }

}
