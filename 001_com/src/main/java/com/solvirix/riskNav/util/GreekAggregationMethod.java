/*
 * Lists the ways greeks can be aggregated across positions, each with a caption translated once
 * when the enum initializes and the set of risk measures it applies to. needsReferenceContract and
 * isRiskMeasureCompatible answer per constant from fixed sets. SUPPORTED_METHODS drops BW and RW
 * when their feature switches are off.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * Methods for aggregating greeks across positions.
 */
public enum GreekAggregationMethod {
  /**
   * NONE passes no measures, so its set is empty and only the null-state branch in
   * isRiskMeasureCompatible can make it compatible.
   */
  NONE(RiskNavLanguage.getInstance().translate("RiskNav.None")),
  SA(RiskNavLanguage.getInstance().translate("RiskNav.AggMethod.StraightAdd"),
      RiskNavConstants.getDefaultRiskMeasures()),
  PC(RiskNavLanguage.getInstance().translate("RiskNav.AggMethod.PerfectColleration"),
      new RiskMeasure[] {RiskMeasure.Delta, RiskMeasure.Gamma}),
  SPM(RiskNavLanguage.getInstance().translate("RiskNav.AggMethod.SamePercentageMove"),
      RiskNavConstants.getDefaultRiskMeasures()),
  BW(RiskNavLanguage.getInstance().translate("RiskNav.AggMethod.BetaWeighted"),
      new RiskMeasure[] {RiskMeasure.Delta, RiskMeasure.Gamma}),
  RW(RiskNavLanguage.getInstance().translate("RiskNav.AggMethod.ReferenceWeighted"),
      new RiskMeasure[] {RiskMeasure.Delta});

  /**
   * A fixed-size list view over the array RiskNavConstants hands out, read when the enum
   * initializes.
   */
  private static final Collection<RiskMeasure> ALL_MEASURES =
      Arrays.asList(RiskNavConstants.getDefaultRiskMeasures());
  private static final Collection<GreekAggregationMethod> NEEDS_REFERENCE_CONTRACT =
      Arrays.asList(new GreekAggregationMethod[] {BW, RW});
  /**
   * Computed once at class initialization, so later changes to the feature switches don't alter
   * it.
   */
  public static final Set<GreekAggregationMethod> SUPPORTED_METHODS = fillSupportedMethods();

  private final String caption_;
  private final Set<RiskMeasure> supportedMeasures_;

  GreekAggregationMethod(String aCaption, RiskMeasure... aSupportedMeasures) {
    caption_ = aCaption;
    supportedMeasures_ = Collections.unmodifiableSet(new HashSet<>(
      Arrays.asList(aSupportedMeasures)
    ));
  }

  /**
   * Return the caption for the aggregation method.
   *
   * @return The caption
   */
  public String getCaption() {
    return caption_;
  }

  public boolean needsReferenceContract() {
    return NEEDS_REFERENCE_CONTRACT.contains(this);
  }

  public boolean isRiskMeasureCompatible(RiskMeasure riskMeasure) {
    final int[] helperArray = AppServices.getIntArrayState();
    boolean result;

    // With a null state NONE accepts any measure; otherwise NONE, with its empty set, accepts
    // none, and PC accepts Delta but not Vega.
    if (helperArray == null && this == NONE) {
      result = true;
    } else {
      result = supportedMeasures_.contains(riskMeasure);
    }

    return result;
  }

  public static boolean isGreekAggregationMethodSupported(RiskMeasure riskMeasure) {
    return ALL_MEASURES.contains(riskMeasure);
  }

  private static Set<GreekAggregationMethod> fillSupportedMethods() {
    final Set<GreekAggregationMethod> methods = EnumSet.allOf(GreekAggregationMethod.class);
    if (!RiskNavFeatures.isBetaWeightedSupported()) {
      methods.remove(BW);
    }
    if (!RiskNavFeatures.isReferenceWeightedSupported()) {
      methods.remove(RW);
    }
    return Collections.unmodifiableSet(methods);
  }
}
