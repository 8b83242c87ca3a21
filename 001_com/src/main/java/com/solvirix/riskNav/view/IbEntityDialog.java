/*
 * Builds a small non-modal dialog for choosing an IB entity for the portfolio's customer account,
 * starting on the account's current entity. The constructor first reads the account and builds the
 * combo model, then lays out the panels, which needs the combo to exist already. It then attaches
 * one ComboOkListener to both buttons and sizes and places the dialog through onFontChanged.
 * Package-level static accessors expose the OK button, the combo, the entity read at open time and
 * the owner.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.util.Destroyable;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import riskenv.ia.CustomerAccountIf;
import riskenv.ia.VirtualPortfolioIf;

/** A dialog used to change the IB entity for the current portfolio */
public class IbEntityDialog extends BaseFontDialog implements Destroyable {
   /**
    * Ten fixed entity codes, shown after the leading default label and after the account's own
    * entity when that code is not among them.
    */
   private static final String[] ENTITY_OPTIONS = "IB-CAN,IB-CA,IB-IN,IB-AU,IBLLC-US,IB-UKL,IB-JP,IB-UK,IB-HK,THG".split(",");
   private static final String DEFAULT_ENTITY_LABEL = Messages.get("IBDefaultEntity");

   private final JButton okButton = new JButton(Messages.get("OK"));
   private final JButton cancelButton = new JButton(Messages.get("Cancel"));
   private final TitledBorder entityBorder = BorderFactory.createTitledBorder(Messages.get("IBEntityBorderTitle"));
   private final RiskNavContext owner;
   private JComboBox<String> entityCombo;

   /**
    * The account's entity as read when the dialog was built, or null when none is set; later combo
    * changes do not update it.
    */
   private String selectedEntity;

   /** Constructor */
   public IbEntityDialog(RiskNavContext owner) {
      super(owner.getWindow(), Messages.get("IBEntityDialogTitle"), ModalityType.MODELESS);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setResizable(false);

      this.owner = owner;
      createEntityCombo();
      layoutPanels();

      ComboOkListener listener = new ComboOkListener(this);
      okButton.addActionListener(listener);
      cancelButton.addActionListener(listener);

      // The font argument is ignored because fonts come from FontType.BASE, so passing null here
      // does the initial sizing, packing and placement.
      onFontChanged(null);
   }

   /** Lay out the components in the dialog's content pane */
   private void layoutPanels() {
      JPanel contentPane = (JPanel) getContentPane();

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);

      JPanel entityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
      entityPanel.add(entityCombo, BorderLayout.CENTER);
      entityPanel.setBorder(entityBorder);

      contentPane.add(entityPanel, BorderLayout.CENTER);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
   }

   /** Create and initialize the entity combo-box */
   private void createEntityCombo() {
      // The portfolio must be a VirtualPortfolioIf, or the cast throws ClassCastException.
      CustomerAccountIf account = ((VirtualPortfolioIf) owner.getPortfolioAnalysis().getPortfolio()).getCustomerAccount();

      selectedEntity = account.getIbEntity();
      // The current entity gets its own entry only when it is set and not one of the known options
      boolean includeDefault = selectedEntity != null;

      if (selectedEntity != null) {
         for (String entity : ENTITY_OPTIONS) {
            if (selectedEntity.equals(entity)) {
               includeDefault = false;
               break;
            }
         }
      }

      // With ten options, no entity gives 11 items: the default label, then the ten codes. "IB-JP"
      // also gives 11 items and selects that code. An unlisted "XYZ" gives 12 items: the default
      // label, "XYZ", then the ten codes.
      int extraEntryCount = includeDefault ? 2 : 1;

      String[] items = new String[ENTITY_OPTIONS.length + extraEntryCount];
      // Copying at offset extraEntryCount keeps slot 0 free for the default label and, when
      // needed, slot 1 for the account's own entity.
      System.arraycopy(ENTITY_OPTIONS, 0, items, extraEntryCount, ENTITY_OPTIONS.length);
      items[0] = DEFAULT_ENTITY_LABEL;

      if (includeDefault) items[1] = selectedEntity;

      DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(items);

      entityCombo = new JComboBox<>(model);
      // A null entity selects the default label; any other entity is selected as is, and the steps
      // above have put it in the model.
      entityCombo.setSelectedItem((selectedEntity != null) ? selectedEntity : DEFAULT_ENTITY_LABEL);
   }

   /** Handles the event triggered by a change in font. */
   @Override
   public void onFontChanged(Font font) {
      Messages.applyFonts(this, FontType.BASE.getFont(), FontType.BASE.getFont());

      // The combo width becomes the larger of the widest model entry and the border title's
      // preferred label width, so the titled border text is not cut off; the height stays the
      // combo's own.
      Dimension comboSize = Messages.getComboSize(entityCombo.getModel());
      int width = comboSize.width;
      JLabel labelSize = new JLabel(entityBorder.getTitle());
      int borderWidth = labelSize.getPreferredSize().width;

      if (borderWidth > width) width = borderWidth;
      comboSize = new Dimension(width, comboSize.height);

      entityCombo.setPreferredSize(comboSize);
      Messages.setEnabled(true, new JComponent[]{okButton, cancelButton});

      // Each font change repacks the dialog and centres it again over the pivot table.
      pack();
      setLocationRelativeTo(owner.getPivotTable());
   }

   /** Destroys this object to free/release allocated resources */
   @Override
   public void destroy() {
      // Only a visible dialog is disposed; a hidden one is left untouched.
      if (this.isVisible()) this.dispose();
   }

   // accessors of the dialog's listener

   static JButton okButtonOf(IbEntityDialog dialog) {
      return dialog.okButton;
   }

   static JComboBox<String> entityComboOf(IbEntityDialog dialog) {
      return dialog.entityCombo;
   }

   static String selectedEntityOf(IbEntityDialog dialog) {
      return dialog.selectedEntity;
   }

   static RiskNavContext ownerOf(IbEntityDialog dialog) {
      return dialog.owner;
   }
}
