/*
 * Turns numbered debug switches on and off and reports their state. It maps each id to a category
 * name from Constants and calls the Debug object held by a Monitoring instance. switchState asks
 * whether the category is present, enableSwitch adds it with level 1 and disableSwitch removes it.
 * The only state touched is that Debug object's set of categories, which any other code reaching
 * the same Monitoring also sees. Each method passes validSwitch to system.assert_, so an id
 * outside DEBUG_LOWER_BOUND to DEBUG_UPPER_BOUND changes no category and is reported through the
 * assertion.
 */
package dali.graphics.settings;

import idebug.Debug;

/**
 * The category names and initCategories come from CoreConstants. The ids below are numbered
 * separately from Logging's: 1 is DEBUG_ANIMATION here but LOG_POLY_COUNT there, so an id only has
 * meaning with the object it is passed to.
 */
public class Debugging extends CoreConstants implements Constants {
  /**
   * Set once by the constructor and read on every call for its debug and assert_ members. If the
   * object was constructed with null, the first call throws NullPointerException.
   */
  private Monitoring system = null;

  /**
   * Package-private, so only code in dali.graphics.settings can create one.
   */
  Debugging(Monitoring system) {
    this.system = system;
  }

  /**
   * Returns true when the mapped category is present in debug. Every id from 1 to 30 has a case,
   * so the default branch is reached only for ids out of range. For example, 0 or 31 makes
   * validSwitch give false, so assert_ receives false; if that call returns normally, the method
   * falls through to return false.
   */
  public boolean switchState(int switchId) {
    // The Debug object is read from system at each call rather than kept in a field of this class.
    Debug debug = system.debug;
    switch(switchId) {
      case DEBUG_ANIMATION:
        return debug.containsCategory(ANIMATION_CATEGORY);
      case DEBUG_APPEARANCES:
        return debug.containsCategory(APPEARANCES_CATEGORY);
      case DEBUG_AWT:
        return debug.containsCategory(AWT_CATEGORY);
      case DEBUG_BEHAVIOR:
        return debug.containsCategory(BEHAVIOR_CATEGORY);
      case DEBUG_CAMERA:
        return debug.containsCategory(CAMERA_CATEGORY);
      case DEBUG_CAUSTICS:
        return debug.containsCategory(CAUSTICS_CATEGORY);
      case DEBUG_CLIPPING:
        return debug.containsCategory(CLIPPING_CATEGORY);
      case DEBUG_COLLISION:
        return debug.containsCategory(COLLISION_CATEGORY);
      case DEBUG_COMPRESSED_GEOMETRY:
        return debug.containsCategory(COMPRESSED_GEOMETRY_CATEGORY);
      case DEBUG_CONSOLE:
        return debug.containsCategory(CONSOLE_CATEGORY);
      case DEBUG_DATASETS:
        return debug.containsCategory(DATASETS_CATEGORY);
      case DEBUG_ENTITY:
        return debug.containsCategory(ENTITY_CATEGORY);
      case DEBUG_ENVIRONMENT:
        return debug.containsCategory(ENVIRONMENT_CATEGORY);
      case DEBUG_FOG:
        return debug.containsCategory(FOG_CATEGORY);
      case DEBUG_LIGHTS:
        return debug.containsCategory(LIGHTS_CATEGORY);
      case DEBUG_LOADER:
        return debug.containsCategory(LOADER_CATEGORY);
      case DEBUG_LOD:
        return debug.containsCategory(LOD_CATEGORY);
      // Example: switchState(18) matches DEBUG_MESH and asks about the MESH category.
      case DEBUG_MESH:
        return debug.containsCategory(MESH_CATEGORY);
      case DEBUG_DATA_CACHE:
        return debug.containsCategory(DATA_CACHE_CATEGORY);
      case DEBUG_MORPHING:
        return debug.containsCategory(MORPHING_CATEGORY);
      case DEBUG_NONPUBLIC_METHODS:
        return debug.containsCategory(NONPUBLIC_METHODS_CATEGORY);
      case DEBUG_PARTICLE:
        return debug.containsCategory(PARTICLE_CATEGORY);
      case DEBUG_PEABODY:
        return debug.containsCategory(PEABODY_CATEGORY);
      case DEBUG_PICKING:
        return debug.containsCategory(PICKING_CATEGORY);
      case DEBUG_PUBLIC_METHODS:
        return debug.containsCategory(PUBLIC_METHODS_CATEGORY);
      case DEBUG_SCENEGRAPH:
        return debug.containsCategory(SCENEGRAPH_CATEGORY);
      case DEBUG_SOUND:
        return debug.containsCategory(SOUND_CATEGORY);
      case DEBUG_TEXTURE:
        return debug.containsCategory(TEXTURE_CATEGORY);
      case DEBUG_VERTEX_COLOR_BY_TEXTURE:
        return debug.containsCategory(VERTEX_COLOR_BY_TEXTURE_CATEGORY);
      case DEBUG_VERTEX_COLOR_BY_WEIGHT:
        return debug.containsCategory(VERTEX_COLOR_BY_WEIGHT_CATEGORY);
      default:
        system.assert_.assert_(validSwitch(switchId), "Invalid logging state switch.");
    }
    return false;
  }

