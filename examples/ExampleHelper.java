/*
 * Runs a command-line helper: main registers two options, parseArguments turns the arguments into
 * a method name or null, and that method is invoked by reflection with the whole argument array.
 */
import java.io.File;
import java.util.Arrays;

import oracle.ops.verification.helper.helper12101.CVUHelper;

/**
 * An example helper: -list prints its values as one list, -exists tells whether a path exists.
 */
public class ExampleHelper extends CVUHelper
{
  public static void main(String[] args) throws Exception
  {
    setupTracing();
    ExampleHelper helper = new ExampleHelper();
    // Count 1 lets -list take any number of values, while count 2 means the key plus exactly one
    // path.
    helper.addCommandLineOption("-list", 1, "list", "-list [value ...] prints the values as a list");
    helper.addCommandLineOption("-exists", 2, "exists", "-exists <path> tells whether the path exists");
    String methodName = helper.parseArguments(args);
    if (methodName != null)
    {
      // The cast passes args as one argument to invoke, not spread as varargs.
      ExampleHelper.class.getMethod(methodName, String[].class).invoke(helper, (Object) args);
    }
  }

  public void list(String[] args)
  {
    // Index 0 is the option key, so values start at 1; strArr2List joins them with commas.
    displaySuccessResult(strArr2List(Arrays.copyOfRange(args, 1, args.length)), 0);
    displayExecutionSuccess();
  }

  public void exists(String[] args)
  {
    // args[1] is the path and is present, because -exists takes exactly two arguments.
    if (new File(args[1]).exists())
    {
      displaySuccessResult(args[1] + " exists", 0);
    }
    else
    {
      displayErrorResult(args[1] + " does not exist", 1);
    }
    displayExecutionSuccess();
  }
}
