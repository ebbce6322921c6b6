/*
 * Builds a Java 3D branch that mirrors a Peabody's joint tree and keeps it posed from the body's
 * state. The constructor indexes every joint by name, prepares deformable shapes when a Shapes
 * source is given, and then recursively creates one BoneShape per joint. When mesh rendering is
 * on, it hangs linked shared shapes and deformable Shape3Ds under the bone shapes whose joint
 * names match. update copies the body's position into the root bone shape and each joint's
 * parent-relative rotation into its bone shape. getCommonAncestorJoint finds the deepest joint
 * that is shared by a set of named joints.
 */
package dali.graphics.data;

import dali.graphics.renderer.Constants;
import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.physics.JointAndBone;
import dali.physics.Peabody;
import dali.physics.collision.BoundingBox;
import dali.physics.joint.FreeJoint;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Link;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SharedGroup;
import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

public class DynamicEntity extends BranchGroup implements Constants {
  private Monitoring system = State.monitoring;
  private Rendering rendering = State.rendering;
  private Peabody peabody;
  private Shapes shapes;
  private Vector boneShapes = new Vector();
  // point to root BoneShape for geometric transform
  protected BoneShape rootBoneShape;
  private Vector jointAndBones = new Vector();
  /**
   * Stays null when the entity is built without Shapes.
   */
  protected HashMap deformableGeometries;
  /**
   * Maps a joint name to a Vector of Shape3D. It stays null without Shapes, and buildBone checks
   * for that.
   */
  protected HashMap deformableShapes;
  protected DeformableGeometryUpdater defGeomUpdater = null;
  /**
   * Maps each joint name to its JointAndBone. If two joints share a name, put keeps the one
   * visited last.
   */
  protected HashMap jabsByName = new HashMap();

  /**
   * Creates a new <code>DynamicEntity</code> instance.
   *
   * @param peabody a <code>Peabody</code> value
   * @param shapes a <code>Shapes</code> value
   */
  public DynamicEntity(Peabody peabody, Shapes shapes) {
    this.peabody = peabody;
    this.shapes = shapes;

    // Capabilities have to be set here, before compile() at the end of the constructor.
    setCapability(ALLOW_DETACH);
    if (rendering.switchState(Rendering.PICKING)) {
      system.output.println("PICKING",
                            "Enabling pick reporting for entity.");
      setCapability(ENABLE_PICK_REPORTING);
    }
    setCapability(ALLOW_CHILDREN_READ);
    FreeJoint root = this.peabody.getRoot();

    // Fills jabsByName before any later step, so getJointByName can resolve names from here on.
    scanJointAndBones(root);
    if (this.shapes != null)
      prepareDeformableShapes();
    // Passing this as the parent makes the root BoneShape a direct child of the entity. This call
    // also sets rootBoneShape, which updatePosition on the next line needs.
    buildBone(root, this);
    updatePosition();
    initBounds();
    compile();
  }

  /**
   * Creates a new <code>DynamicEntity</code> instance.
   *
   * @param peabody a <code>Peabody</code> value
   */
  public DynamicEntity(Peabody peabody) {
    this(peabody, null);
  }

  protected void initBounds() {
    // Bounds come from the body's bounding box rather than from the attached geometry.
    setBoundsAutoCompute(false);
    setBounds(BoundingBox.CalculateBoundingBox(peabody));
  }

  public Peabody getPeabody() {
    return peabody;
  }

  public void update() {
    updatePosition();
    updateJointPositions();
  }

  protected void updatePosition() {
    Vector3f vertex = new Vector3f();
    peabody.getPosition(vertex);
    rootBoneShape.setPosition(vertex);
  }

  protected void scanJointAndBones(JointAndBone bone) {
    String name = bone.getJointName();

    jabsByName.put(name, bone);
    for (Enumeration e = bone.enumChildren(); e.hasMoreElements();)
      scanJointAndBones((JointAndBone) e.nextElement());
  }

