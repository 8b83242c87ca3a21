/*
 * A statistics panel that shows a table owned by an IndustryTablePanel. The table is the owner's
 * alternate table or its default one, and the renderer is supplied by the caller. It fixes the
 * title and body fonts to the menu title and body styles.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.util.RowStyledCellRenderer;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class SwitchPanel extends StatsPanel {
    final boolean alternate;
    final RowStyledCellRenderer renderer;
    final IndustryTablePanel owner;

    SwitchPanel(IndustryTablePanel owner, String title, boolean emphasized, boolean alternate, RowStyledCellRenderer renderer) {
        // set before super() because the parent constructor calls createTable and createCellRenderer
        this.owner = owner;
        this.alternate = alternate;
        this.renderer = renderer;
        super(title, emphasized);
    }

    @Override
    JTable createTable() {
        String[] guard = StatsPanel.getGuard();
        SwitchPanel panel = this;
        if (guard != null) {
            if (panel.alternate) {
                return IndustryTablePanel.getAlternateTable(this.owner);
            }
            panel = this;
        }
        return IndustryTablePanel.getDefaultTable(panel.owner);
    }

    @Override
    public TableCellRenderer createCellRenderer() {
        return this.renderer;
    }

    @Override
    public Font getTitleFont() {
        // Uses the title style, where the base class uses the header style.
        return MenuItemFactory.titleStyle.getFont();
    }

    @Override
    public Font getBodyFont() {
        return MenuItemFactory.bodyStyle.getFont();
    }

}
