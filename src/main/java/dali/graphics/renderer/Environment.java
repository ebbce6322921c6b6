/*
 * Adds fog and lights to a Scene, depending on Rendering switches checked at construction. fog
 * builds its Fog node from system properties the first time it is used. Later calls find that node
 * among the scene's children to add or remove it, so repeated calls with the same flag change
 * nothing. addLights attaches an ambient light and a directional light, either to the shared
 * camera bounding leaf or to a fixed 1 km sphere.
 */
package dali.graphics.renderer;

import dali.GDebug;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;

import java.util.StringTokenizer;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.ExponentialFog;
import javax.media.j3d.Fog;
import javax.media.j3d.LinearFog;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

public class Environment implements Constants {

    //_____________________________________________________________________
	// Private Data/Attributes
	//

	private Monitoring system; // State.Monitoring
	private Scene scene;  // access to scene data
	private BoundingLeaf boundingLeaf;
	/**
	 * Created on the first call to fog and reused afterwards.
	 */
	private Fog fog;

	//_____________________________________________________________________
	// Methods 
	//

	public Environment (Scene theScene, BoundingLeaf aBoundingLeaf) {

		GDebug.Assert(theScene != null);
		GDebug.Assert(aBoundingLeaf != null);

		scene = theScene;
		boundingLeaf = aBoundingLeaf;

		system = State.monitoring;

		if (scene.getRenderingControl().switchState(Rendering.FOG)) { // fog switch
			fog(true);
		}
		if (scene.getRenderingControl().switchState(Rendering.LIGHTING)) { // lighting switch
			addLights();
		}
	}

	/**
	* Turns fog on or off in the scene.
	*/
	public void fog(boolean fogEnabled) {
		int i;
		int fogIndex=-1;
		boolean linearFog = Boolean.getBoolean("dali.LinearFog");

		if (fog!=null) {
			// A fogIndex of -1 means the existing fog is not currently a child of the scene.
			for (i=0; i<scene.numChildren(); i++) {
				if (scene.getChild(i)==fog) {
					fogIndex=i;
					break;
				}
			}
		} else {
			// dali.FogColor must hold three whitespace-separated floats. A missing property makes
			// getProperty return null and the construction throw.
			StringTokenizer s = new StringTokenizer(
				System.getProperty("dali.FogColor")
			);
			Color3f color = new Color3f(
				Float.parseFloat(s.nextToken()), // r
				Float.parseFloat(s.nextToken()), // g
				Float.parseFloat(s.nextToken())  // b
			);
			// The scaling factor stretches only linear fog. For example, a factor of 2 makes it
			// run from 0.03 to 30.
			int scalingFactor=Integer.parseInt(System.getProperty("dali.FogScalingFactor"));
			if (linearFog) {
				fog = new LinearFog(color, frontClipDistance, backClipDistance*scalingFactor);
			} else {
				// dali.FogDensity is read only for exponential fog.
				float fogDensity=Float.parseFloat(System.getProperty("dali.FogDensity"));
				fog = new ExponentialFog(color, fogDensity);
			}
			fog.setInfluencingBounds(new BoundingSphere(new Point3d(), 1000.0));
			// The scope limits the fog to nodes under the scene group.
			fog.addScope(scene);
		}

		if (fogEnabled) {
			// The fog is already attached, so it is not added twice.
			if (fogIndex!=-1) {
				return;
			}
			scene.addChild(fog);
		} else {
			if (fogIndex==-1) {
				return;
			}
			scene.removeChild(fogIndex);
		}
	}

	/**
	* Attach lighting elements to the scene.
	*/
	protected void addLights() {

		// add light to the scene
		// ambient, white, and directional
		AmbientLight ambientLight = new AmbientLight(true, white);
		// When the BOUNDING_LEAF switch is on, both lights follow the shared 100 m leaf; otherwise
		// they use the fixed 1 km sphere.
		if (scene.getRenderingControl().switchState(Rendering.BOUNDING_LEAF)) { // area influencing lighting switch
			ambientLight.setInfluencingBoundingLeaf(cameraBoundingLeaf);
		} else {
			ambientLight.setBounds(boundingSphere1km);
		}
		scene.getStaticElementsBG().addChild(ambientLight);

		// The direction points mostly along -y with a slight x and z tilt.
		Vector3f directionalLightDirection = new Vector3f(-0.1f, -1.0f, 0.1f);
		DirectionalLight directionalLight = new DirectionalLight(white, directionalLightDirection);
		if (scene.getRenderingControl().switchState(Rendering.BOUNDING_LEAF)) { // area influencing lighting switch
			directionalLight.setInfluencingBoundingLeaf(cameraBoundingLeaf);
		} else {
			directionalLight.setBounds(boundingSphere1km);
		}
		scene.getStaticElementsBG().addChild(directionalLight);
	}
}
