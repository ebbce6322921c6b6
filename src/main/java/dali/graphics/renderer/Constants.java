/*
 * Colors, Java 3D bounds and clip distances shared by any class that implements this interface, as
 * Camera and Environment do. Camera clamps its follow distances to the clip range. Environment
 * bases linear fog on the clip range and lights on the bounds.
 */
package dali.graphics.renderer;

import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingSphere;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

public interface Constants {

	public static final Color3f white = new Color3f(1.0f, 1.0f, 1.0f);
	public static final Color3f black = new Color3f(0.0f, 0.0f, 0.0f);
	public static final Color3f red = new Color3f(0.75f, 0.0f, 0.0f);
	public static final Color3f pink = new Color3f(1.0f, 0.6f, 0.6f);
	public static final Color3f brightred = new Color3f(0.9f, 0.0f, 0.0f);
	public static final Color3f green = new Color3f(0.0f, 0.75f, 0.0f);
	public static final Color3f brightgreen = new Color3f(0.0f, 0.9f, 0.0f);
	public static final Color3f blue = new Color3f(0.0f, 0.0f, 0.8f);
	public static final Color3f grey = new Color3f(0.75f, 0.75f, 0.75f);
	public static final Color3f brightgrey = new Color3f(0.9f, 0.9f, 0.9f);
	public static final Color3f nextblue = new Color3f(0.33f, 0.33f, 0.47f);
	public static final Color3f defambient = new Color3f(0.2f, 0.2f, 0.2f);
	public static final Color3f defdiffuse = new Color3f(0.7f, 0.7f, 0.7f);
	public static final Color3f defspecular = new Color3f(0.9f, 0.9f, 0.9f);

	/**
	 * Both spheres are centered on the origin, with radius 100 and 1000.
	 */
	public static final BoundingSphere boundingSphere100m = new BoundingSphere(
		new Point3d(0.0d, 0.0d, 0.0d), 
		100d
	);
	public static final BoundingSphere boundingSphere1km = new BoundingSphere(
		new Point3d(0.0d, 0.0d, 0.0d), 
		1000d
	);

	/**
	 * Interface fields are implicitly static, so this one BoundingLeaf instance is shared by the
	 * camera behavior's scheduling and by the lights' influencing bounds.
	 */
	public final BoundingLeaf cameraBoundingLeaf = new BoundingLeaf(
		boundingSphere100m
	);

	public static final double frontClipDistance = 0.03;
	/**
	 * Camera uses these as the lower and upper limits of its follow band; linear fog spans from
	 * the front distance to the back distance times a scaling factor.
	 */
	public static final double backClipDistance = 15;

}
