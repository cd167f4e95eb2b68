/*
 * Runs the DIP configuration upgrade: it gathers directory connection details, checks that the
 * upgrade can run, builds a fixed list of upgrade items and runs them in list order. isFromUA
 * selects one of two modes. In the upgrade assistant the overridden getters read the superclass;
 * otherwise the map constructor supplies the values and binds at once. createUpgradeItems must
 * come before doUpgrade, because it fills m_upgradeItems after the examine checks (parameters,
 * config file, SSL bind, schema version). Each item is handed this object: the datasource item
 * reads m_dburl, and getDirCtx and getDipConfigFile expose the bound context and the located
 * dip-config.xml.
 */
package oracle.ias.upgrade.config.dip;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgrade;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ldap.util.OracleSchema;
import oracle.ldap.util.PropertySet;
import oracle.ldap.util.PropertySetCollection;
import oracle.ldap.util.Util;
import oracle.ldap.util.UtilException;
import oracle.ldap.util.jndi.ConnectionUtil;

/**
 * Class that implements the interface for a ConfigComponent upgrade
 */
public class DIPConfigUpgrade extends ConfigUpgrade
{
  private Logger m_logger;
  public String m_uahome;
  String m_oidhost;
  String m_oidsslport;
  public String m_diphost;
  /**
   * Relative location of the DIP schema files, for example ldap/odi/schema where the separator is
   * /. It is passed to OracleSchema.isUpToDate when checking whether DIP is already current.
   */
  public String m_schemaloc ="ldap"+System.getProperty("file.separator") +
  "odi"+ System.getProperty("file.separator")+"schema";
  String m_dburl;
  /**
   * Set only by verifyVersion when the schema is already current, just before it throws to stop
   * the upgrade.
   */
  boolean m_schemaupgraded = false;
  /**
   * Defaults to the admin DN from Constants; the map constructor replaces it with the BIND_DN
   * entry, which is null if the map lacks that key.
   */
  private String m_binddn = Constants.OID_ADMIN;
  private String m_bindpassword;
  private String m_sysUserName;
  /**
   * Number of bind attempts sslbind makes before giving up.
   */
  private int m_maxTryCount = 5;
  private String m_syspassword;
  DirContext m_oidctx = null;
  private String m_sourceHome = null;
  /**
   * True selects upgrade assistant mode, where the overridden getters and init read the
   * superclass; only the map constructor can set it false.
   */
  private boolean isFromUA = true;
  /**
   * Lets doUpgrade run verifyOIDVersion once per object, on the first item.
   */
  private boolean m_isOIDVerVerified = false; 
  private boolean m_isBindWithRetainPort = false;
  private String m_componentName = null;
  private String m_applicationName = null; 
  private String m_masPassword = null;
  private Environment env=Environment.getEnvironment();
  /**
   * Set by checkConfigFileExists to the dip-config.xml it chose, or left null when neither
   * configuration directory exists.
   */
  private File dipConfigFile = null;

  
  /**
   * Constructor
   * 
   * @param pluginName
   * @param displayName
   */
  public DIPConfigUpgrade( String pluginName, String displayName )
  {
    super( pluginName, displayName );
    // The superclass logger is read explicitly, since the overriding getLogger returns this field.
    m_logger = super.getLogger();

  }
  /**
   * To get Fusion Middleware Passwrod
   * @return sysPassword
   */
  @Override
  public String getSysPassword() 
  {
    // Superclass value in upgrade assistant mode, else the password given to a constructor.
    if(isFromUA)
    return super.getSysPassword();
    return m_syspassword;
  }
  /**
   * OID host: the superclass value in the upgrade assistant, else the constructor's.
   */
  @Override
  public String getOidHost()
  {
    if(isFromUA)
    return super.getOidHost();
    return m_oidhost;
  }
  /**
   * OID SSL port: the superclass value in the upgrade assistant, else the constructor's.
   */
  @Override
  public String getOidSslPort()
  {
    if(isFromUA)
    return super.getOidSslPort();
    return m_oidsslport;
  }
  /**
   * OID bind password: the superclass value in the upgrade assistant, else the constructor's.
   */
  @Override
  public String getOidPassword()
  {
    if(isFromUA)
    return super.getOidPassword();
    return m_bindpassword;
  }
  /**
   * initialize class variables
   */
  private void init()
  {
    // Copies the superclass connection values into the fields that verifyIfUpgradeable and the
    // items read; createUpgradeItems calls it only in upgrade assistant mode, before those checks.
    this.m_oidhost = getOidHost();
    this.m_oidsslport = getOidSslPort();
    this.m_uahome = getUaHome();
    this.m_diphost = HomeManager.getSourceHost();
    this.m_dburl = env.getIDMDatabaseUrl();
    this.m_componentName = super.getComponentName();
    this.m_applicationName = "dipapp"; 
  }
  