  /**
   * Adds the mapped category with the literal level 1, which equals every _LEVEL constant in
   * Constants. The assertion runs after the switch for every id. For 1 to 30 it receives true; for
   * any other id no case matches, no category changes and assert_ receives false. What happens
   * when the category is already present is up to Debug.
   */
  public void enableSwitch(int switchId) {
    Debug debug = system.debug;
    switch(switchId) {
      case DEBUG_ANIMATION:
        debug.addCategory(ANIMATION_CATEGORY, 1);
        break;
      case DEBUG_APPEARANCES:
        debug.addCategory(APPEARANCES_CATEGORY, 1);
        break;
      case DEBUG_AWT:
        debug.addCategory(AWT_CATEGORY, 1);
        break;
      case DEBUG_BEHAVIOR:
        debug.addCategory(BEHAVIOR_CATEGORY, 1);
        break;
      case DEBUG_CAMERA:
        debug.addCategory(CAMERA_CATEGORY, 1);
        break;
      case DEBUG_CAUSTICS:
        debug.addCategory(CAUSTICS_CATEGORY, 1);
        break;
      case DEBUG_CLIPPING:
        debug.addCategory(CLIPPING_CATEGORY, 1);
        break;
      case DEBUG_COLLISION:
        debug.addCategory(COLLISION_CATEGORY, 1);
        break;
      case DEBUG_COMPRESSED_GEOMETRY:
        debug.addCategory(COMPRESSED_GEOMETRY_CATEGORY, 1);
        break;
      case DEBUG_CONSOLE:
        debug.addCategory(CONSOLE_CATEGORY, 1);
        break;
      case DEBUG_DATASETS:
        debug.addCategory(DATASETS_CATEGORY, 1);
        break;
      case DEBUG_ENTITY:
        debug.addCategory(ENTITY_CATEGORY, 1);
        break;
      case DEBUG_ENVIRONMENT:
        debug.addCategory(ENVIRONMENT_CATEGORY, 1);
        break;
      case DEBUG_FOG:
        debug.addCategory(FOG_CATEGORY, 1);
        break;
      case DEBUG_LIGHTS:
        debug.addCategory(LIGHTS_CATEGORY, 1);
        break;
      case DEBUG_LOADER:
        debug.addCategory(LOADER_CATEGORY, 1);
        break;
      case DEBUG_LOD:
        debug.addCategory(LOD_CATEGORY, 1);
        break;
      case DEBUG_MESH:
        debug.addCategory(MESH_CATEGORY, 1);
        break;
      case DEBUG_DATA_CACHE:
        debug.addCategory(DATA_CACHE_CATEGORY, 1);
        break;
      case DEBUG_MORPHING:
        debug.addCategory(MORPHING_CATEGORY, 1);
        break;
      case DEBUG_NONPUBLIC_METHODS:
        debug.addCategory(NONPUBLIC_METHODS_CATEGORY, 1);
        break;
      case DEBUG_PARTICLE:
        debug.addCategory(PARTICLE_CATEGORY, 1);
        break;
      case DEBUG_PEABODY:
        debug.addCategory(PEABODY_CATEGORY, 1);
        break;
      case DEBUG_PICKING:
        debug.addCategory(PICKING_CATEGORY, 1);
        break;
      case DEBUG_PUBLIC_METHODS:
        debug.addCategory(PUBLIC_METHODS_CATEGORY, 1);
        break;
      case DEBUG_SCENEGRAPH:
        debug.addCategory(SCENEGRAPH_CATEGORY, 1);
        break;
      case DEBUG_SOUND:
        debug.addCategory(SOUND_CATEGORY, 1);
        break;
      case DEBUG_TEXTURE:
        debug.addCategory(TEXTURE_CATEGORY, 1);
        break;
      case DEBUG_VERTEX_COLOR_BY_TEXTURE:
        debug.addCategory(VERTEX_COLOR_BY_TEXTURE_CATEGORY, 1);
        break;
      case DEBUG_VERTEX_COLOR_BY_WEIGHT:
        debug.addCategory(VERTEX_COLOR_BY_WEIGHT_CATEGORY, 1);
        break;
    }
    system.assert_.assert_(validSwitch(switchId), "Invalid logging state switch.");
  }

