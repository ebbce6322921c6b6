package dali.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

/**
 * This class extends the {@link java.util.Properties Properties} class.
 * Its main advantage over its super class is the provision of methods
 * to extract common types of parameters from the
 * the properties in a simplified fashion.
 * <p>This class allows users to use the {@link #getString getString}
 * and {@link #getProperty getProperty} methods interchangeably, since
 * both of these functions perform the same operation.
 */

public class SmartProperties extends Properties {

  /**
   * Creates an empty property list with no default values.
   */
  public SmartProperties() {
    super();
  }

  /**
   * Creates an empty property list with the specified defaults.
   * @param   defaults   the defaults.
   */
  public SmartProperties(Properties defaults) {
    super(defaults);
  }

  /**
   * Reads the property list (key and element pairs) from the named file.
   * Closes the file after reading.
   * @param      filename the name of the file to read.
   * @exception  IOException  if an error occurred when reading from the input
   *               stream.
   * @see        java.util.Properties#load(java.io.InputStream)
   */
  public void load(String filename) throws IOException {
    FileInputStream in = new FileInputStream(filename);
    // Calls Properties.load(InputStream), not this String overload.
    try {
      load(in);
    } finally {
      in.close();
    }
  }

  /**
   * Emulation of the
   * {@link java.util.Properties#getProperty(java.lang.String)
   * getProperty} method.
   * @param key the key to look up in this property list.
   * @return   the value in this property list with the specified key value.
   */
  public String getString(String key) {
    return getProperty(key);
  }

  /**
   * Returns the boolean value of a property.
   * @param key the key to be extracted from this property list and
   * turned into a boolean.
   * @return   the value in this property list with the specified key value.
   */
  public Boolean getBoolean(String key) {
    String property = getProperty(key);
    Boolean bval = null;
    if (property != null) {
      try {
        // Boolean(String) gives true only for "true" in any letter case and false for any other
        // text, so a present key never yields null here.
        bval = new Boolean(property);
      } catch (NumberFormatException e){
        bval = null;
      }
    }
    return bval;
  }

  /**
   * Returns the integer value of a property.
   * @param key the key to be extracted from this property list and
   * turned into an integer.
   * @return   the value in this property list with the specified key value.
   */
  public Integer getInteger(String key) {
    String property = getProperty(key);
    Integer ival = null;
    if (property != null) {
      try {
        // Only decimal digits with an optional sign parse. A value like "1.5", one outside the int
        // range, or one with trailing spaces kept by load gives null.
        ival = new Integer(property);
      } catch (NumberFormatException e){
        ival = null;
      }
    }
    return ival;
  }
  /**
   * Returns the float value of a property.
   * @param key the key to be extracted from this property list and
   * turned into a float.
   * @return   the value in this property list with the specified key value.
   */
  public Float getFloat(String key) {
    String property = getProperty(key);
    Float fval = null;
    if (property != null) {
      try {
        // Float(String) trims whitespace and accepts forms such as "1e3" or "NaN". A value too
        // large gives Infinity rather than null.
        fval = new Float(property);
      } catch (NumberFormatException e){
        fval = null;
      }
    }
    return fval;
  }

  /**
   * Returns the long value of a property.
   * @param key the key to be extracted from this property list and
   * turned into a long.
   * @return   the value in this property list with the specified key value.
   */
  public Long getLong(String key) {
    String property = getProperty(key);
    Long lval = null;
    if (property != null) {
      try {
        // Same rules as getInteger, over the long range.
        lval = new Long(property);
      } catch (NumberFormatException e){
        lval = null;
      }
    }
    return lval;
  }

  /**
   * Returns the double value of a property.
   * @param key the key to be extracted from this property list and
   * turned into a double.
   * @return   the value in this property list with the specified key value.
   */
  public Double getDouble(String key) {
    String property = getProperty(key);
    Double dval = null;
    if (property != null) {
      try {
        // Same rules as getFloat, in double precision.
        dval = new Double(property);
      } catch (NumberFormatException e){
        dval = null;
      }
    }
    return dval;
  }

  /**
   * Returns the {@link javax.vecmath.Point2f Point2f} value of a property.
   * @param key the key to be extracted from this property list and turned
   * into a Point2f.
   * @return   the value in this property list with the specified key value.
   */
  public Point2f getPoint2f(String key) {
    String property = getProperty(key);
    Point2f coord = null;
    if (property != null) {
      try {
        // Commas and whitespace both separate values, and runs of them collapse, so "1,2", "1, 2"
        // and "1 2" parse alike.
        StringTokenizer st = new StringTokenizer(property,", \t\n\r\f");
        // Too few values makes nextToken throw, which the catch below turns into null.
        float x = Float.parseFloat(st.nextToken());
        float y = Float.parseFloat(st.nextToken());
        // A third value rejects the whole property rather than being ignored.
        if (st.hasMoreTokens())
          throw new Exception();
        coord = new Point2f(x,y);
      } catch (Exception e){
        coord = null;
      }
    }
    return coord;
  }

  /**
   * Returns the {@link javax.vecmath.Point3f Point3f} value of a property.
   * @param key the key to be extracted from this property list and turned
   * into a Point3f.
   * @return   the value in this property list with the specified key value.
   */
  public Point3f getPoint3f(String key) {
    String property = getProperty(key);
    Point3f coord = null;
    if (property != null) {
      try {
        // Same parsing as getPoint2f, but exactly three values are required.
        StringTokenizer st = new StringTokenizer(property,", \t\n\r\f");
        float x = Float.parseFloat(st.nextToken());
        float y = Float.parseFloat(st.nextToken());
        float z = Float.parseFloat(st.nextToken());
        if (st.hasMoreTokens())
          throw new Exception();
        coord = new Point3f(x,y,z);
      } catch (Exception e){
        coord = null;
      }
    }
    return coord;
  }

}
