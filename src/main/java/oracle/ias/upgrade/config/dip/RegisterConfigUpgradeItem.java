/*
 * Registers a new DIP instance in the directory and then saves its generated password as a
 * portable credential over JMX. doUpgrade refreshes the directory context from DIPConfigUpgrade
 * and calls regDIP. regDIP picks the destination Oracle home, sets it as a system property, makes
 * a random password, registers through OdiReg and passes that same password to
 * setCSFUserCredential. That method opens a t3 JMX connection to the WebLogic domain runtime using
 * admin details from Environment, builds the credential with createCompositeData and invokes
 * resetPortableCredential. Failures surface as UpgradeException.
 */
package oracle.ias.upgrade.config.dip;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ldap.odip.engine.OdiReg;
import oracle.security.jps.JpsException;
import oracle.security.jps.internal.common.util.PasswordRandomizer;

public class RegisterConfigUpgradeItem extends ConfigUpgradeItem
{
  private static final String UPGRADE_ITEM_NAME = "DIP Registration";
  private static final String UPGRADE_ITEM      = "DIP Registration";
  
  /**
   * Supplies the directory context, the logger, the home paths and the DIP host that this item
   * uses.
   */
  private DIPConfigUpgrade m_configUpgrade = null;
  private DirContext       m_ctx           = null;
  private Logger           m_logger = null;
  /**
   * Supplies the WebLogic admin host, port, user name and password for the JMX connection.
   */
  private Environment env = Environment.getEnvironment();

  public RegisterConfigUpgradeItem(DIPConfigUpgrade configUpgrade)
  {
    super(UPGRADE_ITEM_NAME, UPGRADE_ITEM);
    m_configUpgrade = configUpgrade;
    m_ctx   = m_configUpgrade.getDirCtx();
    m_logger = m_configUpgrade.getLogger();
    setProgressUnits(2);
  }

  /**
   * Registers the new DIP instance. 
  */
  public void doUpgrade() throws UpgradeException
  { 
    try
    {
      // The context is read again here, not only in the constructor, so registration uses the
      // context DIPConfigUpgrade holds when the upgrade actually runs.
      m_ctx   = m_configUpgrade.getDirCtx(); 
      regDIP(); 
    
    }
    catch (UpgradeException ex) // Catch exceptions from UpgradeException
    {
      String msg = ResourceBundleManager.getPluginsString("DIPUA_UA_ERROR"); 
      m_logger.log(ODLLevel.ERROR, msg, ex); 
      // Only the text of the original exception is kept in the new exception; the stack trace goes
      // to the log on the line above.
      throw new UpgradeException(ex.toString());
    }
  }
    
  /**
     * Registers a new DIP instance and stores its password in the credential store  
  */
  private void regDIP() throws UpgradeException 
  { 
    // The user DN, the CSF key and the alias "dip" of the credential name the same registered
    // instance. The password given to registerDIP must be the one stored in the credential store.
    String dest_ohome = null;                                                                         
    String appName  = "DIPAPPLICATION";
    StringBuffer passwd = null;
    
    m_logger.log(ODLLevel.NOTIFICATION, "Registration of new DIP instance started..."); 

    // Get destination oracle home path
    
    if(m_configUpgrade.isFromUA())
    {
      // When run from the upgrade framework, the destination home comes from HomeManager;
      // otherwise it comes from the m_uahome field of DIPConfigUpgrade.
      dest_ohome = HomeManager.getDestHomePath(); 
    }
    else
    {
      dest_ohome = m_configUpgrade.m_uahome;  
    }

    // This is set before OdiReg is created below, and as a system property it stays set for the
    // rest of the JVM.
    System.setProperty("oracle.ldap.odi.ohome", dest_ohome);
   
    // Create internal DIP password
          
    try
    {
      // The password is kept in a StringBuffer because setCSFUserCredential takes one; its string
      // form is what registerDIP receives.
      passwd = new StringBuffer(PasswordRandomizer.getRandomPassword());
    }
    catch (JpsException jpe)
    {
      m_logger.log(ODLLevel.ERROR, "Random password Could not be set", jpe);
      throw new UpgradeException(jpe.toString());
    }
    
    // Invoke the registration
    
    OdiReg odireg =  new OdiReg();
    odireg.setOH(dest_ohome);
    // The cast needs getDirCtx to return an LdapContext; any other DirContext type fails with
    // ClassCastException.
    odireg.setDIPCtx((LdapContext)m_ctx);
    odireg.registerDIP(null, passwd.toString(), appName);
    
    // Call Credential Framework to create credential
 
    m_logger.log(ODLLevel.NOTIFICATION, "DIP hostname: " + m_configUpgrade.m_diphost);

    try {
      setCSFUserCredential(Constants.DIP_CSF_ALIAS,Constants.DIP_CSF_KEY,
                           Constants.DIP_REGISTRATION_CONTAINER, passwd); 
     }
    catch (UpgradeException ue)
    {
      // This rethrows unchanged, so an UpgradeException from the credential step is not logged
      // again and rewrapped by the generic catch below.
      throw ue;
    }
    catch (Exception ex)
    {
      String msg = ResourceBundleManager.getPluginsString("DIPUA_CSF_KEY_FAILURE"); 
      m_logger.log(ODLLevel.ERROR, msg, ex); 
      throw new UpgradeException(ex.toString()); 
    } 

    m_logger.log(ODLLevel.NOTIFICATION, "Registration of new DIP instance ended..."); 
  }
  
