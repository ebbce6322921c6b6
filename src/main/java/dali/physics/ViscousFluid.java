package dali.physics;

import dali.GDebug;
import dali.physics.math.PMath;
import dali.physics.math.PVector;
import dali.vecmath.VectorMath;

import java.io.Serializable;

import javax.vecmath.Matrix3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

/**
 * Applies viscous fluid drag to a peabody.
 *
 * <p>The amount of inertial velocity is capped; see the method
 * <code>inertialCap</code>.</p>
 *
 * The heart of this class lies in <code>updateJointForces</code>.  It is called
 * from a <code>JointAndBoneMap</code> instance found in <code>map()</code>.
 *
 */
public class ViscousFluid implements Serializable {
    private static final Matrix3f TempMatrix = new Matrix3f();

    private JointForceVariables jointForceVariables;
    private FacetForceVariables facetForceVariables;
    private DampedVelocityVariables dampedVelocityVariables;

    /**
     * Scratch vectors are allocated once per instance and reused on every call, so no joint step
     * allocates them.
     */
    private static class DampedVelocityVariables {
        public Vector3f initialVelocity3 = new Vector3f();
        public Vector3f inertialForce3 = new Vector3f();
        public Vector3f totalForce3 = new Vector3f();
        public Vector3f retval = new Vector3f();
        public Vector3f diff = new Vector3f();
        public Vector3f dampenedInitialVelocity = new Vector3f();
        public Vector3f internalVelocity = new Vector3f();
    }

    private static class JointForceVariables {

        public Vector3f dampedVelocity = new Vector3f();
        public Vector3f integratedVelocity = new Vector3f();
        public Vector3f idDifference = new Vector3f();

        public Vector3f retvalJointForceAtCOM = new Vector3f();
        public Vector3f retvalJointInertialForceAtCOM = new Vector3f();
        public Vector3f retvalJointLocalInertialForceAtCOM = new Vector3f();

        public Vector3f oldOrientation = new Vector3f();
        public Vector3f newOrientation = new Vector3f();
        public Vector3f localInertialVelocity = new Vector3f();

        public Vector3f clampedPrismInertialVelocity = new Vector3f();
        public Vector3f clampedLocalInertialVelocity = new Vector3f();
    }

    private static class FacetForceVariables {
        public Vector3f peabodyForce = new Vector3f();

        /**
         * Viscous force on a facet in the facet's frame of reference.
         */
        public Vector3f viscousForce = new Vector3f();

        /**
         * The viscous force transformed into the frame of reference of the
         * joint
         */
        public Vector3f fJoint = new Vector3f();

        /**
         * The viscous force transformed into the global frame of reference.
         */
        public Vector3f fGlobal = new Vector3f();

        public Vector3f rootTorque = new Vector3f();
        public Vector3f rootForce = new Vector3f();
        public Vector3f angularAcceleration = new Vector3f();
        public Vector3f angularComponent = new Vector3f();
        public Vector3f orientation = new Vector3f();

        public Vector3f projection = new Vector3f();
    }

    {
        jointForceVariables = new JointForceVariables();
        facetForceVariables = new FacetForceVariables();
        dampedVelocityVariables = new DampedVelocityVariables();
    }

    /** viscosity of water */
    public static final float WATER = 500.0f;

    /** viscosity constant */
    protected final float viscosity;

    /** JointAndBoneMap hook */
    protected ViscousFluidMap viscousFluidMap;

    /**
     * viscosity scales every facet force and the twist drag linearly.
     */
    public ViscousFluid(float viscosity) {
        this.viscosity = viscosity;
        viscousFluidMap = new ViscousFluidMap();
    }

