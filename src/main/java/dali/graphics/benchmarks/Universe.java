/*
 * Builds and shows a Java 3D benchmark scene inside an applet. The constructor creates the canvas,
 * loads textures from a directory, and builds a scene of randomly placed and randomly styled
 * objects. It then attaches the scene to a universe, with keyboard, mouse, FPS, camera-orbit and
 * fog behaviors chosen by flags. Every setting is read from static fields of State, and the
 * results are written back into State's canvas and lists. setupTextures has to run before
 * createSceneGraph, because buildAppearance picks textures from State.textures.
 */
package dali.graphics.benchmarks;

import SceneGraphViewer.ViewSimpleUniverse;

import billday.GIODCylinder;
import billday.GIODThickCylinder;
import billday.Knot;
import billday.Mobius;
import billday.Shell;
import billday.SpiralTorus;
import billday.Spring;
import billday.Torus;

import com.sun.j3d.utils.behaviors.keyboard.KeyNavigatorBehavior;
import com.sun.j3d.utils.behaviors.mouse.MouseBehavior;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.ColorCube;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.image.TextureLoader;
import com.sun.j3d.utils.picking.behaviors.PickRotateBehavior;
import com.sun.j3d.utils.picking.behaviors.PickTranslateBehavior;
import com.sun.j3d.utils.picking.behaviors.PickZoomBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Random;

import javax.media.j3d.Alpha;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.ExponentialFog;
import javax.media.j3d.Fog;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.Light;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;

/**
 * Applet whose constructor does all the setup; the other public methods are the steps it calls.
 */
public
class Universe extends Applet {
	public Universe() {
		setLayout(new BorderLayout());

		GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
		GraphicsConfiguration config = 
			GraphicsEnvironment.getLocalGraphicsEnvironment() .
				getDefaultScreenDevice() .getBestConfiguration(template);
		// The canvas goes into State before createSceneGraph runs, because the pick behaviors
		// built there take State.canvas3D.
		State.canvas3D = new Canvas3D(config);

		add("Center", State.canvas3D);

		// Textures are loaded first so each appearance built during scene creation can pick one of
		// them.
		setupTextures();

		BranchGroup scene = createSceneGraph();
		SimpleUniverse u = null;
		ViewSimpleUniverse vu = null;

		// The bounding leaf is added before any compile, since a compiled group accepts no new
		// children unless that capability was set.
		State.platformGeometry.addChild(State.vpBoundingLeaf);

		if (State.compile) {
			State.platformGeometry.compile();
		}

		TransformGroup viewTrans;
		// Exactly one of u and vu is built here, and every later branch tests u for null to pick
		// whichever one exists.
		if (!State.interactive) {
			u = new SimpleUniverse(State.canvas3D);
			u.getViewingPlatform().setNominalViewingTransform();
			viewTrans = u.getViewingPlatform().getViewPlatformTransform();
			u.getViewingPlatform().setPlatformGeometry(State.platformGeometry);
		} else {
			vu = new ViewSimpleUniverse(State.canvas3D);
			vu.getViewingPlatform().setNominalViewingTransform();
			viewTrans = vu.getViewingPlatform().getViewPlatformTransform();
			vu.getViewingPlatform().setPlatformGeometry(State.platformGeometry);
		}

		// Add FPS behavior
		if (State.fps) {
			if (State.verbose) {
				System.err.println("Adding FPS behavior");
			}

			Behavior fps;
			// The FPS behavior needs the View of the universe that was built above.
			if (u != null) {
				fps = new FPSBehavior(scene, u.getViewer().getView());
			} else {
				fps = new FPSBehavior(scene, vu.getViewer().getView());
			}
			fps.setSchedulingBounds(State.bounds);
			scene.addChild(fps);
		}

		// Add KeyNavigator behavior
		Behavior keyNavigator = new KeyNavigatorBehavior(viewTrans);
		// The navigator drives viewTrans, the view platform transform, so keys move the camera and
		// not the objects.
		keyNavigator.setSchedulingBounds(State.bounds);
		scene.addChild(keyNavigator);

		// Add RotateCamera behavior
		if (!State.picking) {
			// Mouse camera rotation is added only when picking is off, so mouse drags are not
			// shared by the camera and the pick behaviors.
			MouseBehavior mouseRotate = new MouseRotate(
				MouseBehavior.INVERT_INPUT);
			mouseRotate.setTransformGroup(viewTrans);
			mouseRotate.setSchedulingBounds(State.bounds);
			scene.addChild(mouseRotate);
		}

		// Add CircleCamera behavior
		if (State.circlecamera) {
			// A loop count of -1 repeats indefinitely, and each 5000 ms cycle sweeps the angle
			// from 0 to π and then starts again at 0.
			Alpha alpha = new Alpha(-1, 5000);
			Transform3D axisOfRotation = new Transform3D();
			// The view's current (nominal) transform becomes the interpolator's axis frame, so the
			// rotation is taken about that frame's Y axis.
			viewTrans.getTransform(axisOfRotation);
			Behavior interp = new RotationInterpolator(alpha, viewTrans,
				axisOfRotation, 0, (float) Math.PI);
			interp.setSchedulingBounds(State.bounds);
			scene.addChild(interp);
		}

		// Add fog behavior
		if (State.fog) {
			// Fog in State.greenblue with density 0.75, limited to State.bounds like the other
			// scene-wide nodes.
			Fog fog = new ExponentialFog(State.greenblue, 0.75f);
			fog.setInfluencingBounds(State.bounds);
			scene.addChild(fog);
		}

		// Compiled only after every behavior and the fog have been added.
		if (State.compile) {
			scene.compile();
		}

		// Adding the branch graph makes the scene live on whichever universe was built.
		if (u != null) {
			u.addBranchGraph(scene);
		} else {
			vu.addBranchGraph(scene);
		}
	}

