package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.BetaDeltaUtil;

import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSetIf;

/** Specialized so that {@link #getPrimaryInfo(ContractID, String)} returns a
 * price variance relation computed by {@link BetaDeltaUtil#computeBetaDelta(TheoreticalPriceSetIf, boolean)}.
 */
final class PrimaryInfoContractSource extends DelegatingContractSource {

  PrimaryInfoContractSource(final PriceScanContractSource source) {
    super(source);
  }

  /**
   * Replaces the delegate's primary info with one computed from the resolved price set, so callers
   * see beta-delta rather than plain delta.
   */
  @Override
  public PriceVarianceRelation getPrimaryInfo(ContractID conid, String accountId) {
    TheoreticalPriceSetIf tps = source.resolveTps(conid, accountId);
    // To display beta-delta instead of regular delta  within an account
    return BetaDeltaUtil.computeBetaDelta(tps, true);
  }
}
