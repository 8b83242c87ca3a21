package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Notifies the editor delegate the first time its field gains focus.
 * After firing, it removes itself from the field.
 *
  */
class OnFirstFocusListener extends FocusAdapter	{
final ManualBetaCellEditor.ManualBetaEditorDelegate owner;

OnFirstFocusListener( ManualBetaCellEditor.ManualBetaEditorDelegate d) {
	owner = d;
}

@Override
public void focusGained(FocusEvent e) {
    ManualBetaCellEditor.ManualBetaEditorDelegate.scheduleCommitFor( owner);
    // Removing itself here makes the commit scheduling happen on the first focus gain only.
    owner.field.removeFocusListener( this);
}
}
