/*
 * Renders reference contract options in a combo list. Null values and ordinary options go to the
 * wrapped BasicComboBoxRenderer, while options whose isRemovable returns true are drawn as a
 * heading label with a gray bottom line and the option's trimmed text. Ordinary options without a
 * contract are drawn disabled and unfocusable. The heading's height is padded up to the supplied
 * row height.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.GenericListCellRenderer;
import com.solvirix.riskNav.util.DialogFactory;

import java.awt.Color;
import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

class SeparatedComboRenderer extends GenericListCellRenderer<ReferenceContractOption, BasicComboBoxRenderer> {

	/**
	 * Gives the target row height in pixels, read anew on each heading render.
	 */
	private final Supplier<Integer> rowHeight;

    SeparatedComboRenderer(Supplier<Integer> fontHeight) {

    	super(new BasicComboBoxRenderer());
    	rowHeight = fontHeight;
    }

	@Override
    public Component getListCellRendererComponent(JList<? extends ReferenceContractOption> list, ReferenceContractOption value, int index, boolean isSelected, boolean cellHasFocus) {

		list.setBackground(DialogFactory.colorScheme.getListBg());

		if (value == null)
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    	boolean isTitleNode = value.isRemovable();

        Component delegateCell;

        if (isTitleNode == false) {
        	delegateCell =	super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        	// An option with no contract is shown greyed out and cannot take focus.
        	delegateCell.setEnabled	 (value.hasContract());
        	delegateCell.setFocusable(value.hasContract());
        	return delegateCell;
        }
        else {
        	final MatteBorder line 	 = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray);
            final TitledBorder title 	 =
            	new TitledBorder(line, " " + value.toString().trim() + " ",
            		TitledBorder.LEADING, TitledBorder.BOTTOM,
	                getDelegateComponent().getFont(), Color.gray);

            JLabel comp = new JLabel();
            comp.setOpaque(true);
            comp.setBorder(title);

            // Set the optimal height according to the current UI font.
            int bordHeight = comp.getPreferredSize().height;
            int minHeight = rowHeight.get().intValue();	                    // UI font height
       		// Example: a row height of 20 and a bordered label height of 14 give a bottom pad of
       		// 6, so the heading fills the row. A pad of zero or less keeps only the titled border.
       		int bottomPad = minHeight -bordHeight;
            if(bottomPad > 0) {
            	final CompoundBorder dynamic = new CompoundBorder(new EmptyBorder(0, 0, bottomPad, 0), title);
                comp.setBorder(dynamic);
            }

            // Ask the combo box to keep this cell's own border.
            comp.putClientProperty("FontAwareComboBox.KeepOrigBorder", Boolean.TRUE);

            return comp;
        }
    }
}
