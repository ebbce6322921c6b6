/*
 * Checks the model loaders. ObjParser and SklParser must reject malformed text with a
 * ParseException, and DaliLoader must load the F model from media at scale 150 into per-joint
 * shapes whose tail geometry lies in the joint's frame and carries a material.
 */
package dali.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dali.graphics.data.Shapes;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SharedGroup;
import javax.vecmath.Point3f;
import org.junit.Test;

public class LoadersTest {

  @Test
  public void malformedFilesGiveParseExceptions() {
    // Each pair is input text and a piece the message must contain; the second expects the first
    // plain integer after v, at column 3, to be refused.
    String[][] objs = {{"v 1.0 2.0 3.0\nv 1.0 % 2.0\n", "\"%\" at line 2, column 7"},
        {"v 1 2 3\n", "\"1\" at line 1, column 3"}};
    for (String[] obj : objs) {
      try {
        new ObjParser(new ByteArrayInputStream(obj[0].getBytes())).CompilationUnit();
        fail(obj[0]);
      } catch (ParseException e) {
        assertTrue(e.getMessage(), e.getMessage().contains(obj[1]));
      }
    }
    String joint = " 1110 0 0 0 0 0 0  0 0 0  1 0 0 0 1 0 0 0 1  1 0 0 0 1 0 0 0 1\n";
    // The same joint line is prefixed once by a bare name and once by numbers; both must fail, and
    // only the word Encountered is checked, not the position.
    String[] skls = {"jointRoot" + joint, "1.0 2" + joint};
    for (String text : skls) {
      try {
        new SklParser(new ByteArrayInputStream(text.getBytes())).CompilationUnit();
        fail(text);
      } catch (ParseException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("Encountered"));
      }
    }
  }

  /**
   * Each joint's polygons come out in the joint's own frame, here starting at its origin, and
   * with the material that F.mtl gives them.
   */
  @Test
  public void fishMeshIsInJointFrames() throws Exception {
    DaliLoader loader = new DaliLoader();
    loader.load("F", null, null, "media", 150f);
    Shapes shapes = loader.getShapesForRendering();
    Shape3D tail = (Shape3D) ((SharedGroup) ((Vector) shapes.get("jointTail")).get(0)).getChild(0);
    // Only the last geometry of the tail shape is measured; its z values must run from 0 to 0.03,
    // within 1e-5.
    GeometryArray g = (GeometryArray) tail.getGeometry(tail.numGeometries() - 1);
    float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
    Point3f p = new Point3f();
    for (int i = 0; i < g.getVertexCount(); i++) {
      g.getCoordinate(i, p);
      min = Math.min(min, p.z);
      max = Math.max(max, p.z);
    }
    assertEquals(0f, min, 1e-5f);
    assertEquals(0.03f, max, 1e-5f);
    assertNotNull(tail.getAppearance().getMaterial());
  }
}
