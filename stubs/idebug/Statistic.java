/*
 * Stand-in for the outside idebug debugging library, which no registry serves.
 * Only the members that this project calls are here.
 */
package idebug;

/**
 * One statistic: its units, the scale it is reported at, the start value,
 * the step of an increment or decrement, and an id.
 */
public class Statistic {
  private final String units;
  private final double scale;
  private final float start;
  private final float step;
  private final int id;

  public Statistic(String units, double scale, float start, float step, int id) {
    this.units = units;
    this.scale = scale;
    this.start = start;
    this.step = step;
    this.id = id;
  }

  public int getID() { return id; }
  public double getScale() { return scale; }
  public String getUnits() { return units; }
  public double getIncrement() { return step; }
  public double getDecrement() { return -step; }
  public double getStart() { return start; }
}
