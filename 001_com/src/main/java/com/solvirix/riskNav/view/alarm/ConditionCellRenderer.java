package com.solvirix.riskNav.view.alarm;

import com.solvirix.riskNav.model.alarm.AlarmCondition;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table-cell renderer for alarm-condition rows in the alarm panel.
 * <p>
 * Delegates tooltips to a {@link TooltipProvider}, shows image values as icons
 * and clears the icon otherwise, and aligns by model column (center for
 * column 3, right for columns 4 and 5, left otherwise).
 */
public class ConditionCellRenderer extends DefaultTableCellRenderer {

    /** Provider used to obtain tooltip text for each cell position. */
    private final TooltipProvider tooltipProvider;
    private static final String BOND_TEMPLATE_KEY = "BondTemplate";

    /**
     * Create renderer with custom tooltip provider.
     *
     * @param tooltipProvider provider for cell tooltips
     */
    public ConditionCellRenderer(TooltipProvider tooltipProvider) {
        this.tooltipProvider = tooltipProvider;
        // Set once; the superclass call in the rendering method sets the background again for each
        // cell.
        this.setBackground(Color.WHITE);
    }

    /**
     * Standard renderer callback invoked by Swing.
     *
     * @param table The {@code JTable} that is asking the renderer to draw
     * @param value The value of the cell to be rendered
     * @param isSelected True if the cell is to be rendered with the selection highlighted
     * @param hasFocus If true, render the cell as having the focus
     * @param row The row of the cell being drawn
     * @param column The column of the cell being drawn 
     * @return The {@code Component} used to draw the cell
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Operators are shown by caption, and the caption is what the superclass renders and what
        // the later checks see.
        Object v = value instanceof AlarmCondition.ConditionOperator
                ? ((AlarmCondition.ConditionOperator) value).getCaption() : value;

        super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
        
        // Image values are shown without text; otherwise the icon must be cleared because one
        // renderer instance paints every cell.
        if (v instanceof ImageIcon) {
            ImageIcon test = (ImageIcon) v;
            this.setText(null);
            this.setIcon(test);
        } else {
            this.setIcon(null);
        }
        
        // convert back to model column for alignment purposes

        int resolved = table.convertColumnIndexToModel(column);

        // set tooltip from the provider
        this.setToolTipText(tooltipProvider.getTooltip(row, column));

        switch (resolved) {
            case 3:
                this.setHorizontalAlignment(SwingConstants.CENTER);
                break;
            case 4:
                this.setHorizontalAlignment(SwingConstants.RIGHT);

                // For the 10-year hedge measure, column 4 text is wrapped in the bond template;
                // empty cells are skipped so the template is not applied to nothing.
                if (RiskMeasure.Hedge10yr.equals(tooltipProvider.measureAt(row)) && v != null) {
                    this.setText(Messages.format(BOND_TEMPLATE_KEY, new Object[]{this.getText()}));
                }
                break;
            case 5:
                this.setHorizontalAlignment(SwingConstants.RIGHT);
                break;
            default:
                this.setHorizontalAlignment(SwingConstants.LEFT);
        }

        return this;
    }
}
