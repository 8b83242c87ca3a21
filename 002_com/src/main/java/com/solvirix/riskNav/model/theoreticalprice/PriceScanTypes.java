package com.solvirix.riskNav.model.theoreticalprice;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import riskenv.ia.PriceScanIf;

/**
 * The kinds of price scan a theoretical price set may hold.
 */
public final class PriceScanTypes {

  /** Every scan kind, in declaration order. */
  public static final Collection<PriceScanIf.PriceScanType> TYPES =
      Collections.unmodifiableSet(EnumSet.allOf(PriceScanIf.PriceScanType.class));

  /**
   * Constants only; never instantiated.
   */
  private PriceScanTypes() {
  }
}
