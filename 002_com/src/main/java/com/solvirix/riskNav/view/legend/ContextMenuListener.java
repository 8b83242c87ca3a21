package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.menu.RiskMeasureMenu;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ContextMenuListener implements PopupMenuListener {
    final RenderFlags owner;

    ContextMenuListener(RenderFlags owner) {
        this.owner = owner;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Reads the flag once before the menu is rebuilt from scratch.
        boolean enabled = RenderFlags.isFlagOn();
        // Clears old entries so items don't pile up each time the popup opens.
        RenderFlags.getPopupMenu(this.owner).removeAll();
        RenderFlags.getMenuBuilder(this.owner).rebuild(RenderFlags.getMenuTarget(this.owner));

        for (JComponent component : RenderFlags.getMenuBuilder(this.owner).getItems()) {
            RenderFlags.getPopupMenu(this.owner).add(component);

            // With the flag off, only the first item is added and the footer, separators and
            // message text are skipped.
            if (!enabled) {
                return;
            }
        }

        // The footer item always sits last, below a separator.
        RenderFlags.getPopupMenu(this.owner).addSeparator();
        RenderFlags.getPopupMenu(this.owner).add(RenderFlags.getFooterItem(this.owner));
        RiskMeasureMenu.updateSeparators(RenderFlags.getPopupMenu(this.owner));
        Messages.apply(RenderFlags.getPopupMenu(this.owner));
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
