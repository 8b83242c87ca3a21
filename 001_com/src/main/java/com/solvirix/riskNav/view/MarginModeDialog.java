/*
 * Shows a non-modal dialog for choosing the account's margin mode from the modes the IA adapter
 * lists, with a read-only, word-wrapped description of the chosen mode under the combo. The
 * constructor builds the combo and selects the account's current mode, then lays out the panels.
 * It shares one MarginModeListener between OK and Cancel and sizes everything through
 * onFontChanged. Only after that sizing does it centre the dialog over the pivot table. Both
 * refreshOwner, the PanelOwner callback, and onFontChanged reload the description from the combo's
 * current item. Package-level static accessors expose the OK button, the combo, the mode read at
 * open time and the owner.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.util.Destroyable;
import com.ib.risknav.odm.briefmargin.MarginModes;
import com.ib.risknav.odm.briefmargin.MarginModes.MarginMode;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

import riskenv.Directory;
import riskenv.ia.CustomerAccountIf;
import riskenv.ia.VirtualPortfolioIf;

/** Dialog used to display/change the margin mode */
public class MarginModeDialog extends BaseFontDialog implements Destroyable, PanelOwner {
   /**
    * One renderer is shared by all instances; it labels each mode by its name and an empty
    * selection with an empty string.
    */
   private static final ListCellRenderer<MarginMode> modeRenderer = JLabelListCellRenderer.createDefaultListCellRenderer(MarginModeDialog::toModeName);
   private static final int PREFERRED_WIDTH = 300;
   private static final Color foregroundColor;
   private static final Color backgroundColor;
   static {
      boolean darkPalate = Directory.getInstance().getIaAdapter().getGuiTools().isDarkPallet();
      JPanel tmp = new JPanel();
      foregroundColor = darkPalate  ? tmp.getForeground() :  new Color(tmp.getForeground().getRGB());
      backgroundColor = darkPalate  ?  tmp.getBackground() :  new Color(tmp.getBackground().getRGB());
   }

   private final JButton okButton = new JButton(Messages.get("OK"));
   private final JButton cancelButton = new JButton(Messages.get("Cancel"));
   private final JTextArea descriptionArea = new JTextArea();
   private final JScrollPane descriptionScroll = new JScrollPane(descriptionArea);
   private final TitledBorder modeBorder = BorderFactory.createTitledBorder(Messages.get("MarginModeBorderTitle"));
   private final RiskNavContext owner;
   private JComboBox<MarginMode> modeCombo;
   /**
    * The account's mode as resolved when the dialog was built; later combo selections do not
    * change it.
    */
   private MarginMode selectedMode;

   /** Constructor */
   public MarginModeDialog(RiskNavContext owner) {
      super(owner.getWindow(), Messages.get("MarginModeDialogTitle"), ModalityType.MODELESS);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setResizable(false);

      this.owner = owner;
      createModeCombo();
      layoutPanels();

      MarginModeListener listener = new MarginModeListener(this);
      okButton.addActionListener(listener);
      cancelButton.addActionListener(listener);

      onFontChanged(null);
      
      // Set after the preferred size has been computed
      setLocationRelativeTo(this.owner.getPivotTable());
      
   }

