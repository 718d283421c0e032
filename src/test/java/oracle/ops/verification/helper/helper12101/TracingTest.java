/*
 * Runs CVUHelper.setupTracing under different system properties and files. The trace goes to
 * cvuhelper.log under CV_TRACELOC, or under a directory found through CV_HOME's orabase script.
 * The tests check the line prefix, turning tracing off, rollover of an oversize log, keeping an
 * earlier log, and the fallbacks when orabase or host lookup fails.
 */
package oracle.ops.verification.helper.helper12101;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TracingTest
{
  @TempDir
  Path m_dir;

  /**
   * setupTracing reads these properties, so they are cleared to keep one test from leaking into
   * the next.
   */
  @AfterEach
  void clearProperties()
  {
    for (String name : new String[] {"TRACING.ENABLED", "TRACING.LEVEL", "CV_TRACELOC", "CV_HOME",
                                     "CVU_TEST_ENV"})
    {
      System.clearProperty(name);
    }
  }

  /**
   * A log that was never written surfaces here as NoSuchFileException.
   */
  private String trace(Path dir) throws Exception
  {
    System.setProperty("CV_TRACELOC", dir.toString());
    CVUHelper.setupTracing();
    return Files.readString(dir.resolve("cvuhelper.log"));
  }

  @Test
  void writesTimestampedLinesToTheFile() throws Exception
  {
    Path dir = m_dir.resolve("new");
    String log = trace(dir);
    // Matches the prefix Trace.out builds, in its order: pid, thread name, then a millisecond
    // timestamp.
    String prefix = "\\[pid " + ProcessHandle.current().pid() + "\\] \\[" +
      Thread.currentThread().getName() + "\\] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] ";
    assertTrue(log.matches("(?s)" + prefix + "Trace.configure returns true\\R" + prefix +
                           "tracing is on at level 5 to file " + dir + "/cvuhelper.log\\R"), log);
  }

  @Test
  void tracesNothingWhenTurnedOffOrBelowTheLevel() throws Exception
  {
    System.setProperty("TRACING.ENABLED", "false");
    assertThrows(java.nio.file.NoSuchFileException.class, () -> trace(m_dir.resolve("off")));

    // Level 0 is below Trace.OUT_LEVEL, yet the configure line still appears while the later one
    // does not.
    System.setProperty("TRACING.LEVEL", "0");
    System.clearProperty("TRACING.ENABLED");
    String log = trace(m_dir.resolve("level0"));
    assertTrue(log.contains("Trace.configure returns true"));
    assertFalse(log.contains("tracing is on"));
  }

  @Test
  void rollsOverPastTheSize() throws Exception
  {
    // The current log is made over 100 KB, with .1 to .3 already present.
    Files.writeString(m_dir.resolve("cvuhelper.log"), "old0" + "x".repeat(100 * 1024));
    for (int i = 1; i <= 3; i++)
    {
      Files.writeString(m_dir.resolve("cvuhelper.log." + i), "old" + i);
    }
    String log = trace(m_dir);
    assertTrue(log.contains("tracing is on") && !log.contains("old"), log);
    // Each file moves up by one, old3 is written over and no .4 appears, so four files are kept in
    // all.
    assertTrue(Files.readString(m_dir.resolve("cvuhelper.log.1")).startsWith("old0"));
    assertEquals("old1", Files.readString(m_dir.resolve("cvuhelper.log.2")));
    assertEquals("old2", Files.readString(m_dir.resolve("cvuhelper.log.3")));
    assertFalse(Files.exists(m_dir.resolve("cvuhelper.log.4")));
  }

  @Test
  void keepsTheEarlierLogInTheTestEnvironment() throws Exception
  {
    Files.writeString(m_dir.resolve("cvuhelper.log"), "old");
    // In the test environment the existing log moves to .1, and the new trace starts a fresh file.
    System.setProperty("CVU_TEST_ENV", "true");
    String log = trace(m_dir);
    assertTrue(log.startsWith("[pid"), log);
    assertEquals("old", Files.readString(m_dir.resolve("cvuhelper.log.1")));
  }

  @Test
  void findsTheTraceDirectoryThroughOrabase() throws Exception
  {
    // ORABASE is set for the tests in pom.xml; stubs/bin/orabase prints it
    String host = InetAddress.getLocalHost().getHostName().split("\\.")[0].toLowerCase();
    // The expected path uses the lower-cased host name up to its first dot, under crsdata in the
    // base directory.
    Path log = Paths.get(System.getenv("ORABASE"), "crsdata", host, "cvu", "cvuhelper.log");
    Files.deleteIfExists(log);
    System.setProperty("CV_HOME", Paths.get("stubs").toAbsolutePath().toString());
    CVUHelper.setupTracing();
    assertTrue(Files.readString(log).contains("Trace.configure returns true"));

    // an orabase that fails leaves the trace under CV_HOME
    File orabase = Files.createDirectories(m_dir.resolve("bin")).resolve("orabase").toFile();
    // The exit status of 1 is what makes this orabase fail.
    Files.writeString(orabase.toPath(), "#!/bin/sh\necho no base >&2\nexit 1\n");
    orabase.setExecutable(true);
    System.setProperty("CV_HOME", m_dir.toString());
    CVUHelper.setupTracing();
    assertTrue(Files.exists(m_dir.resolve("cv/log/cvuhelper.log")));

    // so does a host name that cannot be resolved, in a run whose hosts file lacks it
    Path home = m_dir.resolve("unresolved");
    Path script = Files.createDirectories(home.resolve("bin")).resolve("orabase");
    Files.writeString(script, "#!/bin/sh\necho " + m_dir + "\n");
    script.toFile().setExecutable(true);
    // A separate JVM is started so that jdk.net.hosts.file, naming an empty file, governs its host
    // lookups. It runs ExampleHelper from source against target/classes.
    Process run = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
      "-Djdk.net.hosts.file=" + Files.createFile(m_dir.resolve("hosts")), "-DCV_HOME=" + home,
      "-cp", "target/classes", "examples/ExampleHelper.java", "-list", "a").redirectErrorStream(true).start();
    String out = new String(run.getInputStream().readAllBytes());
    // With no host name, the helper must still exit 0, report result 0 and write its log under
    // cv/log.
    assertEquals(0, run.waitFor(), out);
    assertTrue(out.contains("<CVH_ERES>0</CVH_ERES>") && Files.exists(home.resolve("cv/log/cvuhelper.log")), out);
  }
}
