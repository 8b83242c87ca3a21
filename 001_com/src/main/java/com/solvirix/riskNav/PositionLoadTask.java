/*
 * Puts the frame into loading state, then loads the given portfolio, both on whichever thread runs
 * it.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.db.Portfolio;

class PositionLoadTask implements Runnable
{
  final RiskNavFrame owner;
  final Portfolio portfolio;

  PositionLoadTask(RiskNavFrame owner, Portfolio portfolio)
  {
    this.owner = owner;
    this.portfolio = portfolio;
  }


  @Override
  public void run()
  {
    owner.setLoading(true);
    portfolio.load();
  }



}
