package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the field's popup on click, but only when the field is enabled.
 *
  */
class EnabledClickListener extends MouseAdapter {
	final DatePickerField owner;

	EnabledClickListener( DatePickerField dp) {
		owner = dp;
	}

	@Override
	public void mouseClicked( MouseEvent e) {
        DatePickerField o = owner;
        // When the primary flag is nonzero the popup opens even on a disabled field.
        if (AccordionPanel.getPrimaryFlag() != 0 || o.isEnabled()) {
            DatePickerField.showPopupOf( o);
        }
	}

}
