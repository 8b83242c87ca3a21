/*
 * Refreshes the main view's tree and then the margin model of its margin sensitivity panel,
 * skipping each step whose object is null.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.db.Refreshable;
import com.solvirix.riskNav.view.main.MarginSensContainer;

class ViewRefreshTask implements Runnable
{
  final RiskNavFrame owner;

  ViewRefreshTask(RiskNavFrame owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    if (owner.mainView == null) return;
    Refreshable tree = owner.mainView.getTree();
    if (tree != null)
    {
      tree.refresh();
    }
    MarginSensContainer controller = owner.mainView.getMarginSensitivityPanel();
    // The tree refresh above still happens even when the margin panel or its model is missing.
    if (controller == null) return;
    Refreshable target = controller.getMarginModel();
    if (target == null) return;
    target.refresh();
  }
}
