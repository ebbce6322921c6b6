package dali.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ReusableObjectStreamTest {

  /** The tester writes and rereads through the streams, reused and mixed with plain ones. */
  @Test
  public void testerCompletesAllThree() {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    System.setErr(new PrintStream(err, true));
    try {
      ReusableObjectStreamTester.main(new String[0]);
    } finally {
      System.setErr(old);
    }
    assertEquals("Test 1 Completed Successfully.\nTest 2 Completed Successfully.\n"
        + "Test 3 Completed Successfully.\n", err.toString());
  }
}
