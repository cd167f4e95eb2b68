package oracle.ias.upgrade.config.dip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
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

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ldap.util.Base64;
import oracle.security.misc.Checksum;
import oracle.security.pki.OracleWallet;

/**
 * Moves the DIP SSL wallet from the source home. It reads the wallet path and password file from
 * odi.properties, converts the PKCS12 wallet into a JKS keystore next to the DIP config file, and
 * points the config at that keystore with SSL_MODE 2. Finally it stores the keystore password in
 * the credential store.
 */
public class SSLCfgUpgradeItem extends ConfigUpgradeItem
{
    private static final String UPGRADE_ITEM_NAME = "SSL wallet configuration";
    private static final String UPGRADE_ITEM      = "Migrate SSL wallet";
    private DIPConfigUpgrade m_configUpgrade = null;
    private Logger           m_logger = null;
    private String m_wltloc;
    private String m_wltpwd;
    
    private File dipConfigFile = null ; 
    private Environment env = Environment.getEnvironment();
    
    private static final String USER = "jksuser";
    private static final String ALIAS = "dip";
    private static final String KEY = "jksKey";
    /**
     * Replaced by readProperties. It holds only certWalletFile and certWalletPwdF, each possibly
     * null.
     */
    private HashMap map = new HashMap();
    
    private String pathSeparator = System.getProperty("file.separator");
    private DIPFileUtil fileUtil = null;
    
    /**
     * This is the constructor. It takes DIPConfigUpgrade as an input parameter
     * 
     */

    public SSLCfgUpgradeItem(DIPConfigUpgrade configUpgrade)
    {
      super(UPGRADE_ITEM_NAME, UPGRADE_ITEM);
      m_configUpgrade = configUpgrade;
      m_logger        = m_configUpgrade.getLogger(); 
      fileUtil = new DIPFileUtil(m_logger, m_configUpgrade.getDipConfigFile());
      setProgressUnits(2);
      
    }
    
           
    public void doUpgrade() throws UpgradeException
      {
      
      try
       {
         String srcOH = null;
         String JKSPasswd = null;
         String JKSLocation = null;
         
         if(m_configUpgrade.isFromUA())
         {
           srcOH = HomeManager.getSourceHomePath();  
         }
         else
         {
            srcOH = m_configUpgrade.getSourceHome(); 
         }
         
         
         
         // Must run before readWalletFromSrcHome, which reads the map filled here.
         readProperties(srcOH);
         
         if(readWalletFromSrcHome()){  
                      
           // createJKS uses m_wltpwd, so it depends on readWalletFromSrcHome having returned true.
           // The keystore password equals the wallet password.
           JKSLocation = createJKS(getDIPConfigDir());
           JKSPasswd =  m_wltpwd; 
         
           m_logger.log(ODLLevel.NOTIFICATION, "Starting Wallet migration...");
           // createJKS only logs its errors. A failed migrateWallet throws, so the config update and
           // credential steps run only after the wallet is copied.
           migrateWallet(m_wltloc,m_wltpwd,JKSLocation,JKSPasswd);
           m_logger.log(ODLLevel.NOTIFICATION, "Completed Wallet migration...");
         
           m_logger.log(ODLLevel.NOTIFICATION, "Starting update of config file...");
           updateSSLConfiguration(JKSLocation,"2");
           m_logger.log(ODLLevel.NOTIFICATION, "Finished update of config file...");
         
           m_logger.log(ODLLevel.NOTIFICATION, "Starting update of JKS password...");
           // Stored under alias "dip", key "jksKey" and user "jksuser", separately from the odisrv
           // credential.
           setCSFUserCredential(ALIAS,KEY, USER, new StringBuffer(JKSPasswd));
           m_logger.log(ODLLevel.NOTIFICATION, "Finished update of JKS password...");
         
         }
         else
         {
           m_logger.log(ODLLevel.NOTIFICATION, "Certificate wallet file does not exists."); 
           m_logger.log(ODLLevel.NOTIFICATION, "Skipping wallet migration."); 
         }
       }
       catch(Exception ex)
       {
          String msg = ResourceBundleManager.getPluginsString("DIPUA_UA_ERROR"); 
          m_logger.log(ODLLevel.ERROR, msg, ex); 
          // Every failure, including an UpgradeException from the credential step, is rewrapped
          // keeping only its text.
          throw new UpgradeException(ex.toString()); 
       }
      m_logger.log(ODLLevel.NOTIFICATION,"Completed SSL upgrade..."); 
   }
    
    
    /**
     * Returns true only when certWalletFile is set and non-blank, ewallet.p12 exists under it, and
     * the password was read from the file that certWalletPwdF names.
     */
    private boolean readWalletFromSrcHome() throws UpgradeException
    {
      m_logger.log(ODLLevel.NOTIFICATION, "Reading wallet details from source Oracle Home..");

      String walletLoc = (String)map.get(Constants.CERTWALLET);
      if(walletLoc != null)
      {
        walletLoc = walletLoc.trim();
      }
      
      //If walletLoc is not null
      if(walletLoc != null && ! walletLoc.isEmpty())
      {
        //If wallet path ends with / ex: /home/oracle/wallet/
        //Then add ewallet.p12 to it.
        if(walletLoc.endsWith(pathSeparator))
        {
          // For example, "/u01/wallet/" and "/u01/wallet" both become "/u01/wallet/ewallet.p12".
          this.m_wltloc = walletLoc + "ewallet.p12";
        }
        //else Add pathseparator and ewallet.p12 to it.
        else
        {
          this.m_wltloc = walletLoc+pathSeparator+"ewallet.p12";
        }
        
        //Check if file exists
        if(new File(m_wltloc).exists())
        {
                
                m_logger.log(ODLLevel.NOTIFICATION, "Certificate wallet file exists.");

                 //Get the wallet password
                try
                {
                        m_logger.log(ODLLevel.NOTIFICATION, "Reading wallet password details.");
                        m_wltpwd = getPassword();
                }
                catch (Exception ex)
                {
                         m_logger.log(ODLLevel.ERROR, "Retrieving wallet password failed.");
                         return false;
                }
                if(m_wltpwd == null)
                {
                         m_logger.log(ODLLevel.ERROR, "Wallet password file is not configured.");
                         return false;
                }
            
          m_logger.log(ODLLevel.NOTIFICATION, "Certificate Wallet file loc: "+this.m_wltloc);
          return true;
        }
    }
    return false;
  }
    

    
/*
 * 
 * This method is used to read password from a File
 * 
*/
   private String getPassword() throws Exception{

    // The password file's first line is skipped and the second is Base64. The decoded bytes are
    // hashed with Checksum.SHA, and the digest bytes become the password string. A file with fewer
    // than two lines leaves val null and throws NullPointerException, which the caller turns into
    // false. The file is closed either way.
    byte[] res;
    //Read the passwd file
    String passwordFileName = (String)map.get(Constants.CERTPASSWDF);
    
    //If a password file is configured
    if(passwordFileName != null && !passwordFileName.isEmpty())
    {
         //Read the encoded password from the second line and derive the password bytes
        BufferedReader br = new BufferedReader(new FileReader(passwordFileName));
        
        try
        {
        br.readLine(); // skip the first line
        String val = br.readLine();
        res =
                Checksum.SHA(Base64.decode(val.getBytes("UTF-8")), null);
        }
        finally
        {
        br.close();
        }
        // This uses the platform default charset, so the resulting string depends on it.
        return new String(res);  
    }

    return null;
   }
    
