/*
 * Stand-in for the outside idebug debugging library, which no registry serves.
 * Only the members that this project calls are here.
 */
package idebug;

import java.util.Hashtable;

/**
 * Supplies the category names and levels that a Debug starts with.
 */
public interface DebugConstants {
  /** Puts category name to Integer level pairs into the table. */
  void initCategories(Hashtable categories);
}
