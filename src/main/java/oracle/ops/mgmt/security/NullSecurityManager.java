package oracle.ops.mgmt.security;

import java.security.Permission;

/**
 * A security manager that permits everything, so that a program runs as it would without one.
 */
public class NullSecurityManager extends SecurityManager
{
  @Override
  public void checkPermission(Permission perm)
  {
  }

  @Override
  public void checkPermission(Permission perm, Object context)
  {
  }
}
