package oracle.ias.upgrade.config.dip;

import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.directory.DirContext;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ldap.util.OracleSchema;
import oracle.ldap.util.RootOracleContext;
import oracle.ldap.util.Subscriber;
import oracle.ldap.util.Util;
import oracle.ldap.util.UtilException;

/**
* SchemaConfigUpgradeItem extends abstract class ConfigUpgradeItem<br>
* Upgrades the DIP schema, the root oracle context and the subscribers in OID.<br>
*/
public class SchemaConfigUpgradeItem extends ConfigUpgradeItem {
    private static final String UPGRADE_ITEM_NAME = "DIP Schema Configuration";
    private static final String UPGRADE_ITEM = "Schema, RootContext,SubscriberDN";
    private DIPConfigUpgrade m_configUpgrade;
    private DirContext m_ctx; 
    private Logger m_logger;

    /**
     * Constructor for SchemaConfigUpgradeItem object
     * 
     * @param configUpgrade   instance of DIPConfigUpgrade
     */
    public SchemaConfigUpgradeItem(DIPConfigUpgrade configUpgrade) {
        super(UPGRADE_ITEM_NAME, UPGRADE_ITEM);
        m_configUpgrade = configUpgrade;
        //set the logger 
        m_logger = m_configUpgrade.getLogger();
        // The item reports two progress units to the parent class.
        setProgressUnits(2);
    }

    /**
     * Extends abstract method of parent class<br>
     * Performs the upgrade of schema,root context and subscriber for DIP,<br>
     * unless the schema footprints are already configured in OID.
     * @exception  UpgradeException,thrown if there is failure in the upgrade process.
     */
    public void doUpgrade() throws UpgradeException {
        // Only UpgradeException is caught because the helpers wrap their own failures in that
        // type, so every failure is logged again under the generic key before being rethrown.
        try {
            // get the OID LDAP connection
            m_ctx = m_configUpgrade.getDirCtx();

            // schema already upgraded ?
            if (m_configUpgrade.m_schemaupgraded) {
                // When this flag is set, the root context and subscriber steps are skipped as
                // well, not just the schema step.
                m_logger.log(ODLLevel.NOTIFICATION,"DIP schema footprints already configured to OID." + 
                                      "Skipping schema footprints configuration...");
            } //end if for schema upgade completed. 
            else {
                // upgrade schema, root context and subscribers
                upgradeSchema();
            }
        } //end of try block
        catch (UpgradeException ex) {
            String msg = ResourceBundleManager.getPluginsString("DIPUA_UA_ERROR");
            m_logger.log(ODLLevel.ERROR, msg, ex);

            // The new exception carries only the cause's toString text, so the full stack trace
            // survives only in the log entry above.
            throw new UpgradeException(ex.toString());
        }
    }


    /**
     * Uses OracleSchema class (OID.jar) to upgrade DIP footprints<br>
     * inside OID.
     * @exception  UpgradeException,thrown if there is failure in the upgrade process.
     */
    private void upgradeSchema() throws UpgradeException {
        // The schema must be upgraded first. A failure here throws, so the root context and
        // subscriber steps never run.
        try {
            m_logger.log(ODLLevel.NOTIFICATION,"Upgrading Oracle Schema...");
            OracleSchema os =
                    new OracleSchema(m_ctx, m_logger, m_configUpgrade.m_uahome);
            os.upgrade(m_ctx, Constants.DIP_PRODUCT,
                       m_configUpgrade.m_schemaloc);
        } catch (Exception ex) {
            String msg = ResourceBundleManager.getPluginsString("DIPUA_SCHEMA_UPGRADE_ERROR");
            m_logger.log(ODLLevel.ERROR, msg, ex);

            throw new UpgradeException(ex.toString());
        }
        // upgrade the root oracle context entries
        try {
            m_logger.log(ODLLevel.NOTIFICATION,"Upgrading Oracle Context...");

            // This is a separate try so that context and subscriber failures are logged under
            // their own key, distinct from schema failures.
            RootOracleContext rc =
                    new RootOracleContext(m_ctx, m_logger, m_configUpgrade.m_uahome);
            rc.upgrade(m_ctx, Constants.DIP_PRODUCT,
                       m_configUpgrade.m_schemaloc);
            m_logger.log(ODLLevel.NOTIFICATION,"Upgrading Subscribers...");
            // Subscriber failures reach the catch below already wrapped and logged, so they are
            // logged a second time under the context key.
            upgradeSubscribers(rc, m_configUpgrade.m_schemaloc);
        } catch (Exception ex) {
            String msg = ResourceBundleManager.getPluginsString("DIPUA_CONTEXT_UPGRADE_ERROR");
            m_logger.log(ODLLevel.ERROR, msg, ex);

            throw new UpgradeException(ex.toString());
        }
    }

