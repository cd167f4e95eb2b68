/*
 * Keeps one set of StandInServers per JVM. The first call to fresh starts the servers and adds a
 * root-logger handler that appends every message to LOG; later calls only reimport the directory
 * LDIF. Each call also reloads the settings, replaces target/example with a fresh copy of
 * stubs/example and clears LOG, so each test class sees only its own files and log messages.
 */
package oracle.ias.upgrade.config.dip;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import oracle.ias.upgrade.UpgradeProgress;

import standin.StandInServers;

/**
 * Test helper: the example settings, the stand-in servers started once in this JVM, a fresh copy
 * of the example directory and homes for each test class, and the log records of the run.
 */
final class StandIns
{
  static final String PLUGIN_NAME = "DIP";
  static final String DISPLAY_NAME = "Directory Integration Platform";
  static final String DIP_CONFIG = "target/example/dipapp/configuration/dip-config.xml";
  static final String PRODUCT_DN = "cn=Directory Integration Platform,cn=Products,cn=OracleContext";
  static final String UPGRADED_CONFIG_DN = "cn=UpgradedConfig,cn=Server Configs," + PRODUCT_DN;
  /**
   * Copy-on-write, so the handler can append while logged() iterates without a
   * ConcurrentModificationException.
   */
  static final List<String> LOG = new CopyOnWriteArrayList<String>();
  private static StandInServers s_servers;

  private StandIns()
  {
  }

  static StandInServers fresh() throws Exception
  {
    // Reloaded before the reimport below, which reads its LDIF path from the directoryLdif
    // property.
    StandInServers.loadSettings("stubs/example/settings.properties");
    if (s_servers == null)
    {
      s_servers = new StandInServers();
      // Added only once and to the root logger, so every logger in the JVM feeds LOG and no
      // message is recorded twice.
      Logger.getLogger("").addHandler(new Handler()
      {
        public void publish(LogRecord record)
        {
          // The raw message is stored, with parameters not substituted; valueOf turns a null
          // message into the text null.
          LOG.add(String.valueOf(record.getMessage()));
        }

        public void flush()
        {
        }

        public void close()
        {
        }
      });
    }
    else
    {
      // The true argument clears the existing entries before importing, which returns the
      // directory to the example data.
      s_servers.directory.importFromLDIF(true, System.getProperty("directoryLdif"));
    }
    copyExample();
    // Cleared last, so logged() matches only messages written after this setup.
    LOG.clear();
    return s_servers;
  }

  static boolean logged(String text)
  {
    for (String message : LOG)
      if (message.contains(text))
        return true;
    return false;
  }

  /**
   * The profile groups of cn=UpgradedConfig, sorted.
   */
  static List<String> sortedGroups(StandInServers servers) throws Exception
  {
    String[] groups = servers.directory.getEntry(UPGRADED_CONFIG_DN)
                                       .getAttributeValues("orclodipprofilegroup");
    Arrays.sort(groups);
    return Arrays.asList(groups);
  }

  static String read(String file) throws IOException
  {
    return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
  }

  private static void copyExample() throws IOException
  {
    final Path source = Paths.get("stubs/example");
    final Path target = Paths.get("target/example");
    if (Files.exists(target))
      try (Stream<Path> old = Files.walk(target))
      {
        // Reverse order deletes children before their folders, since File.delete fails on a folder
        // that is not empty.
        old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
    try (Stream<Path> files = Files.walk(source))
    {
      // The walk yields each folder before its contents, so copying a folder creates it empty
      // before its files are copied into it.
      for (Path path : (Iterable<Path>)files::iterator)
        Files.copy(path, target.resolve(source.relativize(path).toString()),
                   StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /**
   * Records the items the upgrade processes and the progress units it counts.
   */
  static final class Progress extends UpgradeProgress
  {
    final List<String> items = new ArrayList<String>();
    int units = 0;

    public void processingConfigDoc(String name)
    {
      items.add(name);
    }

    public void incCurrentCount(int count)
    {
      units += count;
    }
  }
}
