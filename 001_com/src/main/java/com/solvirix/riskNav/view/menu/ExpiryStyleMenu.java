/*
 * Provides a single-choice menu for the Profile's expiry-style filter, with All, American and
 * European choices. onReport reads the filter string and ticks the matching item. actionPerformed
 * writes "[AMERICAN]", "[EUROPEAN]" or null and then calls updateView. The menu is visible only
 * for a Profile report, and only when isOtherAsset or isStructuredProducts holds.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

import ji18n.RiskNavLanguage;

@SuppressWarnings("serial")
public class ExpiryStyleMenu extends ReportTabMenu implements ActionListener {
	private JRadioButtonMenuItem allItem = null;
	private JRadioButtonMenuItem americanItem = null;
	private JRadioButtonMenuItem europeanItem = null;

	public ExpiryStyleMenu(ReportView o) {
		super(o);
		setText(RiskNavLanguage.getInstance().translate("RiskNav.ExStyle"));

		allItem = new JRadioButtonMenuItem();
		allItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.All"));
		allItem.addActionListener(this);

		americanItem = new JRadioButtonMenuItem();
		americanItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.ExpiryStyle.American"));
		americanItem.addActionListener(this);

		europeanItem = new JRadioButtonMenuItem();
		europeanItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.ExpiryStyle.European"));
		europeanItem.addActionListener(this);

		// Add to button group
		ButtonGroup group = new ButtonGroup();
		group.add(allItem);
		group.add(americanItem);
		group.add(europeanItem);

		// Add items
		add(allItem);
		add(americanItem);
		add(europeanItem);

		// Runs after the items exist, to set the initial visibility and tick.
		onReport(getReport());
	}

	@Override
	public void onReport(Report o) {
		if (o == null)
			return;
		if (isOtherAsset() || isStructuredProducts()) {
			if (!(o instanceof Profile)) {
				setVisible(false);
			} else {
				setVisible(true);
				String assetTypes = ((Profile) o).getFilter().getExpiryStyles();
				// Null means no expiry-style filter and ticks All.
				if (assetTypes == null) {
					allItem.setSelected(true);
				} else if (assetTypes.indexOf("AMERICAN") > -1) {
					americanItem.setSelected(true);
				} else if (assetTypes.indexOf("EUROPEAN") > -1) {
					europeanItem.setSelected(true);
				}
			}
		} else {
			setVisible(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(allItem)) {
			// A null filter is read back by onReport as All.
			getProfile().getFilter().setExpiryStyles(null);
			updateView();
		} else if (evt.getSource().equals(americanItem)) {
			// Builds "[AMERICAN]"; the code inside the brackets must match the substring that
			// onReport searches for.
			getProfile().getFilter().setExpiryStyles("[" + "AMERICAN" + "]");
			updateView();
		} else if (evt.getSource().equals(europeanItem)) {
			getProfile().getFilter().setExpiryStyles("[" + "EUROPEAN" + "]");
			updateView();
		}
	}
}
