/*
 * Defines an agent whose every tick runs perception, goal updates and body movement in that order,
 * with its position, velocity and observations read through a SobaHabitat. initSobaAgent wires a
 * new agent from a species name, a movement manager, a goal list and rendering data. The plain
 * constructor leaves the perceiver, goal achiever and movement manager unset, so doBehavior needs
 * that wiring first. Agents can be written to and read back from gzip-compressed Java
 * serialization files.
 */
package soba.alife;

import dali.alife.Agent;
import dali.alife.Entity;
import dali.alife.Observation;
import dali.graphics.data.RenderedEntity;
import dali.physics.Peabody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.vecmath.Vector3f;

import soba.alife.goals.Goal;
import soba.alife.goals.GoalAchiever;
import soba.alife.goals.SimpleGoalAchiever;
import soba.alife.movement.MovementManager;
import soba.alife.movement.MovementTranslator;
import soba.alife.perception.Perceiver;

public class SobaAgent extends Agent implements RenderedEntity, Serializable {

    protected Perceiver perceiver;
    protected GoalAchiever goalAchiever;

    protected MovementTranslator movementTranslator;
    protected MovementManager movementManager;
    
    protected Serializable renderingData;

    public SobaAgent (SobaGenome sg, int index) {
        super(sg, index);
    }
    
    /**
     * The species id is the name's bytes in the platform default charset, and the expression list
     * starts empty; Entity.Type_AGENT is passed as the index. Each element of goals must be a
     * Goal, added in list order, or the cast throws.
     */
    public static SobaAgent initSobaAgent (String fishName, 
                                           MovementManager mm, 
                                           ArrayList goals,
                                           Serializable renderingData) {
        byte[] speciesId = fishName.getBytes();
        ArrayList expressions = new ArrayList();
        SobaGenome newG = new SobaGenome(speciesId, expressions);
        SobaAgent sa = new SobaAgent(newG, Entity.Type_AGENT);
        sa.setMovementManager(mm);
        sa.setPerceiver(new Perceiver(sa,1000L,10));
        GoalAchiever ga = new SimpleGoalAchiever(sa);
        for (int i = 0; i < goals.size(); i++) {
            ga.addGoal((Goal)goals.get(i));
        }
        sa.setGoalAchiever(ga);
        sa.setRenderingData(renderingData);
        return sa;
    }
    
    /**
     * Returns null on any failure after printing the reason; the finally block closes the file
     * stream even when the gzip or object stream could not be opened.
     */
    public static SobaAgent loadCanFile(String fileName) {
        ObjectInputStream objIn = null;
        GZIPInputStream gzipIn = null;
        FileInputStream fileIn = null;
        SobaAgent sa = null;
        try {
            fileIn = new FileInputStream(fileName);
            gzipIn = new GZIPInputStream(fileIn);
            objIn = new ObjectInputStream(gzipIn);
            sa = (SobaAgent) objIn.readObject();
            objIn.close();
        } catch (Exception e) {
            System.out.println("Couldn't load can file.  Reason:  " + e);
            sa = null;
        } finally {
            if (fileIn != null) {
                try { fileIn.close(); } catch (Exception ce) { }
            }
        }
        return sa;
    }
    
    /**
     * Returns false without saying why when anything fails, and then deletes the partly written
     * file, but only if the file had been opened.
     */
    public static boolean saveCanFile(SobaAgent agent, String fileName) {
        boolean ret = false;
        FileOutputStream fileOut = null;
        GZIPOutputStream gzipOut = null;
        ObjectOutputStream objOut = null;
        try {
            fileOut = new FileOutputStream(fileName);
            gzipOut = new GZIPOutputStream(fileOut);
            objOut = new ObjectOutputStream(gzipOut);
            objOut.writeObject(agent);
            // Closing the object stream also finishes the gzip stream, and success is recorded
            // only after that close.
            objOut.close();
            ret = true;
        } catch (Exception e) {
            ret = false;
        } finally {
            if (fileOut != null) {
                try { fileOut.close(); } catch (Exception ce) { }
                if (!ret) {
                    new File(fileName).delete();
                }
            }
        }
        return ret;
    }
    
    public Perceiver getPerceiver() {
        return perceiver;
    }
    
    public Vector3f getVelocityVector() {
        // Throws ClassCastException if the habitat is not a SobaHabitat; that habitat's physics
        // engine supplies the value.
        SobaHabitat hab = (SobaHabitat)getHabitat();   
        return hab.getVelocityVector(this);
    }
    
    public Vector3f getPositionVector() {
        SobaHabitat hab = (SobaHabitat)getHabitat();   
        return hab.getPositionVector(this);
    }
    
    /**
     * Needs perceiver, goalAchiever and movementManager set, as initSobaAgent does, or it throws
     * NullPointerException.
     */
    public void doBehavior( long timeMillis) {
        // Get a new Observation
        perceiver.updatePerceptions(timeMillis);

        // Calculate new goal parameters based on new observation
        goalAchiever.updateGoals(timeMillis);
        
        // Update the body from the current goals
        movementManager.updateBody(timeMillis);
    }
    
    public Observation observeEntity(Entity e) {
        SobaHabitat hab = (SobaHabitat) getHabitat();
        return hab.observeEntity(this,e);
    }
    
    protected void setMovementManager(MovementManager mm) {
        movementManager = mm;
        // The translator is rebuilt around each new manager so the two always belong together.
        movementTranslator = new MovementTranslator(movementManager);
    }
    
    protected void setPerceiver(Perceiver p) {
        perceiver = p;
    }
    
    protected void setGoalAchiever(GoalAchiever ga) {
        goalAchiever = ga;
    }
    
    public GoalAchiever getGoalAchiever () {
        return goalAchiever;
    }
    
    public MovementManager getMovementManager() {
        return movementManager;
    }
    
    public MovementTranslator getMovementTranslator() {
        return movementTranslator;
    }
    
    public Serializable getRenderingData() {
        return renderingData;
    }
    
    public void setRenderingData(Serializable renderingData) {
        this.renderingData = renderingData;
    }
    
    public Peabody getPeabody() {
        // The body comes from the movement manager's morphology, so it changes when the manager is
        // replaced.
        return movementManager.getMorphology().getPeabody();
    }
}
