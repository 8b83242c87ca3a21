package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.components.expandable.ModernExpandablePanel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.view.MenuItemFactory;

import javax.swing.JComponent;

/**
 * Expandable panel whose expanded state is held by the item's enabled flag, so the item, not the
 * panel, is the source of truth.
 */
public abstract class AccordionPanel<AccordionItem extends ToggleStateModel> extends ModernExpandablePanel<JComponent> {
   protected AccordionItem item; // never null

   public AccordionPanel(AccordionItem item) {
      super(MenuItemFactory.HEADER_STYLE, "...", null, DialogFactory.PANEL_STYLE);
      setOpaque(false);

      this.item = item;
      // Keeps the panel in step when the item's enabled flag is changed elsewhere.
      item.addChangeListener(new AccordionSyncListener(this));
      // Starts expanded exactly when the item is enabled.
      setExpanded(item.isEnabled());
   }

   public AccordionItem getItem() {
      return item;
   }

   /**
    * Changes only the item; the panel follows through the listener added in the constructor.
    */
   public void toggleExpandedState() {
      item.setEnabled(!item.isEnabled());
   }

   public void setExpandedState(boolean state) {
      item.setEnabled(state);
   }

   public boolean isExpandedState() {
      return item.isEnabled();
   }

   /**
    * Rebuilds the panel using {@code prepareContent} and {@code createContent}.
    */
   protected void rebuild() {
      // Must run before createContent, which relies on the values computed here.
      prepareContent();  // Ensure computations occur before creating GUI
      setContent(createContent()); // Set panel content

      updateFonts();
      revalidate();  //Trigger layout manager to update
      repaint();
   }
   
   /**
    * Perform necessary checks and computations before any GUI content is generated.
    */
   protected abstract void prepareContent();
   
   /**
    * Generates GUI content required for display. This occurs after {@code prepareContent}.
    * @return Expandable panel content
    */
   protected abstract JComponent createContent();
}
