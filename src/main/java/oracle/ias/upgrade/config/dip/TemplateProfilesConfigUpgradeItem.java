/*
 * Replaces the DIP template profiles stored in the directory. doUpgrade takes the directory
 * context from the shared DIPConfigUpgrade and deletes every entry one level below the fixed
 * template container. It then reads profiles.lst in the upgrade home's ldap/odi/conf directory and
 * creates one template profile from each properties file it lists. The helpers use the m_ctx
 * field, so they work only after doUpgrade has set it. Creation failures are logged and rethrown
 * as UpgradeException, while directory errors during deletion are only logged.
 */
package oracle.ias.upgrade.config.dip;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ldap.odip.engine.ODIException;
import oracle.ldap.odip.engine.ProfileManager;
import oracle.ldap.util.ParameterException;

/**
* TemplateProfilesConfigUpgradeItem extends abstract class ConfigUpgradeItem<br>
* Replaces the template profiles in OID with those listed in profiles.lst.<br>
*/


public class TemplateProfilesConfigUpgradeItem extends ConfigUpgradeItem{
  
         private static final String UPGRADE_ITEM_NAME = "Template profile Configuration";
         private static final String UPGRADE_ITEM = "Template profile";
         /**
          * Used as the search base for deletion and as the suffix of each deleted DN. For a child
          * cn=foo, the full DN becomes cn=foo followed by this string.
          */
         private static final String TEMPLATE_PROFILE_CONTAINER = "cn=templates, cn=profiles,cn=synchronization, cn=directory integration platform,cn=products,cn=oraclecontext"; 
         private DIPConfigUpgrade m_configUpgrade;
         private DirContext m_ctx; 
         /**
          * m_ctx is null until doUpgrade assigns it from DIPConfigUpgrade.getDirCtx.
          */
         private Logger m_logger;   
         
         /**
           * Constructor for TemplateProfilesConfigUpgradeItem object
          */
         public TemplateProfilesConfigUpgradeItem(DIPConfigUpgrade configUpgrade) {
            super(UPGRADE_ITEM_NAME, UPGRADE_ITEM);
            m_configUpgrade = configUpgrade;
            //set the logger 
            m_logger = m_configUpgrade.getLogger();
            setProgressUnits(2);
         }
         
         /**
           * Extends abstract method of parent class<br>
           * Creates template profiles.
          */
         public void doUpgrade() throws UpgradeException {
             // Only UpgradeException is caught here, but the helpers wrap their IO, ODI and
             // parameter failures in it. The rethrown exception carries the original's text, not
             // the original as its cause.
             try{
                 // Old templates are deleted before new ones are created. Otherwise a template
                 // that already exists would hit error code 42 and stay as it is rather than be
                 // replaced.
                 m_logger.log(ODLLevel.NOTIFICATION,"Started creation of template profiles...");
                 // get the ctx 
                 m_ctx = m_configUpgrade.getDirCtx();                    
                 //first delete the existing ones if any...
                 deleteOldTemplateProfiles();
                 //create the profile now..
                 createProfiles();
                 m_logger.log(ODLLevel.NOTIFICATION,"Completed creation of template profiles");
            }catch(UpgradeException ex){
                  String msg = ResourceBundleManager.getPluginsString("DIPUA_UA_ERROR");
                  m_logger.log(ODLLevel.ERROR,msg,ex);
                  throw new UpgradeException(ex.toString());
            }
         }           
         
