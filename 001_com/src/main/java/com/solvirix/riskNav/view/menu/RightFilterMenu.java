/*
 * A radio-button menu that sets the call/put filter on a Profile report's selection.
 * actionPerformed writes null for All, or a bracketed CALL or PUT descriptor string, and then
 * calls updateView. onReport reads that filter back and selects the matching item by substring
 * search. The menu is hidden unless the host is other-asset or structured-products and the report
 * is a Profile, and it is disabled while the profile's expiry/strike filter is active.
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

import riskfeed.api.ContractParameterDescriptors;

/**
 * Menu component used to filter the option right (call/put) in a Profile
 */
public class RightFilterMenu extends ReportTabMenu implements ActionListener {

	private JRadioButtonMenuItem allItem = null;
	private JRadioButtonMenuItem callItem = null;
	private JRadioButtonMenuItem putItem = null;

	public RightFilterMenu(ReportView w) {
		super(w);
		setText(RiskNavLanguage.getInstance().getString("RiskNav.Right"));
		allItem = new JRadioButtonMenuItem();
		allItem.setText(RiskNavLanguage.getInstance().getString("RiskNav.All"));
		allItem.addActionListener(this);
		callItem = new JRadioButtonMenuItem();
		callItem.setText(RiskNavLanguage.getInstance().getString("RiskNav.Right.Call"));
		callItem.addActionListener(this);
		putItem = new JRadioButtonMenuItem();
		putItem.setText(RiskNavLanguage.getInstance().getString("RiskNav.Right.Put"));
		putItem.addActionListener(this);
		ButtonGroup group = new ButtonGroup();
		group.add(allItem);
		group.add(callItem);
		group.add(putItem);
		add(allItem);
		add(callItem);
		add(putItem);
		// Sets the initial visibility and selection from the current report. Nothing happens if
		// there is none.
		onReport(getReport());
	}

	@Override
	public void onReport(Report r) {
		if (r == null) {
			return;
		}

		// Either a host that is neither other-asset nor structured-products, or a report that is
		// not a Profile, hides the menu; the Profile check also guards the cast below.
		if ((!isOtherAsset() && !isStructuredProducts()) || !(r instanceof Profile)) {
			setVisible(false);
			return;
		}

		setVisible(true);
		Profile p = (Profile)r;

		String rightPriceFilter = p.getSelection().getRightFilter();
		if ( rightPriceFilter== null) {
			allItem.setSelected(true);
		} else if (rightPriceFilter.indexOf(ContractParameterDescriptors.CALL.toString()) > -1) {
			callItem.setSelected(true);
		} else if (rightPriceFilter.indexOf( ContractParameterDescriptors.PUT.toString()) > -1) {
			putItem.setSelected(true);
		}
		// While the expiry/strike filter is active the whole menu is disabled, so the right filter
		// cannot be changed alongside it.
		boolean active = p.getExpiryStrikeFilter().isActive();
		setEnabled(!active);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(allItem)) {
			// A null filter means no call/put restriction; onReport maps null back to the All
			// item.
			getProfile().getSelection().setRightFilter((String)null);
			updateView();
			return;
		}
		if (e.getSource().equals(callItem)) {
			getProfile().getSelection().setRightFilter("["+ContractParameterDescriptors.CALL.toString() +"]");
			updateView();
			return;
		}
		if (e.getSource().equals(putItem)) {
			getProfile().getSelection().setRightFilter("["+ContractParameterDescriptors.PUT.toString() +"]");
			updateView();
		}
	}
}
