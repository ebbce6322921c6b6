package dali.physics;

import dali.GDebug;
import dali.physics.clipping.Clipper1D;
import dali.physics.clipping.RotationalClipper3D;
import dali.physics.math.GeneralizedVector;
import dali.physics.math.PVector;
import dali.vecmath.VectorMath;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.vecmath.Matrix3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

/**
 * A JointAndBone is made up of the joint itself and the bone below it.
 * The joint defines a type, which dictates certain parts of its
 * functionality.  Internal torque is held in the GeneralizedVector
 * internalTorque, while an external force and an external twist torque
 * can be applied separately.  The inertial properties of the bone come
 * from the Prism field.
 */
public abstract class JointAndBone
    implements Serializable
{
    protected static final float MAX_ANGULARVELOCITY = 37.699112f;
    protected static final float HALF = 0.5f;
    protected static final float EPSILON = 0.0001f;

    /** a free joint can move and rotate in any direction */
    public static final byte FREE = -1;
    /** a rigid joint is a fixed attachment */
    public static final byte RIGID = 0;
    /** a hinge joint is a one-axis hinge */
    public static final byte HINGE = 1;
    /** a double hinge joint is a two-axis hinge */
    public static final byte DOUBLEHINGE = 2;
    /** a ball socket joint is anchored at a point, but can move any way it wants */
    public static final byte BALLSOCKET = 3;
    /** a double hinge universal joint is anchored at a point, but has two axes such that the x and y axes rotate when appropriate */
    public static final byte DH_UNIVERSAL = 4;
    /** a ball socket universal joint is anchored at a point, but has three axes such that the x and y axes rotate when appropriate */
    public static final byte BS_UNIVERSAL = 5;

    public static final int SENSE_X_ORIENTATION = 0;
    public static final int SENSE_X_VELOCITY = SENSE_X_ORIENTATION + 1;
    public static final int SENSE_Y_ORIENTATION = SENSE_X_VELOCITY + 1;
    public static final int SENSE_Y_VELOCITY = SENSE_Y_ORIENTATION + 1;
    public static final int SENSE_Z_ORIENTATION = SENSE_Y_VELOCITY + 1;
    public static final int SENSE_Z_VELOCITY = SENSE_Z_ORIENTATION + 1;

    public static final int EFFECT_X_TORQUE = 0;
    public static final int EFFECT_Y_TORQUE = EFFECT_X_TORQUE + 1;
    public static final int EFFECT_Z_TORQUE = EFFECT_Y_TORQUE + 1;

    /** 
     *  each joint's name
     */
    protected String jointName;

    /**
     * a generalized vector containing the internal pitch, yaw, and twist
     * torques.
     */
    protected GeneralizedVector internalTorque = new GeneralizedVector(0.0f, 0.0f, 0.0f);

    /**
     * a vector containing the external force applied
     * directly at the center of mass for this joint.
     */
    protected Vector3f externalForce = new Vector3f(0.0f, 0.0f, 0.0f);

    /**
     * the external twist torque applied to this joint
     */
    protected float externalTwistTorque = 0.0f;

    /**
     * a vector measuring angular velocity relative to the previous
     * orientation of the joint's bone.
     */
    protected Vector3f angularVelocity  =new Vector3f(0.0f, 0.0f, 0.0f);

    /**
     * the angular velocity caused by twist
     */
    protected float twistVelocity = 0.0f;

    protected GeneralizedVector angularVelocityScaling;

    protected Vector3f globalPosition = null;

    /**
     * a JointAndBone's orientation is a unit vector that determines (in conjunction with
     * the twist field) the direction of this joint's bone.
     */
    protected Vector3f orientation = new Vector3f(0.0f, 0.0f, 1.0f);

    /**
     * the old orientation makes calculating velocity and acceleration easier
     */
    private Vector3f oldOrientation = new Vector3f(0.0f, 0.0f, 1.0f);

    /**
     * Twist is the free rotation about the bone axis.
     */
    protected float twist = 0.0f;

    /**
     *  the moment of inertia of this joint together with everything
     *  hanging below it
     */
    protected float momentOfInertia;

    /**
     * joint's parent Joint, null for the root
     */
    protected JointAndBone parentJoint;

    /**
     * A list of the children of this joint, which contains
     * the entire physical structure's connectivity
     */
    protected Vector childJoints;

    /**
     * the bone vector, giving this joint's offset from its parent joint
     */
    protected Vector3f bone;

    /**
     *  the inertial shape of the bone, may be null
     */
    protected Prism prism;

    /**
     * A proprtional reference vector that describes the local x axis of this
     * joint.  Since joints are free to pivot about it, none can be
     * considered the true main axis, so another "fake" one is required
     * for reference
     */
    protected Vector3f xOrientation;

    /**
     * A proprtional reference vector that describes the local y axis of this
     * joint.
     */
    protected Vector3f yOrientation;

    /**
     * the rotational bounds of this joint in x and y, if there is no x and y
     * movement at all that will be represented as the null clipper
     */
    protected RotationalClipper3D bounds;

    /**
     * the rotational bounds of this joint in z, which is the main axis of the
     * prism and cylinder.  If this angle is null, no twisting is possible at all
     * about the main axis.
     */
    protected Clipper1D twistBound;

    protected byte type;

    /**
     * the number of x and y axis angular degrees of freedom
     * this Joint has
     */
    protected int degreesOfFreedom = 0;

    /** at the user's discretion, this is the strength of this joint.
    *   Ths strength can be used to set mathematically the maximum torque
    *   allowed at this joint, based on joint and attached parts mass.
    *     This number only has meaning if used consistently.
    */
    protected float strength;

    /**
     * a cached rotation matrix, that will only be updated
     * if someone needs the rotational matrix of this joint
     * and cachedRotationMatrixValid is false.
     * Validate it then, as it's more efficient to keep it around
     * until it's used twice.
     */
    protected Matrix3f cachedRotationMatrix;
    protected boolean cachedRotationMatrixValid;

    protected JointAndBone(JointAndBone parentJoint, byte type,
                           Vector3f initialBone,
                           Vector3f xOrientation, Vector3f yOrientation,
                           Prism prism,
                           RotationalClipper3D bounds,
                           Clipper1D twistBound,
                           float strength)
    {
        cachedRotationMatrixValid = false;
        childJoints = new Vector();
        this.prism = prism;
        bone = new Vector3f(initialBone);
        this.type = type;
        this.xOrientation = new Vector3f(xOrientation);
        this.yOrientation = new Vector3f(yOrientation);
        this.bounds = bounds;
        this.twistBound = twistBound;
        this.strength = strength;
        this.cachedRotationMatrix = new Matrix3f();

        // moment of inertia depends on the position of this joint
        // relative to the root, so don't bother if it's null
        if (parentJoint != null)
        {
            updateConstants();
        }
        else
        {
            momentOfInertia = 0.0f;
        }

        // store this JoinAndBone as a child of its parent, if it has one
        if (parentJoint != null)
        {
            parentJoint.addChild(this);
        }
    }

    public void setJointName(String aName)
    {
        jointName = aName;
    }
    
    public String getJointName()
    {
        return jointName;
    }
    
    public void getOrientation(Vector3f result)
    {
        result.set(orientation);
    }

    /**
     *  our position in world coordinates
     */
    void setGlobalPosition(Vector3f pos)
    {
        if (globalPosition == null)
        {
            globalPosition = new Vector3f();
        }
        globalPosition.set(pos);
    }

    void getGlobalPosition(Vector3f result)
    {
        result.set(globalPosition);
    }

    boolean isGlobalPositionValid()
    {
        return globalPosition != null;
    }

    void getOldOrientation(Vector3f result)
    {
        result.set(oldOrientation);
    }

    public void getBone(Vector3f theBone)
    {
        theBone.set(bone);
    }

    public float getBoneLength()
    {
        return bone.length();
    }

    public void getInternalTorque(GeneralizedVector theInternalTorque)
    {
        theInternalTorque.set(internalTorque);
    }

    public void getExternalForce(Vector3f theExternalTorque)
    {
        theExternalTorque.set(this.externalForce);
    }

    public float getExternalTwistTorque()
    {
        return externalTwistTorque;
    }

    public void getAngularVelocity(Vector3f theAngularVelocity)
    { 
        theAngularVelocity.set(this.angularVelocity);
    }

    /**
     * return the velocity being experienced by the center of mass of
     * the bone.
     *
     */
    void getVelocityAtCOM(Vector3f result)
    {
        if (! PVector.CloseEnough(angularVelocity, VectorMath.ORIGIN3f))
        {
            Vector3f orientationPart = new Vector3f();
            orientationPart.set(orientation);
            orientationPart.normalize();
            if (prism != null)
            {
                orientationPart.scale(getPrism().z / 2.0f);
            }
            result.cross(angularVelocity, orientationPart);
        }
        else
        {
            result.set(0.0f, 0.0f, 0.0f);
        }
    }

    /**
     * set the angular velocity such that the bone is at orientation
     * position and moving at velocity
     */
    void setVelocityAtCOM(Vector3f velocity)
    {
        Vector3f orientationPart = new Vector3f();
        orientationPart.set(orientation);
        orientationPart.normalize();
        if (prism != null)
        {
            orientationPart.scale(getPrism().z / 2.0f);
        }
        if (velocity.length() < EPSILON)
        {
            angularVelocity.set(0.0f, 0.0f, 0.0f);
        }
        else
        {
            angularVelocity.cross(orientationPart, velocity);
            angularVelocity.scale(1.0f / orientationPart.lengthSquared());
        }
    }

    public float getMomentOfInertia()
    {
        return momentOfInertia;
    }

    public Prism getPrism()
    {
        return prism;
    }

    public JointAndBone getParent()
    {
        return parentJoint;
    }

    public Enumeration enumChildren()
    {
        return childJoints.elements();
    }

    public byte getType()
    {
        return type;
    }

    public int getDegreesOfFreedom()
    {
        return degreesOfFreedom;
    }

    public float getTwist()
    {
        return twist;
    }

    public float getTwistVelocity()
    {
        return twistVelocity;
    }

    void setTwistVelocity(float newTwistVelocity)
    {
        twistVelocity = newTwistVelocity;
    }

    public RotationalClipper3D getBounds()
    {
        return bounds;
    }

    public Clipper1D getTwistBound()
    {
        return twistBound;
    }

    /**
     * return the local-to-parent change-of-basis matrix: the initial
     * coordinate system of this joint multiplied by its current
     * rotational matrix.
     */
    public void getCOBLocalToParent(Matrix3f updateMe)
    {
        Matrix3f tempMatrix = new Matrix3f();
        getInitialCoordinateSystem(updateMe);
        getRotationalMatrix(tempMatrix);
        updateMe.mul(tempMatrix);
    }

    /**
     * get the rotational matrix for orienting anything that hangs
     * off of this joint.
     */
    public void getRotationalMatrix(Matrix3f updateMe)
    {
        if (cachedRotationMatrixValid)
        {
            updateMe.set(cachedRotationMatrix);
        }
        else
        {
            VectorMath.CanonicalRotation(orientation, twist, cachedRotationMatrix);
            updateMe.set(cachedRotationMatrix);
            cachedRotationMatrixValid = true;
        }
    }

    /**
     * Return a matrix that describes the initial coordinate system of this
     * joint within its parent, according to its xOrientation and yOrientation.
     *
     * The z axis is taken as xOrientation.cross(yOrientation).  This routine
     * then creates a change of basis matrix that maps the x, y, and z
     * axes onto those three vectors.
     *
     * NOTE: xOrientation and yOrientation MUST be normalized.
     */
    public void getInitialCoordinateSystem(Matrix3f updateMe)
    {
        // the z axis is the cross product of the x and y axes
        Vector3f z = new Vector3f();
        z.cross(xOrientation, yOrientation);

        updateMe.setColumn(0, xOrientation);
        updateMe.setColumn(1, yOrientation);
        updateMe.setColumn(2, z);
    }

    /**
     * Apply a generalized vector to this Joint's internal torque,
     * this vector is composed of the total pitch, yaw, and twist
     * torque to apply.  This vector obtains its interpretation
     * from the type of this Joint, and subclassed parsers must
     * distribute it appropriately
     */
    public void applyInternalTorque(GeneralizedVector theInternalTorque)
    {
	internalTorque.add(theInternalTorque);
    }

    public void setInternalTorque(GeneralizedVector theInternalTorque)
    {
	internalTorque.set(theInternalTorque);
    }


    public void applyExternalForceAtCOM(Vector3f theExternalTorque)
    {
	externalForce.add(theExternalTorque);
    }

    public void applyExternalTwistTorque(float theExternalTwistTorque)
    {
        externalTwistTorque += theExternalTwistTorque;
    }

    public void clearExternalTorques()
    {
	externalForce.set(0.0f, 0.0f, 0.0f);
	externalTwistTorque = 0.0f;
	Enumeration e = enumChildren();
	while (e.hasMoreElements())
	{
	    ((JointAndBone) e.nextElement()).clearExternalTorques();
	}
    }


    public float getStrength()
    {
	return strength;
    }

    public void setStrength(float newStrength)
    {
	strength = newStrength;
    }

    /**
     * set all the data members currently containing state information
     * to the default for a new JointAndBone, and do the same for all
     * children.
     */
    protected void reset()
    {
        internalTorque.set(0.0f, 0.0f, 0.0f);
        externalForce.set(0.0f, 0.0f, 0.0f);
        externalTwistTorque = 0.0f;
        angularVelocity.set(0.0f, 0.0f, 0.0f);
        twistVelocity = 0.0f;
        setOrientation(new Vector3f(0.0f, 0.0f, 1.0f));
        setOrientation(new Vector3f(0.0f, 0.0f, 1.0f));
        twist = 0.0f;
        globalPosition = null;
        Enumeration e = childJoints.elements();
        while (e.hasMoreElements())
        {
            ((JointAndBone) e.nextElement()).reset();
        }
    }

    /**
     * update the moment of inertia and the velocity scaling of this
     * JointAndBone and everything below it whenever the physical
     * structure below or including this JointAndBone is changed,
     * e.g. by the attachment of a new bone.
     *
     * NOTE: only the root peabody can have a correctly calculated
     * value for moment of inertia.  Subassemblages cannot calculate
     * their moment correctly, as their distances from the axis
     * remain to be determined
     */
    protected void updateConstants()
    {
        momentOfInertia = CalculateMomentOfInertia(this);

        Enumeration allChildren = enumChildren();
        while (allChildren.hasMoreElements())
        {
            JointAndBone oneChild = (JointAndBone) allChildren.nextElement();

            oneChild.updateConstants();
        }

        calculateAngularVelocityScaling();
    }

    public int getEffectCount()
    {
        return degreesOfFreedom;
    }

    public void setEffectValue(int effect, float value)
    {
        value *= strength;
        GeneralizedVector torque = new GeneralizedVector();
        getInternalTorque(torque);
        switch (effect)
        {
        case EFFECT_X_TORQUE:
            torque.x = value;
            setInternalTorque(torque);
            break;

        case EFFECT_Y_TORQUE:
            torque.y = value;
            setInternalTorque(torque);
            break;

        case EFFECT_Z_TORQUE:
            torque.z = value;
            setInternalTorque(torque);
            break;

        default:
            throw new RuntimeException();
        }
    }

    public int getSenseCount()
    {
        return (degreesOfFreedom * 2);
    }

    public float getSenseValue(int sense)
    {
        float result;

        int itemIndex = sense / 2;
        boolean isOrientation = (sense % 2 == 0);

        if (isOrientation)
        {
            result = getOrientationSenseValue(itemIndex);
        }
        else
        {
            result = getVelocitySenseValue(itemIndex);
        }

        return result;
    }

    protected float getOrientationSenseValue(int itemIndex)
    {
        float result;

        switch (itemIndex)
        {
        case 0:
            result = bounds.getXProportionalValue(orientation);
            break;

        case 1:
            result = bounds.getYProportionalValue(orientation);
            break;

        case 2:
            result = twistBound.getProportionalValue(twist);
            break;

        default:
            throw new RuntimeException();
        }

        return result;
    }

    protected float getVelocitySenseValue(int itemIndex)
    {
        float result;

        switch (itemIndex)
        {
        case 0:
            result = angularVelocityScaling.x * angularVelocity.x;
            break;

        case 1:
            result = angularVelocityScaling.y * angularVelocity.y;
            break;

        case 2:
            result = angularVelocityScaling.z * twistVelocity;
            break;

        default:
            throw new RuntimeException();
        }

        if (result < -1.0f)
        {
            GDebug.debOut.println("MORPHOLOGY",
                                  "Clipping scaled velocity value of " + result
                                  + " to -1.0.");
            result = -1.0f;
        }
        else if (result > 1.0f)
        {
            GDebug.debOut.println("MORPHOLOGY",
                                  "Clipping scaled velocity value of " + result
                                  + " to 1.0.");
            result = 1.0f;
        }

        return result;
    }

    /**
     * calculate the coefficients used to scale the vales returned
     * by getVelocitySenseValue.
     */
    private void calculateAngularVelocityScaling()
    {
        if (angularVelocityScaling == null)
        {
            angularVelocityScaling = new GeneralizedVector();
        }

        RotationalClipper3D bounds = getBounds();
        Clipper1D twistBound = getTwistBound();

        if (bounds != null)
        {
            float maxVelocityX = (2 * getStrength()
                                  * (bounds.getPositiveXBound()
                                     + bounds.getNegativeXBound()))
                / getMomentOfInertia(); 
            angularVelocityScaling.x = 1.0f / (float)Math.sqrt(maxVelocityX);
            float maxVelocityY = (2 * getStrength()
                                  * (bounds.getPositiveYBound()
                                     + bounds.getNegativeYBound()))
                / getMomentOfInertia(); 
            angularVelocityScaling.y = 1.0f / (float)Math.sqrt(maxVelocityY);
        }

        if (twistBound != null)
        {
            float maxZVelocity = (2.0f * getStrength()
                                  * (twistBound.getPositiveBound()
                                     + twistBound.getNegativeBound()))
                / getMomentOfInertia();
            angularVelocityScaling.z = 1.0f / (float)Math.sqrt(maxZVelocity);
        }
    }

    /**
     * let the subtype interpret its torques for a time step of delta_t
     * seconds; the first vector receives a change of angular velocity
     * and the second a change of orientation.
     */
    protected abstract void updateInternalState(float delta_t,
                                                Vector3f parentAngularVelocity,
                                                Vector3f parentLinearVelocity);

    public void updateState(int millis)
    {
        if (millis == 0)
        {
            return;
        }

        float prismZ;
        if (prism != null)
        {
            prismZ = prism.getZ();
        }
        else
        {
            prismZ = 2.0f;
        }

        // delta_t is in seconds
        float delta_t = millis / 1000.0f;

        // this might be a bit kind to ad-hoc solutions, but it should work
        // for a very small delta_t
        float twistAcceleration = (externalTwistTorque + internalTorque.z) / momentOfInertia;
        twist = twist + twistVelocity * delta_t + HALF * twistAcceleration * delta_t * delta_t;
        twistVelocity += twistAcceleration * delta_t;

        if (twistBound != null)
        {
            float limitedTwist = twistBound.clip(twist);
            if (twist != limitedTwist)
            {
                twistVelocity = 0.0f;
                twist = limitedTwist;
            }
        }

        Tuple3f velocityIncrement = new Vector3f();
        Tuple3f velocitySquaredIncrement = new Vector3f();
        Vector3f spinIncrement = new Vector3f();

        Vector3f oldSpin = new Vector3f();
        Vector3f oldVelocity = new Vector3f();

        // let the subtype do its thing, mostly just interpreting torques
        updateInternalState(delta_t, oldSpin, oldVelocity);

        Vector3f adjustedExternalForce = new Vector3f(externalForce);
        adjustedExternalForce.scale((prismZ / 2.0f) / momentOfInertia);
        // don't do the real torque calculation! we only need twist, 
        // as the internal torque accounts for any motion about the
        // z axis

        Vector3f zeroAngle = new Vector3f();
        VectorMath.Component(zeroAngle, adjustedExternalForce, orientation);

        // make sure you use half t squared
        velocityIncrement.set(zeroAngle);
        velocityIncrement.scale(delta_t);
        velocitySquaredIncrement.set(zeroAngle);
        velocitySquaredIncrement.scale(HALF * (delta_t * delta_t));

        if (angularVelocity.length() > EPSILON)
        {
            spinIncrement.cross(angularVelocity, orientation);
            spinIncrement.normalize();
            spinIncrement.scale(angularVelocity.length());
        }
        else
        {
            spinIncrement.set(0.0f, 0.0f, 0.0f);
        }
        spinIncrement.scale(delta_t);

        Vector3f newOrientation = new Vector3f(orientation);
        newOrientation.add(oldVelocity);
        newOrientation.add(velocitySquaredIncrement);
        newOrientation.add(spinIncrement);
        newOrientation.normalize();

        Vector3f newAngularVelocity = new Vector3f();
        if (angularVelocity.length() > EPSILON)
        {
            newAngularVelocity.cross(angularVelocity, orientation);
            newAngularVelocity.normalize();
            newAngularVelocity.scale(angularVelocity.length());
        }
        else
        {
            newAngularVelocity.set(0.0f, 0.0f, 0.0f);
        }
        newAngularVelocity.add(oldSpin);
        newAngularVelocity.add(velocityIncrement);

        if (newAngularVelocity.length() > MAX_ANGULARVELOCITY)
        {
            newAngularVelocity.normalize();
            newAngularVelocity.scale(MAX_ANGULARVELOCITY);
        }

        if (newAngularVelocity.length() > EPSILON)
        {
            Vector3f difference;
            float dotProduct = orientation.dot(newOrientation);
            if (dotProduct < 0.1f)
            {
                difference = new Vector3f(newOrientation);
                difference.sub(orientation);
            }
            else
            {
                difference = newAngularVelocity;
            }
            angularVelocity.cross(newOrientation, difference);
            angularVelocity.normalize();
            angularVelocity.scale(newAngularVelocity.length());
        }
        else
        {
            angularVelocity.set(0.0f, 0.0f, 0.0f);
        }

        if (bounds != null)
        {
            Vector3f result = new Vector3f();

            if (bounds.clip(orientation, newOrientation, result))
            {
                Vector3f temp = result;
                Vector3f radialComponent = new Vector3f();
                {
                    radialComponent.set(temp);
                    radialComponent.sub(orientation);
                    radialComponent.scale(1.0f / delta_t);
                    if (radialComponent.length() > MAX_ANGULARVELOCITY)
                    {
                        radialComponent.normalize();
                        radialComponent.scale(MAX_ANGULARVELOCITY);
                    }
                }

                if (radialComponent.length() > EPSILON)
                {
                    Vector3f differential = new Vector3f();
                    differential.cross(temp, radialComponent);
                    angularVelocity.set(differential);
                }
                else
                {
                    angularVelocity.set(0.0f, 0.0f, 0.0f);
                }
            }

            setOrientation(result);
        }
        else
        {
            setOrientation(newOrientation);
        }
    }

    public String toString()
    {
        return "JB{o=" + orientation + "w=" + angularVelocity + "t=" + twist
               + "tw=" + twistVelocity + "}";
    }

    private void addChild(JointAndBone aChild)
    {
	childJoints.addElement(aChild);
	aChild.parentJoint = this;
    }

    private static float CalculateMomentOfInertia(JointAndBone jab)
    {
        JointAndBoneMap momentCalculator = new JointAndBoneMap()
            {
                public Object map(JointAndBone someJab, Vector3f bonePosition,
                                  Matrix3f orientation, Object emptyMoment)
                {
                    float moment;

                    if (someJab.prism != null)
                    {
                        float prismMoment
                            = someJab.prism.approximateMomentOfInertia();
                        // transposed from middle of bone to that of the
                        // whole structure

                        Vector3f distance = new Vector3f(0.0f, 0.0f, 1.0f);

                        orientation.transform(distance);
                        distance.scale(someJab.prism.getZ() / 2.0f);
                        distance.add(bonePosition);

                        float transposedMoment = someJab.prism.getMass()
                            * distance.lengthSquared();

                        moment = prismMoment + transposedMoment;
                    }
                    else
                    {
                        moment = 0.0f;
                    }

                    return new Float(moment);
                }

                public Object total(Object moment1, Object moment2)
                {
                    return new Float(((Float) moment1).floatValue()
                                     + ((Float) moment2));
                }
            };

        Matrix3f identity = new Matrix3f();
        identity.setIdentity();

        Float result = (Float) jab.mapTree(VectorMath.ORIGIN3f, identity,
                                           momentCalculator, null);

        return result.floatValue();
    }

    public Object mapTree(Vector3f aPosition, Matrix3f parentOrientation,
                          JointAndBoneMap aFunction, Object anArgument)
    {
        Matrix3f localOrientation = new Matrix3f();
        getInitialCoordinateSystem(localOrientation);

        Matrix3f localRotation = new Matrix3f();
        getRotationalMatrix(localRotation);

        Matrix3f actualOrientation = new Matrix3f(parentOrientation);
        actualOrientation.mul(localOrientation);
        actualOrientation.mul(localRotation);

        Object result = aFunction.map(this, aPosition, actualOrientation,
                                      anArgument);

        Enumeration children = enumChildren();
        while (children.hasMoreElements())
        {
            JointAndBone child = (JointAndBone) children.nextElement();

            Vector3f transformedBone = new Vector3f();
            Vector3f boneCopy = new Vector3f();
            child.getBone(boneCopy);
            actualOrientation.transform(boneCopy, transformedBone);

            Vector3f childPosition = new Vector3f(transformedBone);
            childPosition.add(aPosition);

            Object childValue = child.mapTree(childPosition, actualOrientation,
                                              aFunction, anArgument);
            result = aFunction.total(result, childValue);
        }

        return result;
    }

    protected void setOrientation(Vector3f newOrientation)
    {
        // to avoid any problem with the orientation changing and not being
        // reflected in the rotational matrix, clear the validity flag
        // whenever setting a new orientation
        cachedRotationMatrixValid = false;

        oldOrientation.set(orientation);
        orientation.set(newOrientation);

    }

}
