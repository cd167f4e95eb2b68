package oracle.ias.upgrade.config.dip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.core.ojdl.logging.ODLLevel;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the DIP XML config file, sets the text of its elements and writes it back in place. Also
 * reads values from a properties file.
 */
public class DIPFileUtil
{
  private Logger   m_logger;
  private File     m_configFile;
  private Document m_document = null;

  public DIPFileUtil(Logger logger, File configFile)
  {
    m_logger = logger;
    m_configFile = configFile;
  }

  /**
   * Parses the config file. Returns false, after logging why, when it cannot be parsed.
   */
  public boolean initialize()
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      m_document = factory.newDocumentBuilder().parse(m_configFile);
      return true;
    }
    catch (Exception ex)
    {
      m_logger.log(ODLLevel.ERROR, "Error in Parsing ConfigFile: " + m_configFile, ex);
      return false;
    }
  }

  /**
   * Sets the text of every element with this tag, at any depth.
   */
  public void updateElement(String tag, String value)
  {
    NodeList nl = m_document.getElementsByTagName(tag);
    for (int i = 0; i < nl.getLength(); i++)
    {
      m_logger.log(ODLLevel.NOTIFICATION, "Setting " + tag + " to: " + value);
      nl.item(i).setTextContent(value);
    }
  }

  /**
   * Writes the document back to the config file.
   */
  public void persist()
  {
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(m_document), new StreamResult(m_configFile));
    }
    catch (Exception ex)
    {
      m_logger.log(ODLLevel.ERROR, "Error in Saving file: " + m_configFile, ex);
    }
  }

  /**
   * Returns the value of each listed key in the properties file, null for a key it lacks.
   */
  public HashMap readValues(File propertiesFile, List keys) throws IOException
  {
    Properties props = new Properties();
    FileInputStream in = new FileInputStream(propertiesFile);
    try
    {
      props.load(in);
    }
    finally
    {
      in.close();
    }
    HashMap values = new HashMap();
    for (Object key : keys)
    {
      values.put(key, props.getProperty((String)key));
    }
    return values;
  }
}
