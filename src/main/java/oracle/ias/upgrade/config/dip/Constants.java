/*
 * Holds the fixed strings shared by the DIP upgrade code: LDAP DNs of DIP and directory
 * containers, parameter keys, credential store aliases and keys, scheduler datasource settings,
 * file names, and a lookup from connector reader and writer names to directory names. Every field
 * is public static final, and the class has no methods. The one non-string member,
 * PACKAGE_TO_DIR_MAP, is filled by the static initializer when the class first loads. Only the map
 * reference is final: the HashMap itself can still be changed by any caller.
 */
package oracle.ias.upgrade.config.dip;

import java.util.HashMap;

public class Constants {

  public static final String PRE11G_PROFILE_GROUP_CONTAINER = "cn=metadird, cn=configsets, cn=oracle internet directory";
  
  /**
   * This DN is the cn=defaultgroup entry directly under PROFILE_GROUP_DN, with the same suffix.
   */
  public static final String DEFAULT_PROFILE_GROUP_DN = "cn=defaultgroup,cn=ProfileGroups, cn=Synchronization, cn=Directory Integration platform,cn=Products,cn=OracleContext";

  public static final String PROFILE_GROUP_DN = "cn=ProfileGroups, cn=Synchronization, cn=Directory Integration platform,cn=Products,cn=OracleContext";

  public static final String SYNC_PROFILE_CONTAINER = "cn=subscriber profile,cn=changelog subscriber,cn=oracle internet directory";

  /**
   * The leading comma makes this a suffix to append after an RDN. For example, "cn=X" plus this
   * string yields "cn=X,cn=templates, cn=profiles, ...".
   */
  public static final String SAMPLE_SYNC_PROFILE_CONTAINER = ",cn=templates, cn=profiles, cn=Synchronization, cn=Directory Integration Platform, cn=Products, cn=OracleContext";
  
  public static final String DIP_VERSION = "90700";
  
  public static final String OID_11GR1_VERSION_PREFIX = "OID 11.1.1";
  
  public static final String OID_PRODUCT = "Base";

  public static final String DIP_PRODUCT = "Directory Integration Platform";
  
  /**
   * DEFAULT_CONFIGSET_DN (cn=Config0) and UPGRADE_CONFIGSET_DN (cn=UpgradedConfig) are both
   * children of CONFIGSET_DN, and UPGRADE_CONFIGSET_RDN repeats the cn value of the latter.
   */
  public static final String DEFAULT_CONFIGSET_DN = "cn=Config0, cn=Server Configs, cn=Directory Integration Platform, cn=Products, cn=OracleContext";
  
  public static final String CONFIGSET_DN = "cn=Server Configs, cn=Directory Integration Platform, cn=Products, cn=OracleContext";
  
  public static final String DEFAULT_CONFIG_SET = "orclodipdefaultconfigset";
  
  public static final String UPGRADE_CONFIGSET_DN = "cn=UpgradedConfig, cn=Server Configs, cn=Directory Integration Platform, cn=Products, cn=OracleContext";
 
 public static final String PRE10121_REGISTRATION_CONTAINER = "cn=odi,cn=oracle internet directory";
 
  public static final String DIPADMIN_DN = "cn=dipadmin,cn=dipadmins,cn=directory integration platform,cn=products,cn=oraclecontext";
  
  public static final String UPGRADE_CONFIGSET_RDN = "UpgradedConfig";
  
  public static final String POST10121_REGISTRATION_CONTAINER = "cn=Registered Instances,cn=Directory Integration Platform,cn=Products,cn=OracleContext";

  /**
   * This DN is the cn=odisrv entry under POST10121_REGISTRATION_CONTAINER. DIP_CSF_KEY uses the
   * same RDN string.
   */
  public static final String DIP_REGISTRATION_CONTAINER = "cn=odisrv,cn=Registered Instances,cn=Directory Integration Platform,cn=Products,cn=OracleContext";
 
  /**
   * Each of these keys holds its own name as its value; for example, OID_HOST is the string
   * "OID_HOST".
   */
  public static final String PLUGIN_NAME = "PLUGIN_NAME";
  
  public static final String DISPLAY_NAME = "DISPLAY_NAME";
  
  public static final String OID_HOST = "OID_HOST";
  
  public static final String OID_PORT = "OID_PORT";
 
  public static final String OID_ADMIN = "cn=orcladmin";
  
  public static final String OID_SSL_PORT = "OID_SSL_PORT";
  
  public static final String BIND_DN = "BIND_DN";
  
  public static final String BIND_PASSWORD = "BIND_PASSWORD";
  
