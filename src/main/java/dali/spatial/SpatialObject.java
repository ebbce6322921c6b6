package dali.spatial;

import javax.media.j3d.Bounds;
import javax.vecmath.Vector3f;

/**
<code>SpatialObject</code> delimits the minimal set of data that is needed to process spatial
properties between different objects in the DALi base classes. These are the
bounds, the position (in world coordinates) and the velocity. Note, that
bounds are arbitrary objects of Java3D, but we recommend to use either <code>BoundingBox</code>
or <code>BoundingSphere</code> only.

<code>hasBoundsChanged</code> is supposed to check, whether the bounds have been altered since
last call of this method. <code>getBounds</code> has to change the passed 
<code>javax.media.j3d.Bounds</code>.

The methods return their results in parameters passed by reference, so that data can
be reused for efficiency.

@see javax.media.j3d.Bounds
@see javax.vecmath.Vector3f
@see SpatialAwareness

*/
public abstract class SpatialObject {

	/**
	<code>hasBoundsChanged</code> tells whether the bounds of this spatial object 
	have changed since the last call. Only then the bounds are fetched again 
	with <code>getBounds</code>. If the bounds never change, this can always 
	return <code>false</code>.
	*/
	public abstract boolean hasBoundsChanged();

	/**
	<code>getPosition</code> is called to obtain center-of-mass of the spatial object in 
	world coordinates.
	*/
	public abstract void getPosition(Vector3f position);

	/**
	<code>getVelocity</code> is called to obtain velocity of the spatial object in 
	world coordinates.
	*/
	public abstract void getVelocity(Vector3f velocity);

	/**
	<code>getBounds</code> interface is used to pass the bounds of the spatial object 
	into the supplied <code>Bounds</code>. These bounds are moved to the current 
	position of the object for spatial tests. We recommend to use bounds that 
	specify only the basic geometry of the object to speed-up spatial tests.
	*/
	public abstract void getBounds(Bounds ref_bounds_worldspace);

}
