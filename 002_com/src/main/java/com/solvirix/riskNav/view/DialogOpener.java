/*
 * Opens the filter dialog for a RiskNav context when an action fires. The DialogController is
 * created on the first click and reused after that. The dialog is placed relative to the host's
 * window and built from the host's real data store. dispose drops the host and destroys the
 * controller, after which clicks are ignored.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.DialogController;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DialogOpener implements ActionListener {

    private RiskNavContext host;
    private DialogController<FilterField> dialogController;

    public DialogOpener(RiskNavContext host) {
       this.host = host;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
       // The host is null only after dispose, so this check is what turns later clicks into
       // no-ops.
       if(this.host == null) {
          return;
       }
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       // the dialog is created lazily on first use
       if(constants != null && this.dialogController == null) {
          this.dialogController = new DialogController(this::createDialog);
          this.dialogController.getDialog().setLocationParent(Messages.windowOf(this.host));
       }

       this.dialogController.showDialog();
    }

    public void dispose() {
       this.host = null;
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       if(constants != null && this.dialogController != null) {
          this.dialogController.destroy();
       }

       // Cleared in any case; a later click is ignored once disposed.
       this.dialogController = null;
    }

    private BasicDialog createDialog() {
       // The controller calls this when it builds the dialog, so the host must still be set at
       // that point.
       return FilterField.createDialog(this.host.getRealDataStore());
    }
 }
