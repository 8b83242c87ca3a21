package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Notifies the owner on the first focus gain and then removes itself.
 */


class FocusGainedListener extends FocusAdapter {
    final ManualBetaEditorDelegate owner;

    FocusGainedListener(ManualBetaEditorDelegate owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Selection is triggered once; removing the listener stops later focus gains from
        // repeating it.
        ManualBetaEditorDelegate.triggerSelect(this.owner);
        this.owner.field.removeFocusListener(this);
    }
}
