/*
 * Offers a single-choice menu of Clearing values (All, Total, IB, Away, InTransit) that reflects
 * and sets the clearing held by a tab model. onReport takes the current clearing from the host's
 * own context and ticks the matching item through setSelectedClearing. actionPerformed stores the
 * clicked value in the tab model of the portfolio's active context and then calls notifyStart. The
 * menu is disabled when there is no report and hidden for what-if reports.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

import ji18n.RiskNavLanguage;

/**
 * Manages the view for clearing menu
 */
public class ClearingMenu extends ReportTabMenu implements ActionListener {
	private JRadioButtonMenuItem allItem = null;
	private JRadioButtonMenuItem totalItem = null;
	private JRadioButtonMenuItem ibItem = null;
	private JRadioButtonMenuItem awayItem = null;
	private JRadioButtonMenuItem inTransitItem = null;

	/**
	 * @param o
	 *            {@link ReportView}
	 */
	public ClearingMenu(ReportView o) {
		super(o);
		setText(RiskNavLanguage.getInstance().translate("RiskNav.ClearingBrokerage"));

		allItem = new JRadioButtonMenuItem();
		allItem.setText(Clearing.All.getTranslation());
		allItem.addActionListener(this);

		totalItem = new JRadioButtonMenuItem();
		totalItem.setText(Clearing.Total.getTranslation());
		totalItem.addActionListener(this);

		ibItem = new JRadioButtonMenuItem();
		ibItem.setText(Clearing.IB.getTranslation());
		ibItem.addActionListener(this);

		awayItem = new JRadioButtonMenuItem();
		awayItem.setText(Clearing.Away.getTranslation());
		awayItem.addActionListener(this);

		inTransitItem = new JRadioButtonMenuItem();
		inTransitItem.setText(Clearing.InTransit.getTranslation());
		inTransitItem.addActionListener(this);

		// Add to button group
		ButtonGroup group = new ButtonGroup();
		group.add(allItem);
		group.add(totalItem);
		group.add(ibItem);
		group.add(awayItem);
		group.add(inTransitItem);

		// Add items
		add(allItem);
		add(totalItem);
		add(ibItem);
		add(awayItem);
		add(inTransitItem);
		// The initial sync runs against getProfile() once all items exist, since onReport reaches
		// them through setSelectedClearing.
		onReport(getProfile());
	}

	@Override
	public void onReport(Report o) {
		if (o == null) {
			setEnabled(false);
			return;
		}
		setEnabled(true);
		// What-if reports hide the menu, and the early return below then leaves the ticked item as
		// it was.
		setVisible(!o.isWhatIf());
		if (!isVisible() || !isEnabled())
			return;
		// Any link of host, context and tab model may be missing. If the host is not an OlapModel,
		// or any link is null, no item is ticked or changed.
		OlapModel oc = null;
		if (getHost() instanceof OlapModel)
			oc = (OlapModel) getHost();
		RiskNavContext tc = oc == null ? null : oc.getContext();
		TabModel mc = tc == null ? null : tc.getTabModel();
		if (mc != null)
			setSelectedClearing(mc.getSelection().getClearing());
	}

	/**
	 * c must not be null, because switching on null throws NullPointerException. An item that is
	 * already ticked is left untouched; any other constant is only logged and changes nothing.
	 */
	private void setSelectedClearing(Clearing c) {
		switch (c) {
		case All:
			if (allItem.isSelected())
				return;
			allItem.setSelected(true);
			break;
		case IB:
			if (ibItem.isSelected())
				return;
			ibItem.setSelected(true);
			break;
		case Away:
			if (awayItem.isSelected())
				return;
			awayItem.setSelected(true);
			break;
		case InTransit:
			if (inTransitItem.isSelected())
				return;
			inTransitItem.setSelected(true);
			break;
		case Total:
			if (totalItem.isSelected())
				return;
			totalItem.setSelected(true);
			break;
		default:
			LogWriter.Warn(this, "Unknown clearing type!", c);
			break;
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Unlike onReport, the context here comes from the host's portfolio (its active context), not from the host's own context.
		RiskNavContext tc = getHost().getPortfolio().getActiveContext();
		TabModel mc = tc == null ? null : tc.getTabModel();
		// Without a tab model the click is not stored, yet notifyStart below still runs.
		if (mc != null) {
			if (evt.getSource().equals(allItem))
				mc.setClearing(Clearing.All);
			else if (evt.getSource().equals(ibItem))
				mc.setClearing(Clearing.IB);
			else if (evt.getSource().equals(awayItem))
				mc.setClearing(Clearing.Away);
			else if (evt.getSource().equals(inTransitItem))
				mc.setClearing(Clearing.InTransit);
			else if (evt.getSource().equals(totalItem))
				mc.setClearing(Clearing.Total);
		}
		// This is called for every click, whichever item fired it.
		notifyStart();
	}
}
