package dali.physics;

import dali.physics.collision.ColliderCallback;
import dali.physics.math.PVector;
import dali.vecmath.VectorMath;

import java.util.Enumeration;
import java.util.Vector;

import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

class CollisionResponse
    implements ColliderCallback
{

    public CollisionResponse()
    {
    }

    // implement the ColliderCallback interface
    public void multipleCollision(Enumeration collisions)
    {
        // copy the enumeration of colliding bodies into a vector,
        // and then do the equivalent of a double loop across the
        // colliding bodies
        Vector collidingBodies = new Vector();
        while (collisions.hasMoreElements())
        {
            collidingBodies.addElement(collisions.nextElement());
        }

        // now collide all pairs of objects in the list
        for (int i = 0; i < collidingBodies.size(); i++)
        {
            Peabody ibody = (Peabody) collidingBodies.elementAt(i);
            for (int j = i + 1; j < collidingBodies.size(); j++)
            {
                collision(ibody, (Peabody) collidingBodies.elementAt(j));
            }
        }
    }
    public void collision(Peabody aBody, Peabody anotherBody)
    {
        // treat both peabodies as though they were one-sided,
        // with the outward normal being to the other peabody
        oneSidedCollision(aBody, anotherBody);
        oneSidedCollision(anotherBody, aBody);
    }

    private void oneSidedCollision(Peabody p1, Peabody p2)
    {
        if (p1 instanceof RigidPeabody)
        {
            return;
        }

        Vector3f p2Position = new Vector3f();
        p2.getPosition(p2Position);
        Vector3f p1Position = new Vector3f();
        p1.getPosition(p1Position);
        Vector3f p1Normal = new Vector3f();
        p1Normal.set(p2Position);
        p1Normal.sub(p1Position);
        if (p1Normal.length() < PVector.GetEpsilon())
        {
            Vector3f p1RootOrientation = new Vector3f();
            Vector3f p2RootOrientation = new Vector3f();
            p1.getRoot().getOrientation(p1RootOrientation);
            p2.getRoot().getOrientation(p2RootOrientation);
            p1Normal.set(p2RootOrientation);
            p1Normal.sub(p1RootOrientation);
            if (p1Normal.length() < PVector.GetEpsilon())
            {
                p1Normal.set(1.0f, 0.0f, 0.0f);
            }
        }

        Vector3f p1Velocity = new Vector3f();
        p1.getVelocity(p1Velocity);

        float cos = VectorMath.Direction(p1Velocity, p1Normal);

        // an object moving directly against the normal is not bounced
        if (-1 == cos)
        {
            return;
        }

        Vector3f velocityNormal = new Vector3f();
        VectorMath.Projection(velocityNormal, p1Velocity, p1Normal);
        velocityNormal.scale(-2.0f);
        velocityNormal.add(p1Velocity);
        p1.setVelocity(velocityNormal);
    }
}
