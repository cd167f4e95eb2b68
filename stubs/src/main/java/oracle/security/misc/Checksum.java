/*
 * Stand-in for the security library's checksum helper (the maker's library is not available):
 * SHA-1 with the JDK.
 */
package oracle.security.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum
{
  public static byte[] SHA(byte[] data, byte[] more) throws NoSuchAlgorithmException
  {
    MessageDigest digest = MessageDigest.getInstance("SHA-1");
    digest.update(data);
    if (more != null)
      digest.update(more);
    return digest.digest();
  }
}
