/*
 * Builds and holds one Java3D Appearance per material, keyed by material name, from a table of
 * MaterialSpec values given at construction. The constructor stores the specs and the optional
 * owner tag, then buildAppearances runs once and fills this table. Render settings are read from
 * the current Rendering while it runs. Shading and polygon, depth and texture attribute objects
 * are made once per call and shared by every Appearance built in that call. Each finished
 * Appearance also goes into the global DataCache under a key from getAppearanceKey, so a later
 * table with the same owner tag and material name reuses that instance instead of building a new
 * one.
 */
package dali.graphics.data;

import dali.GDebug;
import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.loaders.MaterialSpec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.vecmath.Color3f;

/**
 * <p>Title: Appearances</p>
 * <p>Description: Appearances container (hashtable of Appearances), constructed
 *                 from materials
 *
 */
public class Appearances extends Hashtable implements Serializable {

   //-----------Instance variables-----------------------------------------------
   private Hashtable materialSpecs;
   /**
    * Optional owner prefix; it makes cache keys differ so two owners' materials with the same name
    * do not share an Appearance.
    */
   protected String appearanceTag = null;
   /**
    * Field initializers run before the constructor body, so buildAppearances sees the State
    * values. Being transient, both fields come back null after deserialization until the setters
    * are called.
    */
   private transient Monitoring monitoring = State.monitoring; //Where prints go
   private transient Rendering rendering = State.rendering; //Current render mode
 
   // Class constructors-----------------------------------------------------------
   public Appearances() {
   }

   public Appearances(Hashtable ms) { this(ms, null); }
   /**
    * Builds eagerly, so ms must already hold every MaterialSpec to be turned into an Appearance.
    */
   public Appearances(Hashtable ms, String appTag) {
     GDebug.Assert(ms != null);
     materialSpecs = ms;
     appearanceTag = appTag;
     buildAppearances();
   }

   //------------Instance management---------------------------------------------
   public void setMonitoring(Monitoring m) { monitoring = m; }
   
   /**
    * Affects only later use; appearances already built by the constructor keep the settings they
    * were made with.
    */
   public void setRendering(Rendering r) { rendering = r; }

   /**
    * Pairs each built Appearance with the spec stored under the same key in materialSpecs.
    */
   public String toString() { //Debug output
     String ret = new String();
     String key;
     Appearance app;
     MaterialSpec ms;
     Enumeration e = keys();
     while ( e.hasMoreElements() ) {
       key = (String) e.nextElement();
       ms = (MaterialSpec) materialSpecs.get(key);
       app = (Appearance) get(key);
       ret += key + " : " + ms + "\t" + app + "\n";
     } //while-
     return ret;
   } //toString-

