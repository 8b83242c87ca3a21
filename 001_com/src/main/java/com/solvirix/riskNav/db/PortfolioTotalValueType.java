package com.solvirix.riskNav.db;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.util.Messages;
import riskfeed.api.ExtendedAttributeDescriptor;
import riskfeed.api.RiskPortfolioDescriptors;
import riskfeed.api.ValueWithCurrencyITF;

/**
 * Types of total values of a {@link Portfolio}.
 **/
public enum PortfolioTotalValueType {

  /**
   * Net liquidation value.
   */
  NET_VALUE(
      RiskPortfolioDescriptors.NET_LIQUDITATION_VALUE_WITH_CURRENCY,
      PoEvent.NET_LIQUIDATION_VALUE,
      false,
      "NLV"),

  /**
   * Net liquidation value with away.
   */
  NET_VALUE_WITH_AWAY(
      RiskPortfolioDescriptors.NET_LIQUDITATION_VALUE_WITH_AWAY,
      PoEvent.NET_LIQUIDATION_VALUE,
      false,
      "NLV"),

  /**
   * Initial margin.
   */
  INITIAL_MARGIN(
      RiskPortfolioDescriptors.INITIAL_MARGIN,
      PoEvent.INITIAL_MARGIN,
      true,
      "InitMargin"),

  /**
   * Maintenance margin.
   */
  MAINTENANCE_MARGIN(
      RiskPortfolioDescriptors.MAINTENANCE_MARGIN,
      PoEvent.MAINTENANCE_MARGIN,
      true,
      "MM"),

  /**
   * Gross value. Has neither an EAD nor an event.
   */
  GROSS_VALUE(
      null,
      null,
      false,
      "GMV"),

  /**
   * Gross exposure value, summed from the risk tables. Has neither an EAD nor an event.
   */
  GROSS_EXPOSURE_VALUE(
      null,
      null,
      false,
      "GrossExposure"),

  /**
   * Net exposure value, summed from the risk tables. Has neither an EAD nor an event.
   */
  NET_EXPOSURE_VALUE(
      null,
      null,
      false,
      "NetExposure"),

  /**
   * Net liquidation value in USD, kept for the whole portfolio only.
   */
  NET_VALUE_IN_USD(
      null,
      PoEvent.NET_LIQUIDATION_VALUE,
      false,
      "NLV"),

  /**
   * Daily PnL in the base currency.
   */
  DAILY_PNL(
      null,
      PoEvent.SHOULD_REFRESH,
      false,
      "DailyPnL"),

  /**
   * Daily PnL in USD, kept for the whole portfolio only.
   */
  DAILY_PNL_USD(
      null,
      PoEvent.SHOULD_REFRESH,
      false,
      "DailyPnL"),

  /**
   * Realized PnL MTD.
   */
  REALIZED_PNL_MTD(
      null,
      PoEvent.SHOULD_REFRESH,
      false,
      "RiskMeasure.PnlMTD.Caption"),

  /**
   * Realized PnL YTD.
   */
  REALIZED_PNL_YTD(
      null,
      PoEvent.SHOULD_REFRESH,
      false,
      "RiskMeasure.PnlYTD.Caption"),

  /**
   * Total PnL MTD.
   */
  MTM_PNL_MTD(
      null,
      PoEvent.SHOULD_REFRESH,
      false,
      "RiskMeasure.PnlTotalMTD.Caption"
  ),

  /**
   * Total PnL YTD.
   **/
  MTM_PNL_YTD(
      null,
      PoEvent.SHOULD_REFRESH,
      false,
      "RiskMeasure.PnlTotalYTD.Caption"),

  /**
   * Unrealized PnL MTD.
   */
  UNREALIZED_PNL_MTD(
      null,
      PoEvent.SHOULD_REFRESH,
      false,
      "RiskMeasure.PnlUnrealizedMTD.Caption"),

  /**
   * Unrealized PnL YTD.
   */
  UNREALIZED_PNL_YTD(
      null,
      PoEvent.SHOULD_REFRESH,
      false,
      "RiskMeasure.PnlUnrealizedYTD.Caption");

  /**
   * The values that are read through their EAD.
   */
  public static final Set<PortfolioTotalValueType> CREDMAN_VALUES =
      Collections.unmodifiableSet(EnumSet.of(NET_VALUE,
          NET_VALUE_WITH_AWAY,
          INITIAL_MARGIN,
          MAINTENANCE_MARGIN
      ));

  /**
   * The month-to-date PnL values.
   */
  public static final Set<PortfolioTotalValueType> MONTHLY_PNL_VALUES =
      Collections.unmodifiableSet(EnumSet.of(REALIZED_PNL_MTD, MTM_PNL_MTD, UNREALIZED_PNL_MTD));

  /**
   * The year-to-date PnL values.
   */
  public static final Set<PortfolioTotalValueType> YEARLY_PNL_VALUES =
      Collections.unmodifiableSet(EnumSet.of(REALIZED_PNL_YTD, MTM_PNL_YTD, UNREALIZED_PNL_YTD));

  /**
   * The PnL values.
   */
  public static final Set<PortfolioTotalValueType> ALWAYS_ALL_LEVEL =
      Collections.unmodifiableSet(
          EnumSet.of(REALIZED_PNL_MTD,
              REALIZED_PNL_YTD,
              MTM_PNL_MTD,
              MTM_PNL_YTD,
              UNREALIZED_PNL_MTD,
              UNREALIZED_PNL_YTD));

  /**
   * EAD of the value, may be null.
   */
  private final ExtendedAttributeDescriptor<ValueWithCurrencyITF> ead_;

  /**
   * The {@link PoEvent} that belongs to the value, may be null.
   */
  private final PoEvent event_;

  /**
   * True only for INITIAL_MARGIN and MAINTENANCE_MARGIN.
   */
  private final boolean notifyInSession_;

  /**
   * The tag of the caption in {@link Messages}.
   */
  private final String captionTag_;

  /**
   * @return the Extended Attribute Descriptor implementing {@link ValueWithCurrencyITF}.
   * May return null.
   */
  public ExtendedAttributeDescriptor<ValueWithCurrencyITF> getEAD() {

    // Null for GROSS_VALUE and all PnL values; only the CREDMAN_VALUES members carry an EAD.
    return ead_;
  }

  /**
   * @return the {@link PoEvent} that belongs to this value.
   * May return null.
   */
  public PoEvent getEvent() {

    // Null only for GROSS_VALUE; the PnL values all share SHOULD_REFRESH.
    return event_;
  }

  /**
   * Returns the flag given in the constructor.
   */
  public boolean notifyInSession() {

    return notifyInSession_;
  }

  /**
   * @return the caption to use for this pf value in the GUI.
   */
  public String getCaptionLabel() {

    // NET_VALUE and NET_VALUE_WITH_AWAY share the tag "NLV", so both show the same caption.
    return Messages.translate(captionTag_);
  }

  /**
   * Creates a total value type.
   *
   * @param ead             The EAD of the value, may be null.
   * @param event           The {@link PoEvent} of the value, may be null.
   * @param notifyInSession Value returned by {@link #notifyInSession()}.
   * @param captionTag      The tag of the caption.
   */
  PortfolioTotalValueType(ExtendedAttributeDescriptor<ValueWithCurrencyITF> ead,
      PoEvent event, boolean notifyInSession, String captionTag) {

    this.ead_ = ead;
    this.event_ = event;
    this.notifyInSession_ = notifyInSession;
    this.captionTag_ = captionTag;
  }
}
