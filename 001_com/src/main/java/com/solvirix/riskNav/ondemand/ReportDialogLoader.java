/*
 * Shows the manager's shared progress dialog. On first use it creates a ProgressDialog titled with
 * the portfolio name, then raises the active count. It makes the dialog visible only when the
 * count is positive and the dialog is still hidden. It does nothing once the manager is disposed.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.ProgressDialog;

class ReportDialogLoader implements Runnable {
	final OnDemandQueryManager2 owner;


	ReportDialogLoader(OnDemandQueryManager2 owner) {
		this.owner = owner;
	}


	@Override
	public void run() {
		if (OnDemandQueryManager2.getConstants() != null && OnDemandQueryManager2.getModel(this.owner) == null)
			return;
		if (OnDemandQueryManager2.getConstants() != null) {
			if (OnDemandQueryManager2.getReportDialog(this.owner) == null)
				OnDemandQueryManager2.setReportDialog(this.owner,
						new ProgressDialog(OnDemandQueryManager2.getReportParentOf(this.owner),
								OnDemandQueryManager2.getModel(this.owner).getPortfolio().getName(), false,
								Messages.getMessage("ReportLoading")));
			OnDemandQueryManager2.getAndIncrementActiveCount(this.owner);
		}
		int count = OnDemandQueryManager2.getActiveCount(this.owner);
		if (OnDemandQueryManager2.getConstants() != null) {
			if (count <= 0)
				return;
			// A dialog that is already visible is left alone, so overlapping loads share one
			// window.
			if (OnDemandQueryManager2.getReportDialog(this.owner).isVisible())
				return;
		} else if (count != 0) {
			return;
		}
		OnDemandQueryManager2.getReportDialog(this.owner).setVisible(true);
	}
}
