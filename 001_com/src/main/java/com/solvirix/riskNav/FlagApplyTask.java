/*
 * Runnable that passes its stored flag to the frame's setReadOnly when run.
 */
package com.solvirix.riskNav;

class FlagApplyTask implements Runnable
{

  final RiskNavFrame owner;
  final boolean enabled;

  FlagApplyTask(RiskNavFrame owner, boolean enabled)
  {
    this.owner = owner;
    this.enabled = enabled;
  }

  @Override
  public void run()
  {
    owner.setReadOnly(enabled);
  }


}