         /** creates a profile based on the template file 
             @param propFName ProfileName/Cutomprofile.properties file name.
          */ 
         private void createTemplateProfile(String propFName)throws UpgradeException{
                // Declared outside the try so the error-42 handler can name the profile in its log
                // message.
                String profileName=null;
                try{
                      // With an upgrade home of /ua and an entry x.properties, this opens
                      // /ua/ldap/odi/conf/x.properties on a Unix separator. A missing file raises
                      // an IOException, which is reported as DIPUA_INVALID_FILE_READ.
                      BufferedInputStream buffin = new BufferedInputStream(
                                                                 new FileInputStream(m_configUpgrade.m_uahome+
                                                                                     System.getProperty("file.separator")+
                                                                                     "ldap"+
                                                                                     System.getProperty("file.separator")+
                                                                                     "odi"+
                                                                                     System.getProperty("file.separator")+
                                                                                     "conf"+
                                                                                     System.getProperty("file.separator")+
                                                                                     propFName));                      
                      Properties prop = new Properties();
                      // The file is closed once read, so no later failure leaves it open.
                      try {
                          prop.load(buffin);
                      } finally {
                          buffin.close();
                      }
                      //the file names are relative to the UA home
                      String val = prop.getProperty("odip.profile.mapfile");
                      // Each of the three path properties is prefixed with the upgrade home and a
                      // separator whenever it is present, so it must be written relative to that
                      // home. For example, mapfile=ldap/odi/conf/a.map becomes
                      // /ua/ldap/odi/conf/a.map, and keys that are absent stay unset.
                      if (val!=null){
                          prop.setProperty("odip.profile.mapfile",m_configUpgrade.m_uahome+
                                                                  System.getProperty("file.separator")+
                                                                  val);
                      }
                      val = prop.getProperty("odip.profile.configfile");
                      if (val!=null){
                           prop.setProperty("odip.profile.configfile",m_configUpgrade.m_uahome+
                                                                      System.getProperty("file.separator")+
                                                                      val);
                      } 
                      val = prop.getProperty("odip.profile.agentcommand");
                      if (val!=null){
                          prop.setProperty("odip.profile.agentcommand",m_configUpgrade.m_uahome+
                                                                       System.getProperty("file.separator")+
                                                                       val);
                      } 
                      // If the file has no odip.profile.name, profileName stays null and is logged
                      // as such.
                      profileName = prop.getProperty("odip.profile.name");
                      m_logger.log(ODLLevel.NOTIFICATION,"Creating template profile: "+profileName);
                      // A new manager is built for each properties file, and all of them share the
                      // same directory context.
                      ProfileManager pmgr = new ProfileManager(m_ctx);
                     //is it a template ? -- yes
                      pmgr.setTemplateProfile(true);
                      pmgr.createProfile(prop,null);
                }catch(IOException ex){
                    String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_FILE_READ");
                    m_logger.log(ODLLevel.ERROR,msg,ex);
                    throw new UpgradeException(ex.toString());
                }catch(ODIException oe){
                    // error code 42: the profile already exists
                    if (42!=(oe.getErrorCode())){
                         String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_PROFILE_CREATION");
                         m_logger.log(ODLLevel.ERROR,msg,oe);
                         throw new UpgradeException(oe.toString());
                    }
                    // A profile that already exists is logged, not treated as a failure, and
                    // processing goes on with the next entry in profiles.lst.
                    m_logger.log(ODLLevel.NOTIFICATION,"Profile:"+profileName+" already exists..");
                }catch(ParameterException pe){
                    // Parameter errors from the profile manager are wrapped like the other
                    // failures, so the whole item aborts.
                    String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_PARAMETER");
                    m_logger.log(ODLLevel.ERROR, msg, pe);
                    throw new UpgradeException(pe.toString());
                }   
         }
         
