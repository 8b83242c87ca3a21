package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.ondemand.ReportCallback;

/**
 * Scheduled after a failure: translates the failure text into reason items, shows them in the
 * owner's view, then asks the owner's tracker to refresh.
 */
class ApplyTextTask implements Runnable {
  ApplyTextTask( OnDemandCallback owner, String text) {
    this.owner = owner;
    this.text = text;
  }

  /** Apply text */
  @Override
  public void run() {
    owner.view.setItems( ReportCallback.translator.translateReason( text));
    owner.tracker.refreshOnChange();
  }

  final OnDemandCallback owner;
  final String text;
}
