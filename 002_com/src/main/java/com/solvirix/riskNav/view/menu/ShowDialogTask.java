/*
 * Runnable that, when run, makes the given panel's dialog visible through setVisible(true).
 */
package com.solvirix.riskNav.view.menu;

class ShowDialogTask implements Runnable {
    final CountryEditorPanel dialog;
    ShowDialogTask(CountryEditorPanel dialog) {
        this.dialog = dialog;
    }
    @Override
    public void run() {
        dialog.getDialog().setVisible(true);
    }
}
