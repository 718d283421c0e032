/*
 * Runs real processes through RuntimeExec: a shell command that writes to both streams and exits
 * with 3, and a path that cannot be started.
 */
package oracle.ops.mgmt.nativesystem;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RuntimeExecTest
{
  @Test
  void keepsBothStreamsAndTheExitValue()
  {
    RuntimeExec rt = new RuntimeExec(new String[] {"sh", "-c", "echo out; echo err >&2; exit 3"},
                                     null, null);
    rt.runCommand();
    assertEquals(3, rt.getExitValue());
    assertArrayEquals(new String[] {"out"}, rt.getOutput());
    assertArrayEquals(new String[] {"err"}, rt.getError());
  }

  @Test
  void reportsACommandThatCannotStart()
  {
    RuntimeExec rt = new RuntimeExec(new String[] {"/no/such/command"}, null, null);
    rt.runCommand();
    // A failed start leaves exit value -1 and the exception's message as the only error line.
    assertNotEquals(0, rt.getExitValue());
    assertEquals(0, rt.getOutput().length);
    assertEquals(1, rt.getError().length);
  }
}
