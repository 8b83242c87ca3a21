/*
 * Shows the manager's shared progress dialog. With getThreshold 0 it skips a disposed manager,
 * creates the dialog on first use, raises dialogOpenCount and shows the dialog only if the count
 * is positive and it is hidden; otherwise it shows it only while the count is zero.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.ProgressContent;

class ShowReportDialogTask implements Runnable {
  final OnDemandQueryManager owner;

  ShowReportDialogTask(OnDemandQueryManager m) {
    owner = m;
  }

  @Override
  public void run() {
    int threshold = MarginSensitivityParser.getThreshold();

    if (threshold == 0) {
      if (owner.model == null) {
        return;
      }
      if (owner.dialog == null) {
        owner.dialog = ProgressContent.createDialog(owner.getYieldAnchor(), owner.model.getPortfolio().getName(), false, Messages.translate("ReportLoading"));
      }
      owner.dialogOpenCount++;
      if (owner.dialogOpenCount <= 0 || owner.dialog.isVisible()) {
        return;
      }
    } else if (owner.dialogOpenCount != 0) {
      return;
    }
    owner.dialog.setVisible(true);
  }
}
