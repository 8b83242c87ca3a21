/*
 * Stores the decimal format chosen in a combo box in the owning ScaleSettingsContent's
 * decimal-format map, keyed by the risk measure named in the event's action command.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.FontAwareComboBox;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DecimalFormatListener implements ActionListener
{
   final ScaleSettingsContent owner;
   DecimalFormatListener(ScaleSettingsContent _owner)
   {
      owner = _owner;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      RiskNavConstants[] constants = MenuItemFactory.checkState();
      // The event source must be a FontAwareComboBox, and its action command must name a
      // RiskMeasure.
      FontAwareComboBox combo = (FontAwareComboBox) e.getSource();
      SchemaProcessor.DecimalFormats format = (SchemaProcessor.DecimalFormats) combo.getSelectedItem();
      // A null selection, for example from an empty combo, leaves the map unchanged.
      if (format != null) 
      {
         RiskMeasure riskMeasure = RiskMeasure.valueOf(e.getActionCommand());
         if (constants != null && riskMeasure != null)
         {
            ScaleSettingsContent.getDecimalFormats(owner).put(riskMeasure, format);
         }
      }
   }
}
