package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.db.rdbms.ScenarioRiskUpdater;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMatrixModel;
import com.solvirix.riskNav.model.olap.RiskMatrixQueryBuilder;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;

import ji18n.RiskNavLanguage;

/**
 * Menu selecting the column, row and slicer dimensions of the scenario risk matrix.
 */
public class RiskMatrixMenu extends ReportTabMenu implements ActionListener {
	/**
	 * The slicer menu holds a title label and a separator before its scenario items, so more than
	 * this many entries means a rebuilt slicer already exists for the current type.
	 */
	private static final int MAX_SLICER_ITEMS = 4; 
	private static NumberFormat PRECISE_FORMAT = Messages.getFormats().getNumberFormat("0.000000");
	private static NumberFormat SHORT_FORMAT = Messages.getFormats().getNumberFormat("0.00");
	private JMenu columnMenu = null;
	private JMenu rowMenu = null;
	private JMenu slicerMenu = null;
	private JRadioButtonMenuItem columnPriceItem = null;
	private JRadioButtonMenuItem columnVolatilityItem = null;
	private JRadioButtonMenuItem columnRateItem = null;
	private JRadioButtonMenuItem rowPriceItem = null;
	private JRadioButtonMenuItem rowVolatilityItem = null;
	private JRadioButtonMenuItem rowRateItem = null;
	
	/**
	 * Starts as UNKNOWN so the first rebuildSlicer call never matches a resolved type and always
	 * builds the slicer.
	 */
	private RiskMatrixModel.CT changeType = RiskMatrixModel.CT.UNKNOWN;
	
	
	/**
	 * Data model currently displayed by the menu. 
	 */
	private RiskMatrixQueryBuilder matrixData = null;

	/** Menu this menu was copied from. It is updated once with the
	  *  state of this menu on the next change. */
	private RiskMatrixMenu linkedMenu = null;

	/**
	 * Creates the menu with its column, row and slicer submenus.
	 * @param view The owning view
	 */
	public RiskMatrixMenu(ReportView view){
		super(view);
		
		this.setText(RiskNavLanguage.getInstance().getString("RiskNav.ScenarioRiskMatrixMenu"));
		columnMenu = new JMenu(RiskNavLanguage.getInstance().getString("RiskNav.ColumnMenu"));
		rowMenu = new JMenu(RiskNavLanguage.getInstance().getString("RiskNav.RowMenu"));
		slicerMenu = new JMenu(RiskNavLanguage.getInstance().getString("RiskNav.SlicerMenu"));
		this.add(columnMenu);
		this.add(rowMenu);
		this.add(slicerMenu);

		columnPriceItem = new JRadioButtonMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.PriceChangePercent"));
		columnVolatilityItem = new JRadioButtonMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.VolatilityChangePercent"));
		columnRateItem = new JRadioButtonMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.InterestRateChangeBasisPoints"));
		columnMenu.add(columnPriceItem);
		columnMenu.add(columnVolatilityItem);
		columnMenu.add(columnRateItem);
		ButtonGroup columnGroup = new ButtonGroup();
		columnGroup.add(columnPriceItem);
		columnGroup.add(columnVolatilityItem);
		columnGroup.add(columnRateItem);
		columnVolatilityItem.setSelected(true);
		
		// Column starts on volatility and row on price, so each axis disables the item chosen on
		// the other; both axes can never use the same change type.
		columnPriceItem.setEnabled(false);
		columnPriceItem.addActionListener(this);
		columnVolatilityItem.addActionListener(this);
		columnRateItem.addActionListener(this);

		rowPriceItem = new JRadioButtonMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.PriceChangePercent"));
		rowVolatilityItem = new JRadioButtonMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.VolatilityChangePercent"));
		rowRateItem = new JRadioButtonMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.InterestRateChangeBasisPoints"));
		rowMenu.add(rowPriceItem);
		rowMenu.add(rowVolatilityItem);
		rowMenu.add(rowRateItem);
		ButtonGroup rowGroup = new ButtonGroup();
		rowGroup.add(rowPriceItem);
		rowGroup.add(rowVolatilityItem);
		rowGroup.add(rowRateItem);
		rowPriceItem.setSelected(true);
		
		rowVolatilityItem.setEnabled(false);
		rowPriceItem.addActionListener(this);
		rowVolatilityItem.addActionListener(this);
		rowRateItem.addActionListener(this);
		
	}
		
	
	/** {@inheritDoc} Shown only for profile reports, whose matrix data is taken over. */
	@Override
	public void onReport(Report report) {
		if(report == null) {
			return;
		}
		if(isEquity() && report instanceof Profile) {
			Profile profile = (Profile) report;
			if(profile.hasSubProfile()){
				setVisible(true);
				this.matrixData = profile.getSubProfile();
				this.rebuildSlicer();
				return;
			}
		}
		setVisible(false);
		
	}
	
