package com.solvirix.riskNav;

import com.solvirix.riskNav.db.Portfolio;

class PositionLoadTask implements Runnable
{
  final RiskNavFrame owner;
  final Portfolio position;

  PositionLoadTask(RiskNavFrame owner, Portfolio position)
  {
    this.owner = owner;
    this.position = position;
  }


  @Override
  public void run()
  {
    // The loading flag is set before load and never cleared here.
    owner.setLoading(true);
    // Runs on whichever thread executes this task.
    position.load();
  }



}
