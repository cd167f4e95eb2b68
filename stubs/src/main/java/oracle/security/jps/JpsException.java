/*
 * Stand-in for the security platform's failure (the maker's library is not available).
 */
package oracle.security.jps;

public class JpsException extends Exception
{
  public JpsException(String message)
  {
    super(message);
  }
}