    /*
     * 
     * This method is used to migrate Wallet PKCS12 to JKS format.
     * 
    */
    
    private void migrateWallet(String wltLoc,String wltPasswd, String JKSLocation,
                                String JKSPasswd) throws UpgradeException{
    
    // Opens the PKCS12 wallet with its password and saves a JKS copy protected by JKSPasswd at
    // JKSLocation. Failures are logged and thrown.
    try
    {
        OracleWallet orclWallet = new OracleWallet();
        orclWallet.open(wltLoc, wltPasswd.toCharArray());
        OracleWallet jks = orclWallet.migratePKCS12toJKS(JKSPasswd.toCharArray(), 2);
        jks.saveAs(JKSLocation);
        
    }
    catch (Exception e)
    {
       m_logger.log(ODLLevel.NOTIFICATION, "Error Migrating Wallet");
       e.printStackTrace();        
       throw new UpgradeException(e.toString());
    }

}
    
      /*
     * 
     * This method is used to create an empty JKS keystore in the given directory.
     * 
    */

   private String createJKS(String location){

   // Writes an empty JKS store, dipkeystore.jks, into location, protected by the wallet password.
   // The path is returned even when writing failed.
   String keystoreLocation = location+File.separator+"dipkeystore.jks";
   String keystorePassword =  m_wltpwd; 

    try{
              KeyStore ksjks =  KeyStore.getInstance("JKS");
              // Loading from a null stream initializes an empty keystore.
              ksjks.load(null,keystorePassword.toCharArray());
              try (FileOutputStream out = new FileOutputStream(keystoreLocation)) {
                ksjks.store(out, keystorePassword.toCharArray());
              }
              m_logger.log(ODLLevel.INFO, "Created " + keystoreLocation);
     }
     catch (KeyStoreException kse) {
          m_logger.log(ODLLevel.ERROR, kse.getMessage());
          }
     catch (IOException e) {
          m_logger.log(ODLLevel.ERROR, e.getMessage());
          } 
     catch (NoSuchAlgorithmException ne) {
          m_logger.log(ODLLevel.ERROR, ne.getMessage()); 
          } 
     catch (CertificateException ce) {
          m_logger.log(ODLLevel.ERROR, ce.getMessage());
          }

         return keystoreLocation;
    }
    
      
/*
 * 
 * This method is used to update the following into the conf file
 * 1. SSL MODE
 * 2. JKS location
 * 
*/
      
