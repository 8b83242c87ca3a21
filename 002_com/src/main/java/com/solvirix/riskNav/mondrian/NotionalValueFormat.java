/*
 * Names four notional-value patterns in thousands, each dollar-prefixed with a K suffix and zero
 * to three decimals; toString gives the short name.
 */
package com.solvirix.riskNav.mondrian;

public enum NotionalValueFormat
  {
  NV0("#K", "$ #,##0 K"),
  NV1("#.1K", "$ #,##0.0 K"),
  NV2("#.2K", "$ #,##0.00 K"),
  NV3("#.3K", "$ #,##0.000 K");

  private NotionalValueFormat(String name, String fmt)
    {
    name_ = name;
    fmt_ = fmt;
    }

  public String getFormatName()
    {
    return name_;
    }

  public String getPattern()
    {
    return fmt_;
    }

  @Override
  public String toString()
    {
    return name_;
    }

  private final String name_;
  private final String fmt_;
  }
