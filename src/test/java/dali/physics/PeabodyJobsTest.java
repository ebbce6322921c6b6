package dali.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dali.graphics.tools.JointAndBoneHelper;
import dali.learning.GATrainer;
import dali.physics.joint.RigidJoint;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import soba.alife.movement.genetic.GMCPopulation;
import soba.alife.movement.genetic.GMCTrainer;

public class PeabodyJobsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private String joeFile() throws Exception {
    File f = tmp.newFile("JoeF.pb");
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
    out.writeObject(Peabody.makeJoeFPeabody());
    out.close();
    return f.getPath();
  }

  private static String stdout(Runnable r) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(b, true));
    try { r.run(); } finally { System.setOut(old); }
    return b.toString();
  }

  @Test
  public void loadPeabodyFileReadsAWrittenBody() throws Exception {
    final String pb = joeFile();
    assertEquals("", stdout(() -> LoadPeabodyFile.main(new String[] {pb})));
  }

  @Test
  public void gmcTrainerTrainsBuiltInAndGivenBodiesAndContinues() throws Exception {
    String pb = joeFile();
    String joe = tmp.getRoot() + "/joe.gmc", first = tmp.getRoot() + "/t.gmc",
        second = tmp.getRoot() + "/t2.gmc";
    GMCTrainer.main(new String[] {"-epochs", "1", "-agents", "2", "-savepop", joe});
    GMCTrainer.main(new String[] {"-epochs", "1", "-agents", "2", "-peabody", pb, "-savepop", first});
    String out = stdout(() -> GMCTrainer.main(
        new String[] {"-epochs", "1", "-loadpop", first, "-savepop", second}));
    assertTrue(out, out.contains("Succeeded.") && out.contains("GMC Trainer completed."));
    for (String f : new String[] {joe, first, second})
      assertTrue(f, GATrainer.loadPopulation(f) instanceof GMCPopulation);
  }

  /** A rigid joint holds its bone still while the hinges around it move. */
  @Test
  public void rigidJointNeverMovesAndIsNeitherSensedNorDriven() {
    Peabody p = Peabody.makeJoeFPeabody();
    JointAndBone body = (JointAndBone) p.getRoot().enumChildren().nextElement();
    assertTrue(body instanceof RigidJoint);
    assertEquals(0, body.getSenseCount());
    assertEquals(0, body.getEffectCount());
    Vector3f before = new Vector3f();
    body.getOrientation(before);
    drive(p);
    Vector3f after = new Vector3f();
    body.getOrientation(after);
    assertEquals(before, after);
  }

  /** The bound-to-ancestor transform agrees with the joint positions that mapTree composes. */
  @Test
  public void localToAncestorMatchesTheTreeOfFrames() {
    Peabody p = Peabody.makeJoeFPeabody();
    drive(p);
    final HashMap pos = new HashMap(), orient = new HashMap();
    Matrix3f identity = new Matrix3f();
    identity.setIdentity();
    p.getRoot().mapTree(new Vector3f(), identity, new JointAndBoneMap() {
      public Object map(JointAndBone j, Vector3f at, Matrix3f o, Object arg) {
        pos.put(j, new Vector3f(at));
        orient.put(j, new Matrix3f(o));
        return null;
      }
      public Object total(Object a, Object b) { return null; }
    }, null);
    JointAndBone root = p.getRoot(), foot = root;
    while (foot.enumChildren().hasMoreElements()) {
      Enumeration e = foot.enumChildren();
      JointAndBone next = (JointAndBone) e.nextElement();
      foot = e.hasMoreElements() ? (JointAndBone) e.nextElement() : next;
    }
    Matrix4f t = new Matrix4f();
    new JointAndBoneHelper().computeLocalToAncestor(foot, root, t);
    Matrix3f rootCob = new Matrix3f(), rot = new Matrix3f(), footRot = new Matrix3f();
    root.getCOBLocalToParent(rootCob);
    Vector3f origin = new Vector3f();
    t.get(origin);
    rootCob.transform(origin);
    assertTrue(origin + " vs " + pos.get(foot), origin.epsilonEquals((Vector3f) pos.get(foot), 1e-5f));
    t.getRotationScale(rot);
    foot.getRotationalMatrix(footRot);
    rot.mul(rootCob, rot);
    rot.mul(footRot);
    assertTrue(rot.epsilonEquals((Matrix3f) orient.get(foot), 1e-5f));
  }

  private static void drive(Peabody p) {
    for (int step = 0; step < 20; step++) {
      setAll(p.getRoot(), 0.8f);
      p.updateState(20);
    }
  }

  private static void setAll(JointAndBone j, float v) {
    for (int i = 0; i < j.getEffectCount(); i++)
      j.setEffectValue(i, v);
    for (Enumeration e = j.enumChildren(); e.hasMoreElements();)
      setAll((JointAndBone) e.nextElement(), v);
  }
}