  protected void buildBone(JointAndBone bone, Group parentBone) {
    String name = bone.getJointName();
    boolean isRoot = bone.getParent() == null;
    // Each BoneShape is nested under its parent's BoneShape, so transforms accumulate down the
    // joint tree.
    BoneShape bone3d = new BoneShape(bone, parentBone);

    boneShapes.add(bone3d);
    parentBone.addChild(bone3d);

    if (isRoot)
      rootBoneShape = bone3d;
    // Shapes are attached only when the MESH bit is set in the rendering mode. The root bone gets
    // no shared shapes, but it can still receive deformable ones.
    if ((rendering.getEntityRenderingMode() & Rendering.MESH) != 0) {
      if (!isRoot) {
	Vector shapeList;
	if (shapes != null &&
	    (shapeList = (Vector) shapes.get(name)) != null)
	  for (int i = 0; i < shapeList.size(); i++)
	    bone3d.addChild(new Link((SharedGroup) shapeList.get(i)));
      }
      {
	Vector shapeList;
	if (deformableShapes != null &&
	    (shapeList = (Vector) deformableShapes.get(name)) != null)
	  for (int i = 0; i < shapeList.size(); i++)
	    bone3d.addChild((Shape3D) shapeList.get(i));
      }
    }
    for (Enumeration e = bone.enumChildren(); e.hasMoreElements();)
      buildBone((JointAndBone) e.nextElement(), bone3d);
  }

  protected void updateJointPositions() {
    Matrix3f t = new Matrix3f();
    for (Enumeration e = boneShapes.elements(); e.hasMoreElements(); ) {
      BoneShape b = (BoneShape) e.nextElement();
      JointAndBone j = b.getJointAndBone();
      // One matrix is reused for every bone, which is safe because setRotation is called before
      // the next overwrite.
      j.getCOBLocalToParent(t);
      b.setRotation(t);
    }
  }

  public void updateDeformableComponents() {
    defGeomUpdater.updateAllGeometries();
  }

  protected JointAndBone getJointByName(String jabName) {
    return (JointAndBone) jabsByName.get(jabName);
  }

  protected void prepareDeformableShapes() {
    defGeomUpdater = new DeformableGeometryUpdater(this);
    deformableShapes = shapes.getDeformableShapes(this, defGeomUpdater);
  }

  /**
   * Requires at least one name, and every name must be in jabsByName. For example, take A at depth
   * 3 (root, x, y, A) and B at depth 2 (root, x, B). A is first raised to y. Then y and B differ,
   * so both climb to x, which matches, and "x" is returned.
   */
  protected String getCommonAncestorJoint(String jabNames[]) {
    JointAndBone currentJAB[] = new JointAndBone[jabNames.length], tempJAB;
    int[] depths = new int[jabNames.length];
    boolean match = false;
    int d = Integer.MAX_VALUE;

    for (int i = 0; i < jabNames.length; i++) {
      depths[i] = 0;
      currentJAB[i] = getJointByName(jabNames[i]);
      tempJAB = currentJAB[i];
      while (tempJAB.getParent() != null) {
	tempJAB = tempJAB.getParent();
	depths[i]++;
      }
      // d ends as the smallest depth among the named joints.
      if (depths[i] < d)
	d = depths[i];
    }
    // Raises each deeper joint to depth d, so all cursors climb in lockstep afterwards.
    for (int i = 0; i < jabNames.length; i++)
      if (depths[i] > d)
	while (depths[i] != d) {
	  currentJAB[i] = currentJAB[i].getParent();
	  depths[i]--;
	}
    // Every cursor moves up one level per pass. This stops at the shared root at the latest.
    do {
      match = true;
      for (int i = 0; i < jabNames.length && match; i++)
	match = (currentJAB[i] == currentJAB[0]);
      if (!match)
	for (int i = 0; i < jabNames.length; i++) {
	  currentJAB[i] = currentJAB[i].getParent();
	  depths[i]--;
	}
    } while (!match);
    return currentJAB[0].getJointName();
  }
  public DeformableGeometryUpdater getDeformableGeometryUpdater() {
    return defGeomUpdater;
  }
}
