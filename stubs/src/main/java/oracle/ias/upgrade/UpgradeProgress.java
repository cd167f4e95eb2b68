/*
 * Stand-in for the upgrade framework's progress report (the host program is not rebuilt): prints
 * the item being processed and the running count of progress units.
 */
package oracle.ias.upgrade;

public class UpgradeProgress
{
  private int m_currentCount = 0;

  public void processingConfigDoc(String name)
  {
    System.out.println("Processing: " + name);
  }

  public void incCurrentCount(int units)
  {
    m_currentCount += units;
    System.out.println("Progress: " + m_currentCount + " units done");
  }
}
