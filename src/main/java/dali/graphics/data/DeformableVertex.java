package dali.graphics.data;

import dali.physics.JointAndBone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

/**
 * <p>Title: DeformableVertex</p>
 * <p>Description: A deformable vertex, where a multi-indexed structure is
 *                 possible, and the vertex-level transform processing leaves
 *                 coord transform to the user. Objects of this class are
 *                 potentially mutable -- upon construction there is metadata
 *                 information, which is constant over the life span of the
 *                 object, and the result of animated transformation which changes.
 *
 */
public class DeformableVertex {
  protected Point3f initialLocation;
  /**
   * Reused on every deformVertex call; getDeformedVertex returns this same object, so anyone
   * holding it sees later updates.
   */
  protected transient Point3f deformedLocation = new Point3f();
  /**
   * Scratch matrix overwritten on each deformVertex call.
   */
  protected Matrix3f deformMatrix = new Matrix3f();
  
  protected int[] vertexIndices;
  protected String boundJointName;
  protected String primaryJointName;
  protected Integer transformKey;
  protected float bindingWeight;
  
  /**
   * One deformable vertex may stand for several array indices that share the same location.
   */
  public DeformableVertex(int[] indices, Point3f location, 
			  String boundJointName, String primaryJointName, 
			  float dp) {
    init(indices, location, boundJointName, primaryJointName, dp);
  } //constructor-
  
  public DeformableVertex(int index, Point3f location, 
			  String boundJointName, String primaryJointName,
			  float dp) {
    int[] indices = {index};
    init(indices, location, boundJointName, primaryJointName, dp);
  } //constructor-
  
  protected void init(int[] indices, Point3f location,
		      String bound, String primary, float dp ) {
    vertexIndices = indices;
    initialLocation = location;
    boundJointName = bound;
    primaryJointName = primary;
    bindingWeight = dp;
    // The key is computed once from the names; setTransformKey can change it without touching the
    // names.
    transformKey = JointJointTransformInfo.getTransformKey(primaryJointName, 
                     boundJointName);
  } //init-
  
  //-------------------------------------------------------------------------
  public Point3f getInitialVertex() { return initialLocation; }
  
  public String getPrimaryJointName() { return primaryJointName; }
  
  public String getBoundJointName() { return boundJointName; }
  
  public Integer getTransformKey() {return transformKey; }
  
  public void setTransformKey(Integer key) { transformKey = key; }
  
  public float getBindingWeight() { return bindingWeight; }
  
  public Point3f getDeformedVertex() { return deformedLocation; }
  
  /**
   * Copies the coordinates into the existing point, so references to it held elsewhere stay valid.
   */
  public void setDeformedVertex(Point3f location) { deformedLocation.set(location); }
  
  /**
   * First rotates the initial location by the bound joint's rotation, then applies the joint-pair
   * transform in place. Swapping the two steps gives different results.
   */
  public void deformVertex(JointAndBone toBone, Matrix4f transform) {
    toBone.getRotationalMatrix(deformMatrix);
    deformMatrix.transform(initialLocation, deformedLocation);
    transform.transform(deformedLocation);
  }
  
  public int[] getVertexIndices() { return vertexIndices; }
  
  public void setVertexIndices(int[] i) { vertexIndices = i; }
  
  //Debug aid-------------------------------------------------------------------
  public String toString() {
    String ret = "DeformableVertex ";
    ret += this.initialLocation.toString();
    ret += " bound to ";
    ret += this.boundJointName + "(" + this.bindingWeight + ") in frame ";
    ret += this.primaryJointName;
    return ret;
  }
  
  /**
   * Consistent with equals: equal vertices share names, weight and location object, so they build
   * the same string.
   */
  public int hashCode() {
     String tmp = this.boundJointName + this.primaryJointName +
                  this.bindingWeight + this.initialLocation.toString();
     return tmp.hashCode();
  }
  