   /** Lay out the components in the dialog's content pane */
   private void layoutPanels() {
      // A fresh content pane with a 5-pixel vertical gap replaces the dialog's default one.
      JPanel contentPane = new JPanel(new BorderLayout(0, 5));
      setContentPane(contentPane);

      JPanel descriptionContainer = new JPanel(new BorderLayout());
      descriptionContainer.setBorder(BorderFactory.createEmptyBorder(10, 2, 0, 2));
      {
         // The area is disabled so it takes no focus or edits. Its disabled text colour is set to
         // the normal foreground so the description is not greyed out, and the panel background
         // makes it blend into the dialog.
         descriptionArea.setEditable(false);
         descriptionArea.setEnabled(false);
         descriptionArea.setWrapStyleWord(true);
         descriptionArea.setLineWrap(true);
         descriptionArea.setBackground(backgroundColor);
         descriptionArea.setDisabledTextColor(foregroundColor);
         descriptionArea.setBorder(null);
         descriptionContainer.add(descriptionScroll, BorderLayout.CENTER);
      }

      JPanel modePanel = new JPanel(new BorderLayout());
      {
         modePanel.setBorder(modeBorder);
         JPanel modeComboContainer = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
         modeComboContainer.add(modeCombo);
         modePanel.add(modeComboContainer, BorderLayout.NORTH);
         modePanel.add(descriptionContainer, BorderLayout.SOUTH);
      }

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 10));
      {
         buttonPanel.add(okButton);
         buttonPanel.add(cancelButton);
      }

      contentPane.add(modePanel, BorderLayout.NORTH);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
   }

   /** Create a combo-box for the margin modes */
   private void createModeCombo() {
      CustomerAccountIf account = ((VirtualPortfolioIf) owner.getPortfolioAnalysis().getPortfolio()).getCustomerAccount();

      // Every mode the adapter returns becomes a combo item, in list order.
      MarginModes modes = Directory.getInstance().getIaAdapter().getMarginModes(null);
      List<MarginMode> allModes = modes.getModes();
      MarginMode[] modeNames = allModes.toArray(new MarginMode[allModes.size()]);
      DefaultComboBoxModel<MarginMode> model = new DefaultComboBoxModel<MarginMode>(modeNames);

      modeCombo = new JComboBox<MarginMode>(model);
      // The item listener is attached before the initial selection, so selecting the account's
      // mode below already passes through it.
      modeCombo.addItemListener(new OwnerItemListener(this));

      // Because the combo is not editable, a non-null result that is not among the items leaves
      // the combo's selection unchanged.
      selectedMode = modes.valueOf(account.getMarginMode());
      modeCombo.setSelectedItem(selectedMode);
      modeCombo.setRenderer(modeRenderer);
   }

   /** Called when the user selects a different mode, and updates the description */
   private void updateDescription() {
      MarginMode mode = (MarginMode) modeCombo.getSelectedItem();
      // With nothing selected, the previous description text stays in place.
      if (mode == null) return;

      descriptionArea.setText(mode.getDescription());
      // Moving the caret to 0 scrolls a long description back to its first line.
      descriptionArea.setCaretPosition(0);
   }

   /** Handles the event triggered by a change in font. */
   @Override
   public void onFontChanged(Font font) {
      Messages.applyFonts(this, FontType.BASE.getFont(), FontType.BASE.getFont());

      Dimension comboSize = Messages.getComboSize(modeCombo.getModel());
      // The width is the largest of the widest entry, 300 pixels and the border title's width in
      // the base font. For example, a 180-wide combo and a 120-wide title give 300.
      int width = (comboSize.width > PREFERRED_WIDTH) ? comboSize.width : PREFERRED_WIDTH;

      JLabel labelSize = new JLabel(modeBorder.getTitle());
      labelSize.setFont(FontType.BASE.getFont());
      int borderWidth = labelSize.getPreferredSize().width;

      if (borderWidth > width) width = borderWidth;
      // The description asks for that width and four title-label heights, so a 16-pixel label
      // gives 64.
      Dimension textSize = Messages.createSize(width, labelSize.getPreferredSize().height * 4);

      // The combo takes the description's width, so the two line up inside the border.
      comboSize = new Dimension(textSize.width, comboSize.height);

      modeCombo.setPreferredSize(comboSize);
      descriptionScroll.setPreferredSize(textSize);
      Messages.setEnabled(true, new JComponent[]{okButton, cancelButton});
      // Calling this here fills the description at construction, before any selection event, and
      // wraps it again after a font change.
      updateDescription();

      // Font changes repack without moving the dialog; it is placed once, in the constructor.
      pack();
   }

   /** Destroys this object to free/release allocated resources */
   @Override
   public void destroy() {
      // Only a visible dialog is disposed.
      if (this.isVisible()) this.dispose();
   }
   
   /** Convert the mode to a string value */
   private static String toModeName(MarginMode mode) {
      // A null mode maps to an empty label, so the renderer never shows "null".
      return (mode == null) ? "" : mode.getName();
   }

   // accessors of the dialog's listeners

   static JButton okButtonOf(MarginModeDialog dialog) {
      return dialog.okButton;
   }

   static JComboBox<MarginMode> modeComboOf(MarginModeDialog dialog) {
      return dialog.modeCombo;
   }

   static MarginMode selectedModeOf(MarginModeDialog dialog) {
      return dialog.selectedMode;
   }

   static RiskNavContext ownerOf(MarginModeDialog dialog) {
      return dialog.owner;
   }

   /** The mode combo's item listener: the description follows the chosen mode. */
   @Override
   public void refreshOwner() {
      updateDescription();
   }
}
