/*
 * Shows a single-choice menu of asset types (all, stock, fund, future, option, warrant) that both
 * mirrors and edits the asset-type filter of the current Profile. onReport reads the filter string
 * and ticks the matching item. actionPerformed writes a one-type bracketed string such as "[STK]",
 * or null for all, and then calls updateView. The menu is shown only for a Profile report, and
 * only when isOtherAsset or isStructuredProducts holds.
 */
package com.solvirix.riskNav.view.menu;

import static com.ib.jolt.ref.contract.Contract.AssetType.FUND;
import static com.ib.jolt.ref.contract.Contract.AssetType.FUT;
import static com.ib.jolt.ref.contract.Contract.AssetType.OPT;
import static com.ib.jolt.ref.contract.Contract.AssetType.STK;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

import ji18n.RiskNavLanguage;

@SuppressWarnings("serial")
public class AssetTypeMenu extends ReportTabMenu implements ActionListener {
	private JRadioButtonMenuItem allItem = null;
	private JRadioButtonMenuItem stockItem = null;
	private JRadioButtonMenuItem fundItem = null;
	private JRadioButtonMenuItem futureItem = null;
	private JRadioButtonMenuItem optionItem = null;
	private JRadioButtonMenuItem warrantItem = null;

	public AssetTypeMenu(ReportView o) {
		super(o);

		setText(RiskNavLanguage.getInstance().translate("RiskNav.AssetType"));

		allItem = new JRadioButtonMenuItem();
		allItem.setText(RiskNavLanguage.getInstance().translate( "RiskNav.All"));
		allItem.addActionListener(this);
		stockItem = new JRadioButtonMenuItem();
		stockItem.setText(RiskNavLanguage.getInstance().translate( "RiskNav.AssetType.STK"));
		stockItem.addActionListener(this);
		fundItem = new JRadioButtonMenuItem();
		fundItem.setText(RiskNavLanguage.getInstance().translate( "RiskNav.AssetType.FUND"));
		fundItem.addActionListener(this);
		futureItem = new JRadioButtonMenuItem();
		futureItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.AssetType.FUT"));
		futureItem.addActionListener(this);
		optionItem = new JRadioButtonMenuItem();
		optionItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.AssetType.OPT"));
		optionItem.addActionListener(this);
		warrantItem = new JRadioButtonMenuItem();
		warrantItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.WAR"));
		warrantItem.addActionListener(this);

		// Add to button group
		ButtonGroup group = new ButtonGroup();
		group.add(allItem);
		group.add(stockItem);
		group.add(fundItem);
		group.add(futureItem);
		group.add(optionItem);
		group.add(warrantItem);

		// Add items
		add(allItem);
		add(stockItem);
		add(fundItem);
		add(futureItem);
		add(optionItem);
		add(warrantItem);

		// Runs last because onReport dereferences the item fields; it sets the initial tick and
		// visibility from the current report.
		onReport(getReport());
	}

	@Override
	public void onReport(Report o) {
		if (o == null)
			return;
		// The menu stays hidden unless one of the two flags holds; only then is the report's type
		// checked.
		if (!isOtherAsset() && !isStructuredProducts()) {
			setVisible(false);
		} else if (o instanceof Profile) {
			setVisible(true);
			Profile profile = (Profile) o;

			// Select correct item
			String types = profile.getFilter().getAssetTypes();
			// A null filter means no asset-type restriction, which is shown as All.
			if (types == null) {
				allItem.setSelected(true);
			} else if (types.indexOf(STK.name()) > -1) {
				stockItem.setSelected(true);
			} else if (types.indexOf(FUND.name()) > -1) {
				fundItem.setSelected(true);
			} else if (types.indexOf(FUT.name()) > -1) {
				futureItem.setSelected(true);
			} else if (types.indexOf(OPT.name()) > -1) {
				optionItem.setSelected(true);
			} else if (types.indexOf("WAR") > -1) {
				warrantItem.setSelected(true);
			}
			// The filter menu is disabled while the profile shows its asset-type column.
			// ContractMenu in turn disables that column's check box while an asset-type filter is
			// set, so these menus do not switch both on together.
			setEnabled(!profile.getDisplayOptions().isShowAssetType());
		} else {
			setVisible(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(allItem)) {
			// A null filter is what onReport reads back as All.
			getProfile().getFilter().setAssetTypes((String) null);
			updateView();
		} else if (evt.getSource().equals(stockItem)) {
			// Each choice stores a single bracketed code and replaces any earlier filter; onReport
			// then finds that code by substring search.
			getProfile().getFilter().setAssetTypes("[" + STK.name() + "]");
			updateView();
		} else if (evt.getSource().equals(fundItem)) {
			getProfile().getFilter().setAssetTypes("[" + FUND.name() + "]");
			updateView();
		} else if (evt.getSource().equals(futureItem)) {
			getProfile().getFilter().setAssetTypes("[" + FUT.name() + "]");
			updateView();
		} else if (evt.getSource().equals(optionItem)) {
			getProfile().getFilter().setAssetTypes("[" + OPT.name() + "]");
			updateView();
		} else if (evt.getSource().equals(warrantItem)) {
			getProfile().getFilter().setAssetTypes("[WAR]");
			updateView();
		}
	}
}