    /**
     * Creates the vector required for substitution.<br>
     * These values are used later on to replace the specific string values<br>
     * during ldap operations performed on the subscriber upgrade files.<br>
     * a. s_SubscriberDN v the given subscriber DN<br>
     * b. s_RootOracleContextDN v cn=OracleContext<br>
     * c. s_OracleContextDN v cn=OracleContext followed by the subscriber DN<br>
     * @param subDN String 
     */
    private Vector getSubscriberSubstitutionVector(String subDN) {
        // Even indexes hold placeholder names and the next odd index holds the value. For subDN
        // "dc=a,dc=com", index 1 is "dc=a,dc=com" and index 5 is "cn=OracleContext,dc=a,dc=com".
        Vector subVector = new Vector(10);
        // get the subscriber data
        subVector.insertElementAt("s_SubscriberDN", 0);
        subVector.insertElementAt(subDN, 1);
        // get the root oracle context data
        subVector.insertElementAt("s_RootOracleContextDN", 2);
        subVector.insertElementAt("cn=OracleContext", 3);
        // get the oracle context data
        subVector.insertElementAt("s_OracleContextDN", 4);
        subVector.insertElementAt("cn=OracleContext," + subDN, 5);

        return subVector;
    }

    
    /**
      * Applies the subscriber upgrade files to all subscribers<br>
      * and the default realm configuration to the default subscriber.
      * @exception  UpgradeException,thrown if there is failure in the upgrade process. 
      */
    private void upgradeSubscribers(RootOracleContext roc,
                                           String schemaLoc) throws UpgradeException {
        // find subscribers and upgrade the subscriber entries
        try {
            m_logger.log(ODLLevel.NOTIFICATION,"Root Oracle Context:  "+m_ctx);
            // Paths are built as UA home, schema location and file name, joined with the platform
            // separator.
            String fileSeparator = System.getProperty("file.separator");
            // get all subscribers
            Subscriber[] subLst =
                roc.getAllSubscribers(m_ctx, new String[] { "dn" });
            // get dip subscriber names and upgrade
            for (int i = 0; i < subLst.length; i++) {
                // get DN
                String subDN = subLst[i].getDN(m_ctx);
                m_logger.log(ODLLevel.NOTIFICATION,"DIP upgrading Subscriber DN:  "+ subDN);
                m_logger.log(ODLLevel.NOTIFICATION,
                           "Perform 10.1.4IM Upgrade for DIP");
                Vector subvec = getSubscriberSubstitutionVector(subDN);
                // For example, with home "/ua" and schemaLoc "ldap/schema" on Unix, the path is
                // "/ua/ldap/schema/oidSubscriberCreateAuxDITUpgradeFrom90510.lst".
                String upgradeFrom90510Lst =
                        m_configUpgrade.m_uahome + fileSeparator + schemaLoc +
                        fileSeparator +
                        "oidSubscriberCreateAuxDITUpgradeFrom90510.lst";
                // The same file is applied to every subscriber; only the substituted DNs differ.
                Util.ldapModify(m_ctx, m_logger, upgradeFrom90510Lst, subvec,
                                true);
            }
            // upgrade default subscriber
            String defaultSubscriberConfigFile =
                    m_configUpgrade.m_uahome + fileSeparator + schemaLoc +
                    fileSeparator + "oidDefaultSubscriberConfig.sbs";
            // get default subscriber dn
            Subscriber defaultSub =
                roc.getSubscriber(m_ctx, Util.IDTYPE_DEFAULT, null,  null);
            // The default subscriber is handled after the loop. If it also appears in the list, it
            // receives both files.
            String subDN = defaultSub.getDN(m_ctx);
            m_logger.log(ODLLevel.TRACE,"Default Realm configuration for: "+ subDN);
            Vector subvec = getSubscriberSubstitutionVector(subDN);
            Util.ldapModify(m_ctx, m_logger, defaultSubscriberConfigFile, subvec,
                            true);

        } catch (UtilException ex) {
            String msg = ResourceBundleManager.getPluginsString("DIPUA_SUBSCRIBER_UPGRADE_ERROR");
            m_logger.log(ODLLevel.ERROR, msg, ex);
            throw new UpgradeException(ex.toString());
        }
    }


}
