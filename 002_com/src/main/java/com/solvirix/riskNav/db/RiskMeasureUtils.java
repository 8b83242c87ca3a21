package com.solvirix.riskNav.db;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.Volatility;
import com.solvirix.riskNav.util.FeatureFlags;

import java.util.Optional;

import riskfeed.api.ContractRiskITF;
import riskfeed.api.ExtendedAttributeDescriptor;
import riskfeed.api.RiskMeasureITF;

public class RiskMeasureUtils {
  /**
   * With volatility objects enabled, the value is read by descriptor name and converted to
   * per-year; missing becomes NaN.
   */
  public static Double getDoubleValue(RiskMeasureITF m, ExtendedAttributeDescriptor<Double> prop) {
    Double val = FeatureFlags.useVolatilityObjects
        ? Optional.ofNullable((Volatility)m.getExtendedAttributeByName((String) VolUtils$VolatilityHelper.INSTANCE.descriptorNames.get(prop)))
            .map(vol -> vol.getVol(Volatility.VolUnit.PerYear)).orElse(null)
        : m.getExtendedAttribute(prop);
    val = val == null ? Doubles.NAN : val;
    return val;
  }
  /**
   * Same flag-dependent read as getDoubleValue, but returns a Volatility, never null after
   * notNull.
   */
  public static Volatility getVolatility(RiskMeasureITF m, ExtendedAttributeDescriptor<Double> prop) {
    Volatility vol = FeatureFlags.useVolatilityObjects
        ? (Volatility) m.getExtendedAttributeByName((String) VolUtils$VolatilityHelper.INSTANCE.descriptorNames.get(prop))
        : Optional.ofNullable(m.getExtendedAttribute(prop)).map(Volatility::ofVolatilityPerYear).orElse(null);
    return Volatility.notNull(vol);
  }

  /**
   * Reads a value of the generic ultimate underlying. Returns null for missing
   * extended attributes or NaN values.
   *
   * @param riskContract the contract whose underlying is read
   * @param prop the attribute to read
   * @param useActual read the related contract of the underlying
   * @return a Double value or null if missing/NaN
   */
  public static Double getUnderlyingValue(ContractRiskITF riskContract, ExtendedAttributeDescriptor<Double> prop, boolean useActual) {
    // Always reads from the generic ultimate underlying, never from the given contract itself.
    riskContract = riskContract.getGenericUltimateUnderlyingRisk();
    RiskMeasureITF riskMeasure = useActual
        ? Optional.ofNullable(riskContract.getRelatedContract()).map(ContractRiskITF::getRiskMeasure).orElse(null)
        : riskContract.getRiskMeasure();
    Double value = Optional.ofNullable(riskMeasure)
        .map(rm -> RiskMeasureUtils.getDoubleValue(rm, prop))
        .orElse(null);
    // NaN from getDoubleValue is turned back into null, so callers see only null for missing.
    value = Optional.ofNullable(value).filter(val -> !Double.isNaN(val)).orElse(null);
    return value;
  }
}