   /* The credential data is passed to the mbean as a composite built from
    * a HashMap with the following entries:
    * 
    * "name",String
    * "password",String
    * "description",String
    * "expiry_time",null
    * "key",String
    */
  
 /*
   * This method is used to create CSf key. Uses weblogic mbeans to access JPS and
   * thereby resetPortableCredential jmx operation.
 */
 private void setCSFUserCredential(String alias, String key, String user, StringBuffer credential) throws UpgradeException{
       String protocol = "t3";
       String jndi_root = "/jndi/";
       String wlserver = "weblogic." +
       "management.mbeanservers.domainruntime";
       String host = env.getWlsHost();
       // The port is parsed before the try block, so a non-numeric port escapes as
       // NumberFormatException rather than UpgradeException.
       int port = Integer.parseInt(env.getWlsPort());
       String adminUsername = env.getWlsUserName();
       String adminPassword = env.getWlsPassword();
       MBeanServerConnection wlsMBeanConn = null;
       JMXConnector connector = null;
       String className = String.class.getName();

       try {
           JMXServiceURL url =
               new JMXServiceURL(protocol, host, port, jndi_root + wlserver);
           // This local map shadows the env field, which was already read above for host, port and
           // admin login.
           HashMap<String, Object> env = new HashMap<String, Object>();
           env.put(Context.SECURITY_PRINCIPAL, adminUsername);
           env.put(Context.SECURITY_CREDENTIALS, adminPassword);
           // Tells JMXConnectorFactory which package to search for a t3 protocol provider.
           env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
                   "weblogic.management.remote");
           connector =
               JMXConnectorFactory.connect(url, env);
           wlsMBeanConn = connector.getMBeanServerConnection();

           HashMap credMap = new HashMap();
           credMap.put("name", user);
           credMap.put("password", credential.toString());
           credMap.put("key", key);
           credMap.put("description", "DIP Password");
           // expiry_time is typed DATE in createCompositeData, and CompositeDataSupport accepts
           // null for it.
           credMap.put("expiry_time", null);

           CompositeData cred = createCompositeData(credMap);
           ObjectName credStoreName =
               new ObjectName("com.oracle.jps:type=JpsCredentialStore");
           // The signature array must list the parameter types in the order of the argument array:
           // String alias, String key, CompositeData credential.
           wlsMBeanConn.invoke(credStoreName, "resetPortableCredential",
                               new Object[]{ alias, key, cred },
                               new String[]{ className, className,
                                             CompositeData.class.getName() });
         m_logger.log(ODLLevel.NOTIFICATION, "Successfully Created Credential");
       }catch(MalformedObjectNameException mne)
       {
          m_logger.log(ODLLevel.ERROR, "MalformedObjectNameException thrown");
          throw new UpgradeException(mne.toString());
       } 
       catch(MBeanException mbe)
       {
          m_logger.log(ODLLevel.ERROR, "ERROR in JPS Mbean operation");
          throw new UpgradeException(mbe.toString());
       }
      catch (Exception e) {
           m_logger.log(ODLLevel.ERROR, "ERROR IN CREDSTORE OPERATION");
           throw new UpgradeException(e.toString());
       }
       finally
       {
          // The connection to the admin server is closed whether or not the operation succeeded.
          if(connector != null)
            try { connector.close(); } catch (IOException ioe) { }
       }
   }


   private CompositeData createCompositeData(HashMap csfObject) {
       // itemNames, itemValues and itemTypes are matched by index, so all three arrays must keep
       // the same order. For example, index 2 is expiry_time with type DATE.
       String[] itemNames =
       { "name", "password", "expiry_time", "description", "type", "key" };
       Object[] itemValues =
       { csfObject.get("name"), csfObject.get("password"),
         csfObject.get("expiry_time"), csfObject.get("description"),
         "PortablePasswordCredential", csfObject.get("key") };
       CompositeData cData = null;

       try {
           OpenType[] itemTypes =
           { SimpleType.STRING, SimpleType.STRING, SimpleType.DATE,
             SimpleType.STRING, SimpleType.STRING, SimpleType.STRING };
           CompositeType compType =
               new CompositeType("PortablePasswordCredential",
                                 "PortablePasswordCredential", itemNames,
                                 itemNames, itemTypes);
           // CompositeDataSupport checks that each value fits its declared type and that the names
           // match the CompositeType, and throws OpenDataException otherwise.
           cData = new CompositeDataSupport(compType, itemNames, itemValues);
       } catch (OpenDataException ode) {

         m_logger.log(ODLLevel.ERROR, "ERROR IN CreateCompositeAData");

       }

       return cData;

   }
    
}