  /**
   * Mirrors enableSwitch: it removes the mapped category, then asserts the id is in range.
   * Example: disableSwitch(19) removes DATA_CACHE, while disableSwitch(0) removes nothing and
   * passes false to assert_.
   */
  public void disableSwitch(int switchId) {
    Debug debug = system.debug;
    switch(switchId) {
      case DEBUG_ANIMATION:
        debug.removeCategory(ANIMATION_CATEGORY);
        break;
      case DEBUG_APPEARANCES:
        debug.removeCategory(APPEARANCES_CATEGORY);
        break;
      case DEBUG_AWT:
        debug.removeCategory(AWT_CATEGORY);
        break;
      case DEBUG_BEHAVIOR:
        debug.removeCategory(BEHAVIOR_CATEGORY);
        break;
      case DEBUG_CAMERA:
        debug.removeCategory(CAMERA_CATEGORY);
        break;
      case DEBUG_CAUSTICS:
        debug.removeCategory(CAUSTICS_CATEGORY);
        break;
      case DEBUG_CLIPPING:
        debug.removeCategory(CLIPPING_CATEGORY);
        break;
      case DEBUG_COLLISION:
        debug.removeCategory(COLLISION_CATEGORY);
        break;
      case DEBUG_COMPRESSED_GEOMETRY:
        debug.removeCategory(COMPRESSED_GEOMETRY_CATEGORY);
        break;
      case DEBUG_CONSOLE:
        debug.removeCategory(CONSOLE_CATEGORY);
        break;
      case DEBUG_DATASETS:
        debug.removeCategory(DATASETS_CATEGORY);
        break;
      case DEBUG_ENTITY:
        debug.removeCategory(ENTITY_CATEGORY);
        break;
      case DEBUG_ENVIRONMENT:
        debug.removeCategory(ENVIRONMENT_CATEGORY);
        break;
      case DEBUG_FOG:
        debug.removeCategory(FOG_CATEGORY);
        break;
      case DEBUG_LIGHTS:
        debug.removeCategory(LIGHTS_CATEGORY);
        break;
      case DEBUG_LOADER:
        debug.removeCategory(LOADER_CATEGORY);
        break;
      case DEBUG_LOD:
        debug.removeCategory(LOD_CATEGORY);
        break;
      case DEBUG_MESH:
        debug.removeCategory(MESH_CATEGORY);
        break;
      case DEBUG_DATA_CACHE:
        debug.removeCategory(DATA_CACHE_CATEGORY);
        break;
      case DEBUG_MORPHING:
        debug.removeCategory(MORPHING_CATEGORY);
        break;
      case DEBUG_NONPUBLIC_METHODS:
        debug.removeCategory(NONPUBLIC_METHODS_CATEGORY);
        break;
      case DEBUG_PARTICLE:
        debug.removeCategory(PARTICLE_CATEGORY);
        break;
      case DEBUG_PEABODY:
        debug.removeCategory(PEABODY_CATEGORY);
        break;
      case DEBUG_PICKING:
        debug.removeCategory(PICKING_CATEGORY);
        break;
      case DEBUG_PUBLIC_METHODS:
        debug.removeCategory(PUBLIC_METHODS_CATEGORY);
        break;
      case DEBUG_SCENEGRAPH:
        debug.removeCategory(SCENEGRAPH_CATEGORY);
        break;
      case DEBUG_SOUND:
        debug.removeCategory(SOUND_CATEGORY);
        break;
      case DEBUG_TEXTURE:
        debug.removeCategory(TEXTURE_CATEGORY);
        break;
      case DEBUG_VERTEX_COLOR_BY_TEXTURE:
        debug.removeCategory(VERTEX_COLOR_BY_TEXTURE_CATEGORY);
        break;
      case DEBUG_VERTEX_COLOR_BY_WEIGHT:
        debug.removeCategory(VERTEX_COLOR_BY_WEIGHT_CATEGORY);
        break;
    }
    system.assert_.assert_(validSwitch(switchId), "Invalid logging state switch.");
  }

