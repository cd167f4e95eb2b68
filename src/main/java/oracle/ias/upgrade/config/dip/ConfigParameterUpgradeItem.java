/*
 * Rewrites the DIP server configuration XML so that its OID_NODE_HOST and OID_NODE_PORT elements
 * hold the directory host and SSL port supplied by the owning DIPConfigUpgrade. doUpgrade fixes
 * the order: fetch the file, parse it into the shared document field, change the elements in
 * memory, then serialize the document back over the same file. The document field is the state
 * that links these steps, so parsing must happen before any update or save. If either element is
 * missing, the item fails before saveFile runs, and the file on disk is left as it was.
 */
package oracle.ias.upgrade.config.dip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigParameterUpgradeItem extends ConfigUpgradeItem
{

  private DIPConfigUpgrade m_configUpgrade;
  private Logger           m_logger;

  private static final String UPGRADE_ITEM_NAME = "DIP ConfigParameter configuration";
  private static final String UPGRADE_ITEM      = "ConfigParameter";

  private static final String OID_NODE_HOST     = "OID_NODE_HOST";
  private static final String OID_NODE_PORT     = "OID_NODE_PORT";

  private Document document                     = null;

  private File dipConfigFile = null;

  public ConfigParameterUpgradeItem(DIPConfigUpgrade configUpgrade)  
  {
    super(UPGRADE_ITEM_NAME, UPGRADE_ITEM);

    m_configUpgrade = configUpgrade;
    // The logger is taken from the parent once, here, so configUpgrade must be non-null when this
    // item is built.
    m_logger =  m_configUpgrade.getLogger(); 

    setProgressUnits(2);
  }  
  
  /**
   * Only IOException is caught and rewrapped here. UpgradeExceptions from the helpers, including
   * the missing-file case, pass straight up, and the success notice is logged only when every step
   * has returned.
   */
  public void doUpgrade() throws UpgradeException
  {
    
    m_logger.log(ODLLevel.NOTIFICATION, "Starting DIP config parameter Update ...");
    
    
    try {

         dipConfigFile = m_configUpgrade.getDipConfigFile();

         if (dipConfigFile == null )
           throw new UpgradeException("DIP config File missing");

         // Parsing must come first because it fills the document field, which updateConfigFile and
         // saveFile both read.
         parseConfigFile(dipConfigFile);
      
         updateConfigFile(dipConfigFile);
         saveFile(dipConfigFile); 
    }
    catch (IOException ie)
    {
        m_logger.log(ODLLevel.ERROR, "IOException in config upgrade", ie);
        throw new UpgradeException("Failed to update Config file"+ ie.getMessage());
    }
    
    m_logger.log(ODLLevel.NOTIFICATION, "DIP config parameters Updated Successfully");

    
  }

  private void updateConfigFile(File configFile) throws UpgradeException
  {
    m_logger.log(ODLLevel.NOTIFICATION, "Updating config file ...");
    
    // The port is tried only if the host update matched at least one element. The value written to
    // OID_NODE_PORT is the SSL port, not the plain port.
    boolean isUpdated = updateElement(OID_NODE_HOST, m_configUpgrade.getOidHost());
    
    if (isUpdated)
      isUpdated = updateElement(OID_NODE_PORT, m_configUpgrade.getOidSslPort());

    if (isUpdated)
     m_logger.log(ODLLevel.NOTIFICATION, "DIP config file updated...");
    else
      throw new UpgradeException("Failed to update the configurations,update using manageDIPServerConfig command" );
      
  }

  private void parseConfigFile(File configFile) throws UpgradeException, IOException
  {

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try
    {
       // do not resolve external entities
       factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
       factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       DocumentBuilder builder  = factory.newDocumentBuilder();
       document = builder.parse(configFile);      
    }
    catch (ParserConfigurationException pce)
    {
      throw new UpgradeException("Error in Parsing ConfigFile: "+configFile.getAbsolutePath(), pce);
    }
    catch (SAXException se)
    {
      throw new UpgradeException("Error in Parsing ConfigFile: "+configFile.getAbsolutePath(), se);
    }

  }

  private boolean updateElement(String elementName, String value)
  {
    Element rootElement = document.getDocumentElement();
    boolean result = false;   
    // getElementsByTagName matches at any depth below the root, and every match is overwritten.
    // For example, if there are two OID_NODE_HOST elements, both get the new host and the method
    // returns true; if there are none, the document is untouched and the method returns false.
    NodeList nl = rootElement.getElementsByTagName(elementName);
    if(nl != null && nl.getLength() > 0) { 
    for(int i = 0 ; i < nl.getLength();i++) {   
      Element e = (Element)nl.item(i); 
      m_logger.log(ODLLevel.NOTIFICATION, "Node value is: "+ e.getTextContent() +" Setting it to: "+value);
      e.setTextContent(value);
      result = true;    
    } 
    } 
    return result;
  }

  private void saveFile(File configFile) throws UpgradeException
  {
    try {
    TransformerFactory tranFactory = TransformerFactory.newInstance();
    Transformer aTransformer = tranFactory.newTransformer();
    aTransformer.setOutputProperty(OutputKeys.INDENT,"yes");
    Source src = new DOMSource(document);
    // Opening the stream truncates the file, so from here on the in-memory document holds the only
    // copy of its content. The stream is closed once written.
    try (FileOutputStream out = new FileOutputStream(configFile)) {
    Result dest = new StreamResult(out);

    aTransformer.transform(src, dest);
    }
    
    }
    catch (Exception e)
    {
      throw new UpgradeException("Error in Saving file", e);
    }
    
  }

}
