/*
 * Renders each date-curve entry of the OSA combo box as a check box or radio button whose tick
 * shows whether the matching OSA model is subscribed on the current tab's portfolio. One label,
 * one check box and one radio button are built once and reused for every cell. Each call therefore
 * resets colours, text, font, enabled state, selection and border. The tick depends on the
 * option's curve type. The previous-close entry reads the risk flags of the owner's panel. The
 * other entries are looked up through OsaEventMappings and checked on the OsaPortfolio taken from
 * the subscription manager's context.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.OsaCustomScenario;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.osa.CompactOsaController.CompactOsaBean.DateCurveType;
import com.solvirix.riskNav.RiskNavContext;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;

import ji18n.RiskNavLanguage;

/** list renderer in the combobox to indicate which OSA models are currently subscribed */

public class DateCurveListRenderer<T> implements ListCellRenderer<T> 
{

	private final JLabel label;
	private final JCheckBox checkBox;
	private final JRadioButton radioButton;

	public DateCurveListRenderer(OsaDialogLauncher owner) 
	{
		this.owner = owner;
		
		// Fallback shown when there is no panel or when the value is not a DateCurveOption.
		label = new OsaLabel(this, RiskNavLanguage.getInstance().getText("RiskNav.Select"));

		checkBox = new OsaCheckBox(this);

		radioButton = new OsaRadioButton(this);
		radioButton.setOpaque(true);
		// The border is removed but painting stays on, so the per-option border set at the end of
		// each call is drawn.
		radioButton.setBorder(null);
		radioButton.setBorderPainted(true);
		
		checkBox.setOpaque(true);
		checkBox.setBorder(null);
		checkBox.setBorderPainted(true);		
		
	}

	final OsaDialogLauncher owner;
	
	@Override
	public Component getListCellRendererComponent(JList<? extends T> list,
			T value, int index, boolean isSelected, boolean cellHasFocus) 
	{
		if (OsaDialogLauncher.getPanel(owner) == null) return label;

		NavContext tabDataSource = OsaDialogLauncher.getSubscriptionManager(owner).getNavContext();
		// Stays null unless the context is an OsaPortfolio; with a null pf only the previous-close
		// entry can show as ticked.
		OsaPortfolio pf = (OsaPortfolio) ((tabDataSource == null || 
				!(tabDataSource instanceof OsaPortfolio)) ? null : tabDataSource);

		if (value == null) return label;
		
		if (value instanceof DateCurveOption == false)
			return label;
		
		DateCurveOption option = (DateCurveOption) value;
		
		// Expiry entries use the radio button only when the option itself is flagged selected;
		// every other type uses the check box.
		JToggleButton button = 
				option.getCurveType() == DateCurveType.ExpiryBased
				? (option.isSelected() ? radioButton : checkBox)
				: checkBox;
		
		button.setComponentOrientation(list.getComponentOrientation());
		
		if (isSelected)
		{
			button.setBackground(list.getSelectionBackground());
			button.setForeground(list.getSelectionForeground());	
		}
		else 
		{
			button.setBackground(list.getBackground());
			button.setForeground(list.getForeground());
		}
		
		button.setText(option.getName());
		button.setEnabled(list.isEnabled());
		button.setFont(list.getFont());
		
		//set the correct button to selected
		boolean selected = false;
		
		// Previous close is ticked when the PM flag is set, or, failing that, when a portfolio is
		// open and the fund flag is set.
		if (option.getCurveType() == DateCurveType.PrevClose)
		{
			RiskNavContext context = OsaDialogLauncher.getPanel(owner);
			if (context == null) selected = false;
			else
			{
				RiskFlags flags = context.getScanPlotsView().getRiskSettings();
				selected = flags.isPmFlag();
				
				if (!selected && OsaDialogLauncher.getPortfolio(owner) != null) 
				{
					selected = flags.isFund();
				}
			}
		}
		else if (pf == null) 
		{}
		else switch (OsaEventMappings.dateCurveTypeMap[option.getCurveType().ordinal()])
		{
		// The now, vol-coordinated and closing vol-coordinated entries are ticked when the OSA
		// type tied to their curve type is subscribed. Value 6 never reaches this switch because
		// previous close is handled above.
		case 1 :
		case 2 :
		case 3 : 
			selected = pf.hasOsa(option.getCurveType().getOsaType());	
			break;
		
		case 4 : // a subscribed custom date shows the date of its model
			selected = pf.hasOsa(OsaType.CustomDate); 
			if (selected)
				button.setText(pf.getOsaModel(OsaType.CustomDate).getModelDate().print(1, "-"));
			break;
			
		// The expiry entry reads the regular model from the volatility tab of pf's category when a
		// portfolio is open and the real portfolio is not cloned; otherwise it reads it from pf
		// itself. The entry is ticked when its name equals the model date printed like the custom
		// date, or, with no model, when its name is the today caption.
		case 5 : 
			OsaCustomScenario osa;
			Portfolio pfo = OsaDialogLauncher.getPortfolio(owner);
			if (pfo != null && !RiskSubscriptionController.isRealPfCloned())
			{
				CategoryTabs trd = pfo.getTabbedRiskData();
				OsaPortfolio osaPf = trd == null ? null : trd.findVolatilityTab(pf.getTabCategory());
				osa = osaPf == null ? null : osaPf.getOsaModel(OsaType.Regular);
			}
			else
				osa = pf.getOsaModel(OsaType.Regular);
			
			if (osa == null)
				selected = RiskNavConstants.todayCaption.equals(option.getName());
			else 
			{
				Expiry e = osa.getModelDate();
				if (e != null)
					selected = option.getName().equals(e.print(1, "-"));	
			}
			break;
		}		
	
		// Set on every call because the buttons are shared between cells; a null border from the
		// option clears the one left by the previous cell.
		button.setSelected(selected);
		button.setBorder(DateCurveOption.getBorder(option));
		return button;
	}

}
