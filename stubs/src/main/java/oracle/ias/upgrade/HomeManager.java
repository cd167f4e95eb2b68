/*
 * Stand-in for the upgrade framework's home manager (the host program is not rebuilt). Values come
 * from the system properties sourceHost, sourceHomePath and destHomePath.
 */
package oracle.ias.upgrade;

public class HomeManager
{
  public static String getSourceHost()
  {
    return System.getProperty("sourceHost");
  }

  public static String getSourceHomePath()
  {
    return System.getProperty("sourceHomePath");
  }

  public static String getDestHomePath()
  {
    return System.getProperty("destHomePath");
  }
}
