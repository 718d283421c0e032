/*
 * Provides a base for command-line helper programs: subclasses register options, parseArguments
 * matches the first argument to one of them, and the caller gets back the method name stored for
 * it. Every result, warning, error and status is written to standard output between CVH_ tags, so
 * the output can be read by tag rather than by free text. Execution status goes in CVH_ERES (0 or
 * 2) and verification status in CVH_VRES. The static setupTracing configures Trace, using
 * getTraceFile and getLocalHost to find a writable log directory; it shares no state with the
 * option list.
 */
package oracle.ops.verification.helper.helper12101;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import oracle.ops.mgmt.nativesystem.RuntimeExec;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.security.NullSecurityManager;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.helper.CVUHelperConstants;

public abstract class CVUHelper implements CVUHelperConstants
{
    /**
     * Path segments joined under CV_HOME to form the default trace directory CV_HOME/cv/log.
     */
    private static String CV = "cv",
                          LOG = "log";


  private static String[] m_args;

  /**
   * File Name of trace file
   */
  private static String TRACE_CVUHELPER_FNAME = "cvuhelper.log";

  /**
   * Options in registration order; parsing takes the first key that matches, so with duplicate
   * keys the earlier one wins, while usage text lists every entry.
   */
  private ArrayList<CommandLineOption> m_cmdLineOptList = null;

  /**
   * A NullSecurityManager is installed only when none is set, so an existing manager is never
   * replaced.
   */
  public CVUHelper()
  {
    // Set the security manager if not already done
    if (System.getSecurityManager() == null) {
       System.setSecurityManager(new NullSecurityManager());
       Trace.out("Security manager is set");
    }
    m_cmdLineOptList = new ArrayList<CommandLineOption>();
  }

  /**
   * numberOfArgs is compared with the full args length, so it counts the option itself; a value of
   * 1 turns the count check off.
   */
  public void addCommandLineOption(String key, int numberOfArgs, String methodName, String usageInfo)
  {
    CommandLineOption cmdOpt = new CommandLineOption(key, numberOfArgs, methodName, usageInfo);
    m_cmdLineOptList.add(cmdOpt);
  }

  void displayUsage(boolean isDisplayError)
  {
    displayUsage(isDisplayError, null );
  }

  /**
   * Usage text lists every registered option but is printed only when isDisplayError is true, and
   * then through displayExecutionError, so CVH_ERES 2 follows it; the invalid-argument line is
   * prefixed only for a non-blank message.
   */
  void displayUsage(boolean isDisplayError, String message )
  {
    String invalidCommand = "Invalid commandline argument: " + message;
    String usageString = "USAGE:" + LSEP;

    String curOpt;
    String usageInfo;
    for( CommandLineOption cmdOpt : m_cmdLineOptList )
    {
       curOpt = cmdOpt.getKey();
       usageInfo = cmdOpt.getUsageInfo();
       usageString = usageString + "    " + curOpt + "  : " + usageInfo + LSEP;
    }

    if( isDisplayError ) {
       if( message != null && message.trim().length() > 0) {
         usageString = invalidCommand + LSEP + usageString;
       }
       displayExecutionError(usageString);
    }
  }

  /**
   * Prints usage for the one option matched case-insensitively; an unregistered option gets a
   * plain execution error instead.
   */
  private void displayUsage(String curOpt)
  {

    String usageInfo = null;
    String usageString = "Incorrect arguments to option " + curOpt + LSEP +
      "USAGE:" + LSEP;

    for( CommandLineOption cmdOpt : m_cmdLineOptList )
    {
      if( curOpt.equalsIgnoreCase( cmdOpt.getKey()) )
      {
        usageInfo = cmdOpt.getUsageInfo();
        break;
      }
    }

    if( usageInfo == null ) {
       displayExecutionError("Incorrect commandline option : "+ curOpt );
       return;
    }

    usageString = usageString + "    " + curOpt + "  : " + usageInfo;
    displayErrorResult(usageString);
  }

  /**
   * Returns the method name of the matching option, or null after the problem has been printed;
   * callers must treat null as "already reported".
   */
  public String parseArguments(String[] args)
  {

    boolean found = false;
    String  methodName = null;
    int     numberOfArgs = -1;
    String  curOpt = null;

    // An empty argument array prints the full usage with CVH_ERES 2.
    if (args.length < 1)
    {
      displayUsage(true);
      return( null);
    }
    Trace.out("more than one arg found");

    for( CommandLineOption cmdOpt : m_cmdLineOptList )
    {
      curOpt = cmdOpt.getKey();
      if( !curOpt.equalsIgnoreCase(args[0]) )
        continue;

      found = true;
      methodName = cmdOpt.getMethodName();
      numberOfArgs = cmdOpt.getNumberOfArgs();
      break;
    }

    if (found)
    {
      // For example, an option registered with 3 args and given {"-opt","a"} has length 2, which
      // is not 3, so its usage, CVH_VRES 2 and CVH_ERES 2 are printed and null is returned.
      if (numberOfArgs != 1 &&
          args.length != numberOfArgs)
      {
        Trace.out("incorrect number of arguments");
        displayUsage(args[0]);
        displayVRESStatus(2);
        displayExecutionErrorStatus();
        return( null);
      }
    } else {
      Trace.out("option not supported");
      displayUsage(true, args[0]);
      return( null);
    }

    return( methodName );
  }

