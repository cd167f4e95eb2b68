package oracle.ias.upgrade.config.dip;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

/**
* UpgradedConfigsetConfigUpgradeItem extends abstract class ConfigUpgradeItem<br>
* Migrates the running profile groups to a new configset cn=UpgradedConfig<br>
* and makes it the default configset.<br>
*/
public class UpgradedConfigsetConfigUpgradeItem extends ConfigUpgradeItem {
    private DIPConfigUpgrade m_configUpgrade;
    private DirContext m_ctx; 
    private Logger m_logger;
    
    /**
     * Constructor for UpgradedConfigsetConfigUpgradeItem
     * @param configUpgrade ConfigUpgrade object
     */
    public UpgradedConfigsetConfigUpgradeItem(DIPConfigUpgrade configUpgrade) {
        super("Startup Configset", "");
        m_configUpgrade = configUpgrade;
        //set the ctx
        m_ctx = configUpgrade.getDirCtx();
        //set the logger 
        m_logger = m_configUpgrade.getLogger();
        // The item reports two progress units to the parent class.
        setProgressUnits(2);
    }

     /**
     * doUpgrade() :extends abstract parent class <br>
     * Upgrades startup configs to a newly created configset.<br>
     * Sets the new configset as default under cn=Server Configs. <br> 
     * @exception  UpgradeException,thrown if there is failure in the upgrade process.
     */
    public void doUpgrade() throws UpgradeException {
        // The default is switched only after cn=UpgradedConfig has been created. A creation
        // failure throws before the default changes.
        try {
            m_logger.log(ODLLevel.NOTIFICATION,"Started migrating running profiles groups...");
            //get all the profile groups running during the upgrade.
            upgradeStartupConfigset();
            // set the configs to cn=Serverconfigs
            setUpgradeConfigsetToDefault();
            m_logger.log(ODLLevel.NOTIFICATION,"Migration of running profile groups ended successfully");
           
        } //end try 
        catch (UpgradeException ex) {
             String msg = ResourceBundleManager.getPluginsString("DIPUA_UPGRADE_ERROR");
             m_logger.log(ODLLevel.ERROR,msg,ex);
            throw new UpgradeException(ex.toString());
        }
    }

    /**
     * Copies cn=Config0 to a new configset cn=UpgradedConfig in OID <br>
     * under cn=Server Configs, with all profile groups running on the DIP host. <br>
     * @exception  UpgradeException,thrown if there is failure in the upgrade process.
     */
    private void upgradeStartupConfigset() throws UpgradeException {
        try {
            m_logger.log(ODLLevel.NOTIFICATION,"Creating a new configset,cn=UpgradeConfig ,"+
                                  "with all running profile groups");     
            //Search for cn=Config0 under cn=Server Configs (the source config to be copied)        
            SearchControls ctrls = new SearchControls();
            // Object scope returns only cn=Config0 itself, so the loop runs at most once.
            ctrls.setSearchScope(SearchControls.OBJECT_SCOPE);
            NamingEnumeration result = m_ctx.search(Constants.DEFAULT_CONFIGSET_DN, 
                                                    "objectclass=*", 
                                                    ctrls);
            while (result.hasMoreElements()){
                SearchResult srcRes = (SearchResult)result.nextElement();       
                Attributes attrs = srcRes.getAttributes();
                // The copy keeps every attribute of Config0; only cn is replaced to match the new
                // DN.
                attrs.put("cn",Constants.UPGRADE_CONFIGSET_RDN);              
                ResultSet rset = getAllStartupProfiles(m_configUpgrade.m_dburl,m_configUpgrade.m_diphost);
                BasicAttribute newatt = null;
                while (rset.next()){
                        if (newatt==null){
                            newatt = new BasicAttribute("orclodipprofilegroup");               
                        }
                        // Each row's value is prefixed, so a row holding "2" adds "configset2".
                        String configset="configset"+rset.getString(1);
                        newatt.add(configset);
            }
            // Closing the connection releases the database session and its cursors.
            rset.getStatement().getConnection().close();
            // If rows exist, put replaces Config0's profile groups entirely; with no rows,
            // Config0's values are kept. The create below fails if cn=UpgradedConfig already
            // exists.
            if (newatt!=null){
                attrs.put(newatt); 
            }
            //create the new subcontext UpgradeConfig
            m_ctx.createSubcontext(Constants.UPGRADE_CONFIGSET_DN,attrs); 
        } //end while
        } catch(NamingException ne){
              String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_CONTEXT_OPERATION");
           m_logger.log(ODLLevel.ERROR,msg,ne);
           throw new UpgradeException(ne.toString());
        } catch (SQLException se) {
             String msg = ResourceBundleManager.getPluginsString("DIPUA_SQL_ERROR");
             m_logger.log(ODLLevel.ERROR,msg,se);
            throw new UpgradeException(se.toString());
        }
    }
    /**
     * Gets all startup profiles from DB<br>
     * @exception  UpgradeException,thrown if there is failure in the upgrade process.
     */
    private ResultSet getAllStartupProfiles(String dburl,
                                                   String diphost) throws UpgradeException {   
        m_logger.log(ODLLevel.NOTIFICATION,"Retrieving all running profile groups from DB");   
        SQLConnection dbconn = new SQLConnection(dburl,m_configUpgrade.getSysPassword(),
                                                            m_logger);
        // escape quotes so the host name stays a single SQL string literal
        String safeHost = (diphost == null) ? null : diphost.replace("'", "''");
        // Host names are matched case-insensitively. A null host becomes the text null inside the
        // quotes.
        dbconn.execSQLQuery("select configset from ods.ods_10g_control where serverid=7 and upper(hostname)=upper('"+
                            safeHost+"')");
        return dbconn.getSQLResultSet();
    }
    
    
    /**
     * Sets orclodipdefaultconfigset of cn=Server Configs to UpgradedConfig
     */
     private void setUpgradeConfigsetToDefault()throws UpgradeException {
        try {
            m_logger.log(ODLLevel.NOTIFICATION,"Setting UpgradedConfig as default");
           //modify Default value for orclodipdefaultconfigset to Upgraded Config      
           Attributes attrs = new BasicAttributes(Constants.DEFAULT_CONFIG_SET,Constants.UPGRADE_CONFIGSET_RDN);
           // REPLACE sets the single value whatever the previous default was.
           m_ctx.modifyAttributes(Constants.CONFIGSET_DN,
                                  DirContext.REPLACE_ATTRIBUTE,
                                  attrs); 
        } catch(NamingException ne){
              String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_CONTEXT_OPERATION");
           m_logger.log(ODLLevel.ERROR,msg,ne);
           throw new UpgradeException(ne.toString());
        }            
     }
}