  /**
   * validSwitch accepts every value from this bound up to DEBUG_UPPER_BOUND, so the ids below must
   * stay contiguous with no gaps.
   */
  static final public int DEBUG_LOWER_BOUND = 1;

  /**
   * Each id is a case label in all three switches, so it must stay a compile-time constant and
   * distinct from the others; Java rejects a duplicate label. The ids run mostly in alphabetical
   * order, but DEBUG_DATA_CACHE sits at 19, after DEBUG_MESH.
   */
  static final public int DEBUG_ANIMATION = 1;
  static final public int DEBUG_APPEARANCES = 2;
  static final public int DEBUG_AWT = 3;
  static final public int DEBUG_BEHAVIOR = 4;
  static final public int DEBUG_CAMERA = 5;
  static final public int DEBUG_CAUSTICS = 6;
  static final public int DEBUG_CLIPPING = 7;
  static final public int DEBUG_COLLISION = 8;
  static final public int DEBUG_COMPRESSED_GEOMETRY = 9;
  static final public int DEBUG_CONSOLE = 10;
  static final public int DEBUG_DATASETS = 11;
  static final public int DEBUG_ENTITY = 12;
  static final public int DEBUG_ENVIRONMENT = 13;
  static final public int DEBUG_FOG = 14;
  static final public int DEBUG_LIGHTS = 15;
  static final public int DEBUG_LOADER = 16;
  static final public int DEBUG_LOD = 17;
  static final public int DEBUG_MESH = 18;
  static final public int DEBUG_DATA_CACHE = 19;
  static final public int DEBUG_MORPHING = 20;
  static final public int DEBUG_NONPUBLIC_METHODS = 21;
  static final public int DEBUG_PARTICLE = 22;
  static final public int DEBUG_PEABODY = 23;
  static final public int DEBUG_PICKING = 24;
  static final public int DEBUG_PUBLIC_METHODS = 25;
  static final public int DEBUG_SCENEGRAPH = 26;
  static final public int DEBUG_SOUND = 27;
  static final public int DEBUG_TEXTURE = 28;
  static final public int DEBUG_VERTEX_COLOR_BY_TEXTURE = 29;
  static final public int DEBUG_VERTEX_COLOR_BY_WEIGHT = 30;

  /**
   * Must equal the highest id above. A new switch needs this bound raised and a case added to
   * switchState, enableSwitch and disableSwitch. Otherwise the id either fails validSwitch or
   * passes it with no category mapped, and then switchState returns false and enableSwitch does
   * nothing.
   */
  static final public int DEBUG_UPPER_BOUND = 30;

  /**
   * A plain inclusive range check from 1 to 30: 0 and 31 give false, while 1 and 30 give true.
   */
  private boolean validSwitch(int switchId) {
    return DEBUG_LOWER_BOUND <= switchId && switchId <= DEBUG_UPPER_BOUND;
  }

}
