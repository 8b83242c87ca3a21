/*
 * Detaches the frame's menu and closes it; a later run finds null and does nothing.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.view.menu.ReportMenu2;

class MenuCloseTask implements Runnable
{
  final RiskNavFrame owner; 

  MenuCloseTask(RiskNavFrame owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    ReportMenu2 rn = owner.getMenu();
    if (rn != null)
    {
      owner.setMenu(null);
      rn.close();
    }
  }


}
