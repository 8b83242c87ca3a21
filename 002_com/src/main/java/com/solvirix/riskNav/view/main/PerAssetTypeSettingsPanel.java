/*
 * Builds a two-column grid with a label and a numeric field for each of a fixed list of nine asset
 * types. Each field starts at the default order size fetched through the Directory adapter chain.
 * Each row is also kept in an EnumMap keyed by asset type: getSizes reads the field values back
 * from it, and setSizes writes them. setSelectedTypes shows only the rows whose type the
 * portfolio's database reports for that portfolio key. The OrderSizes and AvailableTypes methods
 * just delegate to those.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.contract.Contract;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import riskenv.Directory;

public class PerAssetTypeSettingsPanel extends JPanel implements ConfigurableFontsIf{
	
	/**
	 * The order of this list sets the top-to-bottom order of the grid rows and the array indices
	 * below.
	 */
	private final static List<Contract.AssetType> ASSET_TYPES = Collections.unmodifiableList(Arrays.asList(
			Contract.AssetType.STK, Contract.AssetType.FUT, Contract.AssetType.OPT, Contract.AssetType.IOPT, Contract.AssetType.WAR, Contract.AssetType.BOND, Contract.AssetType.BILL,
			Contract.AssetType.COMMODITY, Contract.AssetType.FUND));
	
	/**
	 * An EnumMap iterates in enum declaration order, not in ASSET_TYPES order, so getSizes and
	 * setSelectedTypes walk the rows in that order.
	 */
	private Map<Contract.AssetType, LabeledField> rows ;
	
	/**
	 * Parallel arrays indexed by position in ASSET_TYPES; they exist so fonts can be applied to
	 * all labels or all fields in one call.
	 */
	private JLabel[] labels;
	private JFormattedTextField[] sizeFields;



	public PerAssetTypeSettingsPanel( ) {
		setLayout(new BorderLayout());
		
		labels = new JLabel[ASSET_TYPES.size()];
		sizeFields = new JFormattedTextField[ASSET_TYPES.size()];
		rows = new EnumMap<Contract.AssetType, LabeledField>(Contract.AssetType.class);
		
		
		Map<Contract.AssetType, Integer> defaultOrderSizes = Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().getDefaultOrderSizes();

		// One grid row per asset type (nine rows), two columns, with a 4-pixel vertical gap
		// between rows.
		JPanel main = new JPanel(new GridLayout(ASSET_TYPES.size(), 2, 0, 4));
		main.setName("RN-MarginSens-PerAssetTypeSettings");
		int i= 0;
		for (Contract.AssetType at : ASSET_TYPES) {
			labels[i] = new JLabel(RiskNavConstants.getAssetTypeCaption(at) +": ");
			labels[i].setName("RN-MarginSens-PerAssetType-Label-" +at.name());
			main.add(labels[i]);
			
			// The formatter factory arguments are default, display and edit formatters. A bond
			// size is therefore shown with the "K" pattern but typed in plain integer format.
			if (at == Contract.AssetType.BOND) {
				NumberFormatter nf1 = new NumberFormatter(Messages.getFormats().getIntegerInstanceOfNumberFormat());
				NumberFormatter nf2 = new NumberFormatter(Messages.getFormats().getNumberFormat("###,###.### K"));
				MarginSensPanel.configureFormatter(nf1);
				MarginSensPanel.configureFormatter(nf2);
				sizeFields[i] = MarginSensPanel.createFormattedField(new DefaultFormatterFactory(nf2, nf2, nf1));
				
			} else {
				sizeFields[i] = MarginSensPanel.createNumberField(Messages.getFormats().getIntegerInstanceOfNumberFormat());
			}
			sizeFields[i].setName("RN-MarginSens-PerAssetType-" +at.name());
			// A type missing from the defaults map gets a null value, and getSizes then reports
			// null for it.
			sizeFields[i].setValue(defaultOrderSizes.get(at));
			main.add(sizeFields[i]);
			
			LabeledField r = new LabeledField(labels[i], sizeFields[i]);
			rows.put(at, r);
			
			i++;
		}	

		add(main, BorderLayout.CENTER);
		updateFonts();
	}
	
	
	@Override
	public void updateFonts() {
		MenuItemFactory.fontManager.applyFont(labels);
		MenuItemFactory.fontManager.applyFont(sizeFields);
	}
	
	
	
	public Map<Contract.AssetType, Integer> getSizes(){
		Map<Contract.AssetType, Integer> ret = new EnumMap<>(Contract.AssetType.class);
		
		for (Map.Entry<Contract.AssetType,LabeledField> e : rows.entrySet()) {
			// The value is read straight from the field, so a field left empty yields a null entry
			// rather than an omitted key.
			Integer val = (Integer) e.getValue().getField().getValue();
			ret.put(e.getKey(), val);
		}
		return ret;
	}
	
	public void setSizes(Map<Contract.AssetType, Integer> src){
		// Types absent from src keep their current field values. A key outside the nine listed
		// types has no row, so rows.get returns null for it.
		for (Map.Entry<Contract.AssetType, Integer> e : src.entrySet()) {
			Integer val = e.getValue();
			rows.get(e.getKey()).getField().setValue(val);
		}
	}
	
	public void setSelectedTypes(Portfolio folio) {
		Set<Contract.AssetType> supportedAssetTypes = folio.getDatabase().getAssetTypes(folio.getPortfolioKey());
		for(Map.Entry<Contract.AssetType, LabeledField> entry : rows.entrySet()) {
			// Visibility is set on both the label and the field of a row through LabeledField, so
			// hidden types leave no empty grid cell pairs visible.
			entry.getValue().setRowVisible(supportedAssetTypes.contains(entry.getKey()));
		}
	}

	

	public Map<Contract.AssetType, Integer> getOrderSizes() {
		return getSizes();
	}

	public void setOrderSizes(Map<Contract.AssetType, Integer> sizes) {
		setSizes(sizes);
	}

	public void setAvailableTypes(Portfolio folio) {
		setSelectedTypes(folio);
	}
}
