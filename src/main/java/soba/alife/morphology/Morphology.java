package soba.alife.morphology;

import dali.physics.JointAndBone;
import dali.physics.Peabody;
import dali.physics.math.GeneralizedVector;
import dali.vecmath.VectorMath;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

/**
 * Physical representation of an animat.
 */
public class Morphology implements Serializable
{

  /**
   * The <code>Peabody</code> associated with this animat's morphology.
   */
  protected Peabody peabody;

  /**
   * <code>Vector</code> of <code>Sensor</code>s on the animat.
   */
  protected Vector sensors;

  /**
   * <code>Vector</code> of <code>Affector</code>s on the animat.
   */
  protected Vector affectors;


  /**
   * Constructs a <code>Morphology</code> off of the
   * specified <code>Peabody</code>.
   *
   * @param p The underlying <code>Peabody</code>.
   */
  public Morphology(Peabody p)
  {
    this.peabody = p;
    // peabody must be set first, because the build walks from peabody.getRoot().
    buildMorphology();
  }


  /**
   * Returns this <code>Morphology</code>'s <code>Peabody</code>.
   *
   * @return This <code>Morphology</code>'s <code>Peabody</code>.
   */
  public Peabody getPeabody()
  {
    return peabody;
  }


  /**
   * Returns the number of <code>Sensor</code>s on the animat.
   *
   * @return The number of <code>Sensor</code>s.
   */
  public int getSensorCount()
  {
    return sensors.size();
  }

  /**
   * Returns the indexed <code>Sensor</code>.
   *
   * @param index The index of the desired <code>Sensor</code>.
   * @return The desired <code>Sensor</code>.
   */
  public Sensor getSensor(int index)
  {
    return (Sensor) sensors.elementAt(index);
  }


  /**
   * Returns the number of <code>Affector</code>s on the animat.
   *
   * @return The number of <code>Affector</code>s.
   */
  public int getAffectorCount()
  {
    return affectors.size();
  }

  /**
   * Returns the indexed <code>Affector</code>.
   *
   * @param index The index of the desired <code>Affector</code>.
   * @return The desired <code>Affector</code>.
   */
  public Affector getAffector(int index)
  {
    return (Affector) affectors.elementAt(index);
  }


  /**
   * Builds the <code>Sensor</code>s and <code>Affector</code>s
   * of this animat's <code>Morphology</code>.
   *
   * @param root The <code>JointAndBone</code> of the animat.
   * @param b If true, this method ignores this creature's root.  Otherwise,
   *          it considers the entire creature when building this <code>Morphology</code>.
   */
  protected void buildMorphology(JointAndBone root, boolean b)
  {
    // b is true only for the top-level call, so the root never gets a Sensor or Affector of its
    // own; every descendant does.
    if(!b)
    {
      JointSensor s = JointSensor.getJointSensor(root);
      if(s != null)
      {
        sensors.addElement(s);
      }

      JointAffector a = JointAffector.getJointAffector(root);
      if(a != null)
      {
        affectors.addElement(a);
      }
    }

    // Depth-first pre-order in enumChildren order; that order fixes each Sensor's and Affector's
    // index in getSensor and getAffector.
    for(Enumeration e = root.enumChildren(); e.hasMoreElements();)
    {
      buildMorphology((JointAndBone) e.nextElement(), false);
    }
  }


  /**
   * Convenience method, builds this <code>Morphology</code> directly
   * off of this <code>Morphology</code>'s <code>Peabody</code>.
   */
  protected void buildMorphology()
  {
    // Fresh vectors on each call, so a rebuild replaces the lists instead of appending duplicates.
    sensors = new Vector();
    affectors = new Vector();
    buildMorphology(peabody.getRoot(), true);
  }


  public String toString()
  {
    String retStr = "";
    retStr += "Sensor count:  " + getSensorCount() + "\n";

    for(int i = 0; i < getSensorCount(); i++)
    {
      retStr += "  " + i + ":  " + getSensor(i).toString() + "\n";
    }

    retStr += "Affector count:  " + getAffectorCount() + "\n";

    for(int i = 0; i < getAffectorCount(); i++)
    {
      retStr += "  " + i + ":  " + getAffector(i).toString() + "\n";
    }

    return retStr;
  }


  /**
   * Returns the global velocity of this animat relative to its agent frame
   * of reference.
   * <p/>
   * <p>Note: the returned vector is not normalized- it is scaled according
   * to the velocity of the animat.</p>
   *
   * @param v The <code>Vector3f</code> in which to return the velocity.
   * @see dali.vecmath.VectorMath#OrthonormalInvertTransform
   */
  public void getLocalVelocity(Vector3f v)
  {
    Vector3f gvelocity = new Vector3f();
    peabody.getVelocity(gvelocity);
    transformGlobalToAgent(gvelocity, v);
  }

  /**
   * Utility function used to transform a given global-coordinate vector
   * into this creature's agent-space reference frame.  The resulting vector
   * will be directed so that adding the vector to the given global-coordinate
   * vector's coordinates will move the creature closer to the endpoint of the
   * global vector.
   * <p/>
   * For example, to determine if the creature is moving towards the global
   * origin, set the gcoord vector to the global origin (0, 0, 0), and compare
   * the resulting agent-space vector with that of the creature's agent-space
   * forward vector (1, 0, 0). If a greater-than-zero component exists along
   * the forward axis (the x component of the vector), the creature is
   * moving closer to the origin.
   *
   * @param gcoord The global coordinate to which to transform
   * @param votco  The Vector representing the global coordinate, translated into agent space
   * @see dali.vecmath.VectorMath#OrthonormalInvertTransform
   */
  public void transformGlobalToAgent(Vector3f gcoord, Vector3f votco)
  {
    Matrix3f moco = new Matrix3f();

    // Only the root's local-to-parent basis is used, so the agent frame is the root's frame.
    peabody.getRoot().getCOBLocalToParent(moco);

    // Maps gcoord through the inverse of the root basis and writes the result into votco.
    VectorMath.OrthonormalInvertTransform(moco, gcoord, votco);
  }


