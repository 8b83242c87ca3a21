/*
 * Renders industry table cells so that rows related to the current selection stand out. A cell is
 * first given a background and border from the model's row flags: the duplicated flag for column
 * 0, the nonstandard flag for other columns. If the table has a selected row, the rendered row's
 * entry is compared with the selected row's entry to choose bold. Column 0 is bold when the
 * clearing values match, and columns 2 to 4 are bold when the sector, then group, then subgroup
 * also match. Selected cells keep the colours set by the superclass.
 */
package com.solvirix.riskNav.view.industry;

import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.model.IndustryGroupItem;
import com.solvirix.riskNav.model.IndustryTableModel;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import riskfeed.api.IndustryGroup;

/** Industry table cell renderer */
public class IndustryCellRenderer extends DefaultTableCellRenderer {

    /**
     * Supplies the row flags and entries; the row index the table passes is used directly as an
     * index into this model.
     */
    private final IndustryTableModel model;

    public IndustryCellRenderer(IndustryTableModel model) {
        this.model = model;
    }

    /** Get component */
    @Override
    public Component getTableCellRendererComponent(
    JTable table,
    Object value,
    boolean isSelected,
    boolean hasFocus,
    int row,
    int column) {

        // Sets the text and the default colours first; selected cells keep these colours because
        // the code below only recolours unselected cells.
        super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
        
        // init bold
        boolean isBold = false;

        // not selected
        if (!isSelected) {

            // if dup
            if (column == 0) {
                // Duplicated rows get a cream background and a one-pixel light grey line on the
                // bottom and right.
                if ( model.isDuplicatedRow( row) ) {
                    setBackground( RiskNavConstants.creamColor);
                    setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 1, Color.LIGHT_GRAY));

                // other
                } else {
                    // One renderer instance draws every cell, so the border is reset to null here;
                    // otherwise a border set for an earlier cell would carry over.
                    setBackground( RiskNavConstants.whiteAltColor);
                    setBorder( null);
                }

            // else not value col
            } else {
                
                // Columns other than 0 are shaded by the nonstandard flag rather than the
                // duplicated flag.
                if ( model.isNonstandardRow( row)) {
                    setBackground( RiskNavConstants.paleCyanAliasColor);
                    setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 1, Color.LIGHT_GRAY));
                } else {
                    setBackground( RiskNavConstants.whiteAltColor);
                    setBorder( null);
                }
            }

            // get selected row
            int selectedRow = table.getSelectedRow();

            // if a row is selected
            if ( selectedRow > -1) {

                // get entries
                IndustryGroupItem entry1 = model.getRow( selectedRow);
                // Both entries come from the model, so the rendered row is compared against the
                // row that is currently selected.
                IndustryGroupItem entry2 = model.getRow( row);

                // get groups
                IndustryGroup group1 = entry1.getIndustryGroup();
                // Each level matches only when the rendered row's value is non-null and equal, so
                // a null level never matches, even against a null.
                IndustryGroup group2 = entry2.getIndustryGroup();

                // compare lineages
                boolean sameSect = group2.getSector() == null ? false : group2.getSector().equals( group1.getSector() );
                // Lower levels are only used together with the levels above them. For example, if
                // the selected row is sector Tech and group Software, a row in Tech/Hardware is
                // bold in column 2 but not in column 3.
                boolean sameGroup = group2.getGroup() == null ? false : group2.getGroup().equals( group1.getGroup() );
                boolean sameSub = group2.getSubgroup() == null ? false : group2.getSubgroup().equals( group1.getSubgroup() );

                // for column
                switch (column) {

                    // symbol
                    case 0:

                        // if same symbol
                        isBold = entry1.getClearing().getValue().equals( entry2.getClearing().getValue() );
                        break;

                    // sector
                    case 2:

                        // isbold
                        isBold = sameSect;
                        break;

                    // group
                    case 3:

                        // isbold
                        isBold = sameSect && sameGroup;
                        break;

                    // subgroup
                    case 4:

                        // isbold
                        isBold = sameSect && sameGroup && sameSub;
                        // Column 1 and columns past 4 fall through the switch with isBold still
                        // false.
                        break;
                }

                // set for bold
                setFont( isBold ? FontType.BASE_BOLD.getFont() : FontType.BASE.getFont() );
            }
        }

        // if not value col and not bold
        if (column != 0 && !isBold) {
            // This runs whether or not the cell is selected, so every non-bold cell outside column
            // 0 ends up in the smaller BASE_MINUS_2 font, replacing the BASE font set above.
            setFont( FontType.BASE_MINUS_2.getFont() );
        }

        // The same component is returned for every cell and is reconfigured on each call.
        return this;
    }
}
