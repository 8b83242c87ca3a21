package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.FontAwareComboBox;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stores the scale picked in a risk measure's combo box under that measure.
 */
class ScaleChangeListener implements ActionListener
{
	// package member variables
	final ScaleSettingsContent owner;
	
	
	/**
	 * Constructor
	 * 
	 * @param owner - parent pane
	 */
	ScaleChangeListener (ScaleSettingsContent owner)
	{
		// assign panel
		this.owner = owner;
	}
	
	/**
	 * Respond to selection of scale in risk measure combo box
	 * 
	 * @param event - action event
	 */
	@Override
	public void actionPerformed (ActionEvent event) 
	{
		// get scale selected and risk measure that it applies to
		Scale scale = (Scale) ((FontAwareComboBox)event.getSource ()).getSelectedItem ();
		
		if (scale != null)
		{
			// The action command must hold a RiskMeasure constant name; valueOf throws for any
			// other text and never returns null.
			RiskMeasure rm = RiskMeasure.valueOf (event.getActionCommand ());
			
			if (rm != null)
			{
				ScaleSettingsContent.getScales (owner).put (rm, scale);
			}
		}
	}
}