	/**
	 * Each call uses a fresh Random, so every object gets its own colour, transparency, shininess
	 * and texture pick.
	 */
	public Appearance buildAppearance() {
		Random random = new Random();

		Appearance app = new Appearance();

		// Each channel falls in [0.1, 1.1); for example, nextFloat 0.95 gives 1.05.
		Color3f matColor = new Color3f((float) random.nextFloat() + 0.1f,
									   (float) random.nextFloat() + 0.1f,
									   (float) random.nextFloat() + 0.1f);
		// The shading mode comes from State and sets how this flat colour is interpolated when no
		// lit material applies.
		ColoringAttributes ca = new ColoringAttributes(matColor, 
			State.shading);
		app.setColoringAttributes(ca);
		if (State.verbose) {
			System.err.println("ColoringAttributes = " + matColor);
		}

		LineAttributes lineAttributes = new LineAttributes();
		lineAttributes.setLineAntialiasingEnable(State.antialiasLines);
		app.setLineAttributes(lineAttributes);
		if (State.verbose) {
			System.err.println("LineAttributes = " + lineAttributes);
		}

		PointAttributes pointAttributes = new PointAttributes();
		pointAttributes.setPointAntialiasingEnable(State.antialiasPoints);
		app.setPointAttributes(pointAttributes);

		PolygonAttributes polyAttr = new PolygonAttributes();
		polyAttr.setPolygonMode(State.polygonRender);
		// Culling is off, so back faces of open or see-through shapes are drawn too.
		polyAttr.setCullFace(PolygonAttributes.CULL_NONE);
		app.setPolygonAttributes(polyAttr);

		// Z-buffered alpha
		RenderingAttributes renderAttr = new RenderingAttributes();
		renderAttr.setDepthBufferEnable(State.useZBuffer);
		app.setRenderingAttributes(renderAttr);
	
		// Transparency
		TransparencyAttributes transparencyAttr =
			new TransparencyAttributes(
				State.transparencyMode, random.nextFloat());
		app.setTransparencyAttributes(transparencyAttr);

		if (State.materialFlag) {
			// Material - lighting
			Color3f diffuseColor = matColor;
			// The specular colour starts at white and moves toward the diffuse colour by a random
			// fraction; with fraction 0.25 it is 75% white and 25% diffuse.
			Color3f specularColor = new Color3f(State.white);
			specularColor.interpolate(diffuseColor, random.nextFloat());
			// Shininess is random in [0, 128).
			float shine = random.nextFloat() * 128.0f;
			
			// Ambient colour comes from State, emissive is black, and the random colour serves as
			// the diffuse colour.
			Material m = new Material(State.ambient, State.black,
				matColor, specularColor, shine);

			m.setLightingEnable(State.lightingFlag);

			app.setMaterial(m);
		}

		// The size check keeps nextInt from getting a bound of zero when no texture loaded; loaded
		// textures may be shared by several appearances.
		if (State.textureFlag && State.textures.size() > 0) {
			int toLoad = random.nextInt(State.textures.size());
			if (State.debug) {
				System.out.println("Loading texture #" + toLoad);
			}
			app.setTexture((Texture2D)State.textures.get(toLoad));
		}

		return app;
	}

