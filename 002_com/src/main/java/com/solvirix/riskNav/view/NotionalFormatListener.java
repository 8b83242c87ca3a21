/*
 * Passes the notional value format chosen in a combo box to the owning ScaleSettingsContent. The
 * event's action command must name a RiskMeasure, but the measure only gates the update and is not
 * passed on. A null selection changes nothing.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.mondrian.NotionalValueFormat;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.SchemaProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NotionalFormatListener implements ActionListener
{
   final ScaleSettingsContent owner;
   NotionalFormatListener(ScaleSettingsContent _owner)
   {
      owner = _owner;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      FontAwareComboBox combo = (FontAwareComboBox) e.getSource();
      NotionalValueFormat format = (NotionalValueFormat) combo.getSelectedItem();
      if (format != null)
      {
         RiskMeasure riskMeasure = RiskMeasure.valueOf(e.getActionCommand());
         if (riskMeasure != null) 
         {
            ScaleSettingsContent.setNotionalFormat(owner, format);
         }
      }
   }
}
