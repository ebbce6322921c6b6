/*
 * Fills a caller's Hashtable with the default category table: six fixed severity names with
 * falling levels, then every category name from Constants mapped to its level.
 */
package dali.graphics.settings;

import java.util.Hashtable;

/**
 * Implements Constants, so the category names are used unqualified. Debugging and Logging extend
 * this class and inherit initCategories.
 */
public class CoreConstants implements Constants {
  /**
   * The caller owns the table and passes it in; nothing is returned. Each put replaces any value
   * already stored under the same key, so calling this again restores these defaults for these
   * keys. A null table throws NullPointerException on the first put.
   */
  public void initCategories(Hashtable categories) {
    // The severity levels fall from 9 to 1: ASSERTION and FAILURE share 9, then CRITICAL 7, ERROR
    // 5, WARNING 3 and NOTICE 1. These six names are literals, not constants from Constants.
    categories.put("ASSERTION", new Integer(9));
    categories.put("FAILURE", new Integer(9));
    categories.put("CRITICAL", new Integer(7));
    categories.put("ERROR", new Integer(5));
    categories.put("WARNING", new Integer(3));
    categories.put("NOTICE", new Integer(1));
    // There is one put for each name/level pair in Constants, 39 in all, so a pair added there
    // needs its own line here to reach the table. Every value boxed in this run is 1.
    categories.put(SCENEGRAPH_CATEGORY, new Integer(SCENEGRAPH_LEVEL));
    categories.put(TEXTURE_CATEGORY, new Integer(TEXTURE_LEVEL));
    categories.put(MESH_CATEGORY, new Integer(MESH_LEVEL));
    categories.put(PEABODY_CATEGORY, new Integer(PEABODY_LEVEL));
    categories.put(LOD_CATEGORY, new Integer(LOD_LEVEL));
    categories.put(DATA_CACHE_CATEGORY, new Integer(DATA_CACHE_LEVEL));
    categories.put(CAMERA_CATEGORY, new Integer(CAMERA_LEVEL));
    categories.put(CAUSTICS_CATEGORY, new Integer(CAUSTICS_LEVEL));
    categories.put(PARTICLE_CATEGORY, new Integer(PARTICLE_LEVEL));
    categories.put(LOADER_CATEGORY, new Integer(LOADER_LEVEL));
    categories.put(PICKING_CATEGORY, new Integer(PICKING_LEVEL));
    categories.put(MORPHING_CATEGORY, new Integer(MORPHING_LEVEL));
    categories.put(ANIMATION_CATEGORY, new Integer(ANIMATION_LEVEL));
    categories.put(CONSOLE_CATEGORY, new Integer(CONSOLE_LEVEL));
    categories.put(AWT_CATEGORY, new Integer(AWT_LEVEL));
    categories.put(SOUND_CATEGORY, new Integer(SOUND_LEVEL));
    categories.put(CLIPPING_CATEGORY, new Integer(CLIPPING_LEVEL));
    categories.put(BEHAVIOR_CATEGORY, new Integer(BEHAVIOR_LEVEL));
    categories.put(COLLISION_CATEGORY, new Integer(COLLISION_LEVEL));
    categories.put(FOG_CATEGORY, new Integer(FOG_LEVEL));
    categories.put(LIGHTS_CATEGORY, new Integer(LIGHTS_LEVEL));
    categories.put(APPEARANCES_CATEGORY, new Integer(APPEARANCES_LEVEL));
    categories.put(ENTITY_CATEGORY, new Integer(ENTITY_LEVEL));
    categories.put(PUBLIC_METHODS_CATEGORY, new Integer(PUBLIC_METHODS_LEVEL));
    categories.put(NONPUBLIC_METHODS_CATEGORY, new Integer(NONPUBLIC_METHODS_LEVEL));
    categories.put(VERTEX_COLOR_BY_WEIGHT_CATEGORY, new Integer(VERTEX_COLOR_BY_WEIGHT_LEVEL));
    categories.put(VERTEX_COLOR_BY_TEXTURE_CATEGORY, new Integer(VERTEX_COLOR_BY_TEXTURE_LEVEL));
    categories.put(COMPRESSED_GEOMETRY_CATEGORY, new Integer(COMPRESSED_GEOMETRY_LEVEL));
    categories.put(DATASETS_CATEGORY, new Integer(DATASETS_LEVEL));
    categories.put(ENVIRONMENT_CATEGORY, new Integer(ENVIRONMENT_LEVEL));
    categories.put(LOG_FPS_CATEGORY, new Integer(LOG_FPS_LEVEL));
    categories.put(LOG_POLY_COUNT_CATEGORY, new Integer(LOG_POLY_COUNT_LEVEL));
    categories.put(LOG_FRAME_RENDER_TIME_CATEGORY, new Integer(LOG_FRAME_RENDER_TIME_LEVEL));
    categories.put(LOG_MESH_COMPUTATION_TIME_CATEGORY, new Integer(LOG_MESH_COMPUTATION_TIME_LEVEL));
    categories.put(LOG_DATA_CACHE_USAGE_CATEGORY, new Integer(LOG_DATA_CACHE_USAGE_LEVEL));
    categories.put(LOG_ENTITY_COUNT_CATEGORY, new Integer(LOG_ENTITY_COUNT_LEVEL));
    categories.put(LOG_LOD_CATEGORY, new Integer(LOG_LOD_LEVEL));
    categories.put(LOG_CAMERA_CATEGORY, new Integer(LOG_CAMERA_LEVEL));
    categories.put(LOG_PICKING_CATEGORY, new Integer(LOG_PICKING_LEVEL));
  }
}