    private void updateSSLConfiguration(String JKSLocation, String SSLMode){

        // Nothing is written unless initialize succeeds. Both elements are persisted in one call.
        if(fileUtil.initialize()){
            fileUtil.updateElement("SSL_MODE", SSLMode);
            fileUtil.updateElement("JKS_KEYSTORE_LOCATION",JKSLocation);
            fileUtil.persist();
        }
        else
        m_logger.log(ODLLevel.NOTIFICATION, "Failed to update SSL configuration");
        
    }
    

    /**
     * The keystore is placed in the parent directory of the DIP config file.
     */
    private String getDIPConfigDir()
    {         
      String configDir = null;
      dipConfigFile = m_configUpgrade.getDipConfigFile();
      configDir =  dipConfigFile.getParentFile().getAbsolutePath();
      m_logger.log(ODLLevel.NOTIFICATION, "configFilePath Location: "+ configDir);
      return configDir;   
    } 
    
 /*
   * This method is used to create CSf key. Uses weblogic mbeans to access JPS and
   * thereby resetPortableCredential jmx operation.
 */
 public void setCSFUserCredential(String alias, String key, String user, StringBuffer credential) throws UpgradeException{
       // Same sequence as in RegisterConfigUpgradeItem, except that the UpgradeException messages
       // here include the cause's message.
       String protocol = "t3";
       String jndi_root = "/jndi/";
       String wlserver = "weblogic." +
       "management.mbeanservers.domainruntime";
       String host = env.getWlsHost();
       int port = Integer.parseInt(env.getWlsPort());
       String adminUsername = env.getWlsUserName();
       String adminPassword = env.getWlsPassword();
       MBeanServerConnection wlsMBeanConn = null;
       JMXConnector connector = null;
       String className = String.class.getName();

       try {

           JMXServiceURL url =
               new JMXServiceURL(protocol, host, port, jndi_root + wlserver);
           HashMap<String, Object> env = new HashMap<String, Object>();
           env.put(Context.SECURITY_PRINCIPAL, adminUsername);
           env.put(Context.SECURITY_CREDENTIALS, adminPassword);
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
           credMap.put("expiry_time", null);

           CompositeData cred = createCompositeData(credMap);
           ObjectName credStoreName =
               new ObjectName("com.oracle.jps:type=JpsCredentialStore");
           wlsMBeanConn.invoke(credStoreName, "resetPortableCredential",
                               new Object[]{ alias, key, cred },
                               new String[]{ className, className,
                                             CompositeData.class.getName() });
         m_logger.log(ODLLevel.NOTIFICATION, "Successfully Created Credential");
       }catch(MalformedObjectNameException mne)
       {
          m_logger.log(ODLLevel.ERROR, "MalformedObjectNameException thrown");
          throw new UpgradeException("Error in Mbean operation" + mne.getMessage());
       }
       catch(MBeanException mbe)
       {
          m_logger.log(ODLLevel.ERROR, "ERROR in JPS Mbean operation");
          throw new UpgradeException("ERROR in JPS Mbean operation" + mbe.getMessage());
       }
      catch (Exception e) {
           e.printStackTrace();
           m_logger.log(ODLLevel.ERROR, "ERROR IN CREDSTORE OPERATION");
           throw new UpgradeException("ERROR IN CREDSTORE OPERATION" + e.getMessage());
       }
       finally
       {
          // The connection to the admin server is closed whether or not the operation succeeded.
          if(connector != null)
            try { connector.close(); } catch (IOException ioe) { }
       }
   }


   /**
    * Parallel arrays: index i of names, values and types must describe the same item. Null is
    * returned if the composite cannot be built.
    */
   private CompositeData createCompositeData(HashMap csfObject) {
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
           cData = new CompositeDataSupport(compType, itemNames, itemValues);
       } catch (OpenDataException ode) {

         m_logger.log(ODLLevel.ERROR, "ERROR IN CreateCompositeAData");

       }

       return cData;

   }



    /*
     * Read the properties from the properties file
    */
    private void readProperties(String ohome) throws IOException
    {
    
        // Reads only these two keys from <ohome>/ldap/odi/conf/odi.properties. The path is joined
        // with "/" regardless of file.separator. An IOException is logged and rethrown to
        // doUpgrade.
        ArrayList list = new ArrayList();
        String propertiesFile = ohome + Constants.ODIPROP;
        File file = new File(propertiesFile);
           
        list.add(Constants.CERTWALLET);
        list.add(Constants.CERTPASSWDF);
         
        try
        {
             map = fileUtil.readValues(file, list);
        }
        catch(IOException e)
        {
             m_logger.log(ODLLevel.ERROR, "Error in reading properties file");
             throw e; 
        }
        
    }
    
}
