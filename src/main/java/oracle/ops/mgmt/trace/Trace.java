package oracle.ops.mgmt.trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The trace facility: writes lines to standard error, standard output and a trace file, as
 * configure() selects, while tracing is on. The trace file rolls over when it grows past its
 * maximum size.
 */
public class Trace
{
  /**
   * The level at which out() writes: a trace level set below it keeps those lines out
   */
  public static final int OUT_LEVEL = 1;

  private static final DateTimeFormatter TIMESTAMP =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

  private static boolean m_enabled = false;
  private static int m_level = OUT_LEVEL;
  private static int m_maxSizeKB = 0;
  private static int m_maxFiles = 1;
  private static boolean m_savePreviousLog = false;
  private static boolean m_traceProcess = false;
  private static boolean m_toStderr = false;
  private static boolean m_toStdout = false;
  private static boolean m_timestamp = false;
  private static boolean m_threadName = false;
  private static String m_fileName = null;
  private static PrintStream m_file = null;

  /**
   * Writes one line, at level OUT_LEVEL, to the configured outputs while tracing is on; nothing
   * while it is off or before configure() is called.
   */
  public static synchronized void out(String msg)
  {
    if (!m_enabled || m_level < OUT_LEVEL)
    {
      return;
    }
    StringBuilder line = new StringBuilder();
    if (m_traceProcess)
    {
      line.append("[pid ").append(ProcessHandle.current().pid()).append("] ");
    }
    if (m_threadName)
    {
      line.append("[").append(Thread.currentThread().getName()).append("] ");
    }
    if (m_timestamp)
    {
      line.append("[").append(LocalDateTime.now().format(TIMESTAMP)).append("] ");
    }
    line.append(msg);

    if (m_toStderr)
    {
      System.err.println(line);
    }
    if (m_toStdout)
    {
      System.out.println(line);
    }
    if (m_file != null)
    {
      m_file.println(line);
      if (m_maxSizeKB > 0 && new File(m_fileName).length() > m_maxSizeKB * 1024L)
      {
        m_file.close();
        rollOver();
        m_file = open(false);
      }
    }
  }

  /**
   * Turns tracing on or off.
   */
  public static void traceEnabled(boolean enabled)
  {
    m_enabled = enabled;
  }

  /**
   * @return true while tracing is on
   */
  public static boolean isTraceEnabled()
  {
    return m_enabled;
  }

  /**
   * Turns tracing on.
   */
  public static void enableTracing()
  {
    m_enabled = true;
  }

  /**
   * Selects the outputs and the form of each line, closing the file of an earlier call.
   *
   * @param toStderr trace to standard error
   * @param toStdout trace to standard output
   * @param toFile trace to the file fileName
   * @param timestamp put a timestamp on each line
   * @param fileName the path of the trace file
   * @param threadName put the thread's name on each line
   * @param append append to an existing file, else start it anew (rolling the existing one over
   *        first when previous logs are saved)
   * @return true when the outputs are open, false when the file cannot be opened
   */
  public static synchronized boolean configure(boolean toStderr, boolean toStdout,
                                               boolean toFile, boolean timestamp,
                                               String fileName, boolean threadName,
                                               boolean append)
  {
    if (m_file != null)
    {
      m_file.close();
      m_file = null;
    }
    m_toStderr = toStderr;
    m_toStdout = toStdout;
    m_timestamp = timestamp;
    m_threadName = threadName;
    m_fileName = fileName;
    if (!toFile)
    {
      return true;
    }
    if (!append && m_savePreviousLog)
    {
      rollOver();
    }
    m_file = open(append);
    return m_file != null;
  }

  private static PrintStream open(boolean append)
  {
    try
    {
      return new PrintStream(new FileOutputStream(m_fileName, append), true);
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /**
   * Moves the trace file to name.1 and each older one up by one, so that no more than the
   * maximum number of files are kept in all.
   */
  private static void rollOver()
  {
    for (int i = m_maxFiles - 1; i > 0; i--)
    {
      File from = new File(i == 1 ? m_fileName : m_fileName + "." + (i - 1));
      try
      {
        if (from.exists())
        {
          Files.move(from.toPath(), new File(m_fileName + "." + i).toPath(),
                     StandardCopyOption.REPLACE_EXISTING);
        }
      }
      catch (IOException e)
      {
        // The file stays where it is and is written over or appended to.
      }
    }
  }

  /**
   * @param sizeKB the size in kilobytes past which the trace file rolls over
   */
  public static void setMaxLogOutputSize(int sizeKB)
  {
    m_maxSizeKB = sizeKB;
  }

  /**
   * @param files how many trace files, the current one included, are kept
   */
  public static void setMaxLogOutputFiles(int files)
  {
    m_maxFiles = files;
  }

  /**
   * @param save keep an existing trace file, rolled over, when configure() does not append
   */
  public static void setSavePreviousLog(boolean save)
  {
    m_savePreviousLog = save;
  }

  /**
   * @param traceProcess put the process id on each line
   */
  public static void setTraceProcessOption(boolean traceProcess)
  {
    m_traceProcess = traceProcess;
  }

  /**
   * @param level the trace level; below OUT_LEVEL, out() writes nothing
   */
  public static void setTraceLevel(int level)
  {
    m_level = level;
  }
}