  public static final String SYS_USER_NAME = "SYS_USER_NAME";
  
  public static final String SYS_USER_PASSWORD = "SYS_USER_PASSWORD";

  public static final String MAS_USER_PASSWORD = "MAS_USER_PASSWORD";

  public static final String SOURCE_HOME = "SOURCE_HOME";
  
  public static final String DEST_HOME = "DEST_HOME";

  public static final String HOST_NAME = "HOST_NAME";

  public static final String DB_URL = "DB_URL";

  public static final String FARM_NAME = "FARM_NAME";
  
  public static final String FARM_INST_NAME = "FARM_INST_NAME";
  
  public static final String COMPONENT_NAME = "COMPONENT_NAME";
  
  public static final String APPLICATION_NAME = "APPLICATION_NAME";
  
  public static final String DIP_CSF_ALIAS = "dip" ; 
  	
  public static final String DIP_ADMIN_CSF_KEY = "dipadmin"; 
	
  public static final String DIP_CSF_KEY = "cn=odisrv" ;

  public static final String DIP_WALLET_PWD_KEY = "dipsslwalletpwd" ;

  public static final String DATASOURCE_NAME = "schedulerDS" ;  
  
  /**
   * Derived from DATASOURCE_NAME, so this resolves to "jdbc/schedulerDS", and the pool name below
   * resolves to "schedulerDS-ConnectionPool".
   */
  public static final String DATASOURCE_JNDI_NAME = "jdbc/"+ DATASOURCE_NAME ;
  
  public static final String DATASOURCE_CLASS_NAME = "oracle.jdbc.pool.OracleConnectionPoolDataSource" ;
  
  public static final String DATASOURCE_CONN_POOL_NAME = DATASOURCE_NAME+ "-ConnectionPool" ;
  
  public static final String ODSSM_SCHEMA_USER = "ODSSM" ;

  public static final String ODSSM_SCHEMA_PWD_ALIAS = "default";
 
  public static final String CONN_POOL_MAX_LIMIT = "MaxLimit";
  
  public static final String CONN_POOL_MIN_LIMIT = "MinLimit";
 
  /**
   * The pool limits and the timeout are kept as strings, not numbers, so any consumer that needs a
   * number must parse them.
   */
  public static final String CONN_POOL_MAX_LIMIT_VAL = "150";
  
  public static final String CONN_POOL_MIN_LIMIT_VAL = "5";
 
  public static final String DATASOURCE_TIMEOUT     = "60000";
  
  public static final String ODIPROP = "/ldap/odi/conf/odi.properties";
  
  public static final String REGWALLET    = "regWalletFile";
  
  public static final String CERTWALLET   = "certWalletFile";
  
  public static final String CERTPASSWDF  = "certWalletPwdF";
 
  // map for package name vs directory map
  public static final HashMap PACKAGE_TO_DIR_MAP = new HashMap();
  /**
   * The static block runs once during class initialization, before any code can read the map.
   * Several keys share one value; for example, all three Active names map to ACTIVEDIRECTORY.
   */
  static
  {
      PACKAGE_TO_DIR_MAP.put("ActiveChgReader","ACTIVEDIRECTORY");    
      PACKAGE_TO_DIR_MAP.put("ActiveReader","ACTIVEDIRECTORY");  
      PACKAGE_TO_DIR_MAP.put("ActiveWriter","ACTIVEDIRECTORY");  
  
      PACKAGE_TO_DIR_MAP.put("IPlanetReader","IPLANET");
      PACKAGE_TO_DIR_MAP.put("IPlanetWriter","IPLANET");
  
      PACKAGE_TO_DIR_MAP.put("EDirectoryReader","EDIRECTORY");    
      PACKAGE_TO_DIR_MAP.put("EDirectoryWriter","EDIRECTORY");    
  
      PACKAGE_TO_DIR_MAP.put("OpenLDAPTimeStampBasedReader","OPENLDAP"); 
      PACKAGE_TO_DIR_MAP.put("LDAPWriter","OPENLDAP"); 
  
      PACKAGE_TO_DIR_MAP.put("LDIFReader","LDIF");    
      PACKAGE_TO_DIR_MAP.put("CSVReader","CSV");  
      PACKAGE_TO_DIR_MAP.put("TaggedReader","TAGGED");  
      PACKAGE_TO_DIR_MAP.put("DBReader","DB");
      // HashMap accepts a null key, so get(null) returns "GenericLDAP". A name that is absent from
      // the map, however, returns null rather than this fallback.
      PACKAGE_TO_DIR_MAP.put(null, "GenericLDAP"); 
  }
}
