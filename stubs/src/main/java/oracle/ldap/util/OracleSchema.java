/*
 * Stand-in for the directory client library's product schema manager (the maker's library is not
 * available). A product is current when orclproductversion of its entry under
 * cn=Products,cn=OracleContext begins with 11.1.1; upgrade() sets that version.
 */
package oracle.ldap.util;

import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

public class OracleSchema
{
  private static final String VERSION = "orclproductversion";

  public OracleSchema(DirContext ctx, Logger logger, String oracleHome)
  {
  }

  public boolean isUpToDate(DirContext ctx, String product, String schemaLocation)
  {
    try
    {
      Attribute version = ctx.getAttributes(productDN(product), new String[] { VERSION }).get(VERSION);
      return version != null && String.valueOf(version.get()).startsWith("11.1.1");
    }
    catch (NamingException ne)
    {
      return false;
    }
  }

  public void upgrade(DirContext ctx, String product, String schemaLocation) throws NamingException
  {
    ctx.modifyAttributes(productDN(product), DirContext.REPLACE_ATTRIBUTE,
                         new BasicAttributes(VERSION, "11.1.1.9.0"));
  }

  private static String productDN(String product)
  {
    return "cn=" + product + ",cn=Products,cn=OracleContext";
  }
}
