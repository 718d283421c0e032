package oracle.ops.verification.helper.helper12101;

/**
 * A command line option of a helper: its key, the number of arguments it takes, the name of the
 * method that runs it and its usage text.
 */
public class CommandLineOption
{
  private String m_key;
  private int m_numberOfArgs;
  private String m_methodName;
  private String m_usageInfo;

  /**
   * @param key the option as it is given, such as "-list"
   * @param numberOfArgs the length of the argument list, the key included; 1 takes any number
   * @param methodName the name of the helper's method that runs the option
   * @param usageInfo the usage text of the option
   */
  public CommandLineOption(String key, int numberOfArgs, String methodName, String usageInfo)
  {
    m_key = key;
    m_numberOfArgs = numberOfArgs;
    m_methodName = methodName;
    m_usageInfo = usageInfo;
  }

  public String getKey()
  {
    return m_key;
  }

  public int getNumberOfArgs()
  {
    return m_numberOfArgs;
  }

  public String getMethodName()
  {
    return m_methodName;
  }

  public String getUsageInfo()
  {
    return m_usageInfo;
  }
}