  /**
   * Constructor
   * 
   * @param pluginName
   * @param displayName
   * @param oidhost,bindpassword,syspassword,oidsslport
   */  
  public DIPConfigUpgrade( String pluginName, String displayName,
                           String oidhost,String oidsslport,String bindpassword,String syspwd)
  {
    super( pluginName, displayName );
    m_logger = getLogger();
    // isFromUA keeps its default true here, so the getters still read the superclass and init in
    // createUpgradeItems replaces the host and port stored here.
    this.m_oidhost = oidhost;
    this.m_bindpassword = bindpassword;
    this.m_oidsslport = oidsslport;
    this.m_syspassword = syspwd;
    this.m_uahome = getUaHome();
    this.m_diphost = HomeManager.getSourceHost();
    this.m_dburl = env.getIDMDatabaseUrl();
  }
  /**
   * Constructor
   * 
   * @param Map param
   * @param flg
   * Constructor for DIP config upgrade
   */
  public DIPConfigUpgrade(Map param,boolean flg) throws UpgradeException
  {  
    super((String)param.get(Constants.PLUGIN_NAME),
          (String)param.get(Constants.DISPLAY_NAME) );
    // A named logger is used here instead of the superclass one.
    m_logger = Logger.getLogger("dip.upgrade");
    this.m_oidhost = (String)param.get(Constants.OID_HOST);
    this.m_oidsslport = (String)param.get(Constants.OID_SSL_PORT);
    this.m_binddn = (String)param.get(Constants.BIND_DN);
    this.m_bindpassword = (String)param.get(Constants.BIND_PASSWORD);
    this.m_sysUserName = (String)param.get(Constants.SYS_USER_NAME);
    this.m_syspassword = (String)param.get(Constants.SYS_USER_PASSWORD);
    this.m_masPassword = (String)param.get(Constants.MAS_USER_PASSWORD);
    this.m_sourceHome = (String)param.get(Constants.SOURCE_HOME);
    this.m_uahome   = (String)param.get(Constants.DEST_HOME);
    this.m_diphost = (String)param.get(Constants.HOST_NAME);
    this.m_dburl = (String)param.get(Constants.DB_URL);
    this.m_componentName = (String)param.get(Constants.COMPONENT_NAME);
    this.m_applicationName = (String)param.get(Constants.APPLICATION_NAME);
    this.isFromUA = flg;
    // Outside the upgrade assistant the bind happens now, so a bad host, port or password fails
    // construction; the error is logged and rethrown as UpgradeException carrying the cause's
    // text.
    if(!isFromUA)
    {
      try
      {
        sslbind();
      }
      catch(Exception ex)
      {
        String msg = ResourceBundleManager.getPluginsString("DIPUA_UNEXPECTED_ERROR");
        m_logger.log(ODLLevel.ERROR,msg,ex);
        throw new UpgradeException(ex.toString());
      }
    }
  }
  
  /**
   * Returns the directory context associated with DIP configuration upgrade.
   * @return DirContext
   */
  public DirContext getDirCtx()
  {
    return m_oidctx;
  }
  /**
   * To verify OID Version using OID server details.
   */
  private void verifyOIDVersion() throws UpgradeException
  {
    m_logger.log(ODLLevel.NOTIFICATION, "Verifying supported OID version...");
    try
    {
      // Reads orcldirectoryversion from the entry with the empty DN, the directory's root entry,
      // and takes the first value of the first result.
      PropertySetCollection psc = Util.ldapSearch(getDirCtx(), "", 
                                            "objectclass=*", 0,
                                            new String []{"orcldirectoryversion"});
      PropertySet pset = psc.getPropertySet(0);
      String oidver = (String)pset.getProperty("orcldirectoryversion").getValue(0);
      // A version that does not begin with Constants.OID_11GR1_VERSION_PREFIX stops the upgrade.
      if(!oidver.startsWith(Constants.OID_11GR1_VERSION_PREFIX))
      {
         String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_OIDVERSION");
         m_logger.log(ODLLevel.ERROR, msg);
         throw new UpgradeException(msg);
      }
      m_isOIDVerVerified = true;
      m_logger.log(ODLLevel.NOTIFICATION, "OID version verification - pass");
    }
    catch (UtilException ex)
    {
      // Directory search errors become UpgradeException carrying the original exception's text.
      String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_CONTEXT_OPERATION");
      m_logger.log(ODLLevel.ERROR, msg, ex);
      throw new UpgradeException(ex.toString());
    }
  }
  
