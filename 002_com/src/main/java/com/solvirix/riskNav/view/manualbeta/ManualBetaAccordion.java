/*
 * Shows a sorted list of toggle-state items as a vertical column of accordion panels inside a
 * transparent scroll pane. The constructor registers a listener built around this panel on the
 * item list, and refreshAll asks the list to notify its listeners. The GUI can be fully rebuilt
 * from the list or changed by inserting or removing one view at a list index. A failed index check
 * always falls back to a full rebuild. Each layout change runs the subclass populateItems hook,
 * then refreshes fonts, layout and painting.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.components.PanelBuilder;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Subclasses supply each item's view, the optional extra content component and the populateItems
 * hook. Items must be ToggleStateModel so that a view's visibility can follow isActive.
 */
public abstract class ManualBetaAccordion<AccordionItem extends ToggleStateModel> extends FontTypePanel {
    private final SortedItemList<AccordionItem> items;
    private final ItemSelectionListener<AccordionItem> itemListener = new ForwardingItemListener(this);

    private JScrollPane scrollPane;
    private JPanel itemsPanel;
    private JComponent contentComponent;
    /**
     * When true, one extra component sits in itemsPanel besides the item views, so the panel's
     * component count is one more than the number of items.
     */
    private boolean hasLeadingComponent;

    public ManualBetaAccordion(SortedItemList<AccordionItem> items, boolean hasLeadingComponent) {
        super(MenuItemFactory.PANEL_FONT_TYPE, new BorderLayout());

        this.hasLeadingComponent = hasLeadingComponent;
        this.items = items;

        itemsPanel = PanelBuilder
                .simpleRows(0)
                .transparent()
                .build();
        scrollPane = new JScrollPane( itemsPanel );
        add(scrollPane, BorderLayout.CENTER);

        // The listener is registered once for the life of the accordion; it is not removed
        // anywhere in this class.
        this.items.addListener( itemListener );

        JoltGuiTools.setTransparent( this, scrollPane);
    }

    @Override
    public void updateFonts() {
        super.updateFonts();
        ConfigurableFontsIf.updateIfApplicable( itemsPanel.getComponents() );
    }

    /**
     * Nothing is redrawn here directly; the list notifies its listeners, including the one
     * registered in the constructor.
     */
    protected void refreshAll() {
        items.fireChanged();
    }

    public SortedItemList<AccordionItem> getItems() {
        return items;
    }

    /**
     * Discards every view and recreates one per list entry in list order, so panel indices match
     * list indices again after a failed incremental update.
     */
    private void rebuildGui() {
        itemsPanel.removeAll();
        
        for (ToggleStateModel model : items.getItems()) {
            // Unchecked cast: the list is declared over AccordionItem, but getItems is iterated as
            // ToggleStateModel.
            AccordionPanel<AccordionItem> view = createItemView((AccordionItem) model);

            view.updateFonts();

            itemsPanel.add( view);
            // Inactive items keep their view and slot in the panel but are hidden, so indices
            // still line up with the list.
            view.setVisible(model.isActive());
        }

        if (hasLeadingComponent) {
            // The same lazily created instance is re-added on every rebuild, after all item views.
            itemsPanel.add(getContentComponent());
        }

        refreshLayout();
    }

    private void removeItemAt(int index) {
        try {
            checkIndex(index, false);
            itemsPanel.remove(index);
            refreshLayout();
        } catch (IndexOutOfBoundsException e) {
            LogWriter.Warn(this, "Remove item failed for index " + index + " . Falling back to full gui rebuild", e);
            rebuildGui();
        }
    }

    private void addItemAt(AccordionItem model, int index) {
        try {
            checkIndex(index, true);

            AccordionPanel<AccordionItem> view = createItemView(model);
            itemsPanel.add(view, index);
            view.setVisible(model.isActive());
            refreshLayout();
        } catch (IndexOutOfBoundsException e) {
            LogWriter.Warn(this, "Add item failed for index " + index + ". Falling back to full gui rebuild", e);
            rebuildGui();
        }
    }

    /**
     * Allows indices up to the item count for an add and below it for a remove. Example: 3
     * components with the extra component gives 2 items, so removing index 2 throws (2 <= 2) while
     * adding at 2 passes (limit 3).
     */
    private void checkIndex(int index, boolean isAddOperation) {
        if (index < 0) {
            throw new IndexOutOfBoundsException(index + ": " + index + " < 0");
        }

        int itemCount = itemsPanel.getComponentCount();

        // the extra content component is not an item
        if (hasLeadingComponent) {
            itemCount--;
        }

        if (isAddOperation) {
            itemCount++;
        }

        if (itemCount <= index) {
            throw new IndexOutOfBoundsException(index + ": " + itemCount + " <= " + index);
        }
    }

    /**
     * populateItems runs first so the subclass can fill the views before fonts are applied and the
     * layout is revalidated and repainted.
     */
    private void refreshLayout() {
        populateItems();
        updateFonts();
        revalidate();
        repaint();
    }

    protected Iterable<Component> getItemComponents() {
        return Arrays.asList(itemsPanel.getComponents());
    }

    /**
     * Matches by reference, not equals; if several panels hold the same item, the panel is
     * scrolled once for each of them.
     */
    public void scrollToItem(AccordionItem item) {
        for (Component component : getItemComponents()) {
            if (component instanceof AccordionPanel) {
                AccordionPanel accordionPanel = (AccordionPanel) component;
                if (accordionPanel.item == item) {
                    itemsPanel.scrollRectToVisible(accordionPanel.getBounds());
                }
            }
        }
    }

    /**
     * Created on first use and then reused, so rebuilds keep the same content component and its
     * state.
     */
    private JComponent getContentComponent() {
        if (contentComponent == null) {
            contentComponent = createContentComponent();
        }
        return contentComponent;
    }

    // abstract

    protected abstract AccordionPanel<AccordionItem> createItemView(AccordionItem item);

    protected abstract JComponent createContentComponent();

    protected abstract void populateItems();

}
