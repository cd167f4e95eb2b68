/*
 * Stand-in for the upgrade framework's message lookup (the host program is not rebuilt). The
 * framework's message bundle is not rebuilt either: the key itself is the answer.
 */
package oracle.ias.upgrade;

public class ResourceBundleManager
{
  public static String getPluginsString(String key)
  {
    return key;
  }
}