  /**
   * To verify DIP currently present version.
   * @throws UpgradeException
   */
  private void verifyVersion()throws UpgradeException
  {
    OracleSchema os = new OracleSchema(getDirCtx(),m_logger,m_uahome);
    m_logger.log(ODLLevel.NOTIFICATION, "Verifying supported DIP version...");
    // Throwing when DIP is already current is what ends the examine phase for an upgraded
    // directory; callers see it as a failure with the DIPUA_ALREADY_UPGRADED message.
    if(os.isUpToDate(getDirCtx(),Constants.DIP_PRODUCT,m_schemaloc)) 
    {
      String msg = ResourceBundleManager.getPluginsString("DIPUA_ALREADY_UPGRADED");
      m_logger.log(ODLLevel.NOTIFICATION, msg);
      m_schemaupgraded = true;    
      throw new UpgradeException(msg);
    }
    m_logger.log(ODLLevel.NOTIFICATION, "DIP version verification - pass");
  }
  
  /**
   * To create OID server context
   * @throws UpgradeException
   */
  private void sslbind() throws UpgradeException
  {    
    m_logger.log( ODLLevel.NOTIFICATION, "Initializing OID Context...");
    // Cleared first so a context from an earlier call never counts as success.
    m_oidctx = null;    
    // With the default count, i runs from 1 to 5, so there are at most five binds; a
    // NamingException skips straight to the next attempt with no wait.
    for(int i=1; i < m_maxTryCount+1; i++)
    {                
      try
      {
         m_logger.log(ODLLevel.NOTIFICATION, (new Date()).toString() + " Bind request " + i + " of " + m_maxTryCount + " issued. " + "Waiting for OID Server response.");
         m_oidctx = ConnectionUtil.getSSLDirCtx(this.getOidHost(),this.getOidSslPort(),
                                                this.m_binddn,this.getOidPassword(),"oracle.ias.upgrade.config.dip.CustomSSLFactory");
      }
      catch(NamingException  ne)
      {
        continue;
      }
      // A bind that returns without throwing is followed by a 15 second sleep before the null
      // check; an interrupted sleep ends the method with DIPUA_FAILED_OID_CONNECT.
      try
      {
          //setting the delay after every try
          Thread.sleep(15000); //15000milliseconds-> every 0.25 minute Bind will be requested
      }
      catch (Exception ex)
      {
          m_logger.log(ODLLevel.NOTIFICATION, "DIP upgrade plugin failed waiting for OID server connection.");
          String msg = ResourceBundleManager.getPluginsString("DIPUA_FAILED_OID_CONNECT");
          m_logger.log(ODLLevel.NOTIFICATION, msg);
          throw new UpgradeException(msg);
      }
      // A non-null context ends the method; a null one returned by getSSLDirCtx leads to another
      // attempt.
      if(this.m_oidctx!=null)
      {
        m_logger.log(ODLLevel.NOTIFICATION, "OID server responded.");
        return;
      }
    }
    // After the loop the context is null, since any success returned early.
    if(this.m_oidctx==null)
    {
      String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_OID");
      m_logger.log(ODLLevel.ERROR, msg);
      throw new UpgradeException(msg);
    }
  }
  
  /**
   * To validate UA parameters
   * @throws UpgradeException
   */
  private void verifyIfUpgradeable() throws UpgradeException
  {
    // The else-if chain reports only the first missing item; later gaps are not logged.
    boolean mandatoryflag = true;
    m_logger.log(ODLLevel.NOTIFICATION, "Validating DIP upgrade plugin parameters...");
    // In upgrade assistant mode init filled these host and port fields; passwords are read through
    // the getters or the fields depending on the mode.
    if(m_oidhost==null)
    {
         m_logger.log(ODLLevel.NOTIFICATION, "Mandatory parameter:OID host is not available.");
         mandatoryflag= false;
    }    
    else if(isFromUA && getOidPassword() == null)
    {
       m_logger.log(ODLLevel.NOTIFICATION, "Mandatory parameter:OID connect password is not available.");
       mandatoryflag= false;
    }
    else if(!isFromUA && m_bindpassword == null)
    {
       m_logger.log(ODLLevel.NOTIFICATION, "Mandatory parameter:OID connect password is not available.");
       mandatoryflag= false;
    }
    else if(m_oidsslport ==null)
    {
       m_logger.log(ODLLevel.NOTIFICATION, "Mandatory parameter:OID SSL port is not available.");
       mandatoryflag= false;
    }    
    else if(isFromUA && getSysPassword() == null)
    {
       m_logger.log(ODLLevel.NOTIFICATION, "Mandatory parameter:OID schema password is not available.");
       mandatoryflag= false;
    }    
    else if(!isFromUA && m_syspassword == null)
    {
       m_logger.log(ODLLevel.NOTIFICATION, "Mandatory parameter:OID schema password is not available.");
       mandatoryflag= false;
    }
    else if(!checkConfigFileExists())
    {
      m_logger.log(ODLLevel.NOTIFICATION, "File:DIP Configuration file doesn't exist." );
      mandatoryflag= false;
    }
    // A missing parameter or config file stops the examine phase before the bind.
    // checkConfigFileExists, and so dipConfigFile, is reached only when every parameter is present.
    if(!mandatoryflag)
    {
      String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_PARAMETER");
      m_logger.log(ODLLevel.ERROR, msg);
      throw new UpgradeException(msg);
    }
    // Both run only when all inputs pass, and verifyVersion needs the context that sslbind has
    // just set.
    sslbind();
    verifyVersion();
  }
  
