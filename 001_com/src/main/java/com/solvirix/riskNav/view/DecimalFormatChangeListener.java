/*
 * Combo box listener for the scale settings dialog: each combo's action command names a
 * RiskMeasure, and the chosen decimal format is stored for that measure in the dialog's decimal
 * format map.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.SchemaProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

//----------------------------------------------------------------------------------------------------------------------
//  Records the decimal format chosen for the measure named by the action command.

class DecimalFormatChangeListener implements ActionListener {
    final ScaleSettingsContent owner;

    DecimalFormatChangeListener(ScaleSettingsContent inOwner){
        owner = inOwner;
    }

    @Override
    public void actionPerformed(ActionEvent inEvent) {
        String token = AppState.token();
        // The source must be a JComboBox of DecimalFormats, or the casts throw ClassCastException;
        // an empty selection changes nothing.
        JComboBox source = (JComboBox)inEvent.getSource();
        SchemaProcessor.DecimalFormats format = (SchemaProcessor.DecimalFormats)source.getSelectedItem();
        if(format != null) {
            RiskMeasure measure = RiskMeasure.valueOf(inEvent.getActionCommand());

            if (token != null && measure != null) {
                // A later choice for the same measure replaces the earlier one.
                ScaleSettingsContent.getDecimalFormatMap(owner).put(measure, format);
            }
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
