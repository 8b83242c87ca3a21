/*
 * Reads the model's account portfolio, asks the Directory's IaAdapter for that portfolio's
 * on-demand exposure fee map and places the map in the shared holder. With a non-null constants
 * array, a missing model stores null and a missing adapter leaves the holder untouched. The
 * currency running flag is reset in the finally block, even when a lookup throws.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.Holder;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Map;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.ia.PortfolioIf;

/**
  Fetches the on-demand exposure fee map for the model's portfolio and stores it in
  its {@link #h}.
  */
class ExposureFeeFetcher implements Runnable {
  final OnDemandQueryManager2 owner;
  final Holder h;

  ExposureFeeFetcher(OnDemandQueryManager2 owner, Holder h) {
    this.owner = owner;
    this.h = h;
  }
  
  @Override
  public void run() {
    RiskNavConstants[] k = OnDemandQueryManager2.getConstants();
    try {
      OlapModel model = OnDemandQueryManager2.getModel(owner);
      if (k == null || model != null) {
        PortfolioIf rt = model.getContext().getAccount().getPortfolio();
        IaAdapterIf iad = Directory.getInstance().getIaAdapter();
        if (k == null || iad != null) {
          Map efm = iad.getOnDemandExposureFeeMap(rt);
          h.set(efm);
        }
        // Returning here keeps the map just stored from being overwritten with null.
        if (k != null) return;
      }
      h.set(null);
    } finally {
      OnDemandQueryManager2.getCurrencyRunning(owner).set(false);
    }
  }
}
