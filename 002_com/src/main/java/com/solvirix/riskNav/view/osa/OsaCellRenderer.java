/*
 * Renders DateCurveOption entries as a toggle whose checked state reflects the current OSA setup.
 * One check box and one radio button are built once and reused for every cell, so each call resets
 * colours, text, font and selection. Other values, and calls made before a session exists, get the
 * shared placeholder label. The checked state comes from the panel's NavContext when it is a
 * contract set, except for the previous-close option, which follows the contract flags.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.model.ContractFlags;
import com.solvirix.riskNav.model.OsaCustomScenario;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.osa.CompactOsaController.CompactOsaBean.DateCurveType;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;

import ji18n.RiskNavLanguage;

/**
 * Renders the date-curve options as check boxes or radio buttons.
 */
public class OsaCellRenderer<T> implements ListCellRenderer<T> {
	final OsaSelector	owner;
	private final JLabel 	placeholderLabel;
	private final JCheckBox checkBox;
	private final JRadioButton radioButton;

	public OsaCellRenderer(final OsaSelector owner) {
		this.owner = owner;

		placeholderLabel = new JLabel(RiskNavLanguage.getInstance().translate("RiskNav.Select"));

		// The builder's result is cast, so it must be a JCheckBox or construction fails with
		// ClassCastException.
		checkBox = (JCheckBox) DialogFactory.builder().build();
		radioButton = new JRadioButton();
		// Opaque, so the background colour set for each cell is actually painted.
		radioButton.setOpaque(true);
		radioButton.setBorder(null);
		radioButton.setBorderPainted(true);
		checkBox.setOpaque(true);
		checkBox.setBorder(null);
		checkBox.setBorderPainted(true);
	}

	@Override
	public Component getListCellRendererComponent(final JList<? extends T> list, final T value, final int index, final boolean isSelected, final boolean cellHasFocus) {

		// nothing to render before a session exists
		if (OsaSelector.findSession(owner) == null) {
			return placeholderLabel;
		}
		final NavContext nc = OsaSelector.getOsaPanel(owner).getNavContext();
		// cSet stays null unless the context is a contract set; in that case only the
		// previous-close option can show as checked.
		final OsaPortfolio cSet = (nc != null && nc.isContractSet()) ? (OsaPortfolio) nc : null;

		if (value == null) {
			return placeholderLabel;
		}
		if (!(value instanceof DateCurveOption)) {
			return placeholderLabel;
		}
		final DateCurveOption dco = (DateCurveOption) value;

		// Only exclusive expiry-based options use the radio button; every other option uses the
		// check box.
		final JToggleButton component = (dco.getType() == DateCurveType.ExpiryBased) && dco.isExclusive() 
				? radioButton : checkBox;
		component.setIconTextGap(FontTools.getNWidth(list.getFont()));
		component.setComponentOrientation(list.getComponentOrientation());
		if (isSelected) {
			component.setBackground(list.getSelectionBackground());
			component.setForeground(list.getSelectionForeground());
		} else {
			component.setBackground(list.getBackground());
			component.setForeground(list.getForeground());
		}
		component.setText(dco.getLabel());
		component.setEnabled(list.isEnabled());
		component.setFont(list.getFont());

		boolean selected = false;

		if (dco.getType() == DateCurveType.PrevClose) {// back to prev. close
			final RiskNavContext rpContext = OsaSelector.getOsaPanel(owner).getRiskNavContext();
			if (rpContext != null) {
				final ContractFlags flags = rpContext.getTpsPanel().getFlags();
				// Example: a non-combo contract with no portfolio stays unchecked, while a combo
				// is checked whatever its portfolio or margin state; without a RiskNavContext the
				// option stays unchecked.
				if (!flags.isCombo() && ((OsaSelector.getPortfolio(owner) == null) || !flags.isMarginable())) {
					selected = false;
				} else {
					selected = true;
				}
			}
		} else if (cSet != null) {
			switch (dco.getType()) {

			case UnderlyingBased: {
				selected = cSet.isOsaEnabled(dco.getType().getOsaType());
				break;
			}
			case CategoryBased: {
				selected = cSet.isOsaEnabled(dco.getType().getOsaType());
				break;
			}
			case ExpiryBased: {
				selected = cSet.isOsaEnabled(dco.getType().getOsaType());
				break;
			}
			case CustomDate: {
				selected = cSet.isOsaEnabled(OsaType.CustomDate);
				// When enabled, the option's label is replaced by the custom scenario's model
				// date, printed with dashes.
				if (selected) {
					String dateText = cSet.getScenario(OsaType.CustomDate).getModelDate().print(1, "-");
					component.setText(dateText);
				}
				break;
			}
			case CustomizedPf: {
				OsaCustomScenario scenario;
				final Portfolio pf = OsaSelector.getPortfolio(owner);
				// Unless the real portfolio is cloned, the regular scenario is taken from the
				// portfolio's volatility tab for this context's category rather than from the
				// context itself.
				if (pf != null && !RiskSubscriptionController.isRealPfCloned()) {
					final CategoryTabs tabs = pf.getTabs();
					final OsaPortfolio cs = (tabs != null) ? tabs.findVolatilityTab(cSet.getTabCategory()) : null;
					scenario = (cs != null) ? cs.getScenario(OsaType.Regular) : null;
				} else {
					scenario = cSet.getScenario(OsaType.Regular);
				}
				// With no scenario found, only the option carrying today's label is checked.
				if (scenario == null) {
					selected = RiskNavConstants.todayLabel.equals(dco.getLabel());
					break;
				}
				final Expiry osaDate = scenario.getModelDate();
				// Otherwise the option is checked when its label equals the scenario's model date,
				// printed the same way as a custom date.
				selected = (osaDate != null) && dco.getLabel().equals(osaDate.print(1, "-"));
				break;
			}
			default:
				break;
			}
		}
		
		// Selection is assigned on every path, so a reused component never keeps the previous
		// cell's state.
		component.setSelected(selected);
		// The separator flag is set only for real rows (a combo box passes index -1 for its
		// displayed value) whose option has a border.
		component.putClientProperty("FontAwareComboBox.IsSimpleSeparator", index >= 0 && DateCurveOption.getBorder(dco) != null);
		return component;
	}
}