    public void updateForces(Peabody peabody, int time) {
        Vector3f newPeabodyVelocity = new Vector3f();
        Vector3f peabodyVelocity = new Vector3f();

        Vector3f newRootVelocityAtCOM = new Vector3f();
        Vector3f rootVelocityAtCOM = new Vector3f();
        Matrix3f identity = new Matrix3f();

        // Zero elapsed time would make secs zero and every division by secs infinite, so nothing
        // changes this step.
        if (time == 0) return;
        // time is in milliseconds; e.g. 40 gives 0.04 s.
        float secs = (float) time / 1000.0f;

        JointAndBone root = peabody.getRoot();
        // The root's moment of inertia serves as its mass for both linear and twist damping.
        float rootMass = root.getMomentOfInertia();

        identity.setIdentity();
        MapArguments arguments = new MapArguments(peabody, time);
        // The traversal must run first. It fills the force accumulators read below, and it reads
        // the peabody velocity before that velocity is damped.
        root.mapTree(VectorMath.ORIGIN3f, identity, viscousFluidMap, arguments);

        peabody.getVelocity(peabodyVelocity);
        computeDampedVelocity(peabodyVelocity,
                arguments.peabodyInertialForce,
                arguments.peabodyTotalForce,
                peabody.getMass(),
                secs,
                newPeabodyVelocity);

        // The velocity is set only after the traversal, so every joint saw the same undamped
        // peabody velocity.
        peabody.setVelocity(newPeabodyVelocity);

        root.getVelocityAtCOM(rootVelocityAtCOM);

        computeDampedVelocity(rootVelocityAtCOM,
                arguments.rootInertialForce,
                arguments.rootTotalForce,
                rootMass,
                secs,
                newRootVelocityAtCOM);

        root.setVelocityAtCOM(newRootVelocityAtCOM);

        {
            // Damp the root's twist velocity as a scalar
            float newTwistVelocity;
            // A distance of 1 makes the effective mass equal to rootMass.
            newTwistVelocity = computeDampedVelocity(root.getTwistVelocity(),
                    arguments.rootInertialTwistTorque.getValue(),
                    arguments.rootTotalTwistTorque.getValue(),
                    1.0f,
                    rootMass,
                    secs);

            root.setTwistVelocity(newTwistVelocity);

        }

    }

    /**
     * A new instance is made for each updateForces call, so every accumulator starts at zero.
     */
    private static class MapArguments {
        final Peabody peabody;
        final float secs;

        Vector3f peabodyInertialForce;
        Vector3f peabodyTotalForce;
        Vector3f rootInertialForce;
        Vector3f rootTotalForce;
        ModFloat rootInertialTwistTorque;
        ModFloat rootTotalTwistTorque;

        MapArguments(Peabody peabody, int time){
            this.peabody = peabody;
            secs = (float) time / 1000.0f;
            peabodyInertialForce = new Vector3f();
            peabodyTotalForce = new Vector3f();
            rootInertialForce = new Vector3f();
            rootTotalForce = new Vector3f();
            rootInertialTwistTorque = new ModFloat();
            rootTotalTwistTorque = new ModFloat();
        }
    }

    /**
     * This implementation of the JointAndBoneMap gets called when the JointAndBone
     * abstraction is traveersed with mapTree(). It only makes sense in the
     * context of the ViscousFluid class -- hence, it's an inner class.
     */

    private class ViscousFluidMap implements JointAndBoneMap {

        /*
         * Allocate all objects used in map when the class is created.
         */
        Vector3f oldPosition = new Vector3f();
        Vector3f newPosition = new Vector3f();

        Vector3f inertialVelocityLinear = new Vector3f();
        Vector3f inertialVelocityAngular = new Vector3f();
        Vector3f inertialVelocityTwist = new Vector3f();

        Vector3f angularVelocity = new Vector3f();
        Vector3f inertialVelocity = new Vector3f();
        Vector3f prismVelocity = new Vector3f();
        Vector3f prismInertialVelocity  = new Vector3f();
        Vector3f peabodyVelocity = new Vector3f();
        Vector3f radiusPlusOffset = new Vector3f();
        Vector3f twistVelocity3 = new Vector3f();

        Vector3f newVelocity = new Vector3f();
        Vector3f velocity = new Vector3f();

        Vector3f radiusOffset = new Vector3f();

