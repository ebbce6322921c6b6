/*
 * Evolves a population of genetic movement controllers for one Peabody body, scoring each agent by
 * simulating it through a set of movement tasks. Construction and deserialization both build a
 * Morphology from the Peabody, then a MovementTrainer around that Morphology, then a
 * GeneticMoveControl wired in as the trainer's controller. They then build the task array selected
 * by trainingTasks. scoreAgent loads an agent's genes into the shared GeneticMoveControl, runs
 * every task and stores the sum of the average scores on the agent. reproductionCycle then sorts
 * by that score and builds the next generation from elites, offspring and new agents. Each scoring
 * call overwrites the one shared controller, so agents are scored one at a time.
 */
package soba.alife.movement.genetic;

import dali.learning.GAPopulation;
import dali.learning.GeneticData;
import dali.physics.Peabody;

import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.util.Arrays;

import soba.alife.morphology.Morphology;
import soba.alife.movement.GeneticMoveControl;
import soba.alife.movement.GeneticMovementControlData;
import soba.alife.movement.MoveActionSequence;
import soba.alife.movement.MovementTask;
import soba.alife.movement.MovementTrainer;

public class GMCPopulation extends GAPopulation
{
 /**
  * Selectors for trainingTasks: initTrainingTasks maps 0 to one forward task, 1 to three
  * forward-plus-yaw tasks and 2 to eight single-axis tasks.
  */
 public static final int MOVETASKS_FWD = 0;
 public static final int MOVETASKS_FWDYAW = 1;
 public static final int MOVETASKS_FULL = 2;

 // Used for assessment via movement trainer
 public static final int PHYSICS_TIMESTEP = 50;

 /**
  * Serialized with the population, unlike the transient fields below, so a loaded population
  * rebuilds the same task set in readObject.
  */
 protected int trainingTasks = MOVETASKS_FWD;

 // Which morphology the training will use
 protected Peabody peabody;

 // Movement trainer for performing fitness assessment
 protected transient MovementTask[] moveTasks  = null;
 /**
  * These live simulation objects are not serialized; initMovementTrainer and initTrainingTasks
  * rebuild them from peabody and trainingTasks.
  */
 protected transient MovementTrainer movementTrainer = null;
 protected transient GeneticMoveControl geneticMoveControl = null;

 public GMCPopulation(int maxPopulation, Peabody peabody)
 {
  super(maxPopulation);
  this.peabody = peabody;

  // Order matters: the controller must exist before createNewPopulation, because each new agent is
  // sized by the controller's linear joint count.
  initMovementTrainer();
  initTrainingTasks();
  createNewPopulation(geneticMoveControl.getLinearJointCount());
 }

 protected void initMovementTrainer()
 {
  Morphology m = new Morphology(peabody);
  movementTrainer = new MovementTrainer(m);
  geneticMoveControl = new GeneticMoveControl(movementTrainer.getMoveSensors(), movementTrainer.getMoveAffectors());
  movementTrainer.setMovementController(geneticMoveControl);
 }
 /**
  * Default serialization restores peabody and trainingTasks, then the transient trainer,
  * controller and tasks are rebuilt, since they would otherwise stay null after loading. A
  * NotActiveException ends the whole process with status -1.
  */
 private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
 {
  try
   {
    stream.defaultReadObject();
   }
  catch (NotActiveException e) { System.exit(-1); }
  initMovementTrainer();
  initTrainingTasks();
 }

 protected void createNewPopulation(int numJoints)
 {
  // Fills every slot of the superclass's agents array with new GeneticMovementControlData sized
  // for numJoints.
  for (int i = 0; i < agents.length; i++)
   agents[i] = new GeneticMovementControlData(numJoints);
 }

 public void reproductionCycle(double mutationRate, double crossoverRate)
 {
  // Builds the next generation in three bands: eliteSize agents copied to the front, toMate slots
  // filled by mateAgents from index eliteSize, and eliteSize new agents at the end. With 20
  // agents, eliteSize = 2 and toMate = 16, so new agents go at indices 18 and 19. With 5 agents,
  // (int)(0.5) gives eliteSize 0, so all 5 slots come from mating.
  GeneticData[] nextgen = new GeneticData[maxPopulationSize];

  // Sort the agents by fitness (the highest fitness will be lowest index)
  Arrays.sort(agents);
  for (int i = 0; i < maxPopulationSize; i++)
   System.out.println("Agent " + i + " fitness = " + agents[i].getFitnessScore());

  // Keep 10% population as elites
  int eliteSize = (int)(maxPopulationSize*0.1);
  copyAgents(agents, nextgen, 0, eliteSize);

  // Mate 80% population
  int toMate = maxPopulationSize - (2 * eliteSize);
  mateAgents(agents, nextgen, eliteSize, toMate, mutationRate, crossoverRate);

  // Replace 10% population with random creatures (for diversity)
  int numJoints = geneticMoveControl.getLinearJointCount();
  for (int i = maxPopulationSize - eliteSize; i < maxPopulationSize; i++)
   nextgen[i] = new GeneticMovementControlData(numJoints);

  // Prints + where a slot holds the very same object as in the old array, such as a copied elite,
  // and - where it holds a different object.
  for (int i = 0; i < maxPopulationSize; i++)
   System.out.print(agents[i] == nextgen[i] ? "+" : "-");
  System.out.println();
  // Only the new array is kept, so any agent not copied into it is dropped.
  agents = nextgen;
 }