  /**
   * This allows DeformableVertex objects to be grouped easily by comparing 
   * translated attributes.
   * This method can be called to check if two vertices will be bound to the same 
   * primary joint, bound to the same bound joint, have the same binding weight
   * and share the same initial location object.  If so, they are able to be
   * optimized into one DeformableVertex.
   * 
   * @param obj the object to check equality
   * @return true if the object is a <code>DeformableVertex</code> with the same 
   * translated attributes (primary joint, bound joint, binding weight, initial
   * location), false otherwise.
   */
  public boolean equals(Object obj) {
    boolean same = false;
    if ( obj instanceof DeformableVertex ) {
      DeformableVertex other = (DeformableVertex)obj;
      // The location is compared by identity, so separate Point3f objects with equal coordinates
      // are never merged. Null joint names throw here.
      same = (this.getBoundJointName().equals(other.getBoundJointName())) && 
             (this.getPrimaryJointName().equals(other.getPrimaryJointName())) && 
             (this.getBindingWeight() == other.getBindingWeight()) && 
             (this.getInitialVertex() == other.getInitialVertex());
    }
    return same;
  }
  
  /**
   * Intelligently optimize this <code>ArrayList</code> of 
   * <code>DeformableVertex</code> objects.  Any <code>DeformableVertex</code>
   * objects with the same translated attributes (primary joint, bound joint, 
   * binding weight, initial location) are combined into a single
   * <code>DeformableVertex</code> referring to multiple vertex indices within
   * the geometry array.
   * 
   * <p> By combining multiple <code>DeformableVertex</code> objects into one,
   * we reduce the number of iterations required in 
   * <code>DeformableGeometryUpdater.updateGeometry</code>, and ease the access
   * necessary to build asociations for the translated attributes.  
   * 
   * <p>It is important to note that the actual vertex indicies referenced
   * are probably not in succesive order due to the fact that an individual 
   * vertex is normally referenced by a number of faces.
   * 
   * @param deformableVertices <code>ArrayList</code> containing the 
   * <code>DeformableVertices</code> to optimize
   * @return a new, optimized <code>ArrayList</code> of
   * <code>DeformableVertices</code>.
   */
  public static ArrayList optimizeDeformableVertices(ArrayList deformableVertices) {
    // Groups vertices through equals and hashCode, so only those sharing a location object merge.
    HashMap aggregateList = new HashMap();
    ArrayList dVtxs = null;
    for (int i = 0; i < deformableVertices.size(); i++) {
      DeformableVertex dV = (DeformableVertex)deformableVertices.get(i);
      dVtxs = (ArrayList)aggregateList.get(dV);
      if (dVtxs == null) {
        // add new keys to the hashmap as they occur in the list
        dVtxs = new ArrayList();
	aggregateList.put(dV, dVtxs);
      }
      // add current vertex to the group of the equal
      // DeformableVertex object used as the key
      dVtxs.add(dV);
    }
    
    ArrayList optimizedList = new ArrayList();
    
    ArrayList indices = null;
    DeformableVertex testDv = null;
    
    // HashMap order is unspecified, so the output order need not follow the input.
    Iterator origVtxIterator = aggregateList.keySet().iterator();
    while (origVtxIterator.hasNext()) {
      DeformableVertex currentVertex = (DeformableVertex)origVtxIterator.next();
      indices = (ArrayList)aggregateList.get(currentVertex);
      int vertexIndicesLength = 0;
      for (int j = 0; j < indices.size(); j++) {
	vertexIndicesLength += 
             ((DeformableVertex)indices.get(j)).getVertexIndices().length;
      }
      
      // For example, grouped vertices with indices {3} and {7, 9} merge into {3, 7, 9}.
      int[] newIndex = new int[vertexIndicesLength];
      int currentIndex = 0;
      
      for (int k = 0; k < indices.size(); k++) {
	testDv = (DeformableVertex)indices.get(k);
	int[] testIndices = testDv.getVertexIndices();
	System.arraycopy(testIndices, 0, newIndex, currentIndex, testIndices.length);
	currentIndex += testIndices.length;
      }
      // Builds a fresh vertex: its key is recomputed from the names and its deformed point is new,
      // while the initial location object stays shared.
      optimizedList.add(new DeformableVertex(newIndex, currentVertex.getInitialVertex(), 
           currentVertex.getBoundJointName(), currentVertex.getPrimaryJointName(), 
           currentVertex.getBindingWeight()));
    }
    
    return optimizedList;
  } //optimizedDeformableVertices-
} //class DeformableVertex
