/*
 * Receives margin sensitivity request events and turns each one into a task scheduled through
 * Messages with the same delay. A start toggles the view selection, and a result is saved and then
 * applied. A failure shows translated reason text, and a cancel undoes the view. The tasks reach
 * the view, edit store, tracker and data source through this object's package-visible fields.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.ondemand.MarginSensitivityCanceller;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequest;
import com.solvirix.riskNav.util.Messages;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles on-demand margin sensitivity callbacks.
 */
class OnDemandCallback implements MarginSensitivityCanceller {

  public OnDemandCallback( UndoRedoManager view, ContractEdits editStore, RefreshTrigger tracker, SensitivityView dataSource, Long delayMillis) {
    this.view = view;
    this.editStore = editStore;
    this.tracker = tracker;
    this.dataSource = dataSource;
    this.delayMillis = delayMillis;
  }

  @Override
  public void onStart(MarginSensitivityRequest start) {

    // schedule view refresh
    Messages.schedule( new ViewRefreshTask( this), delayMillis);
  }

  @Override
  public void onResult( MarginSensitivityRequest request, final MarginSensitivityParser result) {

    // save request for results
    Messages.schedule( new SaveRequestTask( this, request, result), delayMillis);
  }

  @Override
  public void onFailure(MarginSensitivityRequest request, final String text) {

    // apply the text to the view
    Messages.schedule( new ApplyTextTask( this, text), delayMillis);
  }

  /** Cancel */
  @Override
  public void cancel(MarginSensitivityRequest request) {

    // undo the view for cancel
    Messages.schedule( new ClearViewTask( this), delayMillis);
  }

  final UndoRedoManager view;
  final ContractEdits editStore;
  final RefreshTrigger tracker;
  final SensitivityView dataSource;
  final Long delayMillis;
  /**
   * Holds the last request whose result was saved; SaveRequestTask swaps in the new request and
   * sends the previous one's id with the report.
   */
  final AtomicReference<MarginSensitivityRequest> pendingRequest = new AtomicReference<>();
}
