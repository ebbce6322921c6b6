/*
 * Does the same job as Debugging for the nine LOG_ categories. switchState reports whether a
 * category is present in the Monitoring's Debug object, enableSwitch adds it with level 1 and
 * disableSwitch removes it. Each method checks the id through validSwitch and system.assert_.
 */
package dali.graphics.settings;

import idebug.Debug;

/**
 * Ids here start at 0 and overlap Debugging's: 6 is LOG_LOD here but DEBUG_CAUSTICS there.
 */
public class Logging extends CoreConstants implements Constants {
  private Monitoring system = null;

  Logging(Monitoring system) {
    this.system = system;
  }

  /**
   * For an id with no case, such as 9 or -1, validSwitch returns false and assert_ receives it; if
   * that call returns normally, the result is false.
   */
  public boolean switchState(int switchId) {
    Debug debug = system.debug;
    switch(switchId) {
      case LOG_FPS:
        return debug.containsCategory(LOG_FPS_CATEGORY);
      case LOG_POLY_COUNT:
        return debug.containsCategory(LOG_POLY_COUNT_CATEGORY);
      case LOG_FRAME_RENDER_TIME:
        return debug.containsCategory(LOG_FRAME_RENDER_TIME_CATEGORY);
      case LOG_MESH_COMPUTATION_TIME:
        return debug.containsCategory(LOG_MESH_COMPUTATION_TIME_CATEGORY);
      case LOG_DATA_CACHE_USAGE:
        return debug.containsCategory(LOG_DATA_CACHE_USAGE_CATEGORY);
      case LOG_ENTITY_COUNT:
        return debug.containsCategory(LOG_ENTITY_COUNT_CATEGORY);
      case LOG_LOD:
        return debug.containsCategory(LOG_LOD_CATEGORY);
      case LOG_CAMERA:
        return debug.containsCategory(LOG_CAMERA_CATEGORY);
      case LOG_PICKING:
        return debug.containsCategory(LOG_PICKING_CATEGORY);
      default:
        system.assert_.assert_(validSwitch(switchId), "Invalid logging state switch.");
    }
    return false;
  }

  /**
   * The assertion follows the switch. A valid id first adds its category and then passes true,
   * while an unknown id changes nothing and passes false.
   */
  public void enableSwitch(int switchId) {
    Debug debug = system.debug;
    switch(switchId) {
      case LOG_FPS:
        debug.addCategory(LOG_FPS_CATEGORY, 1);
        break;
      case LOG_POLY_COUNT:
        debug.addCategory(LOG_POLY_COUNT_CATEGORY, 1);
        break;
      case LOG_FRAME_RENDER_TIME:
        debug.addCategory(LOG_FRAME_RENDER_TIME_CATEGORY, 1);
        break;
      case LOG_MESH_COMPUTATION_TIME:
        debug.addCategory(LOG_MESH_COMPUTATION_TIME_CATEGORY, 1);
        break;
      case LOG_DATA_CACHE_USAGE:
        debug.addCategory(LOG_DATA_CACHE_USAGE_CATEGORY, 1);
        break;
      case LOG_ENTITY_COUNT:
        debug.addCategory(LOG_ENTITY_COUNT_CATEGORY, 1);
        break;
      case LOG_LOD:
        debug.addCategory(LOG_LOD_CATEGORY, 1);
        break;
      case LOG_CAMERA:
        debug.addCategory(LOG_CAMERA_CATEGORY, 1);
        break;
      case LOG_PICKING:
        debug.addCategory(LOG_PICKING_CATEGORY, 1);
        break;
    }
    system.assert_.assert_(validSwitch(switchId), "Invalid logging state switch.");
  }

  /**
   * Example: disableSwitch(2) removes LOG_FRAME_RENDER_TIME, then asserts with true.
   */
  public void disableSwitch(int switchId) {
    Debug debug = system.debug;
    switch(switchId) {
      case LOG_FPS:
        debug.removeCategory(LOG_FPS_CATEGORY);
        break;
      case LOG_POLY_COUNT:
        debug.removeCategory(LOG_POLY_COUNT_CATEGORY);
        break;
      case LOG_FRAME_RENDER_TIME:
        debug.removeCategory(LOG_FRAME_RENDER_TIME_CATEGORY);
        break;
      case LOG_MESH_COMPUTATION_TIME:
        debug.removeCategory(LOG_MESH_COMPUTATION_TIME_CATEGORY);
        break;
      case LOG_DATA_CACHE_USAGE:
        debug.removeCategory(LOG_DATA_CACHE_USAGE_CATEGORY);
        break;
      case LOG_ENTITY_COUNT:
        debug.removeCategory(LOG_ENTITY_COUNT_CATEGORY);
        break;
      case LOG_LOD:
        debug.removeCategory(LOG_LOD_CATEGORY);
        break;
      case LOG_CAMERA:
        debug.removeCategory(LOG_CAMERA_CATEGORY);
        break;
      case LOG_PICKING:
        debug.removeCategory(LOG_PICKING_CATEGORY);
        break;
    }
    system.assert_.assert_(validSwitch(switchId), "Invalid logging state switch.");
  }

  /**
   * Ids 0 to 8 are contiguous, but validSwitch lists them one by one. A new id therefore needs a
   * case there as well as in the three methods above.
   */
  static final public int LOG_FPS = 0;
  static final public int LOG_POLY_COUNT = 1;
  static final public int LOG_FRAME_RENDER_TIME = 2;
  static final public int LOG_MESH_COMPUTATION_TIME = 3;
  static final public int LOG_DATA_CACHE_USAGE = 4;
  static final public int LOG_ENTITY_COUNT = 5;
  static final public int LOG_LOD = 6;
  static final public int LOG_CAMERA = 7;
  static final public int LOG_PICKING = 8;

  /**
   * Returns true only for the nine ids declared above, so any other value, negative or above 8,
   * gives false.
   */
  private boolean validSwitch(int switchId) {
    switch(switchId) {
      case LOG_FPS:
      case LOG_POLY_COUNT:
      case LOG_FRAME_RENDER_TIME:
      case LOG_MESH_COMPUTATION_TIME:
      case LOG_DATA_CACHE_USAGE:
      case LOG_ENTITY_COUNT:
      case LOG_LOD:
      case LOG_CAMERA:
      case LOG_PICKING:
        return true;
      default:
        return false;
    }
  }

}