        public Object map(JointAndBone jointAndBone,
                          Vector3f radius,
                          Matrix3f rotation,
                          Object effObject) {

            // A joint with no parent gets nothing here. The root's velocities are damped in
            // updateForces after the traversal.
            MapArguments arguments = (MapArguments) effObject;
            // This routine is called for each JointAndBone in the peabody. We have
            // to traverse them all (yuck) just to stick these values into the
            // JointAndBones.

            if (jointAndBone.getParent() == null) {
                // Full Peabody
            } else {

                // These fields are reused for every joint. They must be zeroed because newPosition
                // is built by adding.
                oldPosition.set(0.0f, 0.0f, 0.0f);
                newPosition.set(0.0f, 0.0f, 0.0f);

                // On a joint's first visit there is no earlier position. Only the new position is
                // stored, and no forces are computed for that joint this step.
                boolean globalPositionValid =
                        jointAndBone.isGlobalPositionValid();
                if (globalPositionValid) {
                    jointAndBone.getGlobalPosition(oldPosition);
                }

                // Set up offset from prism's radius to its center.
                radiusOffset.set(0.0f, 0.0f, 1.0f);
                // The offset reaches the prism's center; e.g. prism Z = 2 moves the point 1 unit
                // along the joint's rotated z axis.
                rotation.transform(radiusOffset);
                radiusOffset.scale(jointAndBone.prism.getZ() / 2.0f);
                radiusPlusOffset.set(radius);
                radiusPlusOffset.add(radiusOffset);

                // Calculate position of this jointandbone, given theta and
                // rotation.
                // Draw axes from center of prism.
                newPosition.add(radius);
                newPosition.add(radiusOffset);

                // The old position was read above. The stored value becomes the old position on
                // the next step.
                jointAndBone.setGlobalPosition(newPosition);

                if (globalPositionValid) {

                    arguments.peabody.getVelocity(peabodyVelocity);

                    velocity.set(peabodyVelocity);
                    newVelocity.set(newPosition);
                    newVelocity.sub(oldPosition);
                    // Example: a displacement of 0.1 over 0.04 s adds 2.5 to the peabody velocity.
                    newVelocity.scale(1.0f / arguments.secs);
                    velocity.add(newVelocity);

                    // Transform velocity into frame of joint
                    VectorMath.OrthonormalInvertTransform(rotation, velocity,
                                                          prismVelocity);

                    inertialVelocityLinear.set(peabodyVelocity);

                    // At zero radius both cross products would be zero, so the components are set
                    // directly.
                    if (!PVector.CloseEnough(radiusPlusOffset, VectorMath.ORIGIN3f)) {
                        // Compute inertial velocities for angular and circular
                        // motions

                        // If the body is in the process of turning about a
                        // joint then that joint holds a transforms that will
                        // map the bodies angular
                        // velocity back into global space.
                        arguments.peabody.getRoot().getAngularVelocity(angularVelocity);

                        // It also demultiplexes the joint's twist
                        // speed into a velocity vector
                        float twistVelocity =
                            arguments.peabody.getRoot().getTwistVelocity();
                        arguments.peabody.getRoot().getOrientation(twistVelocity3);
                        // The root orientation scaled by twist speed gives the twist as an angular
                        // velocity vector.
                        twistVelocity3.scale(twistVelocity);

                        if (!PVector.CloseEnough(angularVelocity, VectorMath.ORIGIN3f)) {
                            // This is the tangential velocity ω × r of the prism center.
                            inertialVelocityAngular.cross(angularVelocity,
                                                          radiusPlusOffset);
                        } else {
                            inertialVelocityAngular.set(0.0f, 0.0f, 0.0f);
                        }

                        if (!PVector.CloseEnough(twistVelocity3, VectorMath.ORIGIN3f)) {
                            inertialVelocityTwist.cross(twistVelocity3,
                                                        radiusPlusOffset);
                        } else {
                            inertialVelocityTwist.set(0.0f, 0.0f, 0.0f);
                        }
                    } else {
                        // If radius is zero then torque is zero then angular
                        // velocities are zero
                        inertialVelocityAngular.set(0.0f, 0.0f, 0.0f);
                        inertialVelocityTwist.set(0.0f, 0.0f, 0.0f);
                    }

                    // Combine all the inertial components into a single
                    // inertial vector
                    inertialVelocity.set(inertialVelocityLinear);
                    inertialVelocity.add(inertialVelocityAngular);
                    inertialVelocity.add(inertialVelocityTwist);

                    // Transform inertial velocity into frame of joint
                    VectorMath.OrthonormalInvertTransform(rotation,
                                                          inertialVelocity,
                                                          prismInertialVelocity);

                    // Adds this joint's share into the arguments' totals, which updateForces reads
                    // after the traversal.
                    updateJointForces(arguments.peabody,
                                      jointAndBone,
                                      prismInertialVelocity,
                                      prismVelocity,
                                      radiusPlusOffset,
                                      rotation,
                                      arguments.secs,
                                      arguments.peabodyInertialForce,
                                      arguments.peabodyTotalForce,
                                      arguments.rootInertialForce,
                                      arguments.rootTotalForce,
                                      arguments.rootInertialTwistTorque,
                                      arguments.rootTotalTwistTorque);
                }
            }

            return null;
        }

        public Object total(Object obj1, Object obj2) {
            // No totalling needed; forces are accumulated in the map arguments
            return null;
        }
    }

