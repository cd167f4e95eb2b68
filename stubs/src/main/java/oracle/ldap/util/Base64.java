/*
 * Stand-in for the directory client library's Base64 codec (the maker's library is not
 * available); hands on to the JDK's decoder.
 */
package oracle.ldap.util;

public class Base64
{
  public static byte[] decode(byte[] encoded)
  {
    return java.util.Base64.getMimeDecoder().decode(encoded);
  }
}
