/*
 * Lowers the manager's dialogOpenCount, then disposes the progress dialog; when getMode is nonzero
 * it first waits for a zero count and hides the dialog.
 */
package com.solvirix.riskNav.ondemand;

class HideReportDialogTask implements Runnable {
  final OnDemandQueryManager owner;

  HideReportDialogTask(OnDemandQueryManager m) {
    owner = m;
  }

  @Override
  public void run() {
   int mode = MarginSensitivityParser.getMode();
    owner.dialogOpenCount--;
  if(mode!=0) {
    if (owner.dialogOpenCount != 0) {
      return;
    }
    owner.dialog.setVisible(false);
  }owner.dialog.dispose();
  }
}