  /**
   * Creating individual DIP upgrade tasks.
   * @throws UpgradeException
   */
  public void createUpgradeItems() throws UpgradeException
  {
    // The list is rebuilt on every call, so items never accumulate across calls.
    this.m_upgradeItems = new ArrayList();
    if(isFromUA)
    {
      init();
    }
    m_logger.log(ODLLevel.NOTIFICATION, "DIP upgrade plug-in : Examine phase started...");
    // Any failed check throws here, before any item is added, leaving the list empty.
    this.verifyIfUpgradeable();
    m_logger.log(ODLLevel.NOTIFICATION, "DIP upgrade plug-in : Examine phase ended successfully.");
    m_logger.log(ODLLevel.NOTIFICATION, "DIP upgrade plug-in : Adding upgrade items to List.");
    
    // This add order is the run order in doUpgrade, starting with the datasource item.
    this.m_upgradeItems.add(new DIPDataSourceConfigUpgrade (this));
    this.m_upgradeItems.add(new SchemaConfigUpgradeItem(this));
    this.m_upgradeItems.add(new RegisterConfigUpgradeItem(this));
    this.m_upgradeItems.add(new TemplateProfilesConfigUpgradeItem (this));
    this.m_upgradeItems.add(new UpgradedConfigsetConfigUpgradeItem(this));        
    this.m_upgradeItems.add(new SSLCfgUpgradeItem (this));
    this.m_upgradeItems.add(new ConfigParameterUpgradeItem (this));
    m_logger.log(ODLLevel.NOTIFICATION, "DIP upgrade plug-in : Added upgrade items to List successfully.");
  }
  
  /**
   * To perform individual upgrade tasks.
   *   
   * @param progress
   * @throws UpgradeException
   */
  public void doUpgrade( UpgradeProgress progress )throws UpgradeException
  {
    String msg;
    
    try
      { 
        // Binds again, replacing the context from the examine phase, so the items run against a
        // new connection.
        sslbind();
        for(ConfigUpgradeItem item:m_upgradeItems)
        {
           logStartUpgradeItem( item.getName() );
           progress.processingConfigDoc( item.getName() );
           
           if(isFromUA)
           {
             // This branch only logs and sets the flag; the context bound above is kept.
             if(isRetainPorts() && !m_isBindWithRetainPort)
             {
               // retained port is handled only once, tracked by m_isBindWithRetainPort
               m_logger.log(ODLLevel.NOTIFICATION, "User has choosen to retain OID port." );
               m_logger.log(ODLLevel.NOTIFICATION, "Initializing connection details again.");
               m_isBindWithRetainPort = true;
             }
             else
             {
               m_logger.log(ODLLevel.NOTIFICATION, "User has choosen to configure OID to new port" );
             }
           }
           // OID version is verified only once
           if(!m_isOIDVerVerified)
           {
             verifyOIDVersion();
             m_isOIDVerVerified = true;
           }
           
           // Each known item type is cast to call its no-argument doUpgrade; an item matching none
           // of them is skipped but still counted in progress.
           if(item instanceof SchemaConfigUpgradeItem)
           {
             ((SchemaConfigUpgradeItem)item).doUpgrade();  
           }
           else if(item instanceof TemplateProfilesConfigUpgradeItem)
           {
             ((TemplateProfilesConfigUpgradeItem)item).doUpgrade(); 
           }
           else if(item instanceof UpgradedConfigsetConfigUpgradeItem)
           {
             ((UpgradedConfigsetConfigUpgradeItem)item).doUpgrade();
           }
           else if(item instanceof RegisterConfigUpgradeItem)
           {
             ((RegisterConfigUpgradeItem)item).doUpgrade();
           }
           else if(item instanceof SSLCfgUpgradeItem)
           {
             ((SSLCfgUpgradeItem)item).doUpgrade();
           }
           else if(item instanceof DIPDataSourceConfigUpgrade)
           {
             ((DIPDataSourceConfigUpgrade)item).doUpgrade(); 
           }
           else if(item instanceof ConfigParameterUpgradeItem)
           {
             ((ConfigParameterUpgradeItem)item).doUpgrade();
           }
           // Progress advances by each item's own units, for example 2 for the datasource item.
           progress.incCurrentCount(item.getProgressUnits());
           logFinishUpgradeItem( item.getName() );  
        }
      }

      catch(UpgradeException ex)
      {
         // Failures are logged with their stack trace, then rethrown as a new UpgradeException
         // holding only the cause's toString text; any other Throwable, errors included, is
         // wrapped the same way under a different message.
         msg = ResourceBundleManager.getPluginsString(
                         "DIPUA_UA_ERROR");
         m_logger.log(ODLLevel.ERROR, msg, ex);
         throw new UpgradeException(ex.toString());
      }
      catch(Throwable ex)
      {
          msg = ResourceBundleManager.getPluginsString(
                          "DIPUA_UNEXPECTED_ERROR");
          m_logger.log(ODLLevel.ERROR, msg, ex);
          throw new UpgradeException(ex.toString());
       }
   }

