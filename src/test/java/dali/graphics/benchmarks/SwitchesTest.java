package dali.graphics.benchmarks;

import static org.junit.Assert.assertEquals;

import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.TransparencyAttributes;

import org.junit.Test;

public class SwitchesTest {

  /** Each long option acts like its short form, joined or as the next word; a later switch wins. */
  @Test
  public void longOptionsActLikeTheirShortForms() {
    Switches.parseArgs(new String[] {"--type=torus", "--number", "7", "--complexity=0.5", "--shading=flat",
        "--render=line", "--transparency=blended", "-t", "knot"});
    assertEquals("knot", State.objectType);
    assertEquals(7, State.numObjects);
    assertEquals(0.5, State.complexity, 1e-6);
    assertEquals(ColoringAttributes.SHADE_FLAT, State.shading);
    assertEquals(PolygonAttributes.POLYGON_LINE, State.polygonRender);
    assertEquals(TransparencyAttributes.BLENDED, State.transparencyMode);
  }
}
