/*
 * Combo box listener for the scale settings dialog that stores the chosen NotionalValueFormat
 * through ScaleSettingsContent.setNotionalFormat.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.mondrian.NotionalValueFormat;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.SchemaProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

//----------------------------------------------------------------------------------------------------------------------
//  Records the chosen notional value format.
class NotionalFormatChangeListener implements ActionListener {
    final ScaleSettingsContent owner;

    NotionalFormatChangeListener(ScaleSettingsContent inOwner){
        owner = inOwner;
    }

    @Override
    public void actionPerformed(ActionEvent inEvent) {
        JComboBox source = (JComboBox)inEvent.getSource();
        // The source must be a JComboBox of NotionalValueFormat items; an empty selection changes
        // nothing.
        NotionalValueFormat format = (NotionalValueFormat)source.getSelectedItem();
        if(format != null) {
            // The action command must name a RiskMeasure, but the measure only gates the update:
            // the format is set without reference to which measure's combo fired.
            RiskMeasure measure = RiskMeasure.valueOf(inEvent.getActionCommand());
            if (measure != null) {
                ScaleSettingsContent.setNotionalFormat(owner, format);
            }
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