    /**
     * Given an old velocity and a total force, compute a new velocity given
     * that viscous fluid is pushing on the object.
     *
     * <p>This routine operates by taking two pieces of the velocity. The first
     * is the damped initial velocity. The second part of the velocity is the
     * part that is produced by the difference between the total force and the
     * inertial force.
     * </p>
     *
     * @param initialVelocity the speed at the beginning of the movement
     * period, prior to the application of the viscous drag
     * @param inertialForce the equivilent force of the inertia
     * @param totalForce the sum of all forces that are being applied to the
     * object
     * @param mass the mass of the object
     * @param secs the amount of time that is passing
     * @param retVal receives the new velocity
     */
    protected void computeDampedVelocity(Vector3f initialVelocity,
                                         Vector3f inertialForce,
                                         Vector3f totalForce,
                                         float mass,
                                         float secs,
                                         Vector3f retVal) {
        // Reuse object space that was allocated for this class for doing its
        // work.
        Vector3f diff = dampedVelocityVariables.diff;
        // These scratch vectors belong to this instance. The scalar overload below calls this
        // method while its own scratch vectors are live, so the two sets must stay distinct.
        Tuple3f dampenedInitialVelocity = dampedVelocityVariables.dampenedInitialVelocity;
        Vector3f internalVelocity = dampedVelocityVariables.internalVelocity;

        // Let y be the exponent used by F = |v|^y
        // and let F = mg*r - alpha*v^y(r is a force orientation vector)
        // For alpha ~< 100, the above can be approximated by:
        //     F = mg / (1 + alpha / mg * |v|^(y-1) * t )
        // For y = 2:
        //     F = mg / (1 + alpha / mg * |v| * t )

        if (!PVector.CloseEnough(initialVelocity, VectorMath.ORIGIN3f)) {
            // alpha is the drag coefficient in F = alpha * |v|^2, taken from the inertial force.
            // Example: inertial force 3 and |v| = 1 give alpha 3; with mass 2 and secs 0.5 the
            // factor is 2 / (3 * 1 * 0.5 + 2) ≈ 0.57. For positive mass and non-negative alpha and
            // secs, the factor lies in (0, 1], so damping never reverses or speeds up the initial
            // velocity.
            float alpha = inertialForce.length() / initialVelocity.lengthSquared();
            float factor = mass / (alpha * initialVelocity.length() * secs + mass);

            dampenedInitialVelocity.set(initialVelocity);
            dampenedInitialVelocity.scale(factor);
        } else {
            dampenedInitialVelocity.set(0.0f, 0.0f, 0.0f);
        }

        diff.set(totalForce);
        diff.sub(inertialForce);
        // The speed comes from constant acceleration |total - inertial| / mass over secs. For
        // example, a difference of length 4 on mass 2 over 0.5 s gives speed 1.
        float initialDiff = diff.length();

        // Find the new velocity given the total forces being applied to the
        // joint
        // speed is computed as a constant acceleration problem
        float internalSpeed = (initialDiff / mass) * secs;

        // Normalizing a zero vector would produce NaN, so a near-zero difference gives no internal
        // velocity.
        if (!PVector.CloseEnough(diff, VectorMath.ORIGIN3f)) {
            internalVelocity.set(diff);
            internalVelocity.normalize();
        } else {
            internalVelocity.set(0.0f, 0.0f, 0.0f);
        }
        internalVelocity.scale(internalSpeed);

        // Add a component of the initial velocity to the internal velocity to
        // make up for the loss of motion due to drag.
        retVal.set(dampenedInitialVelocity);
        retVal.add(internalVelocity);
    }

    /**
     * Given an old velocity and a total torque, compute a new velocity given
     * that viscous fluid is pushing on the object.
     *
     * @param initialVelocity the speed at the beginning of the movement
     * period, prior to the application of the viscous drag
     * @param inertialForce the equivilent force of the inertia
     * @param totalForce the sum of all forces that are being applied to the
     * object
     * @param distance the distance from the axis of rotation
     * @param moment the moment of inertia
     * @param secs the amount of time that is passing
     * @return the new velocity
     */
    protected float computeDampedVelocity(float initialVelocity,
                                          float inertialForce,
                                          float totalForce,
                                          float distance,
                                          float moment,
                                          float secs) {
        // Reuse object space that was allocated for this class for doing its
        // work.
        Vector3f initialVelocity3 = dampedVelocityVariables.initialVelocity3;
        Vector3f inertialForce3 = dampedVelocityVariables.inertialForce3;
        Vector3f totalForce3 = dampedVelocityVariables.totalForce3;
        Vector3f retVal = dampedVelocityVariables.retval;

        // Copy the scalar values into vectors decomposed into the joint
        // rotation direction; the joint rotates around +Z only.
        initialVelocity3.set(0.0f, 0.0f, initialVelocity);
        inertialForce3.set(0.0f, 0.0f, inertialForce);
        // The call below uses moment / distance^2 as mass; e.g. moment 8 at distance 2 acts as
        // mass 2. Only z is ever non-zero, so the returned z is the damped scalar with its sign
        // kept.
        totalForce3.set(0.0f, 0.0f, totalForce);

        // Linear and angular velocities are treated exactly the same, except
        // that the mass factor is different for both. The mass is taken as
        // moment / (distance * distance).
        computeDampedVelocity(initialVelocity3,
                              inertialForce3,
                              totalForce3,
                              moment/(distance*distance),
                              secs,
                              retVal
                              );

        // Recast the vector value into a scalar once more.
        return retVal.z;
    }