  /**
   * Returns the global rotations of this animat relative to its agent frame
   * of reference.
   *
   * @param r the <code>Vector3f</code> in which to return the rotations
   */
  public void getLocalRotation(Vector3f r)
  {
    JointAndBone root = peabody.getRoot();

    Vector3f av = new Vector3f();
    root.getAngularVelocity(av);

    Matrix3f rm = new Matrix3f();
    root.getRotationalMatrix(rm);
    // Inverting the root rotation carries the angular velocity from global axes into the root's
    // own axes.
    rm.invert();
    rm.transform(av);

    // The body-frame x and y components are swapped into r, and r.z takes the twist rate rather
    // than av.z.
    r.x = av.y;
    r.y = av.x;
    r.z = root.getTwistVelocity();
  }


  /**
   * Utility function used to calculate the translational work
   * performed by this creature.  A more sophisticated function
   * could take into account joint torque required to hold the
   * creature's component parts together as well as taking into
   * account other factors, such as kinetic energy.
   * <p/>
   * This implementation does not take into account whether or not
   * the force was applied to accelerate or decelerate the creature
   * (in either case, a /positive/ value will always be returned).
   *
   * @return The absolute value of the total power expended during the most recent simulation step
   * (in units of motor force * velocity)
   */
  public float getTotalPower()
  {
    // Unlike buildMorphology, this sum includes the root joint's own torque.
    return getTotalPower(peabody.getRoot());
  }


  /**
   * Returns the total power of the associated <code>Morphology</code>
   * off of the specified <code>JointAndBone</code> and its children.
   *
   * @param j The <code>JointAndBone</code>.
   * @return The total power.
   */
  protected float getTotalPower(JointAndBone j)
  {
    float retVal = 0;

    GeneralizedVector t = new GeneralizedVector();
    j.getInternalTorque(t);

    Vector3f av = new Vector3f();
    j.getAngularVelocity(av);
    // Each joint adds |(t.x + t.y) * |av|| + |t.z * twist|. For example, t = (2, 1, 4), |av| = 0.5
    // and twist = 0.25 give 1.5 + 1 = 2.5. Both terms are absolute values, so the total is never
    // negative.
    retVal += Math.abs((t.x + t.y) * av.length()) + Math.abs(t.z * j.getTwistVelocity());

    for(Enumeration e = j.enumChildren(); e.hasMoreElements();)
    {
      retVal += getTotalPower((JointAndBone) e.nextElement());
    }
    return retVal;
  }


  /**
   * Convenience method.  Calls <code>peabody.reset()</code>.
   */
  public void resetBody()
  {
    peabody.reset();
  }


  /**
   * Utility function that applies forces designed to right the creature by
   * rotating it through its first two degrees of freedom (roll and pitch)
   * until it aligns with a global-coordinate vector pointing up the +Z axis.
   * <p/>
   * This function does not take into account any possible yaw the creature
   * may have, i.e., it does not twist the creature through its twisting
   * degree of freedom.
   */
  public void applyUprightingForces()
  {
    Vector3f up = new Vector3f(0, 0, 1);  // default good guess
    Vector3f up_obj = new Vector3f();   // transformed to object space
    Vector3f up_par = new Vector3f();   // parallel
    Vector3f party = new Vector3f();
    Vector3f or = new Vector3f();

    transformGlobalToAgent(up, up_obj);

    Vector3f udly = new Vector3f(0, 1, 0);
    JointAndBone root = peabody.getRoot();

    up_par.set(up_obj);
    // Dropping z projects agent-space up onto the agent's x-y plane. The length check avoids
    // normalizing a zero vector when up lies along z.
    up_par.z = 0;
    if(up_par.lengthSquared() > 0)
    {
      up_par.normalize();
    }

    // Maps the dot product from -1..1 onto 0..1, then takes 1 - f*f. Dot 1 gives 0, dot 0 gives
    // 0.75, and dot -1 gives 1.
    float udlx_ang_fac = (1 + udly.dot(up_par)) / 2;  // percent angle 0 to udla
    udlx_ang_fac = (1 - udlx_ang_fac * udlx_ang_fac);

    // if the object's X component is positive in object space
    // it is pointed in the direction of +X, so we must roll to
    // the left (negative direction)
    if(up_obj.x > 0)
    {
      udlx_ang_fac *= -1;
    }
    // The factor lies in -1..1, so the twist torque never exceeds the root's moment of inertia in
    // magnitude.
    root.applyExternalTwistTorque(root.getMomentOfInertia() * udlx_ang_fac);

    root.getOrientation(or);
    // up_par must already have been used for the twist factor, because it is overwritten here with
    // or x up.
    up_par.cross(or, up);  // curve around to up
    // up x (or x up) equals or - up*(up . or), the part of the orientation perpendicular to up.
    // For example, or = (1, 0, 1) gives (1, 0, 0).
    party.cross(up, up_par);
    party.scale(root.getMomentOfInertia());
    root.applyExternalForceAtCOM(party);
  }

}
