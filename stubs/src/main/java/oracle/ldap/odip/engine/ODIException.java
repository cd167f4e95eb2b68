/*
 * Stand-in for the directory integration engine's failure, with its error code (the maker's
 * library is not available). Code 42: the entry already exists.
 */
package oracle.ldap.odip.engine;

public class ODIException extends RuntimeException
{
  private final int m_errorCode;

  public ODIException(String message, int errorCode)
  {
    super(message);
    m_errorCode = errorCode;
  }

  public int getErrorCode()
  {
    return m_errorCode;
  }
}
