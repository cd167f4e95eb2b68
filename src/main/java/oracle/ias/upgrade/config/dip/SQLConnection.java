/*
 * Opens a JDBC connection to an Oracle database as SYS with the SYSDBA role and runs queries on
 * it, keeping the ResultSet of the most recent one. The connection is made in the constructor.
 * getSQLResultSet returns null until execSQLQuery has succeeded.
 */
package oracle.ias.upgrade.config.dip;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.jdbc.driver.OracleDriver;

public class SQLConnection 
{
  private Connection m_dbconn = null;
  private ResultSet  m_rset   = null;
  private Logger     m_logger = null;
  
  SQLConnection(String dburl, String dbpwd, Logger logger) throws UpgradeException
  {
    
    try
    {
      // The logger is assigned first so the catch block can log if registering the driver or
      // connecting fails.
      m_logger = logger;
      DriverManager.registerDriver(new OracleDriver());
    
      // For example, dburl "dbhost:1521/orcl" gives "jdbc:oracle:thin:@dbhost:1521/orcl".
      String url = "jdbc:oracle:thin:@"+dburl;
      Properties userconninfo = new Properties();
      userconninfo.put("user", "sys");
      userconninfo.put("password", dbpwd);
      // This makes the thin driver log on with the SYSDBA privilege, so dbpwd must be the SYS
      // password.
      userconninfo.put("internal_logon", "sysdba");
      m_dbconn = DriverManager.getConnection(url, userconninfo);
    }
    
    catch (SQLException se) 
    {
      m_logger.log(ODLLevel.ERROR, "DBURL value from framework is:"+dburl);
      m_logger.log(ODLLevel.ERROR, "DIP upgrade plugin failed with database connection error.", se);
      String msg = ResourceBundleManager.getPluginsString("DIPUA_CONNECTION_ERROR");
      // The SQLException is recorded only in the log; the thrown exception carries just the
      // localized message.
      throw new UpgradeException(msg);
    }

  }
  
  /**
   * This methods retuns a ResultSet object to caller
   * @return rset
   */

  public ResultSet getSQLResultSet()
  {
    // The returned ResultSet is closed once execSQLQuery runs again.
    return m_rset;
  }
  
  /**
   * This methods get ResultSet object for an sql query.
   * @param sqlScript the query to execute
   */

  public void execSQLQuery(String sqlScript) throws UpgradeException
  { 
    try 
    {
      // Each call replaces the ResultSet held from the previous query, closing it and its statement.
      if (m_rset != null)
        m_rset.getStatement().close();
      Statement stmt = m_dbconn.createStatement();
      m_rset = stmt.executeQuery(sqlScript);
    }
    
    catch (SQLException se) 
    {
      m_logger.log(ODLLevel.ERROR, "DIP upgrade plugin failed with database operation error.", se);
      String msg = ResourceBundleManager.getPluginsString("DIPUA_SQL_ERROR");
      throw new UpgradeException(msg);
    }
    
  }
}
