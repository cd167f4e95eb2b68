/*
 * Stand-in for the security platform's password generator (the maker's library is not
 * available): random letters and digits from the JDK's SecureRandom.
 */
package oracle.security.jps.internal.common.util;

import java.security.SecureRandom;

import oracle.security.jps.JpsException;

public class PasswordRandomizer
{
  private static final String CHARACTERS =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
  private static final SecureRandom s_random = new SecureRandom();

  public static String getRandomPassword() throws JpsException
  {
    StringBuilder password = new StringBuilder();
    for (int i = 0; i < 16; i++)
      password.append(CHARACTERS.charAt(s_random.nextInt(CHARACTERS.length())));
    return password.toString();
  }
}
