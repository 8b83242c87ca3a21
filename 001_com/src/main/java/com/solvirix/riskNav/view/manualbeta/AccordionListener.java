package com.solvirix.riskNav.view.manualbeta;

import java.util.EventListener;

/**
 * Listener for changes to the items of an accordion.
 *
 * @param <AccordionItem>
 */
public interface AccordionListener<AccordionItem > extends EventListener {

    /**
     * An item was added to the accordion at the given row.
     */
    public void itemChanged( AccordionItem item, int row);

    /**
     * The item at the given index was removed.
     */
    public void itemRemoved( int index);

    /**
     * Notification that all panels should be refreshed.
     */
    public void itemsReset();
}
