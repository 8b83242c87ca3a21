package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.Messages;

/**
 * Submitted to the updater after the report; when the data source still has a context, schedules a
 * ReloadTask after the owner's delay.
 */
class PostSaveTask implements Runnable {
  PostSaveTask( SaveRequestTask parent) {this.parent = parent;}

  /** Runs after the report has been submitted. */
  @Override
  public void run() {
    if (parent.owner.dataSource.getDataSource() != null) {
      Messages.scheduleDelayed(new ReloadTask( this), parent.owner.delayMillis);
    }
  }

  final SaveRequestTask parent;
}
