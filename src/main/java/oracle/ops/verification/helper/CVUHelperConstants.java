package oracle.ops.verification.helper;

import java.io.File;

/**
 * Constants shared by the helper programs.
 */
public interface CVUHelperConstants
{
  /**
   * The line separator of this platform
   */
  String LSEP = System.lineSeparator();

  /**
   * The file separator of this platform
   */
  String FSEP = File.separator;
}
