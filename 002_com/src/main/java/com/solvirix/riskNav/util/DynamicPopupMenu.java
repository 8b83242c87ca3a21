package com.solvirix.riskNav.util;

import com.ib.jolt.gui.RoundedBorder;
import com.ib.jolt.gui.components.PopupHelper;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPopupMenu;

/** Popup menu of a DynamicListComponent: saves the rounded border's corners when shown and clears
 *  them when hidden.
 */
@SuppressWarnings("serial")
class DynamicPopupMenu extends JPopupMenu {

	final DynamicListComponent owner;

	DynamicPopupMenu(DynamicListComponent owner) {
		this.owner = owner;
	}

	@Override
	protected void firePopupMenuWillBecomeVisible() {
		// Corners are only saved for a RoundedBorder; other borders need nothing.
		if (DynamicListComponent.popupBorderOf(owner) instanceof RoundedBorder) { // otherwise no need to do anything
			// Corners are saved before showing, using the screen bounds the popup will take.
			Rectangle popupScreenBounds = PopupHelper.calculatePopupScreenBounds(owner, getPreferredSize(), null);
			DynamicListComponent.popupBorderOf(owner).saveCorners(popupScreenBounds);
		}
		super.firePopupMenuWillBecomeVisible();
	}

	@Override
	protected void firePopupMenuWillBecomeInvisible() {
		if (DynamicListComponent.popupBorderOf(owner) instanceof RoundedBorder) // otherwise no need to do anything
			DynamicListComponent.popupBorderOf(owner).clearImages();
		super.firePopupMenuWillBecomeInvisible();
	}

	@Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b) {
            // Showing the popup clears the pending flag.
            DynamicListComponent.setPopupPending(owner, false);
            return;
        }
        // A filtered list keeps its search text when the popup hides.
        if (DynamicListComponent.isFiltered(owner)) return;

        if (DynamicListComponent.searchFieldOf(owner) != null) {
            // Do nothing while the mouse is over the owning component
			Point mousePt = MouseInfo.getPointerInfo().getLocation();
        	// The bounds are moved to screen coordinates so they can be compared with the screen
        	// mouse point.
        	Rectangle b2 = owner.getBounds();
        	b2.setLocation(owner.getLocationOnScreen());
        	// Hiding while the mouse is over the owner keeps the search text and focus.
        	if (b2.contains(mousePt)) return;

            // Otherwise the search is cleared and focus moves on from the field.
            DynamicListComponent.searchFieldOf(owner).setText("");         // clear the search text
            DynamicListComponent.searchFieldOf(owner).transferFocus();
        }
    }
}
