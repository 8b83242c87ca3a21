package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.menu.ReferenceContractDialog;
import com.solvirix.riskNav.view.menu.ReferenceContract;
import com.solvirix.riskNav.view.menu.ReferenceContractDialogContent;
import com.solvirix.riskNav.view.menu.ReferenceContractItems;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Contract selector panel consisting of a combo box of contracts and optional label above.
 */
class ContractSelectorPanel extends JPanel implements ConfigurableFontsIf {
   /**
    * Selector panel: optional label above an editable contract combo box, with selections reported
    * to one ActionListener.
    */
   private ReferenceContractDialog.ReferenceContractCombo comboBox;
   private JLabel label;
   private final List<ReferenceContract> items = new ArrayList<>();
   private final List<ReferenceContract> otherItems = new ArrayList<>();
   private LabelCache labelCache;
   private ContractSearchListener comboListener = new ContractSearchListener(this);
   private ContractReceiver labelListener = new ContractReceiver(this);
   private ReferenceContractItems itemSource;
   /**
    * Volatile so a listener set on one thread is seen by notifySelection on another.
    */
   private volatile ActionListener actionListener;

   public ContractSelectorPanel(LabelCache cache, boolean includeLabel) {
      setOpaque(false);
      setLayout(new BorderLayout());
      this.labelCache = cache;

      // Listen for label resolution and state changes
      ManualBetaChangeListener listener = new ManualBetaChangeListener(this);
      // Registered for both kinds so the list is refreshed on label arrival and on request
      // completion.
      labelCache.addLabelListener(listener);
      labelCache.addChangeListener(listener);

      if (includeLabel) {
         label = new JLabel(ReferenceContractDialogContent.LABEL_TEXT);
         label.setHorizontalTextPosition(JLabel.LEFT);
         label.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
         add(label, BorderLayout.NORTH);
      }
      // Editable, so typed text reaches comboListener through the editor.
      comboBox = ReferenceContractDialog.ReferenceContractCombo.create();
         comboBox.setEditable(true);
         comboBox.getEditor().addActionListener(comboListener);
         add(comboBox, BorderLayout.SOUTH);

         itemSource = new ContractListModel(this);
         comboBox.addPopupMenuListener(new ComboSelectionListener(this));

   }
   @Override
   public void updateFonts() {
      // Update child fonts
      MenuItemFactory.HEADER_STYLE.applyFont(label);
      // label is null without includeLabel and is passed to applyFont as is; only the height sum
      // below checks it.
      comboBox.updateFonts();

      // Force combo box updates to height based on font size
      Dimension dim = comboBox.getPreferredSize();

      if (label != null) {
         dim = new Dimension(dim.width, dim.height + label.getPreferredSize().height);
      }

      // Disallow component from getting shorter than the combined label and combo box height
      setPreferredSize(dim);
      // Using the combined height as minimum keeps layouts from squeezing the label and combo box.
      setMinimumSize(dim);
   }

   /**
    * Sets the action listener. The {@code ContractSelectorPanel} instance will be the
    * ActionEvent source.  This panel contains a single combo-box, and the ACTION_PERFORMED
    * id will be set for any selection event.
    *
    * @param l the new action listener
    */
   public void setActionListener(ActionListener l) {
      this.actionListener = l;
   }
   private void notifySelection(ReferenceContract selectedItem) {
      if (selectedItem == null) return;
      ContractID cId = selectedItem.getContractId();
      // Recorded even when no action listener is set.
      Messages.getSelectionTracker().record(cId);
      // Fire events
      ActionListener listener = actionListener;
      if (listener == null) return;

      listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selection"));
   }

   public ContractID getSelectedContract() {
      // Never null, since getSelectedItem falls back to ReferenceContract.EMPTY.
      return getSelectedItem().getContractId();
   }

   public void reload() {
      populateCombo();
   }
   /**
    * Rebuild the list of combo-box choices
    */
   public void refreshItems() {
      populateCombo();
   }



   /**
    * Populate the combo box with available options
    */
   private void populateCombo() {

      // Cleared first so the list mirrors the item source exactly, with no duplicates from earlier
      // loads.
      items.clear();

      List<ReferenceContract> cachedItems = itemSource.getItems();
      items.addAll(cachedItems);

      // A new model replaces the old selection, so a default is chosen right after.
      comboBox.setModel(new DefaultComboBoxModel<>(items.toArray()));
      itemSource.selectDefault();
   }
   /**
    * Given a reference contract, sets the combobox selected item. If the reference contract cannot be found in
    * the list of combobox items, selects the first item, or shows only the empty entry if the list is empty.
    *
    * @param item New item to be selected
    */
   private void applySelection(ReferenceContract item) {
      // No match still notifies for the given item before the fallback below runs.
      if (!selectMatchingItem(item)) {
         // Assign first item as selected if available
         int n = comboBox.getModel().getSize();
         if (n > 0) comboBox.setSelectedIndex(0);
         else comboBox.setModel(new DefaultComboBoxModel<>(new ReferenceContract[]{ReferenceContract.EMPTY}));
      }

   }
   private ReferenceContract getSelectedItem() {
      Object selected = comboBox.getSelectedItem();
      // Typed text in the editable combo is a String, not a ReferenceContract, and maps to EMPTY.
      return selected instanceof ReferenceContract ? (ReferenceContract) selected : ReferenceContract.EMPTY;
   }

   /**
    * Selects the combo-box entry whose contract matches the given item and notifies the selection listener.
    *
    * @param item A contract selected from a list of available options
    * @return True if the item exists in the list of available options
    */
   private boolean selectMatchingItem(ReferenceContract item) {
      if (item == null) return false;

      ReferenceContract selectedItem = item;
      // Check if the current item appears in the list of values
      boolean matchFound = false;
      for (int i = 0, n = comboBox.getModel().getSize(); i < n; i++) {
         ReferenceContract comboItem = (ReferenceContract) comboBox.getItemAt(i);
         // Matched by contract id, so the combo's own instance is selected and reported.
         if (item.getContractId().equals(comboItem.getContractId())) {
            matchFound = true;
            selectedItem = comboItem;
            comboBox.setSelectedIndex(i);
            break;
         }
      }

      // Called whether or not a match was found; without a match the given item is reported.
      notifySelection(selectedItem);

      return matchFound;
   }

   static ReferenceContractDialog.ReferenceContractCombo comboBoxOf(ContractSelectorPanel panel) {
      return panel.comboBox;
   }

   static void notifySelectionOf(ContractSelectorPanel panel, ReferenceContract item) {
      panel.notifySelection(item);
   }

   static ReferenceContract selectedItemOf(ContractSelectorPanel panel) {
      return panel.getSelectedItem();
   }

   static void populateComboOf(ContractSelectorPanel panel) {
      panel.populateCombo();
   }

   static void applySelectionOf(ContractSelectorPanel panel, ReferenceContract item) {
      panel.applySelection(item);
   }

   static ContractReceiver labelListenerOf(ContractSelectorPanel panel) {
      return panel.labelListener;
   }

   static LabelCache labelCacheOf(ContractSelectorPanel panel) {
      return panel.labelCache;
   }

   static boolean selectMatchingItemOf(ContractSelectorPanel panel, ReferenceContract item) {
      return panel.selectMatchingItem(item);
   }

   /**
    * These accessors return the live lists, not copies.
    */
   static List<ReferenceContract> otherItemsOf(ContractSelectorPanel panel) {
      return panel.otherItems;
   }

   static List<ReferenceContract> itemsOf(ContractSelectorPanel panel) {
      return panel.items;
   }

}
