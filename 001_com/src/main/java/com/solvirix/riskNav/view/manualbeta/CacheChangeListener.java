/*
 * Listener for label changes in ContractLabelCache, invoked through its fireLabelChanged.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

public interface CacheChangeListener extends EventListener {
   void onLabelChanged( ChangeEvent event );
}
