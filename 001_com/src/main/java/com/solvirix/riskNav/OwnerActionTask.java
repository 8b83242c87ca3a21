/*
 * Runnable that asks the frame to update its divider location.
 */
package com.solvirix.riskNav;

class OwnerActionTask implements Runnable
{
  final RiskNavFrame owner;

  OwnerActionTask(RiskNavFrame owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    owner.updateDividerLocation();
  }
}
