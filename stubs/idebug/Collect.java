/*
 * Stand-in for the outside idebug debugging library, which no registry serves.
 * Only the members that this project calls are here.
 */
package idebug;

import java.util.Vector;

/**
 * Keeps the statistics that are registered for collection.
 */
public class Collect {
  private final Vector gathering = new Vector();

  public synchronized void register(Statistic s) {
    if (!gathering.contains(s))
      gathering.addElement(s);
  }

  public synchronized void unregister(Statistic s) {
    gathering.removeElement(s);
  }

  public synchronized boolean isRegistered(Statistic s) {
    return gathering.contains(s);
  }
}
