/*
 * Stand-in for the directory client library's utilities (the maker's library is not available):
 * a search, and applying the LDIF change records of a file through the given context after
 * replacing each %name% by its value. The LDIF is parsed by the UnboundID LDAP SDK.
 */
package oracle.ldap.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldif.LDIFAddChangeRecord;
import com.unboundid.ldif.LDIFChangeRecord;
import com.unboundid.ldif.LDIFDeleteChangeRecord;
import com.unboundid.ldif.LDIFModifyChangeRecord;
import com.unboundid.ldif.LDIFReader;

public class Util
{
  public static final int IDTYPE_DEFAULT = 0;

  public static PropertySetCollection ldapSearch(DirContext ctx, String base, String filter,
                                                 int scope, String[] attributes)
    throws UtilException
  {
    try
    {
      SearchControls controls = new SearchControls(scope, 0, 0, attributes, false, false);
      NamingEnumeration<SearchResult> results = ctx.search(base, filter, controls);
      PropertySetCollection sets = new PropertySetCollection();
      while (results.hasMore())
        sets.add(new PropertySet(results.next().getAttributes()));
      return sets;
    }
    catch (NamingException ne)
    {
      throw new UtilException(ne.toString());
    }
  }

  /**
   * The substitution vector holds each name at an even index and its value after it.
   */
  public static void ldapModify(DirContext ctx, Logger logger, String file, Vector substitutions,
                                boolean flag)
    throws UtilException
  {
    try
    {
      String ldif = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
      // Names sit at even indexes with their values right after them, so with an odd size the last
      // name is skipped; each %name% is replaced throughout the whole text before the LDIF is
      // parsed.
      for (int i = 0; i + 1 < substitutions.size(); i += 2)
        ldif = ldif.replace("%" + substitutions.get(i) + "%", String.valueOf(substitutions.get(i + 1)));
      LDIFReader reader = new LDIFReader(new BufferedReader(new StringReader(ldif)));
      LDIFChangeRecord record;
      while ((record = reader.readChangeRecord(true)) != null)
      {
        logger.log(Level.FINE, "Applying " + record.getChangeType() + " to " + record.getDN());
        // Each record goes to the directory as soon as it is read, so when a later record fails,
        // the records before it stay applied.
        apply(ctx, record);
      }
      reader.close();
    }
    catch (Exception ex)
    {
      throw new UtilException(file + ": " + ex);
    }
  }

  private static void apply(DirContext ctx, LDIFChangeRecord record) throws NamingException
  {
    if (record instanceof LDIFAddChangeRecord)
    {
      BasicAttributes attributes = new BasicAttributes(true);
      for (Attribute attribute : ((LDIFAddChangeRecord)record).getAttributes())
        attributes.put(toJndi(attribute));
      ctx.createSubcontext(record.getDN(), attributes);
    }
    else if (record instanceof LDIFModifyChangeRecord)
    {
      Modification[] modifications = ((LDIFModifyChangeRecord)record).getModifications();
      ModificationItem[] items = new ModificationItem[modifications.length];
      for (int i = 0; i < modifications.length; i++)
      {
        ModificationType type = modifications[i].getModificationType();
        int operation = type == ModificationType.ADD ? DirContext.ADD_ATTRIBUTE :
                        type == ModificationType.DELETE ? DirContext.REMOVE_ATTRIBUTE :
                        DirContext.REPLACE_ATTRIBUTE;
        items[i] = new ModificationItem(operation, toJndi(modifications[i].getAttribute()));
      }
      ctx.modifyAttributes(record.getDN(), items);
    }
    else if (record instanceof LDIFDeleteChangeRecord)
    {
      ctx.destroySubcontext(record.getDN());
    }
    else
    {
      throw new NamingException("Unsupported change record: " + record.getChangeType());
    }
  }

  private static BasicAttribute toJndi(Attribute attribute)
  {
    BasicAttribute jndi = new BasicAttribute(attribute.getName());
    for (String value : attribute.getValues())
      jndi.add(value);
    return jndi;
  }
}
