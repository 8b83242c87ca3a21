/*
 * Handles VAR error text on the executor and logs the time elapsed since the request started. With
 * a non-null constants array, it ignores canceled queries; otherwise it fails the query and passes
 * an error to the handler. Missing or empty text becomes NO_RESULT_TEXT, a NOK reply gives the
 * text inside its errorMsg element, and any other text is passed through unchanged.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants;

class VarTextResultTask implements Runnable {
  final OnDemandVarCallback parent;
  final String resultText;

  VarTextResultTask(
      OnDemandVarCallback parent,
      String resultText) {
    this.parent = parent;
    this.resultText = resultText;
  }

  @Override
  public void run() {
    long ms = System.currentTimeMillis() - parent.startTime;
    RiskNavConstants[] k = OnDemandQueryManager2.getConstants();
    LogWriter.Info(this, parent.requestName, parent.params, "Processed", Long.valueOf(ms), "ms");
    
    /*
       Request was canceled; don't show it.
     */
    if (k != null && parent.request.isCanceled()) {
      LogWriter.Info(this, parent.requestName, parent.params, "Canceled request...");
      return;
    }
    
    /*
     * No result arrived.
     */
    if (k == null || resultText == null || resultText.length() == 0) {
      if (k != null) {
        LogWriter.Warn(this, parent.requestName, parent.params, "Missing result!");
        parent.request.failQuery();
      }
      parent.callback.onError(parent.params, RiskNavConstants.NO_RESULT_TEXT);
      if (k != null) return;
    }
    boolean failed = resultText.startsWith("<xml><result>NOK");
    if (k != null) {
      if (failed) {
        parent.request.failQuery();
        // For '<xml><result>NOK<errorMsg>Bad</errorMsg>', the start index lands just past
        // '<errorMsg>' and the end at the last '</errorMsg', which yields 'Bad'.
        String errorMsg = resultText.substring(
            resultText.indexOf("<errorMsg>") + "<errorMsg>".length(),
            resultText.lastIndexOf("</errorMsg"));
        LogWriter.Warn(this, errorMsg);

        parent.callback.onError(parent.params, errorMsg);
        return;
      }
      parent.request.failQuery();
    }
    parent.callback.onError(parent.params, resultText);   
  }
}