  /**
   * Each output block is written in three separate println calls: opening tag, payload, closing
   * tag.
   */
  public void displaySuccessResult(String rslt)
  {
    System.out.println("<CVH_OUT>");
    System.out.println(rslt);
    System.out.println("</CVH_OUT>");
  }

  public void displaySuccessResult(String rslt, int status)
  {
    displaySuccessResult(rslt);
    displayVRESStatus(status);
  }

  public void displayWarningResult(String warning)
  {
    System.out.println("<CVH_WMSG>");
    System.out.println(warning);
    System.out.println("</CVH_WMSG>");
  }

  public void displayWarningResult(String warning, int status)
  {
    displayWarningResult(warning);
    displayVRESStatus(status);
  }

  public void displayErrorResult(String errMsg)
  {
    System.out.println("<CVH_EMSG>");
    System.out.println(errMsg);
    System.out.println("</CVH_EMSG>");
  }

  public void displayErrorResult(String errMsg, int status)
  {
    displayErrorResult(errMsg);
    displayVRESStatus(status);
  }

  /**
   * Verification status, kept apart from the execution status in CVH_ERES.
   */
  public void displayVRESStatus(int status)
  {
    System.out.println("<CVH_VRES>"+status+"</CVH_VRES>");
  }

  /**
   * Same as displayErrorResult, then marks the execution as failed with CVH_ERES 2.
   */
  public void displayExecutionError(String errMsg)
  {
    System.out.println("<CVH_EMSG>");
    System.out.println(errMsg);
    System.out.println("</CVH_EMSG>");
    System.out.println("<CVH_ERES>2</CVH_ERES>");
  }
  public void displayExecutionErrorStatus()
  {
    System.out.println("<CVH_ERES>2</CVH_ERES>");
  }
  public void displayExecutionSuccess()
  {
    System.out.println("<CVH_ERES>0</CVH_ERES>");
  }

  /**
   * Sets up the tracing parameters from the properties.
   *
   */
  public static void setupTracing()
  {
    // The property values are read before TRACING.ENABLED is forced to true below.
    String traceProp = System.getProperty("TRACING.ENABLED");
    String traceLvl = System.getProperty("TRACING.LEVEL");

    boolean tracetostdout = false;
    boolean saveTraceState = false;

    // Only an explicit "false" stops here; an absent property goes on and turns tracing on.
    if (traceProp != null && traceProp.equalsIgnoreCase("false"))
    {
      // Tracing is not turned on; only reset the previous-log setting.
      Trace.setSavePreviousLog(false);
      return;
    }

    if (null != System.getProperty("TRACING.STDOUT"))
    {
      tracetostdout = true;        // stdout trace option
    }
    System.setProperty("TRACING.ENABLED", "true");

    /* Save the trace status if tracing to file(s) is selected
     * Tracing is disabled temporarily while the trace file location is determined
     */
    if (!tracetostdout)
    {
      // Tracing is muted while getTraceFile runs so that its lookup writes no trace output, and
      // the earlier state is put back afterwards.
      saveTraceState = Trace.isTraceEnabled();
      Trace.traceEnabled(false);
    }

    String traceFileName = getTraceFile();
    // A null name means no usable log directory, so tracing stays off.
    if (traceFileName == null)
    {
      Trace.traceEnabled(false);
      return;
    }


    // In a test environment earlier logs are kept and the file is not appended to; otherwise
    // output is appended.
    boolean bSavePreviousLog = isCVUTestEnv(); // Save previous trace logs in test environment
    boolean bAppend = !bSavePreviousLog;
    if (!tracetostdout)
    {
      Trace.traceEnabled(saveTraceState);
    }
    Trace.setSavePreviousLog(bSavePreviousLog);
    // An absent or non-numeric TRACING.LEVEL falls back to level 5, so "abc" gives 5.
    int tracingLvl;
    if (traceLvl != null)
    {
      try
      {
        tracingLvl = Integer.parseInt(traceLvl);
      }
      catch (NumberFormatException e)
      {
        tracingLvl = 5;
      }
    }
    else
    {
      tracingLvl = 5;
    }

    Trace.enableTracing();

    // Setting trace output file size
    Trace.setMaxLogOutputSize(100);

    // Setting 4 trace files
    Trace.setMaxLogOutputFiles(4);

    // Setting Trace Process option
    Trace.setTraceProcessOption(true);

    // The trace file name and append flag chosen above are passed to Trace here.
    boolean conRes = Trace.configure(false,
                                     tracetostdout,
                                     true,
                                     true,
                                     traceFileName,
                                     true,
                                     bAppend);

    Trace.out("Trace.configure returns " + conRes);

    Trace.setTraceLevel(tracingLvl);

    Trace.out("tracing is on at level " + tracingLvl +
              " to file " + traceFileName);


  }

