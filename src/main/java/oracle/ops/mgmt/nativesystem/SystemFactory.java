package oracle.ops.mgmt.nativesystem;

/**
 * Creates the object for the running operating system.
 */
public class SystemFactory
{
  /**
   * @return the object for the running operating system
   */
  public NativeSystem CreateSystem()
  {
    return new NativeSystem(System.getProperty("os.name", "").startsWith("Windows"));
  }
}
