/*
 * Stand-in for the directory integration engine's registration tool (the maker's library is not
 * available): creates the registered instance cn=odisrv with the given password, or replaces the
 * password when the entry exists.
 */
package oracle.ldap.odip.engine;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;

public class OdiReg
{
  private static final String INSTANCE_DN =
    "cn=odisrv,cn=Registered Instances,cn=Directory Integration Platform,cn=Products,cn=OracleContext";
  private LdapContext m_ctx;

  public void setOH(String oracleHome)
  {
  }

  public void setDIPCtx(LdapContext ctx)
  {
    m_ctx = ctx;
  }

  public void registerDIP(String name, String password, String attributes)
  {
    try
    {
      try
      {
        m_ctx.modifyAttributes(INSTANCE_DN, DirContext.REPLACE_ATTRIBUTE,
                               new BasicAttributes("userpassword", password));
      }
      catch (NameNotFoundException nfe)
      {
        BasicAttributes entry = new BasicAttributes("objectclass", "orclODIServer", true);
        entry.put("cn", "odisrv");
        entry.put("userpassword", password);
        m_ctx.createSubcontext(INSTANCE_DN, entry);
      }
    }
    catch (NamingException ne)
    {
      throw new ODIException(ne.toString(), 0);
    }
  }
}
