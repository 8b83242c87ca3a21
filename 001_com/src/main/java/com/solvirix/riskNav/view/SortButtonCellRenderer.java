/*
 * Table header renderer that wraps a SortButtonRenderer and puts an up or down sort icon on the
 * header of the column the charged exposure fee table model sorts by. The header's column index is
 * compared with the model's sorting column, and the model's ascending flag picks the icon.
 */
package com.solvirix.riskNav.view;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.jfree.ui.SortButtonRenderer;

class SortButtonCellRenderer implements TableCellRenderer {
    final SortButtonRenderer delegate;
    final ChargedExposureFeeContent owner;

    SortButtonCellRenderer(ChargedExposureFeeContent inOwner, SortButtonRenderer inDelegate){
        owner = inOwner;
        delegate = inDelegate;
    }

    //  Adds the sort direction icon to header buttons.

    @Override
    public Component getTableCellRendererComponent(JTable inTable, Object inColValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inCol) {
        String token = AppState.token();
        // The delegate builds the component; only a JButton result is styled, anything else is
        // returned unchanged.
        Component rendererComponent = this.delegate.getTableCellRendererComponent(inTable, inColValue, inIsSelected, inHasFocus, inRow, inCol);
        if(token == null || rendererComponent instanceof JButton) {
            boolean sortColumn;
            if(token != null) {
                // E.g. with sorting column 2, only the header rendered for inCol 2 gets an icon.
                sortColumn = inCol == ChargedExposureFeeContent.getTableModel(owner).getSortingColumn();
                styleSortButton((JButton)rendererComponent, sortColumn, ChargedExposureFeeContent.getTableModel(owner).isAscending());
            }
        }

        return rendererComponent;
    }

    //  Shows the sort icon on the sorting column only.

    void styleSortButton(JButton inComponent,
                         boolean isSorting,
                         boolean isAscending)
    {
        String token = AppState.token();
        if(token != null) {
            if(isSorting) {
                inComponent.setIcon(isAscending ? ChargedExposureFeeContent.getSortUpIcon(): ChargedExposureFeeContent.getSortDownIcon());
                // The pressed icon matches, so the arrow stays visible while the header is held
                // down.
                inComponent.setPressedIcon(isAscending ? ChargedExposureFeeContent.getSortUpIcon(): ChargedExposureFeeContent.getSortDownIcon());
                return;
            }
            // Other columns lose both icons, so an arrow set for the sorted column does not show
            // on them.
            inComponent.setIcon(null);
        }
        inComponent.setPressedIcon(null);
    }
}