	/**
	 * Builds the background, the optional lights and State.numObjects placed objects, and records
	 * each group, appearance and shape in State's lists.
	 */
	public BranchGroup createSceneGraph() {
		BranchGroup scene = new BranchGroup();

		// Set the bounds of the background (blue sky)
		Background bg = new Background(State.blue);
		bg.setApplicationBounds(State.bounds);
		scene.addChild(bg);

		if (State.lightingFlag) {
			// Set up the ambient light
			AmbientLight ambientLightNode = new AmbientLight(State.white);
			ambientLightNode.setInfluencingBounds(State.bounds);
			scene.addChild(ambientLightNode);

			Vector3f light1Direction = new Vector3f(-0.1f, -1.0f, 0.1f);
			DirectionalLight light1 = new 
				DirectionalLight(State.white, light1Direction);
			light1.setInfluencingBounds(State.bounds);
			scene.addChild(light1);

			Vector3f light2Direction = new Vector3f(0.0f, 0.0f, 1.0f);
			Light light2 = new DirectionalLight(State.white, light2Direction);
			light2.setInfluencingBounds(State.bounds);
			scene.addChild(light2);
		}

		// Add the geometry
		Random random = new Random();

		// Density equals the object count and is only printed.
		float density = State.numObjects;

		if (State.verbose) {
			System.err.println("Number of objects = " + State.numObjects);
			System.err.println("Density = " + density);
		}

		int polyCount = 0;

		for (int i = 0; i < State.numObjects; ++i) {
			Transform3D trans = new Transform3D();
			Transform3D rotx = new Transform3D();
			Transform3D roty = new Transform3D();
			// x and y fall in [-5, 5) and z in (-15, -5], so the objects sit in front of the
			// nominal view.
			Vector3f translate = new Vector3f(random.nextFloat() * 10.0f - 5.0f,
											  random.nextFloat() * 10.0f - 5.0f,
											  random.nextFloat() * -10.0f - 5.0f);
			// The divisor is 1 to 5, so each axis turns by π, π/2, π/3, π/4 or π/5.
			rotx.rotX(Math.PI / (random.nextInt(5) + 1));
			roty.rotY(Math.PI / (random.nextInt(5) + 1));
			// trans starts as identity, so it ends as rotx times roty.
			trans.mul(rotx);
			trans.mul(roty);

			if (State.verbose) {
				System.err.println("Creating object #" + i);
				System.err.println("position = " + translate);
				System.err.println("rotation =\n" + trans);
			}

			// setTranslation replaces only the translation part, so the object is rotated in place
			// and then moved to its position.
			trans.setTranslation(translate);

			TransformGroup tg = new TransformGroup(trans);
			// Write and read let the pick behaviors move the group; picking also needs
			// local-to-vworld read, and pick reporting so that a pick's path holds the group.
			tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			if (State.picking) {
				tg.setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
				tg.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
			}
			State.transforms.add(tg);

			Appearance app = buildAppearance();
			State.appearances.add(app);

			// Object flags
			int flags = 0;
			// Normals are requested unless material and lighting are both on, textures are off and
			// shading is not Gouraud; these flags reach only the Primitive shapes (box, cone,
			// cylinder, sphere).
			if (!State.materialFlag || !State.lightingFlag || 
				State.textureFlag || State.shading == ColoringAttributes.SHADE_GOURAUD) {
				flags = flags | Primitive.GENERATE_NORMALS;
			}
			if (State.textureFlag) {
				flags = flags | Primitive.GENERATE_TEXTURE_COORDS;
			}

			// With complexity 0.5, divisions is 8 and bigc is 60.
			int divisions = (int) (State.complexity * 10.0 + 3.0);
			Primitive obj = null;
			Node node = null;
			int bigc = (int) (State.complexity * 100.0 + 10.0);

			String myobj;
			// Names match without regard to case; a name that matches no branch leaves obj and
			// node null, so the group is added with no shape.
			if (State.objectType.toLowerCase().equals("any")) {
				myobj = State.types[random.nextInt(State.types.length)];
			} else {
				myobj = State.objectType;
			}

			if (myobj.toLowerCase().equals("cube")) {
				node = new ColorCube(0.25);
				// Six faces of two triangles each; the non-Primitive branches add fixed or
				// bigc-based estimates here, while Primitive shapes are counted later with
				// getNumTriangles.
				polyCount += 6 * 2;
			} else if (myobj.toLowerCase().equals("box")) {
				float width = random.nextFloat() * 0.1f + 0.2f;
				float height = random.nextFloat() * 0.1f + 0.2f;
				float depth = random.nextFloat() * 0.1f + 0.2f;
				obj = new Box(width, height, depth, flags, app);
			} else if (myobj.toLowerCase().equals("cone")) {
				obj = new Cone(0.125f, 0.25f, flags, divisions, divisions, app);
			} else if (myobj.toLowerCase().equals("cylinder")) {
				obj = new Cylinder(0.125f, 0.25f, flags, divisions, divisions,
					app);
			} else if (myobj.toLowerCase().equals("sphere")) {
				obj = new Sphere(0.25f, flags, divisions, app);
			} else if (myobj.toLowerCase().equals("text2")) {
				node = new Text2D("DALi", State.white, "Helvetica", 24, 
					Font.ITALIC);
				polyCount += 2;
			} else if (myobj.toLowerCase().equals("text3")) {
				Font3D f3d = new Font3D(new Font("Helvetica", Font.PLAIN, 1), 
					new FontExtrusion()); 
				Text3D textGeom = new Text3D(f3d, new String("DALi")); 
				textGeom.setAlignment(Text3D.ALIGN_CENTER); 
				node = new Shape3D();
				((Shape3D)node).setGeometry(textGeom); 
				((Shape3D)node).setAppearance(app); 
				polyCount += 253;
			} else if (myobj.toLowerCase().equals("cone2")) {
				node = (Node) (new billday.Cone(bigc, 0.25f, 0.25f, 0f, 0f, 0f,
					app).getChild());
				polyCount += bigc * 2;
			} else if (myobj.toLowerCase().equals("cylinder2")) {
				node = (Node) (new GIODCylinder(bigc, 0.25f, 0.25f, 0f, 0f, 0f,
					app).getChild());
				polyCount += bigc;
			} else if (myobj.toLowerCase().equals("thickcylinder")) {
				node = (Node) (new GIODThickCylinder(bigc, 0.25f, 0.2f, 0.25f, 
					0f, 0f, 0f, app).getChild());
				polyCount += 2 * bigc;
			} else if (myobj.toLowerCase().equals("knot")) {
				node = (Node) (new Knot(app).getChild());
				polyCount += 960;
			} else if (myobj.toLowerCase().equals("mobius")) {
				node = (Node) (new Mobius(app).getChild());
				polyCount += 392;
			} else if (myobj.toLowerCase().equals("shell")) {
				node = (Node) (new Shell(app).getChild());
				polyCount += 1800;
			} else if (myobj.toLowerCase().equals("sphere2")) {
				node = (Node) (new billday.Sphere(app).getChild());
				polyCount += 1664;
			} else if (myobj.toLowerCase().equals("spiral")) {
				node = (Node) (new SpiralTorus(app).getChild());
				polyCount += 1200;
			} else if (myobj.toLowerCase().equals("spring")) {
				node = (Node) (new Spring(app).getChild());
				polyCount += 1365;
			} else if (myobj.toLowerCase().equals("torus")) {
				node = (Node) (new Torus(app).getChild());
				polyCount += 3840;
			}

			TransformGroup spinTG = null;
			if (State.rotate) {
				spinTG = new TransformGroup();
				spinTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
				spinTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

				Transform3D rotAxis = new Transform3D();
				// Each spinning object gets its own period, drawn from nextInt(10000)
				// milliseconds.
				Alpha rotAlpha = new Alpha(-1, random.nextInt(10000));

				// An identity axis frame means a full 0 to 2π turn about spinTG's own Y axis.
				Behavior rotBehavior = new RotationInterpolator(rotAlpha, spinTG,
					rotAxis, 0.0f, (float) Math.PI * 2.0f);
				rotBehavior.setSchedulingBounds(State.bounds);
				tg.addChild(rotBehavior);

				// spinTG sits inside tg, so the spin happens in the object's own frame, inside its
				// placement and tilt.
				tg.addChild(spinTG);
			}

			if (obj != null) {
				// Primitive shapes report their real triangle count, which depends on divisions.
				polyCount += obj.getNumTriangles();
				if (State.debug) {
					System.err.println("Adding " + myobj + " with " + 
						obj.getNumTriangles() + " triangles and " + 	
						obj.getNumVertices() + " vertices (" + divisions +
						" divisions).");
				}
				if (spinTG != null) {
					spinTG.addChild(obj);
				} else {
					tg.addChild(obj);
				}
				// State.objects gets whichever of obj or node was built; only one of them is
				// non-null per branch.
				State.objects.add(obj);
			}

			if (node != null) {
				if (State.debug) {
					System.err.println("Adding " + myobj + ".");
				}
				if (spinTG != null) {
					spinTG.addChild(node);
				} else {
					tg.addChild(node);
				}
				State.objects.add(node);
			}

			scene.addChild(tg);
		}

		// Only an estimate, because several branches add fixed counts.
		System.out.println("Rendering approximately " + polyCount + 
			" polygons per scene.");

		// Add picking behavior
		if (State.picking) {
			if (State.verbose) {
				System.err.println("Adding picking behavior");
			}

			// All three pick behaviors search the whole scene from the canvas's mouse events and
			// move the picked TransformGroup, which relies on the capabilities set on tg above.
			Behavior rotate = new PickRotateBehavior(scene, 
				State.canvas3D, State.bounds);
			scene.addChild(rotate);
			Behavior translate = new PickTranslateBehavior(scene, 
				State.canvas3D, State.bounds);
			scene.addChild(translate);
			Behavior zoom = new PickZoomBehavior(scene, 
				State.canvas3D, State.bounds);
			scene.addChild(zoom);
		}

		return scene;
	}

