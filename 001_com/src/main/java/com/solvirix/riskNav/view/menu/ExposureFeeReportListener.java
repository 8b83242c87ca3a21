package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.view.ExposureFeeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

/** 
* This listener opens an Exposure Fee Report on demand.
*
*/
class ExposureFeeReportListener
implements ActionListener {
	ExposureFeeReportListener( final ReportMenu owner, final OlapModel model) {
		this.owner = owner;
		this.model = model;
	}
	public void actionPerformed( final ActionEvent e) {
		LogWriter.Info( this, new Object[]{ "Opened on demand exposure fee report"});
		// Remove previous dialog.
		ReportMenu.destroyReferenceTarget( ReportMenu.getPrimaryRef( owner));
		// Create dialog and load data.
		final ExposureFeeDialog dialog = new ExposureFeeDialog( model.getPortfolio());
		// Data is loaded right away, before the reference is stored.
		dialog.loadData();
		// Save dialog for removal.
		ReportMenu.setPrimaryRef( owner, new WeakReference( dialog));
	}
	private final ReportMenu owner;
	private final OlapModel model;
}
