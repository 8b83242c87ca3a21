/*
 * Callbacks for an accordion item selected at an index, for an index selected on its own, and for
 * clearing.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.EventListener;

public interface ItemSelectionListener<AccordionItem> extends EventListener {
    public void onItemSelected(AccordionItem item, int index);

    public void onIndexSelected(int index);

    public void onCleared();
}
