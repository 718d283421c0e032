package oracle.ops.mgmt.nativesystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command to its end and keeps its exit value and the lines of its standard output and
 * standard error.
 */
public class RuntimeExec
{
  private String[] m_cmd;
  private String[] m_env;
  private File m_dir;
  private int m_exitValue = -1;
  private String[] m_output = new String[0];
  private String[] m_error = new String[0];

  /**
   * @param cmd the command and its arguments
   * @param env the environment as "name=value" entries, or null for this process's
   * @param dir the working directory, or null for this process's
   */
  public RuntimeExec(String[] cmd, String[] env, File dir)
  {
    m_cmd = cmd;
    m_env = env;
    m_dir = dir;
  }

  /**
   * Runs the command to its end, reading both its streams so that neither can block it. A
   * command that cannot be started leaves a non-zero exit value and the reason in getError().
   */
  public void runCommand()
  {
    List<String> output = new ArrayList<String>();
    List<String> error = new ArrayList<String>();
    try
    {
      Process proc = Runtime.getRuntime().exec(m_cmd, m_env, m_dir);
      Thread errReader = new Thread(() -> readLines(proc.getErrorStream(), error));
      errReader.start();
      readLines(proc.getInputStream(), output);
      errReader.join();
      m_exitValue = proc.waitFor();
    }
    catch (IOException | InterruptedException e)
    {
      m_exitValue = -1;
      error.add(e.getMessage());
    }
    m_output = output.toArray(new String[0]);
    m_error = error.toArray(new String[0]);
  }

  private static void readLines(InputStream in, List<String> lines)
  {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        lines.add(line);
      }
    }
    catch (IOException e)
    {
      // The stream closed before its end: what was read is kept.
    }
  }

  /**
   * @return the lines of the standard output, an empty array when there were none
   */
  public String[] getOutput()
  {
    return m_output;
  }

  /**
   * @return the lines of the standard error, an empty array when there were none
   */
  public String[] getError()
  {
    return m_error;
  }

  /**
   * @return the exit code of the command
   */
  public int getExitValue()
  {
    return m_exitValue;
  }
}
