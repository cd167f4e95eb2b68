/*
 * Stand-in for the upgrade framework's upgrade item (the host program is not rebuilt).
 */
package oracle.ias.upgrade.config;

public abstract class ConfigUpgradeItem
{
  private final String m_name;
  private int m_progressUnits = 1;

  public ConfigUpgradeItem(String name, String item)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public int getProgressUnits()
  {
    return m_progressUnits;
  }

  public void setProgressUnits(int units)
  {
    m_progressUnits = units;
  }
}
