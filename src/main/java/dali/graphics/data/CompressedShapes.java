package dali.graphics.data;

import com.sun.j3d.utils.compression.CompressionStream;
import com.sun.j3d.utils.compression.GeometryCompressor;

import dali.GDebug;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.Shape3D;

/**
 * <p>Title: CompressedShapes</p>
 * <p>Description: Object that can be stored to persistent memory for
 *                 later fast retrieval, maintain and access.
 *
 */
public class CompressedShapes extends Hashtable implements Serializable {

  //---Instance data---
  private transient Shapes shapes;
  /**
   * Transient, so only the compressed table is serialized; these fields are null after reading it
   * back.
   */
  private transient Monitoring monitoring;
  private transient Rendering rendering;

  public CompressedShapes() { }
  /**
   * All three arguments must be non-null. Compression runs during construction.
   */
  public CompressedShapes(Shapes shapes, Monitoring mon, Rendering r) {
    GDebug.Assert(shapes != null && mon != null && r != null);
    this.shapes = shapes;
    monitoring = mon;
    rendering = r;
    buildShapesForStorage();
  } //CompressedShapes-

  //---Instance maintainence
  public void setMonitoring(Monitoring m) { monitoring = m; }
  
  public void setRendering(Rendering r) { rendering = r; }

  //---Instance creation/access
  private void buildShapesForStorage() {
    Enumeration e = shapes.keys();
    String key = null;
    Vector toComp = null;
    Shape3D [] shapeArray = null;
    while ( e.hasMoreElements() ) {
      key = (String) e.nextElement(); //Mesh name...
      // Each value is a Vector of Shape3D for one mesh name.
      toComp = (Vector) shapes.get(key);
      shapeArray = new Shape3D[toComp.size()];
      for (int ii = 0; ii < toComp.size(); ii++) {
        Shape3D s = (Shape3D) toComp.get(ii);
        // Null entries leave their array slot null.
        if ( s != null ) shapeArray[ii] = s;
      } //for-

      //Create a compression stream from the assembled shapes
      CompressionStream cs = new CompressionStream(
          16,
          9,
          6,
          shapeArray);

      //Create a compressed geometry
      GeometryCompressor gcomp = new GeometryCompressor();

      // Stores one compressed geometry per mesh name, quantized to 16 bits for positions, 9 for
      // colours and 6 for normals, so restored data loses precision to match.
      put(key, gcomp.compress(cs)); //...and store it
    } //while-
  } //buildShapesForStorage-
} //class CompressedShapes
