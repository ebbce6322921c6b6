/*
 * Declares the name and level of each debug and log category as constant pairs: a String ending in
 * _CATEGORY and an int ending in _LEVEL. CoreConstants copies every pair into a Hashtable.
 * Debugging and Logging use the names to add, remove or query categories on a Debug object. Every
 * level in this interface is 1.
 */
package dali.graphics.settings;

import idebug.DebugConstants;

/**
 * Fields in an interface are implicitly public, static and final, so the modifiers written here
 * change nothing. Each implementing class, such as CoreConstants, sees the names unqualified,
 * along with whatever DebugConstants declares.
 */
public interface Constants extends DebugConstants {
  /**
   * The string is the key used in the category table and in calls on Debug. Renaming the constant
   * is harmless, but changing its text changes which entry is looked up.
   */
  static final String SCENEGRAPH_CATEGORY = "SCENEGRAPH";
  /**
   * Each level equals 1, the same value CoreConstants gives the NOTICE severity. CoreConstants
   * stores each level next to its name.
   */
  static final int SCENEGRAPH_LEVEL = 1;
  static final String TEXTURE_CATEGORY = "TEXTURE";
  static final int TEXTURE_LEVEL = 1;
  static final String MESH_CATEGORY = "MESH";
  static final int MESH_LEVEL = 1;
  static final String PEABODY_CATEGORY = "PEABODY";
  static final int PEABODY_LEVEL = 1;
  static final String LOD_CATEGORY = "LOD";
  static final int LOD_LEVEL = 1;
  static final String DATA_CACHE_CATEGORY = "DATA_CACHE";
  static final int DATA_CACHE_LEVEL = 1;
  static final String CAMERA_CATEGORY = "CAMERA";
  static final int CAMERA_LEVEL = 1;
  static final String CAUSTICS_CATEGORY = "CAUSTICS";
  static final int CAUSTICS_LEVEL = 1;
  static final String PARTICLE_CATEGORY = "PARTICLE";
  static final int PARTICLE_LEVEL = 1;
  static final String LOADER_CATEGORY = "LOADER";
  static final int LOADER_LEVEL = 1;
  static final String PICKING_CATEGORY = "PICKING";
  static final int PICKING_LEVEL = 1;
  static final String MORPHING_CATEGORY = "MORPHING";
  static final int MORPHING_LEVEL = 1;
  static final String ANIMATION_CATEGORY = "ANIMATION";
  static final int ANIMATION_LEVEL = 1;
  static final String CONSOLE_CATEGORY = "CONSOLE";
  static final int CONSOLE_LEVEL = 1;
  static final String AWT_CATEGORY = "AWT";
  static final int AWT_LEVEL = 1;
  static final String SOUND_CATEGORY = "SOUND";
  static final int SOUND_LEVEL = 1;
  static final String CLIPPING_CATEGORY = "CLIPPING";
  static final int CLIPPING_LEVEL = 1;
  static final String BEHAVIOR_CATEGORY = "BEHAVIOR";
  static final int BEHAVIOR_LEVEL = 1;
  static final String COLLISION_CATEGORY = "COLLISION";
  static final int COLLISION_LEVEL = 1;
  static final String FOG_CATEGORY = "FOG";
  static final int FOG_LEVEL = 1;
  static final String LIGHTS_CATEGORY = "LIGHTS";
  static final int LIGHTS_LEVEL = 1;
  static final String APPEARANCES_CATEGORY = "APPEARANCES";
  static final int APPEARANCES_LEVEL = 1;
  static final String ENTITY_CATEGORY = "ENTITY";
  static final int ENTITY_LEVEL = 1;
  static final String PUBLIC_METHODS_CATEGORY = "PUBLIC_METHODS";
  static final int PUBLIC_METHODS_LEVEL = 1;
  static final String NONPUBLIC_METHODS_CATEGORY = "NONPUBLIC_METHODS";
  static final int NONPUBLIC_METHODS_LEVEL = 1;
  static final String VERTEX_COLOR_BY_WEIGHT_CATEGORY = "VERTEX_COLOR_BY_WEIGHT";
  static final int VERTEX_COLOR_BY_WEIGHT_LEVEL = 1;
  static final String VERTEX_COLOR_BY_TEXTURE_CATEGORY = "VERTEX_COLOR_BY_TEXTURE";
  static final int VERTEX_COLOR_BY_TEXTURE_LEVEL = 1;
  static final String COMPRESSED_GEOMETRY_CATEGORY = "COMPRESSED_GEOMETRY";
  static final int COMPRESSED_GEOMETRY_LEVEL = 1;
  static final String DATASETS_CATEGORY = "DATASETS";
  static final int DATASETS_LEVEL = 1;
  static final String ENVIRONMENT_CATEGORY = "ENVIRONMENT";
  static final int ENVIRONMENT_LEVEL = 1;
  /**
   * The nine LOG_ pairs from here down are the categories Logging switches. The thirty pairs above
   * are exactly the ones Debugging switches.
   */
  static final String LOG_FPS_CATEGORY = "LOG_FPS";
  static final int LOG_FPS_LEVEL = 1;
  static final String LOG_POLY_COUNT_CATEGORY = "LOG_POLY_COUNT";
  static final int LOG_POLY_COUNT_LEVEL = 1;
  static final String LOG_FRAME_RENDER_TIME_CATEGORY = "LOG_FRAME_RENDER_TIME";
  static final int LOG_FRAME_RENDER_TIME_LEVEL = 1;
  static final String LOG_MESH_COMPUTATION_TIME_CATEGORY = "LOG_MESH_COMPUTATION_TIME";
  static final int LOG_MESH_COMPUTATION_TIME_LEVEL = 1;
  static final String LOG_DATA_CACHE_USAGE_CATEGORY = "LOG_DATA_CACHE_USAGE";
  static final int LOG_DATA_CACHE_USAGE_LEVEL = 1;
  static final String LOG_ENTITY_COUNT_CATEGORY = "LOG_ENTITY_COUNT";
  static final int LOG_ENTITY_COUNT_LEVEL = 1;
  static final String LOG_LOD_CATEGORY = "LOG_LOD";
  static final int LOG_LOD_LEVEL = 1;
  static final String LOG_CAMERA_CATEGORY = "LOG_CAMERA";
  static final int LOG_CAMERA_LEVEL = 1;
  static final String LOG_PICKING_CATEGORY = "LOG_PICKING";
  static final int LOG_PICKING_LEVEL = 1;
}
