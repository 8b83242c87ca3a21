/*
 * Runnable that selects the editor text of the delegate's owner when run.
 */
package com.solvirix.riskNav;

class PanelRefreshTask implements Runnable
{
  final RiskNavCellEditorDelegate owner;

  PanelRefreshTask(RiskNavCellEditorDelegate owner)
  {
    this.owner = owner;
  }


  @Override
  public void run()
  {
    owner.owner.selectEditorText();
  }
}
