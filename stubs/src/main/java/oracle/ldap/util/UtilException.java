/*
 * Stand-in for the directory client library's failure (the maker's library is not available).
 */
package oracle.ldap.util;

public class UtilException extends Exception
{
  public UtilException(String message)
  {
    super(message);
  }
}
