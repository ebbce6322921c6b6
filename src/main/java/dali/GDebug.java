package dali;

import idebug.Assert;
import idebug.Debug;
import idebug.DebugOutput;
import idebug.WriterOutput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
GDebug is used only for Assertions and debug methods.
Otherwise the SubClasses should be used.

@see Debug
@see Assert
*/
public class GDebug {

  /**
  Possible values of the debug state.

  @see #DebugState
  */
  public final static int DEBUG_NONE = 0;
  public final static int DEBUG_ALL = 1;
  public final static int DEBUG_LOCAL = 2;


  /**
  Possible debug output types (where debug messages are written).
  @see #DebOutType
  */
  public final static int DEBOUT_CONSOLE = 1;
  public final static int DEBOUT_FILE = 2;


  /**
  Debug state machine variable.
  @see #DEBUG_NONE
  @see #DEBUG_ALL
  @see #DEBUG_LOCAL
  */
  public static final int DebugState = DEBUG_NONE;

  /**
  Debug Output Type
  @see #DEBOUT_CONSOLE
  @see #DEBOUT_FILE
  */
  public static final int DebOutType = DEBOUT_FILE;

  /**
  Logging level constant.
  @see idebug.Debug#setLevel
  */
  public static final int LOGGING_LEVEL = 1;

  /**
  Master debug switch that the package PDebug and RDebug classes build on.
  */
  public static final boolean DEBUG = false;

  /**
   * These run in textual order: debug needs logging, and assert_ is taken from debug, so neither
   * line can move above the one it uses.
   */
  protected static Logging logging = new Logging();
  protected static Debug debug = new Debug(logging, null);
  protected static Assert assert_ = debug.getAssert();

  public static DebugOutput debOut;

  /**
   * A relative name, so the log file is created in the working directory of the process.
   */
  public static String logfilename = "activity.log";

  /**
   * Runs once when the class loads, after the fields above are set. FileOutputStream replaces any
   * existing log file on each start.
   */
  static
  {
    try {
      File f = new File(logfilename);
      FileOutputStream fos = new FileOutputStream(f);
      PrintWriter pw = new PrintWriter(fos);
      debOut = new WriterOutput(debug, pw);
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }

    debug.setOutputInterface(debOut);
    debug.setLevel(LOGGING_LEVEL);
    debug.turnOn();
  }

  public static Debug getDebug() {
    return debug;
  }

  /**
  The GDebug assertion method with boolean parameter.

  @param test
  Condition tested by assertion.  False causes fault.
  */
  public static void Assert(boolean test) {
    // Calls the static assert_ of idebug.Assert, not the assert_ instance held by this class.
    Assert.assert_(test);
  }


  /**
  The GDebug assertion method with boolean parameter.

  @param test
  Condition tested by assertion.  False causes fault.

  @param message
  reason printed before fault.
  */
  public static void Assert(boolean test, String message) {
    // Goes through the shared assert_ taken from debug, with an empty string as the third
    // argument.
    assert_.assert_(test, message, "");
  }


  /**
   * Always fails; meant for paths that must never be reached.
   */
  protected static void FailedAssert() {
    Assert.assert_(false);
  }


  /**
  Nice variation of Assert, used for range checking.
  Makes for easier to read code.

  @param min
  Minimum allowable value.

  @param value
  Number tested by assertion.

  @param max
  Maximum allowable value.
  */
  public static void CheckValidRange(int min, int value, int max) {
    // The first check reports reversed bounds apart from a bad value. Both bounds are inclusive,
    // so CheckValidRange(0, 10, 10) passes.
    Assert(min <= max,
          "GDebug.CheckValidRange() received invalid args.");
    Assert(min <= value,
          "Test value less than minimum!  "
          + "(" + value + " < " + min + ")");
    Assert(value <= max,
          "Test value greater than maximum!  "
          + "(" + value + " > " + max + ")");
  }


  /**
   * Same checks as the four-argument float version, with no note in the messages.
   */
  public static void CheckValidRange(float min, float value, float max) {
    CheckValidRange(min, value, max, null);
  }

  /**
  Nice variation of Assert, used for range checking.
  Makes for easier to read code.

  @param min
  Minimum allowable value.

  @param value
  Number tested by assertion.

  @param max
  Maximum allowable value.

  @param note
  Text description of what is being tested.
  */
  public static void CheckValidRange(float min, float value,
                                     float max, String note) {
    Assert(min <= max,
          "GDebug.CheckValidRange() received invalid args.");
    String s = "";
    // With a note of "speed" a failure reads "speed:  Test value less than minimum!  (-1.0 <
    // 0.0)".
    if (note != null) s = note + ":  ";
    Assert(min <= value,
          s + "Test value less than minimum!  "
          + "(" + value + " < " + min + ")");
    Assert(value <= max,
          s + "Test value greater than maximum!  "
          + "(" + value + " > " + max + ")");
  }


  /**
  Nice variation of Assert, used for range checking.
  Makes for easier to read code.

  @param min
  Minimum allowable value.

  @param value
  Number tested by assertion.

  @param max
  Maximum allowable value.
  */
  public static void CheckValidRange(long min, long value, long max) {
    Assert(min <= max,
          "GDebug.CheckValidRange() received invalid args.");
    Assert(min <= value,
          "Test value less than minimum!  "
          + "(" + value + " < " + min + ")");
    Assert(value <= max,
          "Test value greater than maximum!  "
          + "(" + value + " > " + max + ")");
  }


  /**
  Nice variation of Assert, used for range checking.
  Makes for easier to read code.

  @param min
  Minimum allowable value.

  @param value
  Number tested by assertion.

  @param max
  Maximum allowable value.
  */
  public static void CheckValidRange(double min, double value, double max) {
    // A NaN value fails, because every comparison with NaN is false.
    Assert(min <= max,
          "GDebug.CheckValidRange() received invalid args.");
    Assert(min <= value,
          "Test value less than minimum!  "
          + "(" + value + " < " + min + ")");
    Assert(value <= max,
          "Test value greater than maximum!  "
          + "(" + value + " > " + max + ")");
  }


  /**
  Provides a quick check of array index and size combination.
  Makes for easier to read code.

  @param index
  Array index tested by assertion.

  @param arraySize
  Array size.
  */
  public static void CheckIndexRange(int index, int arraySize) {
    // Valid indexes run from 0 to arraySize - 1, so with arraySize 0 every index fails.
    Assert(arraySize >= 0);
    Assert(index >= 0);
    Assert(index < arraySize);
  }


}
