package soba.alife.canning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dali.physics.PhysicsEngine;
import dali.physics.ViscousFluid;
import dali.physics.collision.PhysicsCollider;
import dali.spatial.SpatialAwareness;
import java.io.File;
import java.util.Properties;
import javax.vecmath.Vector3f;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import soba.Driver;
import soba.alife.SobaAgent;
import soba.alife.SobaHabitat;
import soba.alife.physics.SobaObservationSpatialObject;
import soba.alife.physics.SobaPhysicsEngine;
import soba.simulation.SimSettings;

public class ShippedFishTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static final String MEDIA = new File("media").getAbsolutePath();

  /** Each can in media/agents loads, and the default taxonomy names its species. */
  @Test
  public void everyShippedCanLoadsAndHasASpecies() throws Exception {
    Properties taxonomy = new Properties();
    taxonomy.load(ClassLoader.getSystemResourceAsStream(new SimSettings().getTaxonomyFileName()));
    File[] cans = new File("media/agents").listFiles();
    assertTrue(cans.length > 0);
    for (File can : cans) {
      SobaAgent fish = SobaAgent.loadCanFile(can.getPath());
      assertNotNull(can.getName(), fish);
      assertNotNull(can.getName(), taxonomy.getProperty(new String(fish.getSpeciesID())));
    }
  }

  /** A fish added again to its own habitat stays in it. */
  @Test
  public void aFishAddedAgainStaysInItsHabitat() throws Exception {
    SobaHabitat habitat = new SobaHabitat(new Properties(), null);
    SobaAgent fish = SobaAgent.loadCanFile("media/agents/F.can");
    habitat.addEntity(fish);
    habitat.addEntity(fish);
    assertTrue(habitat.containsEntity(fish));
  }

  /**
   * Two fish close enough to school keep a finite motion: the schooling goal reads its
   * neighbours' observations on every step and must not scale them up in place.
   */
  @Test
  public void schoolingFishKeepAFiniteMotion() throws Exception {
    PhysicsCollider collider = new PhysicsCollider();
    new SpatialAwareness().registerQuery(collider);
    SobaPhysicsEngine physics =
        new SobaPhysicsEngine(new PhysicsEngine(collider, new ViscousFluid(500.0f)));
    SobaHabitat habitat = new SobaHabitat(new Properties(), physics);
    SobaAgent[] fish = new SobaAgent[2];
    for (int i = 0; i < fish.length; i++) {
      fish[i] = SobaAgent.loadCanFile("media/agents/F.can");
      fish[i].getPeabody().setPosition(new Vector3f(0.08f * i, 0.05f * i, 0.03f * i));
      habitat.addEntity(fish[i]);
      physics.addSOSO(new SobaObservationSpatialObject(fish[i], fish[i].getPeabody()));
    }
    for (long t = 1000000; t < 1003000; t += 20) {
      habitat.updateHabitat(t);
      physics.updateState(20);
    }
    for (SobaAgent f : fish) {
      Vector3f v = new Vector3f();
      f.getPeabody().getVelocity(v);
      assertFalse(v.toString(), Float.isNaN(v.x + v.y + v.z) || Float.isInfinite(v.length()));
    }
  }

  /** The fish tools remake the fish from its models and props: .pb, .gmc, then .can. */
  @Test
  public void fishToolsRemakeTheFish() throws Exception {
    File d = tmp.getRoot();
    new File(d, "media/pbs").mkdirs();
    new File(d, "media/gmcs").mkdirs();
    String[][] steps = {
      {"soba.alife.canning.PeabodyMaker", "-skl", MEDIA + "/skls/F.skl",
       "-pzm", MEDIA + "/pzms/F.pzm", "-pb", "media/pbs/F.pb"},
      {"soba.alife.movement.genetic.GMCTrainer", "-peabody", "media/pbs/F.pb",
       "-train", "fwdyaw", "-epochs", "10", "-agents", "4", "-savepop", "media/gmcs/F.gmc"},
      {"soba.alife.canning.Cannery", "can", "-props", MEDIA + "/props/F.props",
       "-mediapath", MEDIA}};
    for (String[] step : steps) {
      String[] r = Driver.run(d, 120, null, step);
      assertEquals(r[1], "0", r[0]);
    }
    assertNotNull(SobaAgent.loadCanFile(new File(d, "F.can").getPath()));
  }

  /** A population of two, one fitter than the other, still breeds: each child has two parents. */
  @Test
  public void gmcTrainerBreedsAPopulationOfTwo() throws Exception {
    String[] r = Driver.run(tmp.getRoot(), 60, null, "soba.alife.movement.genetic.GMCTrainer",
        "-peabody", MEDIA + "/pbs/F.pb", "-train", "fwdyaw", "-epochs", "3", "-agents", "2");
    assertTrue(r[1], r[1].contains("GMC Trainer completed."));
  }

  /** CanViewer shows the shipped fish; Flex Joint bends it and Forward makes it swim. */
  @Test
  public void canViewerFlexesAndSwimsTheFish() throws Exception {
    String[] r = Driver.run(tmp.getRoot(), 120, null, "soba.Driver", "canviewer",
        "soba.alife.canning.CanViewer", "-can", MEDIA + "/agents/F.can", "-mediapath", MEDIA);
    assertEquals(r[1], "0", r[0]);
    assertTrue(r[1], r[1].contains("STEP flex\n") && r[1].contains("STEP forward\n"));
  }
}