    /**
     * updateJointForces - Computes the viscous forces on one joint and damps
     * its velocity and twist velocity.
     */
    private void updateJointForces(Peabody peabody,
                                   JointAndBone jointAndBone,
                                   Vector3f prismInertialVelocity,
                                   Vector3f prismVelocity,
                                   Vector3f radiusPlusOffset,
                                   Matrix3f rotation,
                                   float secs,
                                   Vector3f peabodyInertialForce,
                                   Vector3f peabodyTotalForce,
                                   Vector3f rootInertialForce,
                                   Vector3f rootTotalForce,
                                   ModFloat rootInertialTwistTorque,
                                   ModFloat rootTotalTwistTorque) {

        // Reuse object space that was allocated for this class for doing
        // its work.
        Vector3f integratedVelocity = jointForceVariables.integratedVelocity;
        Tuple3f idDifference = jointForceVariables.idDifference;
        Vector3f oldOrientation = jointForceVariables.oldOrientation;
        Vector3f newOrientation = jointForceVariables.newOrientation;
        Vector3f localInertialVelocity = jointForceVariables.localInertialVelocity;
        Vector3f clampedPrismInertialVelocity = jointForceVariables.clampedPrismInertialVelocity;
        Vector3f clampedLocalInertialVelocity = jointForceVariables.clampedLocalInertialVelocity;
        Vector3f dampedVelocity = jointForceVariables.dampedVelocity;
        Vector3f retvalJointForceAtCOM = jointForceVariables.retvalJointForceAtCOM;
        Vector3f retvalJointInertialForceAtCOM = jointForceVariables.retvalJointInertialForceAtCOM;
        Vector3f retvalJointLocalInertialForceAtCOM = jointForceVariables.retvalJointLocalInertialForceAtCOM;

        // These accumulators are reused for every joint, so each joint must start from zero here.
        dampedVelocity.set(0.0f, 0.0f, 0.0f);
        retvalJointForceAtCOM.set(0.0f, 0.0f, 0.0f);
        retvalJointInertialForceAtCOM.set(0.0f, 0.0f, 0.0f);
        retvalJointLocalInertialForceAtCOM.set(0.0f, 0.0f, 0.0f);

        // Capture the local inertial movement - the inertia that the fluid has
        // as a result of a joint being pushed against it.
        ModFloat localInertialTwistTorque = new ModFloat();
        // One scratch vector takes both the peabody and the root contributions of the local
        // inertial pass. That pass therefore adds only to retvalJointLocalInertialForceAtCOM and
        // never to the shared totals.
        Vector3f dummyVector3f = new Vector3f();

        Prism prism = jointAndBone.getPrism();
        float a = prism.getXTop();
        float b = prism.getYTop();
        float c = prism.getXBottom();
        float d = prism.getYBottom();

        float top_area = a * b;
        float z = prism.getZ();
        // z_offset is half the prism length, the distance from the joint to the prism center.
        float z_offset = z / 2;

        float dJointTwist = 0.0f;
        float twistSpeed = jointAndBone.getTwistVelocity();
        float moment = jointAndBone.getMomentOfInertia();

        // Estimate the drag torque opposing the twist from the larger of the
        // averaged prism widths and the ratio of the two widths.
        float avgX = (c + a) / 2.0f;
        float avgY = (d + b) / 2.0f;
        float aa, ratio;
        // Equal averages take the else branch. Either way ratio is the smaller average over the
        // larger, so for positive widths it lies in [0, 1].
        if (avgX > avgY) {
            aa = avgX;
            ratio = avgY / avgX;
        } else {
            aa = avgY;
            ratio = avgX / avgY;
        }
        // Example: averaged widths 2 and 1 give aa = 2 and ratio 0.5. With viscosity 500, z = 1
        // and twistSpeed 1, the torque is -(1/16) * 500 * 16 * 1 * 1 * 0.5 = -250. Equal widths
        // give ratio 1 and no twist drag at all. The sign always opposes twistSpeed.
        dJointTwist = -PMath.sgn(twistSpeed) * (1.0f / 16.0f) * viscosity * (aa * aa * aa * aa) * z * (twistSpeed * twistSpeed) *
                (1.0f - ratio);
                
        // Compute the interna inertial force for each prism from it's rotating
        // about it's own axis
        jointAndBone.getOrientation(newOrientation);
        // Example: with z_offset 1, an orientation change of (0.1,0,0) over 0.04 s gives
        // (2.5,0,0). This is the prism center's motion from turning about its own joint.
        newOrientation.scale(z_offset);
        jointAndBone.getOldOrientation(oldOrientation);
        oldOrientation.scale(z_offset);

        // Find the local inertial velocity induced in this joint by the local
        // movement of a part
        localInertialVelocity.set(newOrientation);
        localInertialVelocity.sub(oldOrientation);
        localInertialVelocity.scale(1.0f / secs);

        // Clamp any inertial velocity that we have; internal joints are limited
        // in velocity by what can be generated by their mates.
        clampedPrismInertialVelocity.set(prismInertialVelocity);
        clampedLocalInertialVelocity.set(localInertialVelocity);
        inertialCap(clampedPrismInertialVelocity, prismVelocity);
        inertialCap(clampedLocalInertialVelocity, prismVelocity);

        // Iterate over all four sides of the rectangular prism
        for (int i = 0; i < 4; i++) {
            Vector3f normal = prism.getAreaNormals()[i];
            Vector3f unitNormal =  prism.getNormals()[i];

            updateFacetForces(peabody, jointAndBone, normal, unitNormal,
                              prismVelocity, radiusPlusOffset,
                              rotation, peabodyTotalForce, rootTotalForce,
                              rootTotalTwistTorque, retvalJointForceAtCOM, secs);

            updateFacetForces(peabody, jointAndBone, normal, unitNormal,
                              clampedPrismInertialVelocity, radiusPlusOffset,
                              rotation, peabodyInertialForce, rootInertialForce,
                              rootInertialTwistTorque,
                              retvalJointInertialForceAtCOM, secs);

            updateFacetForces(peabody, jointAndBone, normal, unitNormal,
                              clampedLocalInertialVelocity, radiusPlusOffset,
                              rotation, dummyVector3f, dummyVector3f,
                              localInertialTwistTorque,
                              retvalJointLocalInertialForceAtCOM, secs);

        }

        // The top only counts if this is the last link in a chain
        Vector3f topAreaVector = new Vector3f(0.0f, 0.0f, top_area);

        // Only a joint with no children exposes its top face to the fluid. The bottom face is
        // never counted.
        if (!jointAndBone.enumChildren().hasMoreElements()) {
            updateFacetForces(peabody, jointAndBone, topAreaVector, VectorMath.ZAXIS3f,
                              prismVelocity, radiusPlusOffset,
                              rotation, peabodyTotalForce, rootTotalForce,
                              rootTotalTwistTorque, retvalJointForceAtCOM, secs);

            updateFacetForces(peabody, jointAndBone, topAreaVector, VectorMath.ZAXIS3f,
                              clampedPrismInertialVelocity, radiusPlusOffset,
                              rotation, peabodyInertialForce, rootInertialForce,
                              rootInertialTwistTorque,
                              retvalJointInertialForceAtCOM, secs);

            updateFacetForces(peabody, jointAndBone, topAreaVector, VectorMath.ZAXIS3f,
                              clampedLocalInertialVelocity, radiusPlusOffset,
                              rotation, dummyVector3f, dummyVector3f,
                              localInertialTwistTorque,
                              retvalJointLocalInertialForceAtCOM, secs);
        }

        // Compute the damped velocity induced by the sum of all these force
        // vectors
        computeDampedVelocity(localInertialVelocity,
                              retvalJointLocalInertialForceAtCOM,
                              retvalJointForceAtCOM,
                              moment/(z_offset*z_offset),
                              secs,
                              dampedVelocity
                              );

        // Add in the inertial velocity that was removed by viscous fluid
        // induced damping.
        jointAndBone.getVelocityAtCOM(integratedVelocity);
        idDifference.set(integratedVelocity);
        idDifference.sub(localInertialVelocity);
        dampedVelocity.add(idDifference);

        jointAndBone.setVelocityAtCOM(dampedVelocity);
        // Passing the drag as both the inertial and the total force makes their difference zero,
        // so only the damping factor acts. The result is twistSpeed * mass / (alpha * |twistSpeed|
        // * secs + mass), with mass = moment / z_offset^2. The drag grows with twistSpeed squared,
        // so alpha reduces to (1/16) * viscosity * aa^4 * z * (1 - ratio) whatever the speed.
        dJointTwist = computeDampedVelocity(twistSpeed,
                                             dJointTwist, dJointTwist,
                                             z_offset,
                                             moment,
                                             secs);
        jointAndBone.setTwistVelocity(dJointTwist);
    }

