package dali.graphics.data;

import com.sun.j3d.utils.geometry.Sphere;

import dali.graphics.renderer.Constants;
import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.physics.JointAndBone;
import dali.physics.Prism;

import javax.media.j3d.Appearance;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * <p>Title: BoneShape</p>
 * <p>Description: Visual representation of a bone as a prism,
 *                 and corresponding joint, represented by a sphere
 *
 */
public class BoneShape extends TransformGroup implements Constants {

  //-----Static data
  private static Appearance rootAppearance = new Appearance();
  /**
   * Both appearances are static, shared by every BoneShape. Root joints use the bone material; all
   * other joints use the green one.
   */
  private static Appearance jointAppearance = new Appearance();

  static {
    // Java3D Material arguments are ambient, emissive, diffuse, specular and shininess; 100 lies
    // inside the allowed 1 to 128.
    Material boneMat = new Material(red, black, brightred, white, 100.0f);
    Material jointMat = new Material(green, black, brightgreen, white, 100.0f);
    boneMat.setLightingEnable(true);
    jointMat.setLightingEnable(true);
    rootAppearance.setMaterial(boneMat);
    jointAppearance.setMaterial(jointMat);
  } //static initializer

  //-----Instance data
  protected Transform3D transform;
  protected JointAndBone jointAndBone;
  private int sphereDivisions = 4; //# divisions along the equator
  private Rendering rendering = State.rendering;
  private Monitoring system = State.monitoring;

  //----Constructor
  public BoneShape(JointAndBone jb, Group grp) {
    jointAndBone = jb;
    // Must be set before the node goes live, or later setPosition and setRotation calls fail.
    setCapability(ALLOW_TRANSFORM_WRITE); //Enable running-time reconfiguration
    transform = new Transform3D();
    Vector3f v = new Vector3f();
    // The bone vector gives the translation and the local-to-parent change of basis gives the
    // rotation.
    jb.getBone(v);
    setPosition(v);
    Matrix3f m = new Matrix3f();
    jb.getCOBLocalToParent(m);
    setRotation(m);

    //Additional stuff: bit 1 of the entity rendering mode draws the joints
    if ( ( rendering.getEntityRenderingMode() & Rendering.PEABODY ) != 0 )
      showJointsAndPrisms(jb, grp);
  } //BoneShape constructor

  //----Instance creation
  protected void showJointsAndPrisms(JointAndBone jnt, Group grp) {
    boolean root = false;
    if ( jnt.getParent() == null )
      root = true;

    //0. PrimaryAxis, if not root:
    if ( !root ) {
      Point3f p1 = new Point3f();
      Vector3f bone = new Vector3f();
      jnt.getBone(bone);
      Point3f p2 = new Point3f(bone);
      LineArray axis = new LineArray(2, LineArray.COORDINATES | LineArray.COLOR_3);
      axis.setColor(0, white);
      axis.setCoordinate(0, p1);
      axis.setColor(1, white);
      axis.setCoordinate(1, p2);
      Shape3D pAxis = new Shape3D(axis);
      pAxis.setPickable(false);
      grp.addChild(pAxis);
    } //if-

    //1. Sphere, representing the joint
    Sphere sph = new Sphere(0.005f, Sphere.GENERATE_NORMALS, sphereDivisions);
    sph.setAppearance(root ? rootAppearance : jointAppearance);
    sph.setPickable(false);
    addChild(sph);

    //2. Prism, representing the bone
    if ( !root ) {
      Prism prism = jnt.getPrism();
      addChild(new PrismShape(prism));
    } //if-
  } //showJointsAndPrisms-

  public JointAndBone getJointAndBone() { return jointAndBone; }

  //---Reconfigure----
  public void setPosition(Vector3f v) {
    // Both setters share one Transform3D, so setting the translation keeps the rotation already
    // set, and setting the rotation keeps the translation.
    transform.setTranslation(v);
    setTransform(transform);
  } //setPosition-

  public void setRotation(Matrix3f r) {
    transform.setRotation(r);
    setTransform(transform);
  } //setRotation-
} //class BoneShape
