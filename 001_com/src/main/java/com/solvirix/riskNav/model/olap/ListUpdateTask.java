/*
 * Hands a list of alarms to the owner's alarm handler for display. If the list is empty, it closes
 * the owner's alarm dialog instead.
 */
package com.solvirix.riskNav.model.olap;

import java.util.List;

class ListUpdateTask implements Runnable {

  final List list;
  final OlapModel owner;

  ListUpdateTask(final OlapModel o, final List list) {
    this.owner = o;
    this.list = list;
  }

  @Override
  public void run() {
    if (list.size() == 0) {
      // nothing to show: close the alarm dialog if one is open
      if (OlapModel.getAlarmDialog(owner) != null) {
        if (OlapModel.getAlarmDialog(owner).isVisible()) {
          OlapModel.getAlarmDialog(owner).dispose();
        }
        // The stored dialog is cleared whether or not it was visible.
        OlapModel.setAlarmDialog(owner, null);
      }
      return;
    }
    owner.getAlarmHandler().showAlarms(list, owner.getDialogOwner());
  }
}
