/*
 * Listener that opens the charged exposure fee report. It logs and reports the feature, passes the
 * owning menu's current secondary reference to destroyReferenceTarget, shows a new dialog built
 * from the model's data source, and stores a weak reference to that dialog's content in the menu.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.RiskNavFeatures;
import com.solvirix.riskNav.view.ChargedExposureFeeContent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

class ExposureFeeAction implements ActionListener {
	final OlapModel model;
	final ReportMenu owner;

	ExposureFeeAction(ReportMenu owner, OlapModel model) {
		this.owner = owner;
		this.model = model;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		LogWriter.Info(this, new Object[]{"Opened charged exposure fee report"});
		RiskNavFeatures.getInstance().reportFeature("RN.ExposureFeeCharged", "");
		
		// The previous target is handled here because the new reference stored below replaces it.
		ReportMenu.destroyReferenceTarget(ReportMenu.getSecondaryRef(owner));
		BasicDialog<ChargedExposureFeeContent> dialog = ChargedExposureFeeContent.createDialog(model.getDataSource());
		dialog.setVisible(true);
		
		// A weak reference lets the dialog content be garbage collected even while the menu still
		// holds the reference.
		ReportMenu.setSecondaryRef(owner, new WeakReference(dialog.getContent()));
	}
}
