/*
 * Opens the add-cash-position dialog from the menu. The menu's cashDialog controller is created on
 * first use, with a supplier that builds the dialog from the model's session. Later clicks reuse
 * it until closeDialogs clears the field. Each time, the menu's anchor places it before it is
 * shown.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.DialogController;
import com.solvirix.riskNav.model.olap.OlapModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddCashPositionAction implements ActionListener {
    final AddPositionMenu menu;
    final OlapModel olapModel;
    AddCashPositionAction(AddPositionMenu menu, OlapModel olapModel) {
        this.menu = menu;
        this.olapModel = olapModel;
    }
    @Override
    public void actionPerformed(ActionEvent ev) {

        if (menu.cashDialog == null) {

            menu.cashDialog = new DialogController<>(() -> createDialog(AddCashPositionAction.this.olapModel));
        }
        menu.placeDialog(menu.cashDialog);
        menu.cashDialog.showDialog();
    }
    private static BasicDialog createDialog(OlapModel olapModel) {
        return AddCashPositionContent.createDialog(olapModel.getSession());
    }
}
