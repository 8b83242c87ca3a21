/*
 * Listener notified by LabelCache.fireLabelsChanged when an asynchronously fetched label arrives.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

public interface LabelsChangeListener extends EventListener {
   void labelsChanged(ChangeEvent changeEvent);
}
