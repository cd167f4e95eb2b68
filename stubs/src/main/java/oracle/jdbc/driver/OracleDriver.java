/*
 * Stand-in for the database's JDBC driver (the maker's driver is not available): a thin URL
 * jdbc:oracle:thin:@host:port:sid (or host:port/sid) is handed on to the H2 database at
 * jdbc:h2:tcp://host:port/mem:sid with the given user and password; the logon role is dropped.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
  private static final String PREFIX = "jdbc:oracle:thin:@";

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    String[] address = url.substring(PREFIX.length()).split("[:/]");
    Properties login = new Properties();
    login.setProperty("user", info.getProperty("user"));
    login.setProperty("password", info.getProperty("password"));
    return DriverManager.getConnection("jdbc:h2:tcp://" + address[0] + ":" + address[1] + "/mem:"
                                       + address[2], login);
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
