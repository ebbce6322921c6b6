package dali.graphics.data;

import dali.GDebug;
import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.physics.JointAndBone;
import dali.physics.JointAndBoneMap;
import dali.physics.Peabody;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * This class represents Mesh data.
 * Coordinates are relative to the local joint coordinate system.
 * This class holds raw Mesh data in the following core data structures:
 *
 * ArrayList of Point3f bone-local vertices
 * ArrayList of Vector3f bone-local normals
 *
 */
public class Mesh {
  private Peabody peabody;
  private Monitoring monitoring;
  private Rendering rendering;

  private boolean showDatasets = false;

  /* mapping from joint name to list of vertices under it */
  private Hashtable vertexGroups = new Hashtable();

  private ArrayList vertices;
  private ArrayList normals;
  private Vector3f translation;

  /**
   * The vertex and normal lists are changed in place. Each Point3f in vertexGroups must be the
   * same object as one in v, whose index gives its normal.
   */
  public Mesh(Peabody peabody, Hashtable vertexGroups, ArrayList v,
              ArrayList n, Vector3f translation) {
    this.peabody = peabody;
    this.vertexGroups = vertexGroups;
    this.vertices = v;
    this.normals = n;
    this.translation = translation;
    this.monitoring = State.monitoring;
    this.rendering = State.rendering;
    // offset vertices by the given translation
    translateVertices();
    // Runs after the translation is subtracted, so the joint offsets apply to already translated
    // vertices.
    translateGlobalToLocal();
  }

  private void translateGlobalToLocal() {
    JointAndBoneMap translater;

    translater = new JointAndBoneMap() {
      public Object map(JointAndBone jab, Vector3f localToParent,
                        Matrix3f parentLocalToRoot, Object inherited) {

        // Check for root term...have to be relative to `some other object.'
        if (jab == peabody.getRoot())
          return null;
        else {
          String jabName = jab.getJointName();
          Iterator vertexIt;
          ArrayList vgroup = (ArrayList) vertexGroups.get(jabName);
          // Joints with no vertex group are skipped.
          if (vgroup == null)
            return null;
          // Inverse rotation for the vertices, its inverse transpose for the normals.
          Matrix3f t = new Matrix3f(parentLocalToRoot);
          Matrix3f t2 = new Matrix3f(parentLocalToRoot);
          t.invert();
          t2.transpose();
          // for every vertex in this group...
          for (vertexIt = vgroup.iterator(); vertexIt.hasNext(); ) {
            Point3f vertex = (Point3f) vertexIt.next();
            Vector3f v = new Vector3f();
            // translate by negative of local origin in root.
            v.sub(vertex, localToParent);
            t.transform(v);
            vertex.set(v);
            // and transform the normal at the same index.
	    int k;
	    // Looks up the vertex by identity to get its normal's index; if it is absent, k equals the
	    // list size and normals.get fails. The search is linear for each vertex.
	    for (k = 0; k < vertices.size(); k++) {
	      if (vertices.get(k) == vertex)
		break;
	    }
	    t2.transform((Vector3f) normals.get(k));
          }
          // The map works only by side effect, so nothing is returned or totalled.
          return null;
        }
      }
      /* Not needed for this map. */
      public Object total(Object at1, Object at2) {
        return null;
      }
    };
    {
      Matrix3f root = new Matrix3f();
      root.setIdentity();
      Vector3f translation = new Vector3f();
      peabody.getPosition(translation);
      // Traversal starts from the peabody's position with an identity rotation, and the root's own
      // vertex group keeps only the translation.
      peabody.getRoot().mapTree(translation, root, translater, null);
    }
  }

  /**
   * Subtracts the translation vector from each vertex.
   */
  private void translateVertices() {
    int i;
    GDebug.Assert(translation != null);
    GDebug.Assert(vertices != null);
    for (i = 0; i < vertices.size(); i++) {
      Point3f v = (Point3f) vertices.get(i);
      v.sub(translation);
    }
  }
}
