/*
 * Calls parseArguments on a helper with two registered options and captures what it prints. The
 * tests check the method names it returns, the messages, usage text and result tags it prints for
 * bad input, and how strArr2List joins values.
 */
package oracle.ops.verification.helper.helper12101;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CVUHelperTest
{
  static class Helper extends CVUHelper
  {
    Helper()
    {
      addCommandLineOption("-list", 1, "list", "list usage");
      addCommandLineOption("-exists", 2, "exists", "exists usage");
    }
  }

  private String m_printed;

  /**
   * Swaps System.out for a buffer and restores it in finally, so the printed text reaches
   * m_printed even when parsing throws.
   */
  private String parse(String... args)
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      return new Helper().parseArguments(args);
    }
    finally
    {
      System.setOut(out);
      m_printed = buf.toString();
    }
  }

  @Test
  void acceptsRegisteredOptions()
  {
    // The key matches regardless of case, and a valid call prints nothing.
    assertEquals("list", parse("-LIST", "x"));
    assertEquals("", m_printed);
    assertEquals("list", parse("-list", "a", "b", "c"));
    assertEquals("exists", parse("-exists", "/tmp"));
  }

  @Test
  void rejectsBadArguments()
  {
    // A second value to -exists fails, and only that option's usage is shown, not -list's.
    assertNull(parse("-exists", "a", "b"));
    assertTrue(m_printed.contains("Incorrect arguments to option -exists"));
    assertTrue(m_printed.contains("-exists  : exists usage"));
    assertFalse(m_printed.contains("-list  :"));
    assertTrue(m_printed.contains("<CVH_VRES>2</CVH_VRES>"));
    assertTrue(m_printed.contains("<CVH_ERES>2</CVH_ERES>"));

    // An unknown option prints the usage of every option.
    assertNull(parse("-bogus"));
    assertTrue(m_printed.contains("Invalid commandline argument: -bogus"));
    assertTrue(m_printed.contains("-list  : list usage"));
    assertTrue(m_printed.contains("<CVH_ERES>2</CVH_ERES>"));

    // With no arguments, the error message begins directly with the usage.
    assertNull(parse());
    assertTrue(m_printed.startsWith("<CVH_EMSG>" + System.lineSeparator() + "USAGE:"));
    assertTrue(m_printed.contains("<CVH_ERES>2</CVH_ERES>"));
  }

  @Test
  void joinsValuesWithCommas()
  {
    // strArr2List of null gives an empty string rather than failing.
    assertEquals("a,b,c", new Helper().strArr2List(new String[] {"a", "b", "c"}));
    assertEquals("", new Helper().strArr2List(null));
  }
}
