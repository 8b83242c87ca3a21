/*
 * Opens the add-position dialog for the menu. On the first click the menu's positionDialog
 * controller is created with a supplier that calls DialogHolder.create on the model's session, and
 * later clicks reuse it until closeDialogs clears it. placeDialog runs before showDialog, so a set
 * anchor and point position the dialog before it appears.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.DialogController;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DialogHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddPositionAction implements ActionListener {
    final AddPositionMenu menu;
    final OlapModel olapModel;
    AddPositionAction(AddPositionMenu menu, OlapModel olapModel) {
        this.menu = menu;
        this.olapModel = olapModel;
    }
    @Override
    public void actionPerformed(ActionEvent ev) {

        if (menu.positionDialog == null) {

            menu.positionDialog = new DialogController<>(
                    () -> createDialog(AddPositionAction.this.olapModel));
        }
        menu.placeDialog(menu.positionDialog);
        menu.positionDialog.showDialog();
    }

    private static BasicDialog createDialog(OlapModel olapModel) {
        return DialogHolder.create(olapModel.getSession());
    }
}
