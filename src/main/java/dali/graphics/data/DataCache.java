package dali.graphics.data;

import java.util.Hashtable;

/**
 * <p>Title: DataCache</p>
 * <p>Description: Universal storage for commonly used resources, such as
 *                 materials, shapes and appearances
 *
 */
public class DataCache {
  /**
   * Static and process-wide, so entries are shared by all callers and never removed. Hashtable
   * rejects null keys and values.
   */
  private static Hashtable cache = new Hashtable();
  public DataCache() {
  }
  public static boolean checkCache(String key) {
    return ( cache.containsKey(key) );
  }

  public static Object getEntry(String key) {
    return cache.get(key);
  }

  //Store the value, returning the previous entry for the key, if any
  public static Object fillCache(String key, Object val) {
    Object ret = null;
    if ( cache.containsKey(key) )
      ret = cache.get(key);
    cache.put(key, val);
    return ret;
  }
} //class DataCache
