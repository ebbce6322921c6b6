/*
 * Stand-in for the outside idebug debugging library, which no registry serves.
 * Only the members that this project calls are here.
 */
package idebug;

import java.util.Hashtable;

/**
 * Keeps a level per category; when on, a message passes if its category is
 * known and its level is at least the debug's level.
 */
public class Debug {
  private final Hashtable categories = new Hashtable();
  private final Collect collect;
  private final Assert assert_;
  private DebugOutput output;
  private int level;
  private boolean on;

  public Debug(DebugConstants constants, Collect collect) {
    if (constants != null)
      constants.initCategories(categories);
    this.collect = collect;
    this.assert_ = new Assert(this);
  }

  public Assert getAssert() { return assert_; }

  public void setOutputInterface(DebugOutput output) { this.output = output; }

  public DebugOutput getOutputInterface() { return output; }

  public void setLevel(int level) { this.level = level; }

  public void turnOn() { on = true; }

  public synchronized boolean containsCategory(String category) {
    return categories.containsKey(category);
  }

  public synchronized void addCategory(String category, int level) {
    categories.put(category, new Integer(level));
  }

  public synchronized void removeCategory(String category) {
    categories.remove(category);
  }

  /** True when a message of this category is to be written. */
  public synchronized boolean passes(String category) {
    Integer l = (Integer)categories.get(category);
    return on && l != null && l.intValue() >= level;
  }
}