  /**
   * Supplies no post-upgrade text; callers get null, not an empty array.
   */
  public String[] getPostUpgradeText() throws UpgradeException
  {
    return null;
  }

  @Override
  public Logger getLogger() {
    // Under the map constructor this is the logger named dip.upgrade; under the first constructor
    // it is the superclass logger.
    return m_logger;
  }
  public boolean isFromUA()
  {
    return isFromUA;
  }
  
  public String getSourceHome()
  {
     // Set only by the map constructor; null otherwise.
     return m_sourceHome;
  }
  /**
   * returns component name
   */
  @Override
  public String getComponentName()
  {
      // Returns the stored field, not the superclass value: init fills it in upgrade assistant
      // mode and the map constructor fills it otherwise, so it is null before either.
      return m_componentName;    
  }
  
  /**
   * returns application name
   * @return
   */
  public String getApplicationName()
  {
    // dipapp after init, or the map's APPLICATION_NAME entry.
    return m_applicationName;
  }
  /**
   * returns DIP Configuration XML
   * @return File
   */
  public File getDipConfigFile(){
    // Null until verifyIfUpgradeable reaches checkConfigFileExists, and still null if neither
    // configuration directory existed.
    return dipConfigFile;
  }

 
  /**
   * Checks if dip-config.xml file exists and is writable
   * @return
   */
  private boolean checkConfigFileExists() {
    boolean requiredFileMissing = true;
    // The base is the DIP application directory under the destination; if it is missing, the
    // method returns false.
    String componentDirUrl = super.getComponentDestApplDir("DIP");
    File componentDir = new File(componentDirUrl);
    if (!componentDir.exists()) {
      m_logger.log(ODLLevel.ERROR,"DIR doesn't exist "+componentDir.getAbsolutePath());
      requiredFileMissing = true;
    }
    else {
            // Example with base D: D/configuration/dip-config.xml is chosen if D/configuration is
            // a directory, otherwise D/DIP/configuration/dip-config.xml if that directory exists.
            String noStageCfgURL = new StringBuffer().append(componentDirUrl).
                      append(File.separator).append("configuration").toString();
            File noStageCfgDir = new File(noStageCfgURL);
            if(noStageCfgDir.exists() && noStageCfgDir.isDirectory()){
              dipConfigFile = new File(noStageCfgDir, "dip-config.xml");
            }
            else{
                  String extStageCfgURL = new StringBuffer().append(componentDirUrl).
                           append(File.separator).append("DIP").
                           append(File.separator).append("configuration").toString();  
                    File extStageCfgDir = new File(extStageCfgURL);
                    if(extStageCfgDir.exists() && extStageCfgDir.isDirectory()){
                                dipConfigFile = new File(extStageCfgDir, "dip-config.xml");
                    }
             }
             // The file must exist and be writable; a read-only file still sets dipConfigFile but
             // makes this method return false.
             if (dipConfigFile != null && dipConfigFile.exists() && dipConfigFile.canWrite()) {
                 requiredFileMissing = false;
               }
        
    }
    return !requiredFileMissing;
  }    
}
