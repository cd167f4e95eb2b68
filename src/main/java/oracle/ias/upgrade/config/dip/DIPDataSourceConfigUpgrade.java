/*
 * Creates the JDBC datasource schedulerDS in the domain through WLSEdit as one item of the DIP
 * configuration upgrade. Without RAC it builds a single datasource from the database URL copied
 * from DIPConfigUpgrade. With RAC it builds one numbered datasource per instance, then a
 * load-balancing one that takes the plain name and JNDI name and lists the members. prepareDBInfo
 * applies the shared driver and pool settings to every non-load-balancing datasource, and commits
 * follow each datasource on the same WLSEdit object.
 */
package oracle.ias.upgrade.config.dip;

import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.DataSourceInfo;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.RACDetails;
import oracle.ias.upgrade.WLSEdit;
import oracle.ias.upgrade.WLSMBean;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

public class DIPDataSourceConfigUpgrade extends ConfigUpgradeItem {

    /**
     * Holds the datasource currently being built; it is replaced for each one in turn.
     */
    private DataSourceInfo dbInfo = null;

    private static final String UPGRADE_ITEM_NAME = "DIP DataSource configuration";

    private static final String UPGRADE_ITEM = "Datasource";

    private DIPConfigUpgrade m_configUpgrade;

    private Logger m_logger;

    private static final String s_urlName = "Url";

    private static final String s_driverName = "DriverName";

    private static final String s_passwordName = "Password";
    
    private static final String s_jndiNames = "JNDINames";

    /**
     * Base name: schedulerDS alone without RAC; with RAC, schedulerDS_1, schedulerDS_2 and so on
     * for the instances, plus schedulerDS for the load-balancing datasource.
     */
    private static final String s_dsName = "schedulerDS";

    private Environment env = Environment.getEnvironment();

    private String dbURL;

    public DIPDataSourceConfigUpgrade(DIPConfigUpgrade configUpgrade) {
        super(UPGRADE_ITEM_NAME, UPGRADE_ITEM);
        m_configUpgrade = configUpgrade;
        // The URL is copied once here, so later changes to m_dburl are not seen;
        // createUpgradeItems builds this item after init and the examine checks.
        dbURL = this.m_configUpgrade.m_dburl;
        m_logger = m_configUpgrade.getLogger();
        // Counts as 2 toward the progress total in DIPConfigUpgrade.doUpgrade.
        setProgressUnits(2);

    }

    /**
     * Creates the scheduler datasource and targets it. With RAC, one
     * datasource is created per instance plus a load-balancing one over them.
     */
    public void doUpgrade() throws UpgradeException {
        
      String[] jndiNames=null;
      WLSEdit editDomain = new WLSEdit();
        RACDetails[] racInstances = env.getRacSpecs();
        
        // A null RAC list selects the single datasource path; any array, even an empty one, takes
        // the RAC path.
        if(racInstances==null){
        try {
          
          jndiNames = new String[1];
          jndiNames[0]="jdbc/"+s_dsName;
          dbInfo = new DataSourceInfo(editDomain, s_dsName);
          prepareDBInfo(dbInfo, jndiNames, null);
          // The target is looked up by the component's destination target name; an unknown target
          // aborts before commit.
          String targetserver = m_configUpgrade.getComponentDestTarget();
          WLSMBean target = editDomain.lookupTarget(targetserver);
          if (target == null) {
              m_logger.log(ODLLevel.ERROR, "Target server : " + targetserver
                  + " Not Found");
              throw new UpgradeException("Managed server: "
                  + targetserver + " could not be found");
          }
          dbInfo.addTarget(target);
          editDomain.commit();
          m_logger.log(ODLLevel.INFO, "DataSource Created Successfully");

        }// end of try block
        catch (UpgradeException ue) {
            // The missing-target UpgradeException thrown above lands here and is wrapped under the
            // same message as any other failure.
            m_logger.log(ODLLevel.ERROR, "ERROR creating DataSource", ue);
            throw new UpgradeException("ERROR creating DataSource", ue);
        }

        catch (Exception e) {
            m_logger.log(ODLLevel.ERROR, "ERROR creating DataSource", e);
            throw new UpgradeException("ERROR creating DataSource", e);
        }
        }//not RAC
        else{
            String dataSourceList = null;
            int i=1;
            String dataSourceName = null;
            String targetserver = m_configUpgrade.getComponentDestTarget();            
            try{
                // Trace with two instances: schedulerDS_1 at jdbc/schedulerDS_1, then
                // schedulerDS_2 at jdbc/schedulerDS_2, each committed on its own, leaving
                // dataSourceList as schedulerDS_1,schedulerDS_2.
                for (RACDetails racInstance : racInstances) {
                   String jndiName="jdbc/"+s_dsName+"_"+i;
                   dataSourceName=s_dsName+"_"+i;                   
                   dbInfo = new DataSourceInfo(editDomain, dataSourceName);
                   prepareDBInfo(dbInfo, new String[]{jndiName}, racInstance);
                   // A missing target stops the loop, but datasources committed in earlier
                   // iterations remain.
                   WLSMBean target = editDomain.lookupTarget(targetserver);
                   if (target == null) {
                       m_logger.log(ODLLevel.ERROR, "Target server : " + targetserver
                           + " Not Found");
                       throw new UpgradeException("Managed server: "
                           + targetserver + " could not be found");
                   }
                   dbInfo.addTarget(target);
                   editDomain.commit();
                   m_logger.log(ODLLevel.INFO, "DataSource:"+dataSourceName+" Created Successfully");
                   if(dataSourceList==null){
                       dataSourceList = dataSourceName;
                   }
                   else{
                       dataSourceList = dataSourceList+","+dataSourceName;
                   }
                   i++;
                }
            }
            catch(UpgradeException ue) {
              // dataSourceName is the datasource being built when the failure happened, or null if
              // none had started.
              m_logger.log(ODLLevel.ERROR, "ERROR creating DataSource "+dataSourceName, ue);
              throw new UpgradeException("ERROR creating DataSource "+dataSourceName, ue);
            }
            catch(Exception e) {
                m_logger.log(ODLLevel.ERROR, "ERROR creating DataSource "+dataSourceName, e);
                throw new UpgradeException("ERROR creating DataSource "+dataSourceName, e);
            }
            //Creating the load-balancing datasource when RAC
            try{
              // The load-balancing datasource takes the plain name and JNDI name used without RAC,
              // and its test interval is 5 seconds instead of the 300 used for members.
              dbInfo = new DataSourceInfo(editDomain, s_dsName);
              dbInfo.setDataSourceParam(s_jndiNames,new String[]{"jdbc/"+s_dsName});
              dbInfo.setDataSourceParam("AlgorithmType","Load-Balancing");
              dbInfo.setDataSourceParam("DataSourceList",dataSourceList);
              dbInfo.setPoolParam("TestFrequencySeconds",new Integer(5)); 
            
              WLSMBean target = editDomain.lookupTarget(targetserver);
              
              // Unlike the member datasources, a missing target here is not an error: nothing is
              // targeted or committed and no exception is raised.
              if (target != null) {
                dbInfo.addTarget(target);
                editDomain.commit();
                m_logger.log(ODLLevel.INFO, "DataSource:"+s_dsName+" Created Successfully");
              }
            }
            catch(UpgradeException ue) {
                // The error text here names the last member datasource, not schedulerDS.
                m_logger.log(ODLLevel.ERROR, "ERROR creating DataSource "+dataSourceName, ue);
                throw new UpgradeException("ERROR creating DataSource "+dataSourceName, ue);
              }
              catch(Exception e) {
                  m_logger.log(ODLLevel.ERROR, "ERROR creating DataSource "+dataSourceName, e);
                  throw new UpgradeException("ERROR creating DataSource "+dataSourceName, e);
              }
            
        }        
    }

