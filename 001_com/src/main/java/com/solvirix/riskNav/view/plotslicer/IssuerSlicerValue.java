/*
 * Slicer value keyed by an issuer id string, treated as the "all" choice when that id equals the
 * issuer id of IssuerWrapper.ALL.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.util.IssuerWrapper;

/**
 * Slicer value identified by an issuer id.
 */
public class IssuerSlicerValue extends SlicerValue<String> {
   public IssuerSlicerValue(String issuer) {
      super(issuer);
   }

   @Override
   public boolean isAll() {
      return Objects.equals(getValue(), IssuerWrapper.ALL.getIssuerId());
   }
}
