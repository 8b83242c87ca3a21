/*
 * Calendar callback for a DatePickerField that copies the picked date, formatted with the field's
 * own format, into the field's text.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.GregorianCalendar;

import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.CalendarValueChangedIf;

class CalendarChangeListener implements GuiToolsIf.CalendarValueChangedIf {
   final DatePickerField owner;
   
   CalendarChangeListener(DatePickerField owner){ 
      this.owner = owner;
   }
   

   public void valueChanged( GregorianCalendar calendar ) {
      // Changes arriving while the popup is closed are ignored.
      if ( !DatePickerField.isPopupOpen( owner ) ) return;
      owner.setText( DatePickerField.getFormat( owner ).format( calendar.getTime() ) );
   }
}
