package dali.graphics.data;

import dali.GDebug;

import java.util.ArrayList;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.GeometryUpdater;
import javax.vecmath.Point3f;

/**
 * <p>Title: DeformableGeometry</p>
 * <p>Description: An updatable deformable GeometryArray.
 *                 Implements the GeometryUpdater interface.
 *
 */
public class DeformableGeometry implements GeometryUpdater {
  protected DeformableGeometryUpdater deformableGeometryUpdater;
  protected ArrayList deformableVertexList;
  protected GeometryArray geometryArray;
  protected boolean byReference;
  /**
   * Either a copy of the coordinates or the geometry's own Point3f array, depending on
   * byReference.
   */
  protected Point3f[] vertexArray = null;  
  
  /**
   * The deformable vertex list must be set before this object is passed to addDeformableGeometry,
   * which iterates it.
   */
  public DeformableGeometry(GeometryArray geomArray,
			    DeformableGeometryUpdater updater) {
    geometryArray = geomArray;
    deformableGeometryUpdater = updater;
    analyzeGeometry();
  }
  
  //Examine the GeometryArray for its update mode and obtain
  //the vertex data accordingly
  protected void analyzeGeometry() {
    int format = geometryArray.getVertexFormat();
    // By reference, vertexArray is the Point3f array set on the geometry, so writes into it reach
    // the geometry directly.
    byReference = (format & GeometryArray.BY_REFERENCE) != 0;
    
    if (!byReference) {
      // Otherwise this is a snapshot taken at construction; changes reach the geometry only
      // through setCoordinates in the updater.
      vertexArray = new Point3f[geometryArray.getVertexCount()];
      for (int i = 0; i < vertexArray.length; i++) {
	vertexArray[i] = new Point3f();
      }
      geometryArray.getCoordinates(0, vertexArray);
    }
    else { //We will set by reference
      vertexArray = geometryArray.getCoordRef3f();
    }
  }
  
  //-------------------------------------------------------------------------
  //Set the vertices to be deformed
  public void setDeformableVertexList(ArrayList list) {
    deformableVertexList = list;
  }
  
  public ArrayList getDeformableVertexList() { return deformableVertexList; }
  
  //Return the contents of this node
  public GeometryArray getGeometry() { return geometryArray; }
  
  //Update geometry. Choose the type of update depending on the 
  //geometry type we are dealing with
  public void updateGeometry() {
    if (byReference) {
      // Java3D calls updateData back at a point where by-reference data may be changed.
      geometryArray.updateData(this);
    }
    else {
      GDebug.debOut.println( "DEFORMABLE", "It is highly recommended to use a by-reference GeometryArray,\nas asynchronously updating vertex data incurs extensive\nsynchronization overhead within Java3D." );
      deformableGeometryUpdater.updateGeometry(this);
    }
  }
  
  //Updater--Update by reference
  public void updateData(Geometry g) {
    deformableGeometryUpdater.updateGeometry(this);
  } //updateData-
  
  //Updater--query access
  public boolean isByReference() {
    return byReference;
  } //isByReference-
  
  public Point3f[] getCoordRef3f() {
    return vertexArray;
  } //getCoordRef3f
  
  public DeformableGeometryUpdater getDeformableGeometryUpdater() {
    return deformableGeometryUpdater;
  }
} //class DeformableGeometry
