package dali.graphics.benchmarks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UniverseTest {

  /**
   * The benchmark applet builds its universe with textures, picking, rotation, fog and the FPS
   * counter, then a scene of each object type, which holds one object.
   */
  @Test
  public void buildsASceneOfEveryType() {
    Switches.parseArgs(new String[] {"-#", "1", "-x", "-k", "-r", "-f", "-o"});
    Universe universe = new Universe();
    String[] types = {"cube", "box", "cone", "cylinder", "sphere", "text2", "text3", "cone2", "cylinder2",
        "thickcylinder", "knot", "mobius", "shell", "sphere2", "spiral", "spring", "torus", "any"};
    for (String type : types) {
      State.objectType = type;
      int objects = State.objects.size();
      universe.createSceneGraph();
      assertEquals(type, objects + 1, State.objects.size());
    }
  }
}
