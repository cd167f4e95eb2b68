/*
 * Stand-in for the directory client library's root Oracle context (the maker's library is not
 * available). Subscribers are the entries of object class orclSubscriber; the default one is named
 * by orclDefaultSubscriber of cn=Common,cn=Products,cn=OracleContext.
 */
package oracle.ldap.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class RootOracleContext
{
  private static final String DEFAULT_SUBSCRIBER = "orclDefaultSubscriber";

  public RootOracleContext(DirContext ctx, Logger logger, String oracleHome)
  {
  }

  /**
   * The root context needs no change here: the directory is left as it is.
   */
  public void upgrade(DirContext ctx, String product, String schemaLocation)
  {
  }

  public Subscriber[] getAllSubscribers(DirContext ctx, String[] attributes) throws UtilException
  {
    try
    {
      SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, attributes,
                                                   false, false);
      NamingEnumeration<SearchResult> results = ctx.search("", "(objectclass=orclSubscriber)", controls);
      List<Subscriber> subscribers = new ArrayList<Subscriber>();
      while (results.hasMore())
        subscribers.add(new Subscriber(results.next().getNameInNamespace()));
      return subscribers.toArray(new Subscriber[0]);
    }
    catch (NamingException ne)
    {
      throw new UtilException(ne.toString());
    }
  }

  public Subscriber getSubscriber(DirContext ctx, int idType, String id, String[] attributes)
    throws UtilException
  {
    try
    {
      return new Subscriber(String.valueOf(ctx.getAttributes("cn=Common,cn=Products,cn=OracleContext",
                                                             new String[] { DEFAULT_SUBSCRIBER })
                                              .get(DEFAULT_SUBSCRIBER).get()));
    }
    catch (NamingException ne)
    {
      throw new UtilException(ne.toString());
    }
  }
}
