/*
 * Transparent panel with a left-aligned label at the top, shown on an inner panel with a
 * SeparatorBorder, and a center area for content. Components added without a layout constraint go
 * to the center. The label's text and font follow setLabelText and updateFonts.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class TitledLabelPanel extends FontTypePanel {
   private final TitledBorder titledBorder = null;
   private final JLabel label;

   public TitledLabelPanel() {
      // Empty text with no localization; the single-String constructor localizes its text.
      this(MenuItemFactory.LABEL_FONT, "", false);
   }

   public TitledLabelPanel(String label) {
      this(MenuItemFactory.LABEL_FONT, label, true);
   }

   public TitledLabelPanel(FontTypeIf font, String text, boolean localizeText) {
      super(font, new BorderLayout());
      this.label = new JLabel(text);
      this.setLabelText(text, localizeText);
      this.setOpaque(false);
      // FlowLayout with alignment 0 (FlowLayout.LEFT) and no gaps, so the label sits flush in the
      // top-left corner.
      JPanel panel = new JPanel(new FlowLayout(0, 0, 0));
      panel.setOpaque(false);
      panel.setBorder(new SeparatorBorder(this));
      panel.add(this.label);
      this.add(panel, "North");
   }

   @Override
   public void setOpaque(boolean opaque) {
      super.setOpaque(opaque);
   }

   public void setLabelText(String newText, boolean localize) {
      int[] flags = Messages.flags();
      // With localize set, the text goes through Messages.localize before being shown.
      String text = localize ? Messages.localize(newText) : newText;
      this.label.setText(text);
      if (flags == null && this.titledBorder == null) {
         return;
      }
      this.titledBorder.setTitle(text);
      this.revalidate();
      this.repaint();
   }

   @Override
   public void updateFonts() {
      this.applyFontType();
      int[] flags = Messages.flags();
      this.label.setFont(this.getFont());
      if (flags == null && this.titledBorder == null) {
         return;
      }
      this.titledBorder.setTitleFont(this.getFont());
   }

   public int getLabelWidth() {
      // Adds 10 pixels to the label's preferred width; a 60-pixel label reports 70.
      return this.label.getPreferredSize().width + 10;
   }

   @Override
   protected void addImpl(Component comp, Object constraints, int index) {
      int[] flags = Messages.flags();
      if (flags == null) {
         // A null constraint becomes "Center", so add(comp) fills the center while the label strip
         // stays in "North".
         if (constraints != null) {
            super.addImpl(comp, constraints, index);
            return;
         }

         super.addImpl(comp, "Center", index);
      }

      if (flags != null) {
         super.addImpl(comp, constraints, index);
      }
   }
}
