/*
 * Holds agents and entities in a box described by width, height, length and floor height, and
 * delegates positions and velocities to a physics engine. An observation pairs the observed
 * entity's velocity with its offset and distance from the observer. The engine is transient, so
 * after deserialization setPhysEngine must run before any position, velocity or observation query.
 */
package soba.alife;

import dali.alife.Agent;
import dali.alife.Entity;
import dali.alife.EntitySearchConstraint;
import dali.alife.Habitat;
import dali.alife.Observation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

import soba.alife.physics.SobaPhysicsEngine;

public class SobaHabitat extends Habitat implements Serializable {
    /**
     * The dimensions are set only through the setters and start at 0.
     */
    private float width;
    private float height;
    private float length;
    private float floorHeight;
    
    protected transient SobaPhysicsEngine myPhysEngine;
    
    protected ArrayList registeredObservations;

    public SobaHabitat(Properties props, 
                       SobaPhysicsEngine physEng){
        super(props);
        myPhysEngine = physEng;
    }
    
    public Vector3f getVelocityVector (Entity e){
        //Simulated through the physics engine
        return getPhysEngine().getVelocity(e);
    }

    public Vector3f getPositionVector (Entity e){
        //Simulated through the physics engine
        return getPhysEngine().getPosition(e);
    }
    
    public SobaPhysicsEngine getPhysEngine(){
        return myPhysEngine;
    }
    
    public void setPhysEngine(SobaPhysicsEngine sob){
        myPhysEngine = sob;
    }
    
    /**
     * The location vector points from the agent to the entity: an agent at (1,2,0) and an entity
     * at (4,6,0) give (3,4,0) and a distance of 5.
     */
    public Observation observeEntity(Agent a, Entity e) {
        Vector3f velocityVector = getVelocityVector(e);
        Vector3f agentPosition = getPositionVector(a);
        Vector3f entityPosition = getPositionVector(e);
        Vector3f locationVector = new Vector3f();
        locationVector.set(entityPosition);
        locationVector.sub(agentPosition);
        float distance = locationVector.length();
        return new SobaObservation(a, e, distance, locationVector, velocityVector);
    }
    
    // Returns every entity except the searching agent; the constraints are not applied.
    public ArrayList findEntities(Agent a,
			EntitySearchConstraint[] constraints) {
        Entity e;
	Iterator i;
	ArrayList foundEntities = new ArrayList();

	i = entityList.iterator();
	while (i.hasNext()) {
	    e = ((Entity)i.next());
	    // Compared by identity, so only the searching agent object itself is left out.
	    if (e == a) continue;
	    foundEntities.add(e);
	}
	return foundEntities;
    }
    
    //This class assumes the habitats bottoms at 0, 0, 0
    public Point3d getCenter() {
        // Width 10, length 20, height 8 and floor height 2 give a center of (5,10,3).
        float newHeight = (height - floorHeight) / 2;
        return new Point3d(width/2, length/2, newHeight);
    }
    
    public float getWidth() {
        return width;
    }
    
    public void setWidth(float width) {
        this.width = width;
    }
    
    public float getHeight() {
        return height;
    }
    
    public void setHeight(float height) {
        this.height = height;
    }
    
    public float getLength() {
        return length;
    }
    
    public void setLength(float length) {
        this.length = length;
    }
    
    public float getFloorHeight() {
        return floorHeight;
    }
    
    public void setFloorHeight(float floorHeight) {
        this.floorHeight = floorHeight;
    }
}