    /**
     * Preparing the datasource infomation to be created
     * @param dbInfo
     * @param jndiName
     * @param racinst
     * @throws UpgradeException
     */    
    private void prepareDBInfo(DataSourceInfo dbInfo,String[] jndiName, RACDetails racinst) 
        throws UpgradeException {
        // Applies the settings shared by the single datasource and each RAC member; the
        // load-balancing datasource does not use it.
        try {
                        
            dbInfo.setDataSourceParam(s_jndiNames, jndiName);
            dbInfo.setDataSourceParam("GlobalTransactionsProtocol","None");
            // The user is the constant schema user; the password is read from Environment's ODS
            // password further down.
            dbInfo.setDriverProperty("user",Constants.ODSSM_SCHEMA_USER);
            dbInfo.setDriverProperty("oracle.net.CONNECT_TIMEOUT", "10000");
            dbInfo.setDriverParam(s_driverName, "oracle.jdbc.OracleDriver");
            // Without a RAC instance the URL is jdbc:oracle:thin:@ followed by the copied database
            // URL; with one it uses that instance's connection string.
            if(racinst==null){
              dbInfo.setDriverParam(s_urlName, "jdbc:oracle:thin:@"+dbURL);
            }
            else{
              dbInfo.setDriverParam(s_urlName, "jdbc:oracle:thin:@" + racinst.getConnectionString());
 
            }            
            dbInfo.setDriverParam(s_passwordName, 
                                  Environment.getEnvironment().getODSPassword());
            // The pool starts empty and grows one connection at a time up to 10. Idle capacity
            // shrinks every 900 seconds, connections are tested every 300 seconds and on reserve,
            // and failed creation is retried every 10 seconds.
            dbInfo.setPoolParam("InitialCapacity", new Integer(0));
            dbInfo.setPoolParam("MaxCapacity", new Integer(10)) ;
            dbInfo.setPoolParam("CapacityIncrement", new Integer(1)) ;
            dbInfo.setPoolParam("ShrinkFrequencySeconds", new Integer(900)) ;
            dbInfo.setPoolParam("TestFrequencySeconds", new Integer(300)) ;
            dbInfo.setPoolParam("ConnectionCreationRetryFrequencySeconds",new Integer(10));
            dbInfo.setPoolParam("SecondsToTrustAnIdlePoolConnection",new Integer(0));
            dbInfo.setPoolParam("TestConnectionsOnReserve", new Boolean(true));
            // The SQL prefix marks the value as a query to run rather than a table name.
            dbInfo.setPoolParam("TestTableName", "SQL SELECT 1 FROM DUAL");

        }
        catch (UpgradeException ue) {
            // Any setting failure is logged and rewrapped under one message for the caller.
            m_logger.log(ODLLevel.ERROR, "ERROR Setting DataSource Params", ue);
            throw new UpgradeException("ERROR Setting DataSource Params", ue);
        }

        catch (Exception e) {
            m_logger.log(ODLLevel.ERROR, "ERROR Setting DataSource Params", e);
            throw new UpgradeException("ERROR Setting DataSource Params", e);
        }
    }

}
