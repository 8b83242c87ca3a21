/*
 * Builds a menu of check boxes that choose which contract columns a Profile shows. The columns are
 * description, expiry, strike, right and asset type, plus issuer, marketing name, knock-out price
 * and rebate for structured products. All nine items send their clicks to one
 * DisplayOptionsListener built with this menu, and the public getters hand out the same item
 * instances. onReport copies the profile's display options into the ticks and decides which items
 * may be used. It disables the whole menu unless isOtherAsset or isStructuredProducts holds and
 * the profile is an editable Profile.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.StructuredProductProfile;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

import ji18n.RiskNavLanguage;

@SuppressWarnings("serial")
public class ContractMenu extends ReportTabMenu {
	private JCheckBoxMenuItem descriptionItem = null;
	private JCheckBoxMenuItem expiryItem = null;
	private JCheckBoxMenuItem strikeItem = null;
	private JCheckBoxMenuItem rightItem = null;
	private JCheckBoxMenuItem assetTypeItem = null;
	private JCheckBoxMenuItem marketingNameItem = null;
	private JCheckBoxMenuItem rebateItem = null;
	private JCheckBoxMenuItem knockOutPriceItem = null;
	private JCheckBoxMenuItem issuerItem = null;
	/**
	 * One listener instance serves every item. As a field initializer it is created after super(o)
	 * returns and before any item is wired to it.
	 */
	private ActionListener itemListener = new DisplayOptionsListener(this);

	public ContractMenu(ReportView o) {
		super(o);

		setText(RiskNavLanguage.getInstance().translate("RiskNav.ContractLabel"));

		descriptionItem = new JCheckBoxMenuItem();
		descriptionItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.Description"));
		descriptionItem.addActionListener(itemListener);
		expiryItem = new JCheckBoxMenuItem();
		expiryItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.Expiry"));
		expiryItem.addActionListener(itemListener);
		strikeItem = new JCheckBoxMenuItem();
		strikeItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.Strike"));
		strikeItem.addActionListener(itemListener);

		// These four take their label through the constructor rather than setText; onReport
		// enables them only for structured-product profiles.
		marketingNameItem = new JCheckBoxMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.MarketingName"));
		rebateItem = new JCheckBoxMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.Rebate"));
		knockOutPriceItem = new JCheckBoxMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.KnockOutPrice"));
		issuerItem = new JCheckBoxMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.Issuer"));
		marketingNameItem.addActionListener(itemListener);
		rebateItem.addActionListener(itemListener);
		knockOutPriceItem.addActionListener(itemListener);
		issuerItem.addActionListener(itemListener);

		rightItem = new JCheckBoxMenuItem();
		rightItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.Right"));
		rightItem.addActionListener(itemListener);
		assetTypeItem = new JCheckBoxMenuItem();
		assetTypeItem.setText(RiskNavLanguage.getInstance().translate("RiskNav.AssetType"));
		assetTypeItem.addActionListener(itemListener);

		// Add items
		add(descriptionItem);
		addSeparator();
		add(expiryItem);
		add(strikeItem);
		add(rightItem);
		add(assetTypeItem);
		addSeparator();
		add(issuerItem);
		add(marketingNameItem);
		add(knockOutPriceItem);
		add(rebateItem);

		// Called last so that every item field is set before onReport reads it.
		onReport(getReport());
	}

	@Override
	public void onReport(Report o) {
		if (o == null)
			return;
		if (isOtherAsset() || isStructuredProducts()) {
			// A non-Profile report disables the whole menu and leaves the item ticks as they were.
			if (!(o instanceof Profile)) {
				setEnabled(false);
				return;
			}
			Profile profile = (Profile) o;

			// Fixed display options or a read-only profile disable the menu before any tick is
			// refreshed, so the ticks keep their previous state.
			if (profile.getDisplayOptions().isFixed() || profile.isReadOnly()) {
				setEnabled(false);
				return;
			}
			setEnabled(true);
			descriptionItem.setSelected(profile.getDisplayOptions().isShowDescription());
			expiryItem.setSelected(profile.getDisplayOptions().isShowExpiry());
			strikeItem.setSelected(profile.getDisplayOptions().isShowStrike());

			rightItem.setSelected(profile.getDisplayOptions().isShowRight());
			assetTypeItem.setSelected(profile.getDisplayOptions().isShowAssetType());
			// A column toggle is usable only while no filter is set on that field: after
			// AssetTypeMenu stores "[STK]", the asset-type box is disabled. Strike has no such
			// filter check.
			rightItem.setEnabled(profile.getFilter().getRights() == null);
			assetTypeItem.setEnabled(profile.getFilter().getAssetTypes() == null);
			expiryItem.setEnabled(profile.getFilter().getExpiries() == null);

			// Both the flag and the profile's concrete type are needed. A plain Profile under
			// isStructuredProducts still takes the else branch.
			if (isStructuredProducts() && o instanceof StructuredProductProfile) {
				StructuredProductProfile structProduct = (StructuredProductProfile) o;
				marketingNameItem.setSelected(structProduct.getDisplayOptions().isShowMarketingName());
				knockOutPriceItem.setSelected(structProduct.getDisplayOptions().isShowKnockOutPrice());
				rebateItem.setSelected(structProduct.getDisplayOptions().isShowRebate());
				issuerItem.setSelected(structProduct.getDisplayOptions().isShowIssuer());
				marketingNameItem.setEnabled(true);
				knockOutPriceItem.setEnabled(true);
				rebateItem.setEnabled(true);
				issuerItem.setEnabled(true);
			} else {
				// Besides being disabled, the four items are unticked, so they never appear
				// checked for a profile that lacks those options.
				marketingNameItem.setEnabled(false);
				knockOutPriceItem.setEnabled(false);
				rebateItem.setEnabled(false);
				issuerItem.setEnabled(false);
				marketingNameItem.setSelected(false);
				knockOutPriceItem.setSelected(false);
				rebateItem.setSelected(false);
				issuerItem.setSelected(false);
			}
		} else {
			setEnabled(false);
		}
	}

	/**
	 * Returns the item held in the menu, the same instance that is wired to the shared listener.
	 */
	public JCheckBoxMenuItem getDescriptionItem() {
		return descriptionItem;
	}

	public JCheckBoxMenuItem getExpiryItem() {
		return expiryItem;
	}

	public JCheckBoxMenuItem getStrikeItem() {
		return strikeItem;
	}

	public JCheckBoxMenuItem getRightItem() {
		return rightItem;
	}

	public JCheckBoxMenuItem getAssetTypeItem() {
		return assetTypeItem;
	}

	public JCheckBoxMenuItem getRebateItem() {
		return rebateItem;
	}

	public JCheckBoxMenuItem getMarketingNameItem() {
		return marketingNameItem;
	}

	public JCheckBoxMenuItem getKnockOutPriceItem() {
		return knockOutPriceItem;
	}

	public JCheckBoxMenuItem getIssuerItem() {
		return issuerItem;
	}
}
