/*
 * Stand-in for the directory client library's invalid-parameter failure (the maker's library is
 * not available).
 */
package oracle.ldap.util;

public class ParameterException extends Exception
{
  public ParameterException(String message)
  {
    super(message);
  }
}