  /**
   * Finds the location of the cvuhelper trace file
   *
   * @return trace file path, or null if the log directory is not usable
   */
  private static String getTraceFile()
  {
    // The directory is chosen in this order: CV_TRACELOC if set, then the orabase output, then the
    // CV_HOME/cv/log default.
    String cvHome = System.getProperty("CV_HOME");
    String logDirStr = cvHome + FSEP +
                       CV + FSEP +
                       LOG;

   String prop =  System.getProperty("CV_TRACELOC");
   // The system property wins over the environment variable; a blank property falls back to the
   // environment.
   if( prop == null || prop.trim().length() <= 0 ) {
      prop = System.getenv("CV_TRACELOC");
   }

    if (prop != null && prop.trim().length() > 0)
    {
      logDirStr =  prop;
    }
    else
    {

      // The platform-specific executable name for orabase is resolved under CV_HOME/bin.
      String orabaseExe = (new SystemFactory()).CreateSystem().getExeName("orabase");
      String orabasePath = cvHome +
                           FSEP +
                           "bin" +
                           FSEP +
                           orabaseExe;
      
      File oraBase = new File(orabasePath);
      if ( oraBase.exists() )
      {
        String[] output = null;
        String[] cmd = new String[1];

        cmd[0] = orabasePath;
        RuntimeExec rt = new RuntimeExec(cmd, null, null );
        rt.runCommand();

        String error[] = rt.getError();
        output = rt.getOutput();
        // orabase output is used only on exit 0 with no stderr, exactly one output line and a host
        // name that resolves, giving <orabase>/crsdata/<short host>/cvu. Otherwise the CV_HOME/cv/log
        // default stays.
        if (rt.getExitValue() == 0 &&
          ((error == null || error.length == 0)) &&
          output != null && output.length == 1)
        {
          String hostName = getLocalHost();
          if (hostName != null)
          {
            logDirStr = output[0] + FSEP + "crsdata"+FSEP+hostName.toLowerCase()+FSEP+ "cvu";
          }
        }
      }
    }
    // A missing directory is created together with its parents; failure to create it or to write
    // to it makes the method return null, which disables tracing.
    File logDir = new File(logDirStr);
    if (!logDir.exists())
    {
      if (!logDir.mkdirs())
      {
        return null;
      }
    }
    if (!logDir.canWrite())
    {
      return null;
    }
    String logFileName = logDirStr + FSEP + TRACE_CVUHELPER_FNAME;
    return logFileName;
  }

  /**
   * Return the host name
   * @return host name (String), or null if it cannot be resolved
   */
  private static String getLocalHost()
  {


    int dotIdx;
    String hostName = null;
    String longHostName = null;

    try
    {
      InetAddress localhost = InetAddress.getLocalHost();
      longHostName = localhost.getHostName();
    }
    catch (UnknownHostException e)
    {
      return null;
    }

    // Only the first label is kept, so "db1.corp.local" becomes "db1", and a name with no dot is
    // used as it is.
    dotIdx = longHostName.indexOf(".");

    // if dotIdx is -1, use the longHostName itself
    hostName = dotIdx != -1 ? longHostName.substring(0, dotIdx) : longHostName;

    return hostName;
  }


/**
   * Determines if this is Test Environment or Not
   *  This uses System Property CVU_TEST_ENV.
   * @return boolean
   */
  public static boolean isCVUTestEnv()
  {
    // Property first, then the environment variable; Boolean.parseBoolean gives true only for
    // "true" in any case, and false for null.
    String sysprop = System.getProperty("CVU_TEST_ENV");
    if ( sysprop == null || sysprop.trim().length() <= 0) {
      sysprop = System.getenv("CVU_TEST_ENV");
    }
    return Boolean.parseBoolean(sysprop);
  }

  /**
   * Joins the values with commas and no spaces, so {"a","b","c"} gives "a,b,c"; a null or empty
   * array gives "".
   */
  public String strArr2List(String[] strArr) {

    if( strArr == null ) {
      return "";
    }

    StringBuffer sb = new StringBuffer();
    boolean first = true;
    for(int i=0; i < strArr.length; i++) {
        if( first == true ) {
            first =false;
        } else {
            sb.append(",");
        }
        sb.append(strArr[i]);
    }

    return sb.toString();
  }
}
