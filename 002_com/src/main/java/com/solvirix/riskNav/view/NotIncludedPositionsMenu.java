/*
 * Builds a three-item popup menu for removing positions: the caller supplies one action listener
 * per item, and applyFonts lets the owner restyle all three items in one call after a font change.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.fonts.FontTypeIf;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class NotIncludedPositionsMenu extends JPopupMenu {

    private final JMenuItem removeNotIncludedItem = new JMenuItem(Messages.getText("RemoveNotIncludedPosition"));
    private final JMenuItem removeUnresolvedItem = new JMenuItem(Messages.getText("RemoveUnresolvedPositions"));
    private final JMenuItem removeAllItem = new JMenuItem(Messages.getText("RemoveAllNotIncludedPositions"));

    /**
     * Listeners are bound by parameter position: the first to the remove-not-included item, the
     * second to the remove-unresolved item and the third to the remove-all item, which is also the
     * order the items appear in.
     */
    public NotIncludedPositionsMenu(ActionListener removeNotInPortfolio,
                              ActionListener removeUnresolved,
                              ActionListener removeSp) {
        super();

        this.removeNotIncludedItem.addActionListener(removeNotInPortfolio);
        this.removeAllItem.addActionListener(removeSp);
        this.removeUnresolvedItem.addActionListener(removeUnresolved);

        add(this.removeNotIncludedItem);
        add(this.removeUnresolvedItem);
        add(this.removeAllItem);
    }

    public void applyFonts(FontTypeIf fontType) {
        fontType.applyFont( this.removeAllItem
                            , this.removeNotIncludedItem
                            , this.removeUnresolvedItem);
    }
}
