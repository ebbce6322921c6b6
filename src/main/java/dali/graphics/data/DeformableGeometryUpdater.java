/*
 * Deforms the vertices of registered DeformableGeometry objects from the joints of one
 * DynamicEntity. addDeformableGeometry records each geometry and builds, once per distinct pair of
 * primary and bound joint, a JointJointTransformInfo. Pairs whose info reports a dynamic transform
 * also go in a separate list. Each frame updateAllGeometries first refreshes those dynamic
 * transforms, then asks each geometry to update. The geometry calls back into updateGeometry,
 * which recomputes every deformable vertex and writes it into the coordinate array.
 */
package dali.graphics.data;

import dali.physics.JointAndBone;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Point3f;

/**
 * <p>Title: DeformableGeometryUpdater</p>
 * <p>Description: This object is used in conjunction with the DeformableGeometry
 *                 class as delegate.
 *
 */
public class DeformableGeometryUpdater {
  protected DynamicEntity dynamicEntity;
  /**
   * Keyed by the Integer from JointJointTransformInfo.getTransformKey; DeformableVertex computes
   * its own key with the same call, which is what lets updateGeometry find the entry.
   */
  protected HashMap jointSpaceTransforms = new HashMap();
  protected ArrayList dynamicTransforms = new ArrayList();
  protected ArrayList deformableGeometries = new ArrayList();
  
  public DeformableGeometryUpdater(DynamicEntity entity) {
    dynamicEntity = entity;
  }
  
  //Add DeformableGeometry to pool, construct connections
  //with DynamicEntity's JointAntBone structure
  public void addDeformableGeometry(DeformableGeometry deforgeom) {
    deformableGeometries.add(deforgeom);
    // The geometry's vertex list must be set before this call; it is iterated as is.
    ArrayList dvList = deforgeom.getDeformableVertexList();
    Iterator iter = dvList.iterator();
    while (iter.hasNext()) {
      DeformableVertex next = (DeformableVertex) iter.next();
      addTransformToCache(next);
    } //while
  } //addDeformableGeometry-
  
  protected void addTransformToCache(DeformableVertex dv) {
    String primaryJointName = dv.getPrimaryJointName();
    JointAndBone prim = dynamicEntity.getJointByName(primaryJointName);
    
    String boundJointName = dv.getBoundJointName();
    JointAndBone bound = dynamicEntity.getJointByName(boundJointName);
    
    Integer transformKey = JointJointTransformInfo.getTransformKey(primaryJointName, boundJointName);
    
    // Vertices sharing a joint pair reuse the first info built for that pair.
    if (!jointSpaceTransforms.containsKey(transformKey)) {
      JointJointTransformInfo jjti = new JointJointTransformInfo(prim, bound);
      jointSpaceTransforms.put(transformKey, jjti);
      if (jjti.isDynamicTransform()) {
	dynamicTransforms.add(jjti);
      } //if
    } //if
  }
  
  public void updateAllGeometries() {
    // Transforms must be refreshed before any vertex uses them, or vertices would deform with the
    // previous frame's values.
    updateDynamicTransforms();
    
    Iterator iter = deformableGeometries.iterator();
    while (iter.hasNext()) {
      DeformableGeometry deforgeom = (DeformableGeometry) iter.next();
      deforgeom.updateGeometry();
    }
  } //updateAllGeometries-
  
  public void updateGeometry(DeformableGeometry deforgeom) {
    
    JointJointTransformInfo info = null;
    GeometryArray geomArray = deforgeom.getGeometry();
    Point3f[] vertices = deforgeom.getCoordRef3f();
    
    // update all vertices
    AbstractList dvList = deforgeom.getDeformableVertexList();
    ListIterator iter = dvList.listIterator();
    while (iter.hasNext()) {
      DeformableVertex dvnext = (DeformableVertex) iter.next();
      info = getTransformInfo(dvnext.getTransformKey());
      // Rotates the vertex's initial position by the bound joint's rotation, then applies the
      // pair's transform.
      dvnext.deformVertex(info.getBoundJoint(), info.getTransform());
    }

    // copy updated vertices in coordinate array
    iter = dvList.listIterator();
    while (iter.hasNext()) {
      DeformableVertex dvnext = (DeformableVertex) iter.next();
      int[] indices = dvnext.getVertexIndices();
      for (int i = 0; i < indices.length; i++) {
        // Every index of a merged vertex receives the same Point3f object, so all those
        // coordinates stay equal.
        vertices[indices[i]] = dvnext.getDeformedVertex();
      }
    }
    // When not by reference the array is a copy taken at construction, so it has to be written
    // back; by reference it is the array Java3D already reads.
    if (!deforgeom.isByReference()) {
      geomArray.setCoordinates(0, vertices);
    }
  } //updateGeometry-
  
  protected void updateDynamicTransforms() {
    JointJointTransformInfo info = null;
    Iterator iter = dynamicTransforms.iterator();
    while (iter.hasNext()) {
      info = (JointJointTransformInfo) iter.next();
      info.updateTransform();
    } //while
  } //updateDynamicTransforms-
  
  /**
   * Returns null for a key never added through addTransformToCache.
   */
  protected JointJointTransformInfo getTransformInfo(Integer key) {
    return (JointJointTransformInfo)jointSpaceTransforms.get(key);
  }
  
  public String toString() {
    String ret = "DeformableGeometryUpdater:\n";
    ret += "  - " + deformableGeometries.size() + " deformable geometries.\n";
    ret += "  - " + jointSpaceTransforms.size() + " total transforms.\n";
    ret += "  - " + dynamicTransforms.size() + " dynamic transforms.\n";
    Iterator iter = deformableGeometries.iterator();
    int dvcount = 0;
    while (iter.hasNext()) {
      DeformableGeometry gm = (DeformableGeometry)iter.next();
      dvcount += gm.getDeformableVertexList().size();
    }
    ret += "  - " + dvcount + " total deformable vertices.\n";
    return ret;
  } //toString-
} //class DeformableGeometryUpdater
