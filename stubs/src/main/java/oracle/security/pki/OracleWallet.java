/*
 * Stand-in for the security library's wallet (the maker's library is not available): a PKCS12
 * wallet, whose entries can be copied into a JKS keystore and saved. The PKCS12 store is Bouncy
 * Castle's, since the JDK's refuses the non-ASCII passwords that wallet passwords are.
 */
package oracle.security.pki;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class OracleWallet
{
  private KeyStore m_store;
  private char[] m_password;

  public void open(String location, char[] password) throws GeneralSecurityException, IOException
  {
    m_store = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
    m_password = password;
    InputStream in = new FileInputStream(location);
    try
    {
      m_store.load(in, password);
    }
    finally
    {
      in.close();
    }
  }

  public OracleWallet migratePKCS12toJKS(char[] password, int type)
    throws GeneralSecurityException, IOException
  {
    OracleWallet jks = new OracleWallet();
    jks.m_store = KeyStore.getInstance("JKS");
    jks.m_store.load(null, password);
    jks.m_password = password;
    for (String alias : Collections.list(m_store.aliases()))
    {
      if (m_store.isKeyEntry(alias))
        jks.m_store.setKeyEntry(alias, m_store.getKey(alias, m_password), password,
                                m_store.getCertificateChain(alias));
      else
        jks.m_store.setCertificateEntry(alias, m_store.getCertificate(alias));
    }
    return jks;
  }

  public void saveAs(String location) throws GeneralSecurityException, IOException
  {
    OutputStream out = new FileOutputStream(location);
    try
    {
      m_store.store(out, m_password);
    }
    finally
    {
      out.close();
    }
  }
}
