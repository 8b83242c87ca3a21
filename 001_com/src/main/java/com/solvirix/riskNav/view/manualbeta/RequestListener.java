/*
 * Receives a BetaCalculationRequest when a beta calculation is requested.
 */
package com.solvirix.riskNav.view.manualbeta;

public interface RequestListener {
   void onRequest( BetaCalculationRequest request);
}