         /** calls the template profile creation method */ 
         private void createProfiles()throws UpgradeException {
            try{  
                     // Given a destination of /h/d1/d2/d3/d4/d5, the first candidate is
                     // /h/d1/jps-config-jse.xml, four levels up. If it does not exist, the path
                     // falls back to /h/config/fmwconfig/jps-config-jse.xml, five levels up, and
                     // that path is not checked.
                     String destDirPath = m_configUpgrade.getComponentDestApplDir();
                      String jpsFilePath = destDirPath+System.getProperty("file.separator")+".."+System.getProperty("file.separator")+".."+System.getProperty("file.separator")+".."+System.getProperty("file.separator")+".."+
                      System.getProperty("file.separator")+"jps-config-jse.xml";
                      File jpsFile = new File(jpsFilePath);
                      if(!jpsFile.exists()){
                                        jpsFilePath = destDirPath+System.getProperty("file.separator")+".."+System.getProperty("file.separator")+".."+System.getProperty("file.separator")+".."+System.getProperty("file.separator")+".."+System.getProperty("file.separator")+".."+System.getProperty("file.separator")+"config"+System.getProperty("file.separator")+"fmwconfig"+System.getProperty("file.separator")+
                            "jps-config-jse.xml";
                      }
                      // The property is set for the whole JVM before any profile is created, and
                      // it stays set after this item finishes.
                      System.setProperty("oracle.security.jps.config",jpsFilePath);
                      m_logger.log(ODLLevel.NOTIFICATION,System.getProperty("oracle.security.jps.config"));
                   // The list is opened from the same ldap/odi/conf directory as the properties
                   // files. A missing profiles.lst surfaces as the IOException handled below.
                   BufferedReader buffin = new BufferedReader(new FileReader(m_configUpgrade.m_uahome+
                                                                           System.getProperty("file.separator")+
                                                                           "ldap"+
                                                                           System.getProperty("file.separator")+
                                                                           "odi"+
                                                                           System.getProperty("file.separator")+
                                                                           "conf"+
                                                                           System.getProperty("file.separator")+
                                                                           "profiles.lst"));                                                                                                                                                                                                          
                   String propFName=null;
                   // An empty list file creates no profiles. Every line, including a blank one, is
                   // passed on as a file name. The list is closed even when an entry fails.
                   try {
                   if (buffin.ready()){
                          while ((propFName = buffin.readLine()) != null){
                                                  m_logger.log(ODLLevel.NOTIFICATION,propFName);
                                               // An UpgradeException from any entry leaves the loop
                                               // at once, so the entries after it in the list are
                                               // not created.
                                               createTemplateProfile(propFName);
                          }				
                   }	
                   } finally {
                   buffin.close();
                   }
                 
              }catch(IOException ex){
                   String msg = ResourceBundleManager.getPluginsString("DIPUA_INVALID_FILE_READ");
                   m_logger.log(ODLLevel.ERROR,msg,ex);
                  throw new UpgradeException(ex.toString());
             }
         }
         
         /** Deletes the assumed old template profiles */ 
         private void deleteOldTemplateProfiles(){
             // Holds the DN of the last deletion attempted, so the failure message can name it. It
             // stays null if the search itself fails.
             String profile=null;
             try{
                 SearchControls ctrs = new SearchControls();
                 // One-level scope returns only the direct children of the container, so the
                 // container entry itself is kept.
                 ctrs.setSearchScope(SearchControls.ONELEVEL_SCOPE);                    
                 NamingEnumeration<SearchResult> profiles = m_ctx.search(TEMPLATE_PROFILE_CONTAINER,
                                                                         "objectclass=*",
                                                                         ctrs);                            
                 while (profiles.hasMore()){
                        SearchResult res  = profiles.next();
                        if (!res.isRelative()){
                            res.setRelative(true);
                        }	      
                        // The result name, made relative, is joined to the container DN to form
                        // the full DN that is passed to destroySubcontext.
                        profile = res.getName()+","+TEMPLATE_PROFILE_CONTAINER;
                        m_ctx.destroySubcontext(profile);
                        m_logger.log(ODLLevel.INFO,"Deleted Template :"+profile);
                }								
             }catch(NamingException nex){
                 // The first directory error ends the loop, and any templates not yet deleted
                 // remain. Because nothing is rethrown, doUpgrade still goes on to creation, where
                 // those remaining templates take the error-42 path.
                 m_logger.log(ODLLevel.INFO,"Failed to deleted Template :"+profile+" aborting delete"); 
             }
         }
        
} //end class TemplateProfilesConfigUpgradeItem