    private void inertialCap(Vector3f localInertialVelocity,
                             Vector3f prismVelocity){
        // Clamp the internal inertial velocity only in the direction of the
        // viscosity
        float v;
        // The resulting length is the smaller of the vector's own length and the prism velocity's
        // ProjectedCoordinate on it, floored at zero. The direction is kept, so the vector can
        // only shrink, and it becomes zero when that coordinate is not positive. A near-zero
        // vector is left unchanged, so normalize never sees zero.
        if (!PVector.CloseEnough(localInertialVelocity, VectorMath.ORIGIN3f)) {
            // Allow the maximum movement to be the smaller of the maximum that
            // can be transferred due to source and target
            v = Math.max(0.0f, Math.min(localInertialVelocity.length(),
                                        VectorMath.ProjectedCoordinate(prismVelocity,
                            localInertialVelocity)));
        } else {
            v = 0.0f;
        }

        // Now set the new inertial velocity
        if (!PVector.CloseEnough(localInertialVelocity, VectorMath.ORIGIN3f)) {
            localInertialVelocity.normalize();
            localInertialVelocity.scale(v);
        }

    }

    /**
     * Both values are placed on z, and the capped z is written back.
     */
    private void inertialCap(ModFloat localInertialTwistTorque,
                             ModFloat prismVelocity){
        Vector3f localInertialVelocity = new Vector3f();
        localInertialVelocity.set(0.0f, 0.0f,
                                     localInertialTwistTorque.getValue());
        Vector3f tmpPrism = new Vector3f(0.0f, 0.0f, prismVelocity.getValue());
        inertialCap(localInertialVelocity, tmpPrism);
        localInertialTwistTorque.setValue(localInertialVelocity.z);
    }

