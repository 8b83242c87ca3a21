package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.DialogController;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DialogHolder;
import com.solvirix.riskNav.util.Messages;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Menu offering actions for adding new positions and cash positions.
 */
public class AddPositionMenu {

    /**
     * Menu item for adding a new position
     */
    private JMenuItem addPositionItem;

    /**
     * Component for adding cash positions
     */
    private JMenuItem addCashItem;

    /**
     * Component with placed popup menu
     */
    private JComponent anchor;
    /**
     * Point on anchor component
     */
    private Point anchorPoint;

    /**
     * Dialog of this menu
     */
    DialogController<DialogHolder> positionDialog = null;

    /**
     * Dialog for adding a cash position
     */
    DialogController<AddCashPositionContent> cashDialog = null;

    /**
     * Inits the menu for an OLAP view
     */
    public AddPositionMenu(OlapModel olapModel) {

        // Each action keeps a reference to this menu and creates its dialog lazily on first use.
        addPositionItem = new JMenuItem(Messages.getString("AddNewPosition"));
        addPositionItem.addActionListener(new AddPositionAction(this, olapModel));

        addCashItem = new JMenuItem(Messages.getString("AddNewCashPosition"));
        addCashItem.addActionListener(new AddCashPositionAction(this, olapModel));
    }

    /**
     * Provides the menu item for adding a position.
     */
    public JMenuItem getAddPositionItem() {
        return addPositionItem;
    }

    /**
     * Provides the menu item for adding a cash position.
     */
    public JMenuItem getAddCashItem() {
        return addCashItem;
    }

    /**
     * Closes the associated dialogs, and disposes them.
     */
    public void closeDialogs() {
        if (this.positionDialog != null) {
            this.positionDialog.destroy();
            this.positionDialog = null;
        }
        if (this.cashDialog != null) {
            this.cashDialog.destroy();
            this.cashDialog = null;
        }
    }


    /**
     * Sets the anchor position, relative to which the dialog will open.
     */
    public void setAnchor(JComponent anchor, Point point) {
        this.anchor = anchor;
        this.anchorPoint = point;
    }

    /**
     * Applies anchor, if set, to dialog controller.
     */
    void placeDialog(DialogController<?> controller) {
        // Without an anchor, the dialog keeps its default location.
        if (anchor == null) {
            return;
        }

        if (this.anchorPoint != null) {
            controller.getDialog().setLocationParent(anchor);
            controller.getDialog().setLocationOnParent(this.anchorPoint);
        }
    }
}
