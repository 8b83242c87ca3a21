/*
 * Paints the body cells of the industry table. An unselected cell gets a background, and a light
 * gray bottom and right border when the model flags its row. When a table row is selected, cells
 * whose value at their column's level matches that row get the highlight font. Column 0 is flagged
 * by the model's duplicate check and compared by clearing key. The other columns are flagged by
 * the nonstandard check and compared by sector, then group, then subgroup, with each column adding
 * one level.
 */
package com.solvirix.riskNav.view.industry;

import com.solvirix.riskNav.model.IndustryGroupItem;
import com.solvirix.riskNav.model.IndustryTableModel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import riskfeed.api.IndustryGroup;

public class IndustryCellRenderer extends DefaultTableCellRenderer {

    /**
     * Source of the row flags and of the row items compared for highlighting; it is the same model
     * the table displays.
     */
    private final IndustryTableModel model;

    public IndustryCellRenderer(IndustryTableModel model) {
        this.model = model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Lets the default renderer set text, colors and focus border first; the branches below
        // then override background, border and font.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        boolean highlighted = false;
        // Selected cells keep the selection colors from the default renderer and skip both the
        // flag coloring and the match highlight.
        if (isSelected == false) {
            if (column == 0) {
                if (model.isDuplicatedRow(row)) {
                    setBackground(RiskNavConstants.colorCream);
                    // A one-pixel bottom and right border in light gray, the table's grid color,
                    // marks a flagged row.
                    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.LIGHT_GRAY));

                }
                else {
                    setBackground(RiskNavConstants.colorWhiteAltTwo);
                    // Clearing the border is required because this one component is reused for
                    // every cell, so a border set for a flagged row would otherwise carry over to
                    // the next cell painted.
                    setBorder(null);
                }
            }
            else {
                if ( model.isNonstandardRow(row)){
                    setBackground(RiskNavConstants.colorCyanAlias);
                    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.LIGHT_GRAY));
                }
                else{
                    setBackground(RiskNavConstants.colorWhiteAltTwo);
                    setBorder( null );
                }
            }

            // Highlight cells that match the selected row at this column's level
            int viewRow = table.getSelectedRow();
            // getSelectedRow gives -1 when nothing is selected, and then no match font is set
            // here.
            if (viewRow > -1) {
                IndustryGroupItem selGroup = model.getRow(viewRow);
                IndustryGroupItem rowGroup = model.getRow(row);

                IndustryGroup selIndustry = selGroup.getIndustryGroup();
                IndustryGroup rowIndustry = rowGroup.getIndustryGroup();

                // Each comparison is false when this row's value is null, so a row with an empty
                // level never matches at that level.
                boolean sameSector = (rowIndustry.getSector() != null) && rowIndustry.getSector().equals(selIndustry.getSector());
                boolean sameGroup = (rowIndustry.getGroup() != null) && rowIndustry.getGroup().equals(selIndustry.getGroup());
                boolean sameSubgroup = (rowIndustry.getSubgroup() != null) && rowIndustry.getSubgroup().equals(selIndustry.getSubgroup());

                boolean sameLevel = false;
                // Example: if the selected row is in sector A and group B, a row in sector A and
                // group C matches in column 2 but not in column 3 or 4. Column 1 and any column
                // past 4 take the default case and never match.
                switch (column) {
                    case 0:
                        sameLevel = selGroup.getClearing().getKey().equals(rowGroup.getClearing().getKey());
                        break;
                    case 2:
                        sameLevel = sameSector;
                        break;
                    case 3:
                        sameLevel = sameSector && sameGroup;
                        break;
                    case 4:
                        sameLevel = sameSector && sameGroup && sameSubgroup;
                        break;
                    default:
                        break;
                }
                
                setFont( sameLevel ? MenuItemFactory.highlightFont.getFont() : MenuItemFactory.plainFont.getFont());
                // Records the outcome so the iconFont step below does not overwrite the highlight
                // font.
                highlighted = sameLevel;
            }
        }

        // Every column except 0 ends with iconFont, unless the cell got the highlight font above.
        // The same-level highlight therefore shows in every matching column.
        if ( column != 0 && !highlighted ){
            Font fm = MenuItemFactory.iconFont.getFont();
            setFont( fm ) ;
        }
        return this;
    }

}