	/**
	 * Fills State.textures from image files in a path relative to the working directory; nothing
	 * happens when textures are off or the directory is absent.
	 */
	public void setupTextures() {
		if (!State.textureFlag) {
			return;
		}

		File dir = new File("dali/graphics/textures");
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}

		String[] textureFileNames = dir.list();
		int numTextures = textureFileNames.length;

		for (int i = 0; i < numTextures; ++i) {
			// A version-control directory entry is skipped, not loaded as an image.
			if (textureFileNames[i].equals("CVS")) {
				continue;
			}

			if (State.debug) {
				System.out.println("Attempting to load texture from file: " +
					"dali/graphics/textures/" + textureFileNames[i]);
			}

			// The applet serves as the image observer for loading.
			TextureLoader tl = new TextureLoader("dali/graphics/textures/" + 
				textureFileNames[i], this);
			ImageComponent ic = tl.getImage();

			// A failed load is reported and skipped, so State.textures may end up with fewer
			// entries than the directory has files.
			if (ic == null) {
				System.err.println("Load failed for texture: " + 
					textureFileNames[i]);
				continue;
			}

			// A single base level in RGBA, sized from the loaded image.
			Texture2D texture = new Texture2D(Texture2D.BASE_LEVEL, Texture2D.RGBA,
				ic.getWidth(), ic.getHeight());
			texture.setImage(0, ic);

			texture.setEnable(true);
			// Linear filtering on the base level, since no mipmap levels are built.
			texture.setMagFilter(Texture2D.BASE_LEVEL_LINEAR);
			texture.setMinFilter(Texture2D.BASE_LEVEL_LINEAR);

			// Textures are appended in the order dir.list returned them, which sets the index used
			// for the random pick in buildAppearance.
			State.textures.add(texture);
		}
	}
}