 // Expected to return a score with higher values = better
 public float scoreAgent(GeneticData data)
 {
  // The cast is unchecked, so any other GeneticData subtype throws ClassCastException.
  GeneticMovementControlData gmdata = (GeneticMovementControlData)data;
  // Replaces the previous agent's genes in the single controller that the trainer drives.
  geneticMoveControl.setGeneticControlData(gmdata);

  // One average is added per task, so totals depend on the task set: forward-only gives one term
  // and the full set gives eight, so scores compare only within one set.
  float totalScore = 0;
  for (int task = 0; task < moveTasks.length; task++)
   {
    System.out.println("  Movement task:  " + moveTasks[task]);

    // Reset the morphology for consistency.
    movementTrainer.getMorphology().resetBody();
    // Simulate this controller for several ticks
    MoveActionSequence moveSeq = movementTrainer.simulate(moveTasks[task], MovementTrainer.FTYPE_MAXSPEED, moveTasks[task].getTaskMillis(), PHYSICS_TIMESTEP);
    // Assess and accumulate the fitness
    float moveFit = moveSeq.getAverageScore();
    System.out.println("    Avg Score = " + moveFit);
    totalScore += moveSeq.getAverageScore();
   }
  // Store the fitness in the agent for later reproduction or elimination
  gmdata.setFitnessScore(totalScore);
  return totalScore;
 }

 protected void initTrainingTasks()
 {
  // Cleared first, so an unrecognized trainingTasks value leaves moveTasks null rather than a
  // stale array.
  moveTasks = null;
  switch (trainingTasks)
   {
   case MOVETASKS_FWD:
    initFwdMoveTasks();
    break;
   case MOVETASKS_FWDYAW:
    initFwdYawMoveTasks();
    break;
   case MOVETASKS_FULL:
    initFullMoveTasks();
    break;
   }
 }

 protected void initFullMoveTasks()
 {
  // Eight tasks, each setting exactly one of the four trailing components to +1 or -1, in pairs
  // labelled forward/backward, yaw, roll and pitch.
  moveTasks = new MovementTask[8];
  moveTasks[0] = new MovementTask("Forward",    20000, 1.0f, 0.0f, 0.0f, 0.0f);
  moveTasks[1] = new MovementTask("Backward",   20000, -1.0f, 0.0f, 0.0f, 0.0f);
  moveTasks[2] = new MovementTask("Yaw-Left",   20000, 0.0f, 1.0f, 0.0f, 0.0f);
  moveTasks[3] = new MovementTask("Yaw-Right",  20000, 0.0f, -1.0f, 0.0f, 0.0f);
  moveTasks[4] = new MovementTask("Roll-Left",  20000, 0.0f, 0.0f, 1.0f, 0.0f);
  moveTasks[5] = new MovementTask("Roll-Right", 20000, 0.0f, 0.0f, -1.0f, 0.0f);
  moveTasks[6] = new MovementTask("Pitch-Up",   20000, 0.0f, 0.0f, 0.0f, 1.0f);
  moveTasks[7] = new MovementTask("Pitch-Down", 20000, 0.0f, 0.0f, 0.0f, -1.0f);
 }

 protected void initFwdYawMoveTasks()
 {
  // Every task keeps a first component of 1; the two turning tasks add a second component of -0.5
  // or 0.5.
  moveTasks = new MovementTask[3];
  moveTasks[0] = new MovementTask("Forward",    20000, 1.0f, 0.0f, 0.0f, 0.0f);
  moveTasks[1] = new MovementTask("Yaw-Left",   20000, 1.0f, -0.5f, 0.0f, 0.0f);
  moveTasks[2] = new MovementTask("Yaw-Right",  20000, 1.0f, 0.5f, 0.0f, 0.0f);
 }

 protected void initFwdMoveTasks()
 {
  moveTasks = new MovementTask[1];
  moveTasks[0] = new MovementTask("Forward",    20000, 1.0f, 0.0f, 0.0f, 0.0f);
 }

 public Peabody getPeabody() { return peabody; }

 public void setTrainingTasks(int _trainingTasks)
 {
     // Tasks are rebuilt only on change, so passing the current value keeps the existing array;
     // the value is not range-checked.
     if ( _trainingTasks != trainingTasks ) {
       trainingTasks = _trainingTasks;
       initTrainingTasks();
     }
 }

 public int getTrainingTasks()
 {
     return trainingTasks;
 }

}
