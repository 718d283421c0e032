package oracle.ops.mgmt.nativesystem;

/**
 * What differs between operating systems, as {@link SystemFactory#CreateSystem()} finds it.
 */
public class NativeSystem
{
  private boolean m_isWindows;

  NativeSystem(boolean isWindows)
  {
    m_isWindows = isWindows;
  }

  /**
   * @param name the name of an executable
   * @return its file name: the name plus ".exe" on Windows, the name itself elsewhere
   */
  public String getExeName(String name)
  {
    return m_isWindows ? name + ".exe" : name;
  }
}