    /**
     * Compute the force effects of viscous water on one facet face in the
     * frame of reference of that facet. This is used to compute the local
     * inertial force as well as the load force from all facets.
     *
     * @param peabody
     *            peabody
     * @param jointAndBone
     *            jointAndBone
     * @param prismCurlVector
     *            area-weighted normal of the facet
     * @param normal
     *            normal (a unit vector that points away from the center of the
     *            joint in the facet's direction.
     * @param prismVelocity
     *            velocity in the frame of the prism
     * @param radiusPlusOffset
     *            position of the prism's center
     * @param rotation
     *            rotation into the global frame
     * @param peabodyTotalForce
     *            accumulates the global force
     * @param rootTotalForce
     *            accumulates the force on the root
     * @param rootTotalTwistTorque
     *            accumulates the twist torque on the root
     * @param retVal
     *            accumulates the force in the joint's frame
     * @param secs
     *            secs
     * @return whether the facet is pushed by the fluid
     */
    private boolean updateFacetForces(Peabody peabody,
                                      JointAndBone jointAndBone,
                                      Vector3f prismCurlVector,
                                      Vector3f normal,
                                      Vector3f prismVelocity,
                                      Vector3f radiusPlusOffset,
                                      Matrix3f rotation,
                                      Vector3f peabodyTotalForce,
                                      Vector3f rootTotalForce,
                                      ModFloat rootTotalTwistTorque,
                                      Vector3f retVal,
                                      float secs) {

        // Reuse object space that was allocated for this class for doing
        // its work.
        Vector3f peabodyForce = facetForceVariables.peabodyForce;
        Tuple3f viscousForce = facetForceVariables.viscousForce;
        Tuple3f fJoint = facetForceVariables.fJoint;
        Vector3f fGlobal = facetForceVariables.fGlobal;
        Vector3f rootTorque = facetForceVariables.rootTorque;
        Vector3f rootForce = facetForceVariables.rootForce;
        Vector3f angularAcceleration = facetForceVariables.angularAcceleration;
        Tuple3f angularComponent = facetForceVariables.angularComponent;
        Vector3f orientation = facetForceVariables.orientation;
        Vector3f projection = facetForceVariables.projection;

        // Compute the velocity in the direction of the surface
        boolean facetPushed = !(normal.dot(prismVelocity) <= 0.0f);

        if (!facetPushed) {
            return false;
            // this facet is not being pushed
        } else {
            // Compute Fv = -alpha * |v| * v * N
            viscousForce.set(prismCurlVector);
            // Example: area normal (0,0,3), unit normal (0,0,1), velocity (0,0,2) and viscosity
            // 500 give a scale of -500 * 2 * 2 = -2000, so the force is (0,0,-6000), against the
            // motion. The force grows with speed squared and with facet area.
            viscousForce.scale(-this.viscosity * prismVelocity.length() * normal
                               .dot(prismVelocity));
            // Negative to show that force is in the opposite direction from
                // velocity.

            // Record the joint force in global coordinates
            fGlobal.set(viscousForce);
            // `rotation` takes the facet force into the global frame. The joint's own rotational
            // matrix below gives the joint-frame value that goes into retVal.
            rotation.transform(fGlobal);

            // These lines transform the viscous force back into the frame of
            // reference of the joint
            fJoint.set(viscousForce);
            // TempMatrix is static and therefore shared by every ViscousFluid. It holds this
            // joint's matrix only from the get to the transform below.
            Matrix3f rotX = TempMatrix;
            jointAndBone.getRotationalMatrix(rotX);
            rotX.transform(fJoint);
            retVal.add(fJoint);

            // Compute the equivilent force on the root link that forced this
            // viscous force.
            if (!PVector.CloseEnough(radiusPlusOffset, VectorMath.ORIGIN3f)) {
                // Compute the acceleration that we are 'asking' of the object
                // freedom
                angularComponent.set(fGlobal);
                peabody.getRoot().getOrientation(orientation);
                angularAcceleration.set(angularComponent);
                angularAcceleration.scale(1.0f / peabody.getRoot().
                                          getMomentOfInertia());

                if (!PVector.CloseEnough(angularAcceleration, VectorMath.ORIGIN3f)) {
                    // Compute the torque vector in the global frame
                    rootTorque.cross(radiusPlusOffset, angularAcceleration);
                    rootTorque.scale(peabody.getRoot().getMomentOfInertia());
                    // Compute the force vector that will reproduce the torque
                    // vector on the root link.
                    rootForce.cross(rootTorque, orientation);
                } else {
                    rootTorque.set(0.0f, 0.0f, 0.0f);
                    rootForce.set(0.0f, 0.0f, 0.0f);
                }

                // Only the torque component along the root's orientation counts as twist.
                float dot = rootTorque.dot(orientation);
                rootTotalForce.add(rootForce);
                rootTotalTwistTorque.add(dot);
            }

            if (PVector.CloseEnough(radiusPlusOffset, VectorMath.ORIGIN3f)) {
                // If we are on the root, the projection is simply the total
                // force on the effector
                peabodyForce.set(fGlobal);
            } else {
                // Remove the torque component of the force
                VectorMath.Projection(projection, fGlobal, radiusPlusOffset);
                peabodyForce.set(fGlobal);
                if (!PVector.CloseEnough(peabodyForce, VectorMath.ORIGIN3f)) {
                    peabodyForce.normalize();
                    // This is a unit vector in the direction
                }
                peabodyForce.scale(projection.length());
            }

            // Add up the total force
            peabodyTotalForce.add(peabodyForce);

            return true;
        }
    }

    private static void validate(Vector3f vector, String message){
        GDebug.Assert(false);
        GDebug.Assert( !Float.isNaN(vector.x) && !Float.isInfinite(vector.x) &&
                       !Float.isNaN(vector.y) && !Float.isInfinite(vector.y) &&
                       !Float.isNaN(vector.z) && !Float.isInfinite(vector.z),
                      message);
    }

    /**
     * A mutable float lets callees accumulate torque into a value the caller holds.
     */
    static class ModFloat{
        private float value;

        {
            value = 0.0f;
        }

        final void add(float d){
            value += d;
        }

        final void add(ModFloat modFloat){
            add(modFloat.getValue());
        }

        final float getValue(){
            return value;
        }

        final void setValue(float d){
            value = d;
        }
    }
}