   //----------Instance functionality-------------------------------------------
   private void buildAppearances() {
     //Create instance data
     Color3f ambient = new Color3f(0.0f, 0.0f, 0.0f);
     // White; used only as the ColoringAttributes colour below, not as the material's emissive
     // term.
     Color3f emissive = new Color3f(1.0f, 1.0f, 1.0f);

     //Common attributes
     ColoringAttributes coloringAttrs = new ColoringAttributes();
     coloringAttrs.setColor(emissive);
     // Only polygon mode SHADED gets Gouraud shading; every other mode is flat.
     if (rendering.getPolygonRenderingMode() == Rendering.SHADED)
       coloringAttrs.setShadeModel(ColoringAttributes.SHADE_GOURAUD);
     else
       coloringAttrs.setShadeModel(ColoringAttributes.SHADE_FLAT);

     PolygonAttributes polygonAttrs = new PolygonAttributes ();
     // POINT draws points, LINE wireframe with no culling so back edges stay visible, FLAT and
     // SHADED filled with back faces culled. Any other value keeps the PolygonAttributes defaults.
     if (rendering.getPolygonRenderingMode() == Rendering.POINT)
       polygonAttrs.setPolygonMode(PolygonAttributes.POLYGON_POINT);
     else if (rendering.getPolygonRenderingMode() == Rendering.LINE) {
       polygonAttrs.setPolygonMode(PolygonAttributes.POLYGON_LINE);
       polygonAttrs.setCullFace(PolygonAttributes.CULL_NONE);
     }
     else if (rendering.getPolygonRenderingMode() == Rendering.FLAT
	      || rendering.getPolygonRenderingMode() == Rendering.SHADED) {
       polygonAttrs.setPolygonMode(PolygonAttributes.POLYGON_FILL);
       polygonAttrs.setCullFace(PolygonAttributes.CULL_BACK);
     }

     // Depth testing is always on, whatever the polygon mode.
     RenderingAttributes renderingAttrs = new RenderingAttributes();
     renderingAttrs.setDepthBufferEnable(true);

     //State 0 switches texturing
     TextureAttributes texAttrs = null;
     // TextureAttributes exist only when texturing is switched on; REPLACE makes the texture
     // colour take the place of the lit material colour.
     if ( rendering.switchState(Rendering.TEXTURES) ) {
       texAttrs = new TextureAttributes();
       texAttrs.setTextureMode(TextureAttributes.REPLACE);
     } //if-

     //Build the Appearances
     Enumeration e = materialSpecs.elements();
     MaterialSpec ms = null;
     String appearanceKey = null;
     Appearance val = null;
     while( e.hasMoreElements() ) {
         ms = (MaterialSpec) e.nextElement();
         // Example: material "skin" with tag "hero" gives key "appearance:hero.skin".
         appearanceKey = getAppearanceKey(ms.name, appearanceTag);
         // A cache hit puts the very same Appearance object into this table, so it is shared with
         // every other table that built or reused it.
         if ( DataCache.checkCache(appearanceKey) ) {
           val = (Appearance) DataCache.getEntry(appearanceKey);
           put(ms.name, val);
         }
         else { //Build the appearance
           ms.setMonitoring(monitoring); //setup for printouts
           Appearance app = new Appearance();
           // Java3D's argument order is ambient, emissive, diffuse, specular, shininess: ms.Ka
           // becomes the ambient colour and the black local named ambient fills the emissive slot,
           // so materials emit no light.
           Material mtl = new Material(ms.Ka, ambient, ms.Kd, ms.Ks, ms.Ns);
           app.setMaterial(mtl);
           if (rendering.getPolygonRenderingMode() == Rendering.SHADED) {
           }
           if ( rendering.switchState(Rendering.TEXTURES) == true ) {
             try {
               // getTexture can throw; on any caught failure the Appearance is still finished and
               // cached, just without a texture.
               Texture txt = ms.getTexture();
               // POINT_FILTERING selects point sampling; any other value gives linear filtering.
               switch ( rendering.getTextureFilteringMode() ) {
                 case Rendering.POINT_FILTERING :
                   txt.setMinFilter(Texture.BASE_LEVEL_POINT);
                   txt.setMagFilter(Texture.BASE_LEVEL_POINT);
                   break;
                 default:
                   txt.setMinFilter(Texture.BASE_LEVEL_LINEAR);
                   txt.setMagFilter(Texture.BASE_LEVEL_LINEAR);
               } //switch-
               app.setTexture(txt);
             }
             catch(FileNotFoundException fnfe) {
               // FileNotFoundException and UnsupportedEncodingException are subclasses of
               // IOException, so their handlers must come first or they would be unreachable and
               // fail to compile.
               System.out.println("Texture not found: " + fnfe.getMessage());
             }
             catch(UnsupportedEncodingException uee) {
               System.out.println("Texture improperly encoded: " + uee.getMessage());
             }
             catch(IOException ioe) {
               monitoring.output.println("TEXTURE", "Some I/O problem: " + ioe.getMessage());
             }
           } //if-    

           // These attribute objects are shared by every Appearance from this call; changing one
           // later changes them all.
           app.setColoringAttributes(coloringAttrs);
           app.setPolygonAttributes(polygonAttrs);
           app.setRenderingAttributes(renderingAttrs);
           // texAttrs is non-null only when the same texturing check passed above.
           if ( rendering.switchState(Rendering.TEXTURES) == true )
             app.setTextureAttributes(texAttrs);
           put(ms.name, app);
           // Cached under the owner-qualified key, while this table uses the bare material name.
           DataCache.fillCache(appearanceKey, app);
         } //else
     } //while
   } //buildAppearances

   //---Quick reference functions:

   //Return the name under which the specified Appearance can be found
   public static String getAppearanceKey(String name, String ownerName) {
     // With a null owner the dot is left out: ("skin", null) gives "appearance:skin".
     String aKey = "appearance:";
     if ( ownerName != null )
       aKey += ownerName + ".";
     aKey += name;
     return aKey;
   } //getAppearanceKey

   //----------------Instance access- anf maitnainence----------------------------
   public Hashtable getMaterialSpecs() { return materialSpecs; }
} //class Appearances