	/** {@inheritDoc} Applies the selected axis or slicer to the matrix data. */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		
		// Picking a column type enables every row item except the same type, keeping the two axes
		// distinct.
		if (e.getSource() == columnPriceItem) {
			rowPriceItem.setEnabled(false);
			rowVolatilityItem.setEnabled(true);
			rowRateItem.setEnabled(true);
			this.matrixData.setSecondType(RiskMatrixModel.CT.PRICE);
			this.rebuildSlicer();
			this.notifyStart();
		} else if (e.getSource() == columnVolatilityItem) {
			rowPriceItem.setEnabled(true);
			rowVolatilityItem.setEnabled(false);
			rowRateItem.setEnabled(true);
			this.matrixData.setSecondType(RiskMatrixModel.CT.VOLATILITY);
			this.rebuildSlicer();
			this.notifyStart();
		} else if (e.getSource() == columnRateItem) {
			rowPriceItem.setEnabled(true);
			rowVolatilityItem.setEnabled(true);
			rowRateItem.setEnabled(false);
			this.matrixData.setSecondType(RiskMatrixModel.CT.INTERESTRATE);
			this.rebuildSlicer();
			this.notifyStart();
		} else if (e.getSource() == rowPriceItem) {
			columnPriceItem.setEnabled(false);
			columnVolatilityItem.setEnabled(true);
			columnRateItem.setEnabled(true);
			this.matrixData.setFirstType(RiskMatrixModel.CT.PRICE);
			this.rebuildSlicer();
			this.notifyStart();
		} else if (e.getSource() == rowVolatilityItem) {
			columnPriceItem.setEnabled(true);
			columnVolatilityItem.setEnabled(false);
			columnRateItem.setEnabled(true);
			this.matrixData.setFirstType(RiskMatrixModel.CT.VOLATILITY);
			this.rebuildSlicer();
			this.notifyStart();
		} else if (e.getSource() == rowRateItem) {
			columnPriceItem.setEnabled(true);
			columnVolatilityItem.setEnabled(true);
			columnRateItem.setEnabled(false);
			this.matrixData.setFirstType(RiskMatrixModel.CT.INTERESTRATE);
			this.rebuildSlicer();
			this.notifyStart();
		} else {
			this.matrixData.setSlicer(((JComponent) e.getSource()).getName());
			this.updateView();
		}
		// The back link is used once: the source menu receives this state and the link is dropped,
		// so later changes stay local.
		if(linkedMenu != null) {
			linkedMenu.copyFromMenu(this, false);
			linkedMenu = null;
		}
		
	}
	
	
	/** 
	 * Refreshes the slicer options when the change mode is switched.
	 * Updates the data model.
	 */
	private void rebuildSlicer() {
		// The slicer shows the change type used by neither axis, as resolved by the data model.
		RiskMatrixModel.CT newType = matrixData.resolveType();
		
		// Skips the rebuild when the type is unchanged and the menu already holds scenario items.
		if(newType == this.changeType && slicerMenu.getItemCount() > MAX_SLICER_ITEMS ){
			return;
		}
		this.changeType = newType;
		this.clearMenu(slicerMenu);
		
		// calculated ScenarioKeys
		List<String> scenarios = null;
		String prefix = null;
		String prefixName = null;
		String selectedKey = null;
		
		ScenarioRiskUpdater srs = Messages.getSession().getRiskService().getScenarioRiskStore();
		// Without a store, prefix, key and scenarios stay null; the menu then gets only a title
		// and separator.
		if (srs != null) {
			switch(this.changeType) {
			case INTERESTRATE:
				prefix = "[Interest Rate Change].[All Interest Rate Changes].[";
				prefixName = RiskNavLanguage.getInstance().getString("RiskNav.InterestRateChangeBasisPoints");
				selectedKey = "0";
				scenarios = srs.getInterestRates();
				break;
			case VOLATILITY:
				prefix = "[Volatility Change].[All Volatility Changes].[";
				prefixName = RiskNavLanguage.getInstance().getString("RiskNav.VolatilityChangePercent");
				selectedKey = "0";
				scenarios = srs.getVolatilities();
				break;
			case PRICE:
				prefix = "[Price Change].[All Price Changes].[";
				prefixName = RiskNavLanguage.getInstance().getString("RiskNav.PriceChangePercent");
				selectedKey = "0";
				scenarios = srs.getPrices();
				break;
			}
		}
		
		JLabel title = new JLabel(prefixName);
		slicerMenu.add(title);
		this.slicerMenu.addSeparator();
		
		ButtonGroup slicerGroup = new ButtonGroup();
		
		// Returns before setSlicer, so the model keeps its previous slicer when no scenarios are
		// known.
		if(scenarios == null) {
			return;
		}
		
		for (String s : scenarios ) {
			String scenarioName = s;
			// Price and volatility keys are parsed with six decimals and shown with two plus a
			// percent sign; a key "5.000000" becomes "5.00 %".
			if(this.changeType == RiskMatrixModel.CT.PRICE || this.changeType == RiskMatrixModel.CT.VOLATILITY) {
				try {
					Number perc = PRECISE_FORMAT.parse(scenarioName);
					scenarioName = SHORT_FORMAT.format(perc) ;
					scenarioName = scenarioName + " %";
				} catch (ParseException e) {
					// keep the raw scenario name
				}
			}
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(scenarioName);
			// The item name keeps the raw key, not the display text, so the slicer member matches
			// the store's scenario.
			item.setName(prefix  + s + "]");
			slicerMenu.add(item);
			slicerGroup.add(item);
			// Scenario "0" is preselected, matching the slicer set after the loop.
			if(selectedKey != null && selectedKey.equals(s)) {
				item.setSelected(true);
			}
			
			item.addActionListener(this);
		} 
		// The slicer is set to key "0" even if no scenario equals "0".
		this.matrixData.setSlicer(prefix + selectedKey + "]");
		
	}
	
	/** 
	 * Copies the state from another menu.
	 * @param copyFrom Other menu to copy from
	 */
	public void copyFrom(RiskMatrixMenu copyFrom) {
		copyFromMenu(copyFrom, true);
	}

	public void update(RiskMatrixMenu other) {
		copyFrom(other);
	}
	
	/** 
	 * Copies the state from another menu.
	 * @param copyFrom Other menu to copy from
	 * @param registerBackLink - if true, the other menu is updated with the state of this menu on its next change.
	 */
	private void copyFromMenu(RiskMatrixMenu copyFrom, boolean registerBackLink) {
		syncItem(copyFrom.columnPriceItem, columnPriceItem);
		syncItem(copyFrom.columnVolatilityItem, columnVolatilityItem);
		syncItem(copyFrom.columnRateItem, columnRateItem);
		
		syncItem(copyFrom.rowPriceItem, rowPriceItem);
		syncItem(copyFrom.rowVolatilityItem, rowVolatilityItem);
		syncItem(copyFrom.rowRateItem, rowRateItem);
		
		// The data model is shared with the source menu, not copied; the slicer then lists the
		// scenarios of the source's change type, as syncSelection matches the two item by item.
		this.matrixData = copyFrom.matrixData;
		if (matrixData != null) rebuildSlicer();
		this.changeType = copyFrom.changeType;
		syncSelection(copyFrom.slicerMenu, slicerMenu);
		if (matrixData != null) {
			for (java.awt.Component c : copyFrom.slicerMenu.getMenuComponents()) {
				if (c instanceof JRadioButtonMenuItem && ((JRadioButtonMenuItem) c).isSelected()) {
					matrixData.setSlicer(c.getName());
				}
			}
		}
		
		if(registerBackLink) {
			linkedMenu = copyFrom;
		}
	}
	
	/**
	 * Copies the selection of the radio items of one popup menu to the items
	 * at the same positions in another popup menu.
	 * @param source Menu whose items are synchronized into another menu.
	 * @param destination Menu that is adjusted to have the same selected item as the source.
	 */
	private void syncSelection(JMenu source, JMenu destination) {

		// Items are matched by position, so both slicer menus are assumed to list the same entries
		// in the same order; the destination must have at least as many components.
		for (int i = 0; i < source.getPopupMenu().getComponentCount(); i++) {
			java.awt.Component src = source.getPopupMenu().getComponent(i);
			java.awt.Component dst = destination.getPopupMenu().getComponent(i);
			if (src instanceof JRadioButtonMenuItem) {
				if (dst instanceof JRadioButtonMenuItem) {
					JRadioButtonMenuItem srci = (JRadioButtonMenuItem) src;
					((JRadioButtonMenuItem) dst).setSelected(srci.isSelected());
				}
			}
		}
	}

	/**
	 * Copies the enabled and selected state of a switch button of a copied menu to the current menu.
	 * @param src Source to copy from
	 * @param dest Current destination to copy to
	 */
	private void syncItem(JRadioButtonMenuItem src, JRadioButtonMenuItem dest) {
		// Enabled state is copied too, keeping the rule that a type can't be on both axes.
		dest.setEnabled(src.isEnabled());
		dest.setSelected(src.isSelected());
		
	}

	/**
	 * Removes all items from the menu.
	 */
	private static void clearMenu(JMenu toClear) {
		java.awt.Component c = toClear.getMenuComponentCount() > 0 ? toClear
				.getMenuComponent(0) : null;
		if (c instanceof JScrollBar) {
			toClear.removeAll();
		} else {
			toClear.removeAll();
		}
	}

}
