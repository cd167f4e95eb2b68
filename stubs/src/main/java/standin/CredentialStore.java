/*
 * Stand-in for the security platform's credential store (the application server is not rebuilt),
 * registered as com.oracle.jps:type=JpsCredentialStore: keeps the password of each credential
 * under "alias/key" and logs the credential's name.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.management.openmbean.CompositeData;

public class CredentialStore implements CredentialStoreMBean
{
  public final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

  public void resetPortableCredential(String alias, String key, CompositeData credential)
  {
    passwords.put(alias + "/" + key, (String)credential.get("password"));
    Logger.getLogger("standin.CredentialStore")
          .info("Stored credential " + alias + "/" + key + " of " + credential.get("name"));
  }
}
