/*
 * Stand-in for the framework logging library's level class (the maker's library is not
 * available). Only the levels the plug-in uses; INFO is inherited from Level.
 */
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level
{
  public static final ODLLevel ERROR = new ODLLevel("ERROR", 1000);
  public static final ODLLevel NOTIFICATION = new ODLLevel("NOTIFICATION", 800);
  public static final ODLLevel TRACE = new ODLLevel("TRACE", 500);

  protected ODLLevel(String name, int value)
  {
    super(name, value);
  }
}
