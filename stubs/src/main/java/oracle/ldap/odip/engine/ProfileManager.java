/*
 * Stand-in for the directory integration engine's profile manager (the maker's library is not
 * available): creates cn=<odip.profile.name> under the profiles container, or under its templates
 * container for a template, holding each property as attribute orcl<name without dots>.
 */
package oracle.ldap.odip.engine;

import java.util.Properties;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import oracle.ldap.util.ParameterException;

public class ProfileManager
{
  private static final String PROFILES_CONTAINER =
    "cn=profiles,cn=Synchronization,cn=Directory Integration Platform,cn=Products,cn=OracleContext";
  private final DirContext m_ctx;
  private boolean m_template = false;

  public ProfileManager(DirContext ctx)
  {
    m_ctx = ctx;
  }

  public void setTemplateProfile(boolean template)
  {
    m_template = template;
  }

  public void createProfile(Properties properties, String password) throws ParameterException
  {
    String name = properties.getProperty("odip.profile.name");
    if (name == null || name.trim().isEmpty())
      throw new ParameterException("odip.profile.name is not given");
    BasicAttributes entry = new BasicAttributes("objectclass", "orclODIPProfile", true);
    for (String key : properties.stringPropertyNames())
      entry.put("orcl" + key.replace(".", ""), properties.getProperty(key));
    entry.put("cn", name);
    try
    {
      m_ctx.createSubcontext("cn=" + name + "," + (m_template ? "cn=templates," : "")
                             + PROFILES_CONTAINER, entry);
    }
    catch (NameAlreadyBoundException nabe)
    {
      throw new ODIException("Profile " + name + " already exists", 42);
    }
    catch (NamingException ne)
    {
      throw new ODIException(ne.toString(), 0);
    }
  }
}
