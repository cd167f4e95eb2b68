/*
 * Stand-in for the security platform's credential store MBean interface (the application server
 * is not rebuilt): the one operation the plug-in invokes.
 */
package standin;

import javax.management.openmbean.CompositeData;

public interface CredentialStoreMBean
{
  void resetPortableCredential(String alias, String key, CompositeData credential);
}
